/*
 * Stand-in for the obfuscated outside class android.support.v4.d.a_2 (a cancellation signal),
 * which no served package holds under this name. It hands on to the framework's
 * CancellationSignal, with only the members FingerprintLoginHelper calls, plus the framework
 * signal for the fingerprint manager stand-in (android.support.v4.b.a.a_2).
 */
package android.support.v4.d;

import android.os.CancellationSignal;

public class a_2 {

    private final CancellationSignal signal = new CancellationSignal();

    /** True once cancelled. */
    public boolean a() {
        return signal.isCanceled();
    }

    /** Cancels the request this signal was given to. */
    public void b() {
        signal.cancel();
    }

    /** The framework signal behind this one. */
    public CancellationSignal frameworkSignal() {
        return signal;
    }
}
