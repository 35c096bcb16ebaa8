/*
 * Runs fingerprint login for one account in one of three modes, through one of two back ends:
 * FingerprintManagerCompat, or the com.a.a.a.a classes when Build.MODEL starts with "SM". Callers
 * must call initFingerprintManager, and initSamsungFingerprint where wanted, before
 * requestTouchIdLogin, because later calls use fingerprintManager and the isSamsung flag without
 * setting them. requestTouchIdLogin stores mode and account in fields, shows a dialog and starts
 * recognition. Both result callbacks read those fields afterwards to choose which LoginCallback
 * method receives the dialog. clearOtherAccounts separately switches off the stored touch-ID
 * preferences of every other recent account.
 */
package obnonia.qlmobile.tools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;

/**
 * 目前支持三种模式的指纹登录
 */

public class FingerprintLoginHelper {

    private Context context;
    private String account;
    public LoginCallback callback;
    private AlertDialog fingerprintDialog;
    /**
     * Set on each request and read later by the callbacks: 1 calls onLoginSuccess, 2 calls
     * setTouchIDLoginState and 3 calls onAccountLoginSuccess, and only 3 reports failures through
     * onLoginFailed.
     */
    private int mode;

    private QLMobile qlMobile;

    /**
     * Stores references only; neither recognition back end is set up here.
     */
    public FingerprintLoginHelper(Context context, QLMobile qlMobile, LoginCallback callback, SharedPreferences prefs, SharedPreferences.Editor prefsEditor) {
        this.context = context;
        this.callback = callback;
        this.qlMobile = qlMobile;
        this.prefs = prefs;
        this.prefsEditor = prefsEditor;
    }

    //三星设备指纹验证接口
    private com.a.a.a.a.a_2 fingerprintInit;
    private com.a.a.a.a.b_2 fingerprintIdentify;
    /**
     * Keeps startIdentify and stopIdentify from acting twice in a row on the SM-model back end.
     */
    private boolean isIdentifying = false;
    private boolean fingerprintReady = false;
    private boolean hasEnrolledFingerprint = false;
    private boolean identifyFailed = false;
    /**
     * Set only by initSamsungFingerprint; requestTouchIdLogin and the dialog's Cancel button use
     * it to pick the back end.
     */
    public boolean isSamsung = false;
    private String deviceModel = Build.MODEL;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    //Google设备指纹验证接口
    public CancellationSignal cancellationSignal = new CancellationSignal();
    private FingerprintManagerCompat fingerprintManager;

