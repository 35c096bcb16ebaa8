/*
 * Stand-in for the obfuscated outside class android.support.v4.b.a.a_2 (a fingerprint manager),
 * which no served package holds under this name. It hands on to the framework's
 * FingerprintManager, with only the members FingerprintLoginHelper calls. Below Android M there
 * is no framework fingerprint service: it then reports no hardware and no enrolled finger.
 */
package android.support.v4.b.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;

public class a_2 {

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    /** The manager for this context. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** True when a fingerprint sensor is present. */
    public boolean b() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected();
    }

    /** True when at least one finger is enrolled. */
    public boolean a() {
        FingerprintManager manager = manager();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /** Asks for a finger; the outcome goes to callback until cancel is cancelled. */
    public void a(FingerprintManager.CryptoObject crypto, int flags, android.support.v4.d.a_2 cancel,
                  final b_2 callback, Handler handler) {
        FingerprintManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.authenticate(crypto, cancel == null ? null : cancel.frameworkSignal(), flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.a(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        callback.b(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.a(new c_2());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.a();
                    }
                }, handler);
    }

    private FingerprintManager manager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    /** What the caller hears while a finger is asked for. */
    public abstract static class b_2 {

        /** An error ended the request (the framework's error code and text). */
        public abstract void a(int errMsgId, CharSequence errString);

        /** A hint for the user while the request goes on. */
        public abstract void b(int helpMsgId, CharSequence helpString);

        /** The finger matched. */
        public abstract void a(c_2 result);

        /** A finger was read but did not match. */
        public abstract void a();
    }

    /** A successful match; the helper reads nothing from it. */
    public static class c_2 {

        private c_2() {
        }
    }
}