    /**
     * Created once and reused by every later check and authentication.
     */
    public void initFingerprintManager() {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(context);
        }
    }

    /**
     * Checks run in order: hardware, then permission, then enrolled fingers. Only the first
     * failing check toasts, and only when toast is true. For example, hardware with no permission
     * toasts finger_no_permission and returns false without checking enrollment.
     */
    public boolean checkFingerprintAvailable(boolean toast) {

        boolean available = false;
        if (!fingerprintManager.isHardwareDetected()) {
            if (toast) {
                ToastUtil.show(context, context.getResources().getString(R.string.finger_no_module));
            }
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            if (toast) {
                ToastUtil.show(context, context.getResources().getString(R.string.finger_no_permission));
            }
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            if (toast) {
                ToastUtil.show(context, context.getResources().getString(R.string.finger_no_entering));
            }
        } else {
            available = true;
        }
        return available;
    }

    /**
     * One callback object serves every request, so mode, account and fingerprintDialog are read
     * when a result arrives and reflect the latest request.
     */
    FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Toast.makeText(context, errString.toString(), Toast.LENGTH_SHORT).show();
            // After an error, message 2 is posted 30000 ms later, and the handler then
            // authenticates again using whatever cancellationSignal the field holds at that time.
            handler.sendEmptyMessageDelayed(2, 30000);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help messages only toast; the running request is left alone.
            Toast.makeText(context, helpString.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Toast.makeText(context, context.getString(R.string.finger_authentication_succeeded), Toast.LENGTH_SHORT).show();
            // The dialog is not dismissed here but passed on, leaving that to the callback; any
            // other mode value gets only the toast.
            if (mode == 1) {
                callback.onLoginSuccess(fingerprintDialog);
            } else if (mode == 2) {
                callback.setTouchIDLoginState(account, fingerprintDialog);
            } else if (mode == 3) {
                callback.onAccountLoginSuccess(account, fingerprintDialog);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(context, context.getString(R.string.finger_authentication_failed), Toast.LENGTH_SHORT).show();
            // Only mode 3 hears about a failed attempt. Its dialog then closes, so the request is
            // cancelled too: a later touch must not switch fingerprint login on unseen.
            if (mode == 3) {
                cancellationSignal.cancel();
                callback.onLoginFailed(fingerprintDialog);
            }
        }
    };

    /**
     * Only what == 2 restarts authentication; any other what value is consumed with no action.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    startAuthentication();
                    break;
            }
            return true;
        }
    });

    //启动指纹验证
    public void startAuthentication() {
        // No crypto object is passed, so success only reports that an enrolled finger matched.
        fingerprintManager.authenticate(null, 0, cancellationSignal, authenticationCallback, null);
    }

    //初始化三星设备指纹验证接口
    public void initSamsungFingerprint() {

        // Other models leave isSamsung false and touch nothing else.
        if (deviceModel.startsWith("SM")) {

            isSamsung = true;

            // Setup is attempted once: exceptions from a(context) are printed and skipped, then
            // the boolean from a(0) decides whether fingerprintIdentify is created. If it is not,
            // hasEnrolledFingerprints keeps returning false.
            if (fingerprintInit == null) {
                fingerprintInit = new com.a.a.a.a.a_2();
                try {
                    fingerprintInit.a(context);
                } catch (com.a.a.a.a_2 e) {
                    e.printStackTrace();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }

                fingerprintReady = fingerprintInit.a(0);

                if (fingerprintReady) {
                    fingerprintIdentify = new com.a.a.a.a.b_2(context);
                }
            }
        }
    }

    //三星设备是否已录入指纹
    public boolean hasEnrolledFingerprints() {
        // With no fingerprintIdentify this returns false silently. UnsupportedOperationException
        // shows finger_no_module, and a false result from c() shows finger_no_entering.
        if (fingerprintIdentify != null) {
            try {
                hasEnrolledFingerprint = fingerprintIdentify.c();
            } catch (UnsupportedOperationException e) {
                ToastUtil.show(context, context.getResources().getString(R.string.finger_no_module));
                return false;
            }
            if (!hasEnrolledFingerprint) {
                ToastUtil.show(context, context.getResources().getString(R.string.finger_no_entering));
            }

            return hasEnrolledFingerprint;
        }
        return false;
    }

    /**
     * Result 0 runs the mode callback, and 100, 51, 8 and 4 are only logged. Result 12 toasts the
     * text from g(), and any other code toasts a failure and, in mode 3, calls onLoginFailed.
     */
    private com.a.a.a.a.b_2.a_2 identifyCallback = new com.a.a.a.a.b_2.a_2() {
        @Override
        public void a(int result) {
            if (result == 0) {

                Log.e("TAG", "onFinished() : Identify authentification Success with FingerprintIndex : ");
                // Stopping first clears isIdentifying before the callback runs, so the callback
                // can start a new request.
                stopIdentify();
                Toast.makeText(context, context.getString(R.string.finger_authentication_succeeded), Toast.LENGTH_SHORT).show();

                if (mode == 1) {
                    callback.onLoginSuccess(fingerprintDialog);
                } else if (mode == 2) {
                    callback.setTouchIDLoginState(account, fingerprintDialog);
                } else if (mode == 3) {
                    callback.onAccountLoginSuccess(account, fingerprintDialog);
                }
            } else if (result == 100) {
                Log.e("TAG", "onFinished() : Password authentification Success");
            } else if (result == 51) {
                Log.e("TAG", "onFinished() : Authentification is blocked because of fingerprint service internally.");
            } else if (result == 8) {
                Log.e("TAG", "onFinished() : User cancel this identify.");
            } else if (result == 4) {
                Log.e("TAG", "onFinished() : The time for identify is finished.");
            } else if (result == 12) {
                Log.e("TAG", "onFinished() : Authentification Fail for identify.");
                // Flagged so that a() posts a delayed handler message once this attempt finishes.
                identifyFailed = true;
                String message = fingerprintIdentify.g();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("TAG", "onFinished() : Authentification Fail for identify");
                Toast.makeText(context, context.getString(R.string.finger_authentication_failed), Toast.LENGTH_SHORT).show();
                identifyFailed = true;
                if (mode == 3) {
                    callback.onLoginFailed(fingerprintDialog);
                }
            }
        }

        @Override
        public void a() {
            // Clears isIdentifying, and if a failure was flagged, resets the flag and posts
            // message 1 to the handler after 100 ms.
            isIdentifying = false;
            if (identifyFailed) {
                identifyFailed = false;
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    //三星设备指纹验证接口
    public void startIdentify() {
        if (!isIdentifying) {
            try {
                // Set before the call so either catch below can reset it when starting throws.
                isIdentifying = true;
                if (fingerprintIdentify != null) {
                    fingerprintIdentify.a(context, identifyCallback, false);
                }
            } catch (com.a.a.a.a.c_2 e) {
                e.printStackTrace();
                isIdentifying = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isIdentifying = false;
            }
        }
    }

    //三星设备停止验证接口
    public void stopIdentify() {
        if (isIdentifying) {
            try {
                if (fingerprintIdentify != null) {
                    fingerprintIdentify.b();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Cleared even when b() throws IllegalStateException.
            isIdentifying = false;
        }
    }

    /**
     * Entries in "accounts" are comma-separated, and the text before the first "-" in each entry
     * is the username. For example, "alice-1,bob-2" with currAccount "alice" removes bob's
     * confirm-message key and sets bob's touch_id_enable to false if it was true. Each change is
     * committed on its own.
     */
    public void clearOtherAccounts(String currAccount) {
        //打开首选项
        PrefStore prefStore = new PrefStore(context, "recent_account");
        //获取accounts
        String accountStr = prefStore.getString("accounts");
        String username = "";
        if (!TextUtils.isEmpty(accountStr)) {
            String[] array = accountStr.split(",");
            int length = array.length;
            String key;
            String key2;
            // Needed because split drops trailing empty strings: an "accounts" value of "," gives
            // an empty array.
            if (length != 0) {
                for (int i = 0; i < length; ++i) {
                    username = array[length - 1 - i].split("-")[0];

                    if (!username.equals(currAccount)) {
                        //将其他的帐号的touch id 设置成不使用
                        key = username + "_" + context.getString(R.string.touch_id_login_confirm_msg_flag);
                        key2 = username + "_" + context.getString(R.string.touch_id_enable);
                        boolean isChecked = prefs.getBoolean(key2, false);
                        prefsEditor.remove(key).commit();
                        if (isChecked) {
                            prefsEditor.putBoolean(key2, false).commit();
                        }
                    }
                }
            }
        }
    }

    //启动帐户指纹登录
    public void requestTouchIdLogin(String account, int mode) {

        // Stored even when the gates below start nothing, so later callbacks see these values.
        this.mode = mode;
        this.account = account;

        // Nothing starts unless this flag is 1.
        if (qlMobile.touchIdFlag == 1) {
            // Modes 2 and 3 start even when this account's touch_id_enable flag is off. Only mode
            // 1 depends on the stored flag. Nothing starts unless qlMobile.touchIdFlag is 1.
            if (prefs.getBoolean(account + "_" + context.getString(R.string.touch_id_enable), false) || mode == 2 || mode == 3) {
                //各个设备指纹识别启动差异
                if (isSamsung) {
                    // On this path the dialog appears only when fingers are enrolled; otherwise
                    // hasEnrolledFingerprints has already toasted why.
                    if (hasEnrolledFingerprints()) {
                        showFingerprintDialog();
                        startIdentify();
                    }
                } else if (checkFingerprintAvailable(true)) {
                    showFingerprintDialog();

                    // A signal cancelled by an earlier Cancel press or mode-3 failure would block
                    // this request, so it is replaced first.
                    if (cancellationSignal.isCanceled()) {
                        cancellationSignal = new CancellationSignal();
                    }

                    startAuthentication();
                }
            }
        }
    }

    //弹出指纹识别对话框
    private void showFingerprintDialog() {
        // A new dialog is built on each request and overwrites the field, so the callbacks always
        // receive the latest one.
        fingerprintDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_finger)
                .setTitle(R.string.touch_id_entering_title)
                .setMessage(R.string.touch_id_entering_msg)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancels the FingerprintManagerCompat signal whichever back end is in
                        // use, then stops SM-model identification when that back end is active.
                        cancellationSignal.cancel();
                        dialog.dismiss();
                        if (isSamsung) {
                            stopIdentify();
                        }
                        if (mode == 3) {
                            callback.onLoginFailed(fingerprintDialog);
                        }
                    }
                })
                .create();

        // The back key cannot close the dialog, so the Cancel button and the callbacks are the
        // only ways it is dismissed.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.show();
    }

    /**
     * Success methods get the dialog while it is still showing. onLoginFailed is called only in
     * mode 3, and after a Cancel press the dialog it gets is already dismissed.
     */
    public interface LoginCallback {
        void onLoginSuccess(AlertDialog v);

        void onAccountLoginSuccess(String account, AlertDialog v);

        void setTouchIDLoginState(String account, AlertDialog v);

        void onLoginFailed(AlertDialog v);
    }
}
