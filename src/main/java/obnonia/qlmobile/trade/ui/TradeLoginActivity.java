/*
 * Runs the trade login screen from start to the trade pages. onCreate reads the saved account from
 * trade_profile.txt, builds the server, account-attribute, account-type and safe-type spinners
 * from the login config, and restores their last choices. A login tap validates the input,
 * installs loginHandler and connects app.sdk; each SDK message then moves the flow on: connected,
 * logged in, group account list, and the verification chain 16→17→18→19→20 (verify type, code
 * sent, code checked, password rules, expiry). Most steps share the app fields accountAttribute,
 * tradeItemHolder and tradeRecordHolder, plus loginUser/loginPassword and the
 * verifyChannel/selectedPhone/selectedEmail state. Every path ends in enterTrade or cancelLogin.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.codec.binary.StringUtils;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.bean.CryptoUtil;
import obnonia.qlmobile.cert.AsyncLoader;
import obnonia.qlmobile.cert.CertParser;
import obnonia.qlmobile.cert.KeyCallback;
import obnonia.qlmobile.cert.LoaderFactory;
import obnonia.qlmobile.config.LoginConfig;
import obnonia.qlmobile.data.RecentTradeAccount;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.FingerprintLoginHelper;
import obnonia.qlmobile.tools.PasswordCipher;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.TimeUtil;
import obnonia.qlmobile.tools.ToastUtil;
import obnonia.qlmobile.trade.request.FundAccount;
import obnonia.qlmobile.trade.request.LoginParams;
import obnonia.qlmobile.trade.request.SafeTypeOption;
import obnonia.qlmobile.trade.request.ServerOption;
import obnonia.qlmobile.trade.request.TradeAccount;
import obnonia.qlmobile.trade.request.TradeLoginUtil;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.ui.AlertUtil;
import obnonia.qlmobile.ui.System_LoginActivity;
import obnonia.qlmobile.verifyinfo.VerifyInfo;
import obnonia.qlmobile.verifyrequest.VerifyHints;
import obnonia.qlmobile.verifyrequest.VerifyRequests;

/**
 * 交易登录界面
 */
public class TradeLoginActivity extends Activity implements FingerprintLoginHelper.LoginCallback
{
    /**
     * 本地参数
     */
    private static boolean rememberAccount = true;
    /**
     * Both flags are static, so a new instance of this screen sees the values the last one held
     * before it reads the profile. They are the first two ints of trade_profile.txt and are
     * written back by saveProfile. protectPassword masks the account field (userEdit), not the
     * password field.
     */
    private static boolean protectPassword = false;
    QLMobile app;

    Context context;
    private LoginConfig loginConfig;

    /**
     * Set in onCreate to the app's data directory plus a trailing slash. Both the profile read in
     * onCreate and saveProfile build trade_profile.txt from it, so saveProfile relies on onCreate
     * having run first.
     */
    private static String appDataPath;

    private EditText userEdit;
    private EditText passwordEdit;
    private Button remindButton;
    private Button protectButton;
    private Button loginButton;
    private Button openAccountButton;
    private Spinner safeTypeSpinner;
    private EditText safeValueEdit;
    private Button safeValueButton;
    private AlertDialog noticeDialog;
    private View.OnClickListener recentAccountListener;
    private View.OnClickListener protectListener;
    private View.OnClickListener remindListener;
    private View.OnClickListener loginListener;
    private View.OnClickListener openAccountListener;
    private View.OnClickListener safeListener;

    private SharedPreferences settings;
    private Timer timer;

    private String userName;
    private String password;
    /**
     * Byte counts of the encrypted account and password as returned by CryptoUtil.crypt, stored at
     * profile offsets 8 and 12. userLen and passwordLen, at offsets 16 and 20, are character
     * counts used to cut the decoded 40-byte buffers back to the plain text. safeCipherLen and
     * extraCipherLen are only set when encodeAndRecordLength is called with 3 or 4.
     */
    private int userCipherLen;
    private int passwordCipherLen;
    private int safeCipherLen;
    private int extraCipherLen;
    private int userLen;
    private int passwordLen;

    // 改善安全
    // 获取短信验证相关控件
    private AlertDialog riskDialog, sendWayDialog, verifyCodeDialog,
            tipsDialog, expiryDialog;
    private Spinner contactSpinner;
    private TextView hintText, countdownText;
    private Button retryButton;
    /**
     * verifyChannel holds smsChannel or emailChannel and decides which request and hint text the
     * OTP steps use. selectedPhone and selectedEmail are the contacts picked in the send-way
     * dialogs. sendTime is stamped by sendSmsOtp/sendEmailOtp and inserted into the verify hint.
     */
    private String verifyChannel = "", selectedPhone = "", sendTime = "", selectedEmail;
    /**
     * Parsed reply to the code request (message arg1 17). Its serial number is passed back by
     * verifySmsOtp/verifyEmailOtp, so a code can only be checked after a send has succeeded.
     */
    private VerifyInfo otpResult;
    private VerifyRequests otpService;
    /**
     * Remaining resend count parsed from the arg1 17 reply. ResendTimer shows it on the retry
     * button and keeps the button disabled after the countdown when it is 0.
     */
    private int remainTimes = 0;

    private AsyncLoader certLoader;
    /**
     * Set false on every ResendTimer tick and true on finish. showOtpVerifyDialog starts the timer
     * only while this is true.
     */
    private boolean countdownFinished = true;
    /**
     * Channel tokens from VerifyHints. They are compared with verifyChannel and with the send ways
     * the server reports in reply 16.
     */
    private final String smsChannel = VerifyHints.getSendWayPhone();
    private final String emailChannel = VerifyHints.getSendWayEmail();
    private ResendTimer resendTimer;

    // 联系方式集合
    private ArrayList<String> contactList = new ArrayList<>();
    private ArrayAdapter<String> contactAdapter;

    private LargeRequestPacket tradeReply;

    /**
     * Filled by loadRecentAccounts, newest first. recentAccountIndex is the item preselected in
     * the chooser; -1 means no item is checked.
     */
    private ArrayList<RecentTradeAccount> recentAccounts = new ArrayList<>();
    private int recentAccountIndex = -1;

    /**
     * Index picked in the group-account success dialog. sendLoginRequestAsync reads it to take
     * that item's account and password from app.tradeItems.
     */
    private int accountSpinnerIndex = 0;
    private Spinner accountSpinner;
    private Spinner fundSpinner;

    /**
     * Kept in spinner order (mainland 1, Hong Kong 2, all 0), so a spinner position indexes
     * straight into this list to get the region id.
     */
    private List<ServerOption> serverOptions = new ArrayList<>();

    // 页面状态相关元素
    private LinearLayout statusLayout;
    private TextView statusNameText, hkRightText;
    private Dialog hkRightDialog;
    /**
     * Choice of the "remind" checkbox in the HK rights dialog; saved as "isRemind" only when the
     * commit button is pressed.
     */
    private boolean hkRightChecked;

    // 登入验证消息框
    Dialog messageDialog;

    // 获取登录密码相关
    private ProgressDialog loadingDialog;
    /**
     * Credentials actually sent to the server. They match userName/password except for group
     * accounts, where the chosen item's values replace them. All OTP requests and enterTrade use
     * these.
     */
    String loginUser = "";
    String loginPassword = "";

    /**
     * Fingerprint helper bound to this screen's LoginCallback; onLoginSuccess receives its result.
     */
    private FingerprintLoginHelper touchIdHelper;

    /**
     * Sets up the whole screen, in an order that matters. The app account lists are copied from
     * the config before loadRecentAccounts reads their sizes. initClickListeners runs before any
     * view gets its listener, because a listener field that is still null would attach nothing.
     * initAccountSpinners creates accountSpinner and fundSpinner before restoreSpinnerSelections
     * calls setSelection on them. The saved account is then read from the profile file and put
     * into the fields. A progress dialog is opened here and is closed by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.debug("TradeLoginActivity", "onCreate");

        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        app = (QLMobile) getApplication();
        context = this;

        loadingDialog = null;

        appDataPath = getApplicationInfo().dataDir + "/";

        // Settings from the SDK helper decide the layout, captions, hints, visible rows and the
        // open-account button for the rest of onCreate.
        loginConfig = app.sdkHelper.loadLoginSettings();

        if (loginConfig != null)
        {
            // ArrayList.clone gives the app its own list objects, so later changes to
            // app.tradeEntries or app.tradeHolders do not change loginConfig's lists. The elements
            // themselves are shared.
            app.tradeEntries = (ArrayList<TradeAccount>) loginConfig.accountAttrs.clone();
            app.tradeHolders = (ArrayList<FundAccount>) loginConfig.accountTypes.clone();
        }

        // 支持安全类型时使用带安全类型的布局
        if (loginConfig.showDynamicPassword)
        {
            // The safe-type layout carries edit_safevalue, btn_safevalue, spinner_safetype and
            // layout_6. Those views are looked up only when showDynamicPassword is set, which is
            // why every use of them checks the same flag.
            app.tradeRecords = (ArrayList<SafeTypeOption>) loginConfig.safeTypes.clone();
            setContentView(R.layout.tradelogin_dtkl);
        }
        else
        {
            setContentView(R.layout.tradelogin_new);
        }

        // 获得交易账号
        loadRecentAccounts();

        // 定义点击事件
        initClickListeners();

        // 设置账户信息下拉框
        initAccountSpinners();

        //恢复上次的设置
        restoreSpinnerSelections();

        // 生物识别相关初始化
        settings = getSharedPreferences("trade_setting", MODE_PRIVATE);
        // Both the "trade_setting" preferences and the fingerprint helper are ready before the
        // profile is read. showRecentAccountList later uses the helper to offer a fingerprint
        // login.
        touchIdHelper = new FingerprintLoginHelper(context, app, this, settings, null);
        touchIdHelper.initFingerprintManager();
        touchIdHelper.initSamsungFingerprint();

        userName = new String();
        password = new String();

        try
        {
            File f = new File(appDataPath, "trade_profile.txt");
            // Creating the file when it is missing gives a length of 0 on first run, so the read
            // block is skipped and the static flags keep their current values.
            f.createNewFile();

            // read
            int nLen = (int) f.length();

            // Profile layout: int remember flag at 0, int protect flag at 4, user cipher length at
            // 8, password cipher length at 12, user char count at 16, password char count at 20,
            // user cipher bytes from 24, then password cipher bytes right after them. The lengths
            // and bytes are read only when the remember flag is 1.
            if (nLen > 0)
            {
                byte[] data = new byte[nLen];
                try (FileInputStream fis = new FileInputStream(f))
                {
                    // A single read call is expected to fill the whole buffer, which is at most
                    // the 200 bytes saveProfile writes.
                    fis.read(data, 0, nLen);
                }

                // A flag counts as set only when its int equals 1; any other value clears it.
                rememberAccount = (ByteCodec.readInt(data, 0) == 1);
                AppLog.debug("TradeLoginActivity", "onCreate  m_bIsChecked_Remind = " + rememberAccount);

                protectPassword = (ByteCodec.readInt(data, 4) == 1);
                AppLog.debug("TradeLoginActivity", "onCreate  m_bIsChecked_Protect = " + protectPassword);

                if (rememberAccount)
                {
                    userCipherLen = ByteCodec.readInt(data, 8);
                    passwordCipherLen = ByteCodec.readInt(data, 12);
                    userLen = ByteCodec.readInt(data, 16);
                    passwordLen = ByteCodec.readInt(data, 20);

                    byte[] encoded = new byte[userCipherLen];
                    ByteCodec.readBytes(data, 24, encoded, 0, userCipherLen);
                    // transformBytes decodes into a 40-byte buffer, so the string carries trailing
                    // bytes. substring(0, userLen) keeps the first userLen characters; for
                    // example, a stored 6-character account comes back as those 6 characters. A
                    // stored length of 0 yields an empty name.
                    userName = StringUtils.newString(transformBytes(encoded), "UTF-8");
                    userName = userName.substring(0, userLen);

                    // The password slot is decoded the same way, starting right after the user
                    // cipher bytes. Its value is then discarded, so the password field always
                    // starts empty.
                    encoded = new byte[passwordCipherLen];
                    ByteCodec.readBytes(data, 24 + userCipherLen, encoded, 0, passwordCipherLen);
                    password = StringUtils.newString(transformBytes(encoded), "UTF-8");
                    password = password.substring(0, passwordLen);

                    AppLog.debug("TradeLoginActivity", "save  m_strUser = " + userName);

                    // 不回填保存的密码
                    password = "";
                }
                else
                {
                    // With remember off, every length and both strings are cleared, so the fields
                    // below start empty.
                    userCipherLen = 0;
                    passwordCipherLen = 0;
                    userLen = 0;
                    passwordLen = 0;

                    userName = "";
                    password = "";
                }
            }
        }
        catch (IOException e)
        {
            AppLog.error("EEEEError", e.toString());
        }

        // The session helper starts out with the restored account and the empty password, matching
        // what the edit fields show.
        app.tradeSessionHelper.account = userName;
        app.tradeSessionHelper.password = password;

        userEdit = (EditText) this.findViewById(R.id.edit_user);
        userEdit.setText(userName);
        userEdit.setHint(loginConfig.accountHint);
        passwordEdit = (EditText) this.findViewById(R.id.edit_password);
        // The hints come from the login config, so the field labels change with the broker setup.
        passwordEdit.setText(password);
        passwordEdit.setHint(loginConfig.tradePasswordHint);

        //添加页面状态
        statusLayout = (LinearLayout) this.findViewById(R.id.trade_login_status_layout);
        hkRightText = (TextView) this.findViewById(R.id.trade_login_has_hk_right_tv);
        statusNameText = (TextView) this.findViewById(R.id.trade_login_status_name);
        statusNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        statusNameText.getPaint().setAntiAlias(true);

        if (loginConfig.showDynamicPassword)
        {
            safeValueEdit = (EditText) this.findViewById(R.id.edit_safevalue);
            safeValueButton = (Button) this.findViewById(R.id.btn_safevalue);
            safeValueButton.setOnClickListener(safeListener);
        }

        remindButton = (Button) this.findViewById(R.id.button_remind);
        // The checkbox drawing follows the flag read from the profile; remindListener flips both
        // together.
        remindButton.setBackgroundResource(rememberAccount ? R.drawable.checkbox_check
                : R.drawable.checkbox_normal);
        remindButton.setOnClickListener(remindListener);
        View btn = this.findViewById(R.id.rem_user);
        btn.setOnClickListener(remindListener);

        protectButton = (Button) this.findViewById(R.id.button_protect);
        // When protect is on, the account field is shown as masked dots. Otherwise
        // HideReturnsTransformationMethod shows it as plain text.
        if (protectPassword)
        {
            protectButton.setBackgroundResource(R.drawable.checkbox_check);
            userEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        else
        {
            protectButton
                    .setBackgroundResource(R.drawable.checkbox_normal);
            userEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }
        protectButton.setOnClickListener(protectListener);
        btn = this.findViewById(R.id.protect_user);
        btn.setOnClickListener(protectListener);

        loginButton = (Button) this.findViewById(R.id.button_login);
        loginButton.setOnClickListener(loginListener);

        openAccountButton = (Button) this
                .findViewById(R.id.button_openaccount);
        // The open-account button is shown only when the config gives a non-empty label. A null or
        // empty label hides it and leaves it without a listener.
        if ((loginConfig.buttonName != null) && (loginConfig.buttonName.length() > 0))
        {
            openAccountButton.setOnClickListener(openAccountListener);
            openAccountButton.setVisibility(View.VISIBLE);
            openAccountButton.setText(loginConfig.buttonName);
        }
        else
        {
            openAccountButton.setVisibility(View.GONE);
        }

        this.app.preferences = this.getSharedPreferences("trade_setting", Context.MODE_PRIVATE);
        // The lock timeout is kept as a string preference with a default of "30". Integer.valueOf
        // throws NumberFormatException if a non-numeric value was stored.
        this.app.lockTimeout = Integer.valueOf(this.app.preferences.getString(
                "list_trade_setting_lock_password_timeout", "30"));
        this.app.passwordCommit = app.preferences.getBoolean("checkbox_trade_setting_password_commit", true);

        ImageButton btnRecent = (ImageButton) this
                .findViewById(R.id.btn_recent_account);
        btnRecent.setOnClickListener(recentAccountListener);

        // 创建进度框
        this.showLoadingDialog();

        // 拉取证书服务
        certLoader = LoaderFactory.create();
        // certLoader supplies the public key before an encrypted login in sendLoginRequestAsync.
        // otpService builds and parses every verification request and reply handled in
        // loginHandler.
        otpService = new VerifyRequests();
    }

    /**
     * Fills the status bar shown when app.hkLoginDlg is 1. A missing or empty accountKey shows the
     * guest label. Otherwise rightsLevelHk picks the text: 1 is delayed, 2 is real-time, anything
     * else is no HK rights. The rights dialog is raised in every case except level 2, and tapping
     * the name opens System_LoginActivity.
     */
    private void showLoginStatus()
    {

        if (app.accountKey != null && !app.accountKey.equals(""))
        {
            //第一步 设置内容
            statusNameText.setText(app.accountKey);
            if (1 == app.rightsLevelHk)
            {
                hkRightText.setText("延时港股");
                showHkRightDialog();
            }
            else if (2 == app.rightsLevelHk)
            {
                hkRightText.setText("实时港股");
            }
            else
            {
                hkRightText.setText("无港股权限");
                showHkRightDialog();
            }
        }
        else
        {
            statusNameText.setText("游客");
            hkRightText.setText("延时港股");
            showHkRightDialog();

        }
        // The listener is attached again on every onResume, replacing the earlier one.
        statusNameText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(TradeLoginActivity.this, System_LoginActivity.class);
                TradeLoginActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * Asks the user to log in at system level for better HK quotes, unless the "isRemind"
     * preference in "trade_login_dialog" is already true. Commit saves the checkbox choice and
     * opens System_LoginActivity; cancel only closes the dialog and saves nothing, so it appears
     * again on the next resume.
     */
    public void showHkRightDialog()
    {
        final SharedPreferences dialogSp = getSharedPreferences("trade_login_dialog", MODE_PRIVATE);

        // Closing an open copy first keeps at most one rights dialog on screen when onResume runs
        // again.
        if (hkRightDialog != null && hkRightDialog.isShowing())
        {
            hkRightDialog.dismiss();
        }

        if (!dialogSp.getBoolean("isRemind", false))
        {

            // Starts true whatever the checkbox's drawn state, and changes only when the checkbox
            // reports a change. Committing without touching it therefore stores true.
            hkRightChecked = true;

            View view = LayoutInflater.from(this).inflate(R.layout.trade_login_hk_right_dialog, null);
            hkRightDialog = new Dialog(this);
            hkRightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hkRightDialog.setContentView(view);

            hkRightDialog.show();

            // Any AlertUtil popup is closed so that only the rights dialog stays in front.
            if (AlertUtil.isPopupShowing())
            {
                AlertUtil.dismissPopup();
            }

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.trade_login_dialog_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        hkRightChecked = true;
                    }
                    else
                    {
                        hkRightChecked = false;
                    }
                }
            });
            Button commit = (Button) view.findViewById(R.id.trade_login_dialog_commit);
            Button cancel = (Button) view.findViewById(R.id.trade_login_dialog_cancle);
            commit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppLog.debug("TAG", " *** isCheck = " + hkRightChecked);
                    // commit() writes the choice synchronously before the next screen starts.
                    dialogSp.edit().putBoolean("isRemind", hkRightChecked).commit();
                    Intent intent = new Intent(TradeLoginActivity.this, System_LoginActivity.class);
                    TradeLoginActivity.this.startActivity(intent);
                    hkRightDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hkRightDialog.dismiss();
                }
            });
        }

    }

    /**
     * Closes the progress dialog and stops both timers. A ResendTimer left running would keep
     * writing to retryButton and countdownText after the screen is gone.
     */
    @Override
    protected void onDestroy()
    {
        dismissLoadingDialog();
        if (timer != null)
        {
            timer.cancel();
        }
        if (resendTimer != null)
        {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppLog.debug("TradeLoginActivity", "onResume");

        // 每次交易登录时都显示页面状态
        if (app.hkLoginDlg == 1)
        {
            // The status row and the HK rights prompt are refreshed on every resume while
            // hkLoginDlg is 1.
            statusLayout.setVisibility(View.VISIBLE);
            showLoginStatus();
        }
        else
        {
            statusLayout.setVisibility(View.GONE);
        }

        // Without remember, the account field is emptied each time the screen comes back. The
        // password is always emptied, so a returning user must type it again or use the
        // fingerprint path.
        if (!rememberAccount)
        {
            userName = "";
            userEdit.setText(userName);
        }

        password = "";
        passwordEdit.setText(password);
        // This closes the progress dialog opened at the end of onCreate.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        AppLog.debug("TradeLoginActivity", "onRestart");

    }

    /**
     * Hides the soft keyboard for both fields and moves focus to the null_input view, so neither
     * field holds focus or reopens the keyboard on return.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (userEdit != null)
        {
            userEdit.clearFocus();
            imm.hideSoftInputFromWindow(userEdit.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (passwordEdit != null)
        {
            userEdit.clearFocus();
            imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        View focusHolder = this.findViewById(R.id.null_input);
        focusHolder.requestFocus();
        focusHolder.requestFocusFromTouch();
    }

    // 显示进度对话框
    private void showLoadingDialog()
    {
        // An open progress dialog is replaced, not stacked. doLogin and the safe-type SMS button
        // treat an open dialog as "login in progress".
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            dismissLoadingDialog();
        }
        try
        {
            // Cancelable, so the back key closes it. Any exception while showing is printed and
            // swallowed, which leaves loadingDialog null if the old one was dismissed above.
            loadingDialog = ProgressDialog.show(this, "", "登录中，请稍侯……", true, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as showLoadingDialog but with a caller-given text; the OTP steps use it for their
     * sending and verifying messages.
     */
    private void showLoadingDialogWithMessage(String message)
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            dismissLoadingDialog();
        }
        try
        {
            loadingDialog = ProgressDialog.show(this, "", message + "，请稍侯……", true, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 关闭进度对话框
    private void dismissLoadingDialog()
    {
        // Setting the field to null matters because several callers test loadingDialog != null to
        // tell whether a step is still waiting.
        if (loadingDialog != null)
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Copies data into a zeroed 40-byte buffer and encrypts its first data.length bytes in place
     * with the profile key. The returned length is stored in the field that which selects: 1 user,
     * 2 password, 3 safe value, 4 extra; any other value stores nothing. Input longer than 40
     * bytes makes System.arraycopy throw. Callers must read the length field only after this
     * returns.
     */
    private byte[] encodeAndRecordLength(byte[] data, int which)
    {
        byte[] encoded = new byte[40];
        System.arraycopy(data, 0, encoded, 0, data.length);

        int nLen = CryptoUtil
                .crypt(encoded, 0, data.length, encoded, 0, 40L, CryptoUtil.profileKey);

        if (which == 1)
            userCipherLen = nLen;
        else if (which == 2)
            passwordCipherLen = nLen;
        else if (which == 3)
            safeCipherLen = nLen;
        else if (which == 4)
            extraCipherLen = nLen;

        return encoded;
    }

    /**
     * Reverses encodeAndRecordLength: the cipher bytes are copied into a 40-byte buffer and the
     * whole buffer is run through CryptoUtil.crypt with the same key. The caller trims the result
     * to the stored character count. Input longer than 40 bytes throws.
     */
    private byte[] transformBytes(byte[] encoded)
    {
        byte[] data = new byte[40];
        System.arraycopy(encoded, 0, data, 0, encoded.length);

        CryptoUtil.crypt(data, 0, data.length, data, 0, 40, CryptoUtil.profileKey);

        return data;
    }

    /**
     * Shown after a group login (arg1 0xaa) to pick which item of app.tradeItems to trade with.
     * Nothing is shown when the list is null or empty. Item 0 is drawn as checked, but
     * accountSpinnerIndex changes only on a click, so confirming at once keeps its earlier value,
     * 0 on first use.
     */
    private void showLoginSuccessDialog()
    {
        if ((app.tradeItems != null) && (app.tradeItems.size() > 0))
        {
            String[] items = new String[app.tradeItems.size()];
            for (int i = 0; i < app.tradeItems.size(); i++)
            {
                items[i] = app.tradeItems.get(i).account;
            }

            new AlertDialog.Builder(this)
                    .setTitle("登录成功")
                    .setSingleChoiceItems(items, 0,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                    accountSpinnerIndex = whichButton;
                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                    // Confirming re-sends the login through sendLoginRequestAsync,
                                    // which for tradeGroupAccount 1 uses the chosen item's account
                                    // and password.
                                    TradeLoginActivity.this.showLoadingDialog();
                                    sendLoginRequestAsync();
                                }
                            }).create().show();
        }
    }

    /**
     * Finishes a login: copies the sent credentials into the app and the session helper and
     * switches to the trade pages. On the SH market it may first open the settings for a pending
     * password change, then starts LoginInfoQuery. Otherwise a non-empty trade_risk string must be
     * accepted before switching. saveProfile runs at the end on every path, right after the risk
     * dialog is shown, not after the user answers it.
     */
    private void enterTrade()
    {
        app.tradeLoginAccount = loginUser;
        app.tradeSessionHelper.password = loginPassword;
        app.tradeSessionHelper.newPassword = "";
        app.passwordFirstPopup = true;

        // On the SH market no risk dialog is shown. Attribute id 5 goes to the special trade page,
        // every other id to the normal one.
        if (QLMobile.isShMarket)
        {
            if (app.tradeSessionHelper.changePasswordPending == 1)
            {
                openTradeSettings();
            }

            if (app.accountAttribute.id == 5)
            {
                app.myMainHost.switchToSpecialTrade();
            }
            else
            {
                app.tradeInitDone = true;
                app.tradeLoggedIn = true;
                app.myMainHost.switchToTrade();
            }
            // Sends the session's account, branch, fund account and client name so the main host
            // can load login info after the page switch.
            LoginInfoQuery.getInstance(app, app.myMainHost).query(app.myMainHost,
                    app.tradeSessionHelper.account,
                    app.tradeSessionHelper.accountId,
                    app.tradeSessionHelper.branchCode,
                    app.tradeSessionHelper.branchName,
                    app.tradeSessionHelper.fundAccount,
                    app.tradeSessionHelper.clientName, false);
        }
        else
        {
            // An empty trade_risk resource skips the dialog and opens tab 4 directly.
            String riskNotice = getResources().getString(R.string.trade_risk);
            if (riskNotice.length() > 0)
            {
                // Any earlier risk dialog is dismissed first. The dialog built here is stored in
                // noticeDialog.
                if (riskDialog != null)
                {
                    riskDialog.dismiss();
                }

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.trade_login_msg_dlg, null);
                TextView textView = (TextView) textEntryView
                        .findViewById(R.id.txt_msg);
                textView.setText(riskNotice);

                AppLog.debug("TradeLoginActivity",
                        "showNoticeDlg : password_commit = " + app.passwordCommit);
                CheckBox cb = (CheckBox) textEntryView
                        .findViewById(R.id.checkbox);
                cb.setChecked(app.passwordCommit);
                // The checkbox writes its state to "trade_setting" at once, so the choice is kept
                // even if the user then declines the risk notice.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        app.passwordCommit = isChecked;
                        AppLog.debug("TradeLoginActivity",
                                "showNoticeDlg->OnCheckedChange : password_commit = "
                                        + app.passwordCommit);
                        SharedPreferences.Editor editor = getSharedPreferences(
                                "trade_setting", Context.MODE_PRIVATE).edit();
                        editor.putBoolean(
                                "checkbox_trade_setting_password_commit",
                                app.passwordCommit);
                        editor.commit();
                    }
                });

                // The confirmation checkbox is shown only when the session's riskConfirmMode is
                // non-zero.
                cb.setVisibility((app.tradeSessionHelper.riskConfirmMode == 0) ? View.GONE
                        : View.VISIBLE);

                // Not cancelable, so the user must accept or decline. Declining closes the SDK
                // connection through cancelLogin and leaves the login screen open.
                noticeDialog = new AlertDialog.Builder(this)
                        .setTitle("风险及网络保安提示").setView(textEntryView)
                        .setCancelable(false)
                        .setPositiveButton("接受",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton)
                                    {
                                        // Accepting tells the server the risk was accepted and
                                        // marks the trade state ready before the page switch. It
                                        // also sets fingerprintOfferPending in the app.
                                        app.fingerprintOfferPending = true;
                                        app.sdk.acceptRisk();
                                        app.tradeInitDone = true;
                                        app.tradeLoggedIn = true;
                                        app.myMainHost.switchToTrade();
                                        // the first trade page takes the connection: lock, timeout and disconnect go to its handler
                                        app.sdk.setHandler(((TradeBuySell_SendOrder_Base) app.hkBuySellScreen.findViewById(R.id.order_view)).tradeHandler);
                                    }
                                }).setNegativeButton("不接受",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                                cancelLogin();
                            }
                        }).create();
                noticeDialog.show();
            }
            else
            {
                app.tradeInitDone = true;
                app.tradeLoggedIn = true;
                app.myMainHost.switchToTab(4);
            }
        }

        saveProfile();
    }

    /**
     * Rewrites the whole profile as a fixed 200-byte buffer (layout described in onCreate). With
     * remember off or an empty name, only the two flag ints are written and the rest stays zero.
     * Remember on with an empty name writes flag 1 and zero lengths, which onCreate decodes to an
     * empty name. IO errors are only logged.
     */
    protected void saveProfile()
    {
        try
        {
            File f = new File(appDataPath, "trade_profile.txt");
            if (!f.exists())
            {
                f.createNewFile();
            }

            // A new zero-filled buffer each time, so nothing from an earlier save survives in the
            // unused slots.
            byte[] buffer = new byte[200];

            // Write
            ByteCodec.writeInt(buffer, 0, rememberAccount ? 1 : 0);
            ByteCodec.writeInt(buffer, 4, protectPassword ? 1 : 0);

            // The user slot's length is the String length, matching the substring cut in onCreate.
            userLen = userName.length();
            // 不保存密码：密码栏写入空值
            passwordLen = 0;

            // 保存最近交易账号
            if (rememberAccount && (userLen > 0))
            {
                // The char counts go to offsets 16 and 20. passwordLen is 0, so a later load
                // always yields an empty password.
                ByteCodec.writeInt(buffer, 16, userLen);
                ByteCodec.writeInt(buffer, 20, passwordLen);

                // Java evaluates arguments left to right, so encodeAndRecordLength has set
                // userCipherLen before it is read as the byte count here. The next line stores the
                // same count at offset 8.
                ByteCodec.writeBytes(buffer, 24,
                        encodeAndRecordLength(userName.getBytes(), 1), 0,
                        userCipherLen);
                ByteCodec.writeInt(buffer, 8, userCipherLen);

                // An empty array goes through the cipher so that passwordCipherLen and the
                // password slot right after the user bytes stay consistent with what onCreate
                // reads.
                byte[] encoded = encodeAndRecordLength(new byte[0], 2);

                ByteCodec.writeBytes(buffer, 24 + userCipherLen, encoded, 0,
                        passwordCipherLen);
                ByteCodec.writeInt(buffer, 12, passwordCipherLen);

                AppLog.debug("TradeLoginActivity", "save  m_strUser = " + userName);
            }

            // FileOutputStream truncates the file, so it always ends up exactly 200 bytes.
            try (FileOutputStream stream = new FileOutputStream(f))
            {
                stream.write(buffer);
            }

        }
        catch (IOException e)
        {
            AppLog.error("EEEEError", e.toString());
        }
    }

    /**
     * Closes the progress dialog and shows the fixed timeout message; the button only closes the
     * alert.
     */
    protected void showTimeoutDialog(Message msg)
    {
        dismissLoadingDialog();
        new AlertDialog.Builder(
                this)
                .setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                            }
                        }).create().show();
    }

    /**
     * Same pattern for the account-lock message.
     */
    protected void showLockDialog(Message msg)
    {
        dismissLoadingDialog();
        new AlertDialog.Builder(
                this)
                .setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                            }
                        }).create().show();
    }

    /**
     * Same pattern for a dropped connection, but not cancelable, so the user must press the
     * button.
     */
    protected void showDisconnectDialog(Message msg)
    {
        dismissLoadingDialog();
        new AlertDialog.Builder(
                this)
                .setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                            }
                        }).create().show();
    }

    /**
     * Back asks whether to leave the app, and the key is consumed. Every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The dialog is built on getParent(), so this screen is expected to run inside a host
            // activity.
            new AlertDialog.Builder(this.getParent())
                    .setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                    if (app.sdk != null)
                                    {
                                        app.sdk.close();
                                    }
                                    finish();

                                    // Confirming closes the SDK connection, finishes the screen
                                    // and ends the whole process with System.exit(0).
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                }
                            }).show();

            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * 获取交易账号
     */
    int loadRecentAccounts()
    {
        // Rebuilds recentAccounts from the "accounts" preference: comma-separated entries, oldest
        // first, each either "name" or "name-attId-typeId-market". The return value is the number
        // of split parts, which showRecentAccountList uses to size its array.
        recentAccounts.clear();
        PrefStore prefs = new PrefStore(context, "recent_account");
        String accounts = prefs.getString("accounts");
        // A missing key means no saved accounts; the list stays empty.
        if (accounts == null)
        {
            return 0;
        }
        String[] recentAccountList = accounts.split(",");
        int count = recentAccountList.length;
        // String.split drops trailing empty strings, so a value made only of commas splits to
        // length 0.
        if (count == 0)
        {
            return 0;
        }
        for (int i = 0; i < count; i++)
        {
            // Reading from the end puts the newest entry first; "a,b-0-1-0" gives [b, a].
            String[] values = recentAccountList[count - 1 - i].split("-");
            // The id parts are used only when both account lists exist. Otherwise only the name is
            // kept.
            if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
            {
                RecentTradeAccount account;
                try
                {
                    account = new RecentTradeAccount(values[0],
                            Integer.parseInt(values[1]),
                            Integer.parseInt(values[2]),
                            Integer.parseInt(values[3]));
                }
                catch (Exception e)
                {
                    // An entry with fewer than four parts or a non-numeric id is kept with its
                    // name only; for example, plain "a" fails on values[1] and lands here.
                    e.printStackTrace();
                    account = new RecentTradeAccount(values[0]);
                }
                recentAccounts.add(account);
            }
            else
            {
                RecentTradeAccount account = new RecentTradeAccount(values[0]);
                recentAccounts.add(account);
            }
        }
        return count;
    }

    /**
     * 记录交易账号及登录密码
     */
    void saveRecentAccount()
    {
        // Keeps a single account and its password for later fingerprint login. This version is
        // used after a group login (arg1 0xaa) and stores names without id suffixes.
        PrefStore prefs = new PrefStore(this, "recent_account");
        String encodedPassword = "";
        try
        {
            // If encryption throws, an empty string is stored, and a later fingerprint login then
            // fills an empty password.
            encodedPassword = PasswordCipher.encrypt(app.apiKey, password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The password is saved under "<name>_tradeLoginPassword" before the duplicate check, so
        // an account already in the list still gets its password updated.
        prefs.putString(userName + "_tradeLoginPassword", encodedPassword);
        String accounts = prefs.getString("accounts");
        // The first saved account becomes the whole value.
        if (accounts == null)
        {
            accounts = userName;
        }
        else
        {
            String[] recentAccountList = accounts.split(",");
            int count = recentAccountList.length;
            if (count == 0)
            {
                accounts = accounts.concat(userName);
            }
            else
            {
                for (int i = 0; i < count; i++)
                {
                    // Only an exact match of the whole entry counts as a duplicate, so a stored
                    // "name-id-type-market" entry does not match a plain name. A duplicate leaves
                    // the list unchanged.
                    if (recentAccountList[i].compareTo(userName) == 0)
                    {
                        return;
                    }
                }
                // The list holds at most 10 entries. The 11th drops the oldest entry, the text up
                // to the first comma: "a,b,…,j" plus k becomes "b,…,j,k".
                if (count < 10)
                {
                    accounts = accounts.concat(",").concat(userName);
                }
                else
                {
                    accounts = accounts.substring(accounts.indexOf(',') + 1);
                    accounts = accounts.concat(",").concat(userName);
                }
            }
        }
        prefs.putString("accounts", accounts);
    }

    /**
     * 记录交易账号及加密后的登录密码
     */
    void saveRecentAccountWithPassword()
    {
        // Same as saveRecentAccount but used for single-account logins via saveAfterLogin. When
        // both account lists are non-empty it appends "-attId-type-market" from the current
        // selections, so showRecentAccountList can restore the spinners.
        PrefStore prefs = new PrefStore(this, "recent_account");
        String encodedPassword = "";
        try
        {
            encodedPassword = PasswordCipher.encrypt(app.apiKey, password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        prefs.putString(userName + "_tradeLoginPassword", encodedPassword);
        String accounts = prefs.getString("accounts");
        if (accounts == null)
        {
            // The suffix is written only when both app.tradeHolders and app.tradeEntries are
            // non-empty. It uses the current accountAttribute and tradeItemHolder.
            if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
            {
                accounts = userName + "-" + app.accountAttribute.id + "-" + app.tradeItemHolder.type
                        + "-" + app.tradeItemHolder.market;
            }
            else
            {
                accounts = userName;
            }
        }
        else
        {
            String[] recentAccountList = accounts.split(",");
            int count = recentAccountList.length;
            if (count == 0)
            {
                if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
                {
                    accounts = accounts.concat(userName + "-" + app.accountAttribute.id + "-"
                            + app.tradeItemHolder.type + "-" + app.tradeItemHolder.market);
                }
                else
                {
                    accounts = accounts.concat(userName);
                }
            }
            else
            {
                for (int i = 0; i < count; i++)
                {
                    if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
                    {
                        // With suffixes in use, entries are compared by the text before the first
                        // '-'. An account already stored keeps its old suffix and position even if
                        // the selections have changed.
                        if (recentAccountList[i].split("-")[0].equals(userName))
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (recentAccountList[i].compareTo(userName) == 0)
                        {
                            return;
                        }
                    }
                }
                if (count < 10)
                {
                    if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
                    {
                        accounts = accounts.concat(",").concat(userName + "-" + app.accountAttribute.id + "-"
                                + app.tradeItemHolder.type + "-" + app.tradeItemHolder.market);
                    }
                    else
                    {
                        accounts = accounts.concat(",").concat(userName);
                    }
                }
                else
                {
                    // Same cap of 10 as saveRecentAccount: the oldest entry is dropped before the
                    // new one is appended.
                    accounts = accounts.substring(accounts.indexOf(',') + 1);
                    if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
                    {
                        accounts = accounts.concat(",").concat(userName + "-" + app.accountAttribute.id + "-"
                                + app.tradeItemHolder.type + "-" + app.tradeItemHolder.market);
                    }
                    else
                    {
                        accounts = accounts.concat(",").concat(userName);
                    }
                }
            }
        }
        AppLog.debug("TradeLoginActivity", accounts);
        prefs.putString("accounts", accounts);
    }

    /**
     * 保存登录的账号属性和账号类型
     */
    void saveLoginSettings()
    {
        // Writes "name,id" and "name,type,market" to "trade_loginsettings".
        // restoreSpinnerSelections reads them back through the same string constructors used for
        // the defaults in initAccountSpinners.
        String settings = "";
        PrefStore prefs = new PrefStore(this, "trade_loginsettings");

        if (app.accountAttribute != null)
        {
            // Each value is written only when its object is set; a missing one leaves the earlier
            // stored value in place.
            settings = app.accountAttribute.name + "," + app.accountAttribute.id;
            prefs.putString("tradelogin_account_att", settings);
            AppLog.debug("TradeLoginActivity", "saveLoginSettings--->tradelogin_account_att = " + settings);
        }

        if (app.tradeItemHolder != null)
        {
            settings = app.tradeItemHolder.name + "," + app.tradeItemHolder.type + "," + app.tradeItemHolder.market;
            prefs.putString("tradelogin_account_type", settings);
            AppLog.debug("TradeLoginActivity", "saveLoginSettings--->tradelogin_account_type = " + settings);
        }
    }

    /**
     * 初始化交易账号列表
     */
    private void initAccountSpinners()
    {
        // 设置账户信息下拉框
        ((TextView) findViewById(R.id.caption_att)).setText(loginConfig.modeName);
        ((TextView) findViewById(R.id.caption_type)).setText(loginConfig.typeName);
        ((TextView) findViewById(R.id.caption_account)).setText(loginConfig.accountNo);
        ((TextView) findViewById(R.id.caption_password)).setText(loginConfig.tradePassword);
        // Builds the spinners once; each spinner is created only while its field is still null.
        // Selections write straight into app fields (tradeServerRegion, accountAttribute,
        // tradeItemHolder, tradeRecordHolder), which TradeLoginUtil.getLoginParams reads when the
        // login is sent.
        ArrayAdapter<String> adapter;

        // server
        View serverLayout = findViewById(R.id.layout_0);
        // The server region row is built and shown only for qsdm 103. For other values the row
        // keeps its layout visibility.
        if (app.qsdm == 103)
        {
            final SharedPreferences serverSp = getSharedPreferences("trade_login_chooseServer", MODE_PRIVATE);
            ServerOption allOption = new ServerOption("全部", 0);
            ServerOption mainlandOption = new ServerOption("大陆", 1);
            ServerOption hongKongOption = new ServerOption("香港", 2);
            // Spinner order is mainland, Hong Kong, all, while the ids are 1, 2, 0. Position and
            // id therefore differ, and the listener maps through serverOptions.
            serverOptions.add(mainlandOption);
            serverOptions.add(hongKongOption);
            serverOptions.add(allOption);
            Spinner serverSpinner = (Spinner) findViewById(R.id.spinner_0);
            ArrayList<String> serverNames = new ArrayList<String>();
            serverNames.add(mainlandOption.name);
            serverNames.add(hongKongOption.name);
            serverNames.add(allOption.name);
            ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, serverNames);
            serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            serverSpinner.setAdapter(serverAdapter);
            serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedItemPosition, long arg3)
                {
                    AppLog.info("TradeLoginActivity", "spinner_0 = " + selectedItemPosition);
                    // Each selection is saved to "trade_login_chooseServer" at once, so the saved
                    // id always follows the latest choice.
                    app.tradeServerRegion = serverOptions.get(selectedItemPosition).id;
                    serverSp.edit().putInt("server", app.tradeServerRegion).commit();
                }

                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });
            // the saved server id, shown at its position in the list
            int savedServer = serverSp.getInt("server", 0);
            // Selects the position whose id matches the saved one. The default id 0 ("all")
            // selects position 2; a saved 2 selects position 1.
            for (int k = 0; k < serverOptions.size(); k++)
            {
                if (serverOptions.get(k).id == savedServer)
                {
                    serverSpinner.setSelection(k);
                }
            }
            serverLayout.setVisibility(View.VISIBLE);
        }

        View accountAttLayout = findViewById(R.id.layout_1);
        // With zero or one attribute there is nothing to choose, so the attribute is fixed here:
        // the single entry, or a built-in default when the list is empty. The row's visibility is
        // still taken from the config flag below.
        if (app.tradeEntries.size() <= 1)
        {
            if (app.tradeEntries.size() == 1)
            {
                app.accountAttribute = app.tradeEntries.get(0);
            }
            else
            {
                app.accountAttribute = new TradeAccount("普通账号,0");
            }
        }
        View accountTypeLayout = findViewById(R.id.layout_2);
        // Same rule for account types, with a built-in fund-account default when the list is
        // empty.
        if (app.tradeHolders.size() <= 1)
        {
            if (app.tradeHolders.size() == 1)
            {
                app.tradeItemHolder = app.tradeHolders.get(0);
            }
            else
            {
                app.tradeItemHolder = new FundAccount("资金账号,1,0");
            }
        }
        // Row visibility follows the config flags only, not the number of entries.
        accountAttLayout.setVisibility(loginConfig.showAccountAttr ? View.VISIBLE : View.GONE);
        accountTypeLayout.setVisibility(loginConfig.showAccountType ? View.VISIBLE : View.GONE);

        // 账户属性
        ArrayList<String> values = new ArrayList<String>();
        for (TradeAccount entry : app.tradeEntries)
        {
            values.add(entry.name);
        }

        if (accountSpinner == null)
        {
            accountSpinner = (Spinner) findViewById(R.id.spinner_1);
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(adapter);
            accountSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int selectedItemPosition, long arg3)
                        {
                            AppLog.info("TradeLoginActivity", "spinner_1 = " + selectedItemPosition);
                            // The position indexes app.tradeEntries directly; this works because
                            // the spinner's values were built from that list in the same order.
                            app.accountAttribute = app.tradeEntries.get(selectedItemPosition);
                        }

                        public void onNothingSelected(AdapterView<?> arg0)
                        {
                        }
                    });
        }

        // 账户类型
        values = new ArrayList<String>();
        for (FundAccount accountHolder : app.tradeHolders)
        {
            values.add(accountHolder.name);
        }

        if (fundSpinner == null)
        {
            fundSpinner = (Spinner) findViewById(R.id.spinner_2);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fundSpinner.setAdapter(adapter);
            fundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> arg0,
                                           View arg1, int selectedItemPosition, long arg3)
                {
                    AppLog.info("TradeLoginActivity", "spinner_2 = " + selectedItemPosition);
                    app.tradeItemHolder = app.tradeHolders.get(selectedItemPosition);
                }

                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });
        }

        // The safe-type spinner exists only in the safe-type layout. Types 4 and 5 need the safe
        // value entered in doLogin, and type 1 sends an empty safe value in the login requests.
        if (loginConfig.showDynamicPassword)
        {
            // 安全类型
            values = new ArrayList<String>();
            for (SafeTypeOption safeRecord : app.tradeRecords)
            {
                values.add(safeRecord.name);
            }
            if (safeTypeSpinner == null)
            {

                safeTypeSpinner = (Spinner) findViewById(R.id.spinner_safetype);
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                safeTypeSpinner.setAdapter(adapter);
                safeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int selectedItemPosition, long arg3)
                    {
                        app.tradeRecordHolder = app.tradeRecords.get(selectedItemPosition);
                        AppLog.debug("TradeLoginActivity", "onItemSelected--->index = " + selectedItemPosition
                                + ", safetype = " + app.tradeRecordHolder.type);
                        // Any typed safe value is cleared whenever the type changes, so a code
                        // typed for one type is never sent for another.
                        safeValueEdit.setText("");
                        View v = findViewById(R.id.layout_6);
                        // Type 4 shows the row with a token-sync button and type 5 with an SMS
                        // button. Every other type hides layout_6; safeListener handles only 4 and
                        // 5 for that button.
                        switch (app.tradeRecordHolder.type)
                        {
                            case 4: // 动态口令
                                safeValueButton.setText("口令同步");
                                v.setVisibility(View.VISIBLE);
                                break;
                            case 5: // 短信验证
                                safeValueButton.setText("短信验证");
                                v.setVisibility(View.VISIBLE);
                                break;
                            default:
                                v.setVisibility(View.GONE);
                                break;
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                    }
                });
                // Selecting position 0 makes the spinner's listener fill app.tradeRecordHolder,
                // which doLogin and the login requests read.
                safeTypeSpinner.setSelection(0);
            }
        }
    }

    private void restoreSpinnerSelections()
    {
        // Must run after initAccountSpinners, because it calls setSelection on the spinners
        // created there. Names are matched against the lists; an unknown saved name falls back to
        // position 0.
        PrefStore prefs = new PrefStore(context, "trade_loginsettings");

        // 账户属性
        String settings = prefs.getString("tradelogin_account_att");
        if (settings != null)
        {
            AppLog.debug("TradeLoginActivity", "initCtrlsValue--->tradelogin_account_att = " + settings);
            // app.accountAttribute first gets the parsed saved value. The spinner's listener then
            // replaces it with the matching list entry once the selection is delivered.
            app.accountAttribute = new TradeAccount(settings);
            int i = 0;
            boolean found = false;
            for (TradeAccount account : app.tradeEntries)
            {
                if (app.accountAttribute.name.equals(account.name))
                {
                    accountSpinner.setSelection(i);
                    found = true;
                    break;
                }
                i++;
            }
            if (!found)
            {
                accountSpinner.setSelection(0);
            }
        }

        // 账户类型
        settings = prefs.getString("tradelogin_account_type");
        if (settings != null)
        {
            AppLog.debug("TradeLoginActivity", "initCtrlsValue--->tradelogin_account_type = " + settings);
            // Same handling for the account type: parsed saved value first, then the list entry
            // chosen by name.
            app.tradeItemHolder = new FundAccount(settings);
            boolean found = false;
            int i = 0;
            for (FundAccount accountHolder : app.tradeHolders)
            {
                if (app.tradeItemHolder.name.equals(accountHolder.name))
                {
                    fundSpinner.setSelection(i);
                    found = true;
                    break;
                }
                i++;
            }
            if (!found)
            {
                fundSpinner.setSelection(0);
            }
        }
    }

    /**
     * 初始化事件监听器
     */
    private void initClickListeners()
    {
        // Opens the recent-account chooser from the small button next to the account field.
        recentAccountListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showRecentAccountList();
            }
        };

        // Toggles masking of the account field, then saves the profile with the current field text
        // so the new flag is persisted.
        protectListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (protectPassword)
                {
                    protectButton
                            .setBackgroundResource(R.drawable.checkbox_normal);
                    userEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    protectButton.setBackgroundResource(R.drawable.checkbox_check);
                    userEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                protectPassword = !protectPassword;
                AppLog.debug("TradeLoginActivity", "protect->onClick  m_bIsChecked_Protect = " + protectPassword);

                userName = userEdit.getText().toString();
                password = passwordEdit.getText().toString();
                saveProfile();
            }
        };

        // Toggles remembering the account and saves the profile at once. For group accounts
        // (tradeGroupAccount not 0) the fields are not reread, so the profile stores the userName
        // held from the last login or load.
        remindListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (rememberAccount)
                {
                    remindButton
                            .setBackgroundResource(R.drawable.checkbox_normal);
                }
                else
                {
                    remindButton.setBackgroundResource(R.drawable.checkbox_check);
                }
                rememberAccount = !rememberAccount;

                if (app.tradeGroupAccount == 0)
                {
                    userName = userEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                }

                saveProfile();
            }
        };

        loginListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                doLogin();
            }
        };

        openAccountListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shows the config's confirmation text. The positive button opens loginConfig.url
                // in a browser, and a device without one gets a toast instead of a crash.
                new AlertDialog.Builder(context)

                        .setMessage(loginConfig.confirmTip)
                        .setCancelable(false)
                        .setPositiveButton("预约开户",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton)
                                    {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(loginConfig.url));
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {
                                            e.printStackTrace();
                                            ToastUtil.show(context, "没有找到浏览器应用程序！");
                                        }
                                    }
                                }).setNegativeButton("返回",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {

                            }
                        }).create().show();

            }
        };

        // Handles the button beside the safe value field. tradeRecordHolder must have been set by
        // the safe-type spinner, otherwise the tap is only logged.
        safeListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (app.tradeRecordHolder == null)
                {
                    AppLog.error("TradeLoginActivity", "onClick--->mMyApp.mCur_SafeType==null");
                    return;
                }
                switch (app.tradeRecordHolder.type)
                {
                    case 4: // 动态口令
                        // Type 4 opens the token-sync screen.
                        Intent intent = new Intent(
                                TradeLoginActivity.this,
                                TradeDTKLActivity1.class);

                        startActivity(intent);
                        break;
                    case 5: // 短信验证
                        // Type 5 first explains the one-time SMS code, then runs a connect like
                        // doLogin. It installs tradeHandler instead of loginHandler, so the
                        // connected message leads to sendPasswordRequest and reply 207 instead of
                        // a login.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("短信验证")
                                .setMessage(
                                        "令牌设备忘带的情况下可以通过本功能获取一次性临时口令登录，口令信息将发送到你申请令牌时预留的手机上")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                // If a request is already waiting, a second tap only
                                                // closes the progress dialog and returns.
                                                if ((loadingDialog != null)
                                                        && loadingDialog.isShowing())
                                                {
                                                    AppLog.debug("TradeLoginActivity", "Loading already!");
                                                    dismissLoadingDialog();
                                                    return;
                                                }

                                                userName = userEdit.getText().toString();
                                                password = passwordEdit.getText().toString();
                                                app.tradeSessionHelper.account = userName;
                                                app.tradeSessionHelper.password = password;

                                                // Account and password must be non-empty before
                                                // anything is sent; each check shows its own toast.
                                                if (userName.length() < 1)
                                                {
                                                    ToastUtil.show(context, "输入账户不能为空！");
                                                    return;
                                                }
                                                else if (password.length() < 1)
                                                {
                                                    ToastUtil.show(context, "输入密码不能为空！");
                                                    return;
                                                }

                                                // An open connection is closed so that the new
                                                // connect starts from a clean state.
                                                if (app.sdk.isConnected())
                                                {
                                                    AppLog.error("TradeLoginActivity", "mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
                                                    app.sdk.close();
                                                }

                                                TradeLoginActivity.this.showLoadingDialog();

                                                app.tradeClientVersion =
                                                        getResources().getText(R.string.trade_version).toString();
                                                // The handler is set before connect so the connect
                                                // result (what 200, arg1 0) reaches tradeHandler.
                                                app.sdk.setHandler(tradeHandler);
                                                app.sdk.connect();
                                            }
                                        }).setNegativeButton("返回",
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {

                                            }
                                        }).create();
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void sendLoginRequest()
    {
        // Sends the login for group accounts (loginHandler's arg1 0 branch when tradeGroupAccount
        // is not 0) with the typed userName/password. The ids come from getLoginParams, which
        // reads the current app selections.
        LoginParams loginParams = TradeLoginUtil.getLoginParams(app);
        int account_att = loginParams.accountAtt;
        int account_type = loginParams.accountType;
        int market = loginParams.market;
        int safetype = loginParams.safeType;

        AppLog.debug("TAG", " --- G_m_strUser = " + userName);

        TradeLoginUtil.setAccount(userName, password);

        // Replies to the login go to loginHandler, which then handles arg1 1 or 0xaa.
        app.sdk.setHandler(loginHandler);

        if (loginConfig.showDynamicPassword)
        {
            AppLog.debug("TradeLoginActivity", "sendLoginRequest--->account_type = " + account_type
                    + ", account_att = " + account_att + ", market = " + market
                    + ", safetype = " + safetype);

            // With safe types, type 1 sends an empty safe value; every other type sends the
            // field's text.
            app.sdk.loginWithSafeType(account_type, account_att, market,
                    userName, password, safetype,
                    (app.tradeRecordHolder.type == 1 ? "" : safeValueEdit.getText().toString()));
        }
        else
        {
            app.sdk.login(account_type, account_att, market, userName, password);
        }
    }

    // 异步获取密码公钥
    private void sendLoginRequestAsync()
    {
        // Sends the login for single accounts, and for a group account after its item has been
        // chosen. Without safe types it first fetches the public key from app.cityUrl and then
        // calls loginEncrypted.
        LoginParams loginParams = TradeLoginUtil.getLoginParams(app);
        final int account_att = loginParams.accountAtt;
        final int account_type = loginParams.accountType;
        final int market = loginParams.market;
        int safetype = loginParams.safeType;

        loginUser = userName;
        loginPassword = password;

        // For a group account the chosen item's credentials replace the typed ones, so loginUser
        // may differ from userName. Every later step uses loginUser and loginPassword.
        if (app.tradeGroupAccount == 1 && app.tradeItems != null && app.tradeItems.size() > 0)
        {
            loginUser = app.tradeItems.get(accountSpinnerIndex).account;
            loginPassword = app.tradeItems.get(accountSpinnerIndex).password;
        }

        AppLog.debug("TAG", " --- m_strUser = " + loginUser);

        // TradeLoginUtil receives the credentials that are actually sent, not the typed ones.
        TradeLoginUtil.setAccount(loginUser, loginPassword);

        app.sdk.setHandler(loginHandler);

        // The safe-type login sends the password directly and skips the key fetch.
        if (loginConfig.showDynamicPassword)
        {
            AppLog.debug("TradeLoginActivity", "sendLoginRequest--->account_type = " + account_type
                    + ", account_att = " + account_att + ", market = " + market
                    + ", safetype = " + safetype);

            app.sdk.loginWithSafeType(account_type, account_att, market, loginUser, loginPassword,
                    safetype, (app.tradeRecordHolder.type == 1 ? "" : safeValueEdit.getText().toString()));
        }
        else
        {
            AppLog.debug("TradeLoginActivity", "sendLoginRequest--->account_type = " + account_type
                    + ", account_att = " + account_att + ", market = " + market);
            AppLog.debug("TAG", "sendLoginRequest--->account_type = " + account_type
                    + ", account_att = " + account_att + ", market = " + market);

            certLoader.load(app.cityUrl, new KeyCallback()
            {
                @Override
                public void onSuccess(String pubKey)
                {
                    // A fetched key is parsed into app.cityName, and the device id is refreshed
                    // before the encrypted login.
                    app.cityName = CertParser.parse(pubKey);
                    app.deviceId = app.getImei();
                    app.sdk.loginEncrypted(account_type, account_att, market, loginUser, loginPassword);
                }

                @Override
                public void onFailure(Throwable t)
                {
                    // A failed key fetch still sends the encrypted login, leaving app.cityName and
                    // app.deviceId as they were.
                    app.sdk.loginEncrypted(account_type, account_att, market, loginUser, loginPassword);
                }
            });
        }
    }

    private void openTradeSettings()
    {
        // With a non-empty passwordChangeNotice, the user must read it in a dialog built on
        // getParent() before the settings open. Otherwise TradeSettingPreference starts directly.
        // Both paths build the intent from app.myMainHost.
        if ((app.tradeSessionHelper.passwordChangeNotice != null)
                && (app.tradeSessionHelper.passwordChangeNotice.length() > 0))
        {
            new AlertDialog.Builder(this.getParent())
                    .setTitle("提示").setMessage(app.tradeSessionHelper.passwordChangeNotice)
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                    Intent intent = new Intent(
                                            app.myMainHost,
                                            TradeSettingPreference.class);
                                    startActivity(intent);
                                }
                            }).show();
        }
        else
        {
            Intent intent = new Intent(app.myMainHost, TradeSettingPreference.class);
            startActivity(intent);
        }
    }

    private void sendPasswordRequest(int account_type, int account_att, int market,
                                     String account, String accountPassword)
    {
        // Sends the security-info request (reply 207 in tradeHandler) after the safe-type SMS
        // connect.
        AppLog.debug("TradeLoginActivity", "sendRequest_207--->type = " + account_type
                + ", att = " + account_att + ", market = " + market
                + ", account = " + account);

        // tradeHandler stays installed so the reply is shown as a message dialog, not treated as a
        // login step.
        app.sdk.setHandler(tradeHandler);
        app.sdk.requestSecurityInfo(account_type, account_att, market,
                userName, password);
    }

    // 最近登录账号列表
    private void showRecentAccountList()
    {
        // Reloads the saved accounts each time, so the chooser also shows accounts saved in this
        // session. Nothing is shown when there are none.
        int i = loadRecentAccounts();
        if (i == 0)
        {
            return;
        }
        final String[] names = new String[i];
        i = 0;
        for (RecentTradeAccount account : recentAccounts)
        {
            // The current account is drawn as checked. When no entry matches, recentAccountIndex
            // keeps its value from an earlier call, -1 before any match.
            if (account.account.equals(userName))
            {
                recentAccountIndex = i;
            }
            names[i++] = account.account;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).
                setSingleChoiceItems(names, recentAccountIndex, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int choice)
                    {
                        // A pick fills the account, clears the password and closes the list.
                        if (choice != -1)
                        {
                            userName = names[choice];
                            userEdit.setText(userName);
                            passwordEdit.setText("");
                            dialog.dismiss();
                            // When both account lists exist, the entry's stored ids select the
                            // matching attribute and type spinners. An id not found in the lists
                            // leaves the name unset and the spinner where it was.
                            if (app.tradeHolders.size() > 0 && app.tradeEntries.size() > 0)
                            {
                                RecentTradeAccount account = recentAccounts.get(choice);
                                app.accountAttribute = new TradeAccount();
                                app.accountAttribute.id = account.attId;
                                for (int k = 0; k < app.tradeEntries.size(); k++)
                                {
                                    TradeAccount entry = app.tradeEntries.get(k);
                                    if (app.accountAttribute.id == entry.id)
                                    {
                                        app.accountAttribute.name = entry.name;
                                        accountSpinner.setSelection(k);
                                        break;
                                    }
                                }
                                // The market is not taken from the stored entry but copied from
                                // the matching type in app.tradeHolders.
                                app.tradeItemHolder = new FundAccount();
                                app.tradeItemHolder.type = account.typeId;
                                for (int k = 0; k < app.tradeHolders.size(); k++)
                                {
                                    FundAccount accountHolder = app.tradeHolders.get(k);
                                    if (app.tradeItemHolder.type == accountHolder.type)
                                    {
                                        app.tradeItemHolder.name = accountHolder.name;
                                        app.tradeItemHolder.market = accountHolder.market;
                                        fundSpinner.setSelection(k);
                                        break;
                                    }
                                }
                            }

                            // Offers a fingerprint login for the picked account. On success the
                            // helper calls onLoginSuccess, which fills the stored password and
                            // runs doLogin.
                            touchIdHelper.requestTouchIdLogin(userName, 1);
                        }
                    }
                }).show();
    }

    private void doLogin()
    {
        // An open progress dialog means a login is running, so a second tap only closes the dialog
        // and returns without a new connection.
        if ((loadingDialog != null) && loadingDialog.isShowing())
        {
            AppLog.debug("TradeLoginActivity", "Loading already!");
            TradeLoginActivity.this.dismissLoadingDialog();
            return;
        }

        // The typed values go to the session helper before validation, so it holds them even when
        // the checks below fail.
        userName = userEdit.getText().toString();
        password = passwordEdit.getText().toString();
        app.tradeSessionHelper.account = userName;
        app.tradeSessionHelper.password = password;

        // Checks run in this order: account, password, then the safe value for types 4 and 5. The
        // first failure shows a toast and stops.
        if (userName.length() < 1)
        {
            ToastUtil.show(context, "输入账户不能为空！");
            return;
        }
        else if (password.length() < 1)
        {
            ToastUtil.show(context, "输入密码不能为空！");
            return;
        }
        else if (loginConfig.showDynamicPassword)
        {
            if ((app.tradeRecordHolder.type == 4
                    || app.tradeRecordHolder.type == 5)
                    && (safeValueEdit.getText().toString().length() < 1))
            {
                ToastUtil.show(context, "输入安全密码不能为空！");
                return;
            }
        }

        // Any open connection is closed before connecting again.
        if (app.sdk.isConnected())
        {
            app.sdk.close();
        }

        showLoadingDialog();

        app.tradeClientVersion = getResources().getText(R.string.trade_version).toString();
        // loginHandler must be set before connect, because the connected message (200/0) is what
        // sends the login request.
        app.sdk.setHandler(loginHandler);
        app.sdk.connect();
    }

    @Override
    public void onLoginSuccess(AlertDialog dialog)
    {
        // Reads the password saved by saveRecentAccount* under the current account's key and
        // decrypts it with app.apiKey. If that fails, the field is set empty and doLogin stops at
        // the empty-password check.
        PrefStore prefs = new PrefStore(context, "recent_account");
        String encodedPassword = prefs.getString(userName + "_tradeLoginPassword");
        String newPassword = "";
        try
        {
            newPassword = PasswordCipher.decrypt(app.apiKey, encodedPassword);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        passwordEdit.setText(newPassword);
        if (dialog != null)
        {
            dialog.dismiss();
        }
        // Starts the normal login with the filled field, exactly as if the user had tapped the
        // login button.
        doLogin();
    }

    @Override
    public void onAccountLoginSuccess(String loginAccount, AlertDialog dialog)
    {

    }

    @Override
    public void onLoginFailed(AlertDialog dialog)
    {

    }

    @Override
    public void setTouchIDLoginState(String buttonName, AlertDialog dialog)
    {

    }


    /**
     * 发送短信验证消息弹框
     *
     * @param verifyInfo 需要外部传递的信息
     */
    private void showContactSelectDialog(final VerifyInfo verifyInfo)
    {
        // 拆分短信和邮箱的联系方式
        final ArrayList<String> phoneList = VerifyHints.splitContacts(verifyInfo.getContactListEncrypt());
        // Lets the user pick SMS or email and a contact when both send ways are allowed. SMS is
        // selected first. The Cancel and Send handlers are attached after show() so that Send can
        // keep the dialog open; reply 17 closes it once a code has been sent.
        final ArrayList<String> emailList = VerifyHints.splitContacts(verifyInfo.getEmailListEncrypt());
        View v = LayoutInflater.from(TradeLoginActivity.this).inflate(R.layout.fa_user_contact_info, null);
        RadioGroup sendWayGroup = (RadioGroup) v.findViewById(R.id.sendway_radio_group);
        sendWayGroup.setVisibility(View.VISIBLE);
        final RadioButton sendSms = (RadioButton) v.findViewById(R.id.sms_sendway_radio);
        final RadioButton sendEmail = (RadioButton) v.findViewById(R.id.email_sendway_radio);
        contactSpinner = (Spinner) v.findViewById(R.id.fa_contact_spinner);
        final TextView hint = (TextView) v.findViewById(R.id.fa_hint_text);
        final TextView errorText = (TextView) v.findViewById(R.id.fa_error_text);
        final TextView titleText = (TextView) v.findViewById(R.id.title);
        titleText.setVisibility(View.VISIBLE);
        // The defaults are set before the radio listener is attached, so they fire no change
        // event; verifyChannel and contactList are filled by hand instead.
        sendSms.setChecked(true);
        titleText.setText(getResources().getString(R.string.fa_phone) + ":");
        verifyChannel = smsChannel;

        contactList.clear();
        contactList.addAll(phoneList);
        VerifyHints.showSendWayHint(verifyChannel, phoneList, emailList, hint, errorText, context); // 显示所选发送方式的提示信息

        // The adapter wraps contactList itself, so later refills of that list show up in the
        // spinner.
        contactAdapter = new ArrayAdapter<>(TradeLoginActivity.this,
                android.R.layout.simple_spinner_item, contactList);

        sendWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching channel refills the shared list with the other channel's contacts and
                // updates the title and hint.
                if (sendSms.getId() == checkedId)
                {
                    verifyChannel = smsChannel;
                    contactList.clear();
                    contactList.addAll(phoneList);
                    titleText.setText(getResources().getString(R.string.fa_phone) + ":");
                }
                else if (sendEmail.getId() == checkedId)
                {
                    verifyChannel = emailChannel;
                    contactList.clear();
                    contactList.addAll(emailList);
                    titleText.setText(getResources().getString(R.string.fa_email_address) + ":");
                }
                VerifyHints.showSendWayHint(verifyChannel, phoneList, emailList, hint, errorText, context);
                contactAdapter.notifyDataSetChanged();

                // The current item is read right away instead of waiting for the spinner listener,
                // which may not fire when the position stays 0. This keeps the selected contact in
                // line with the new channel.
                contactSpinner.setSelection(0);
                if (contactSpinner.getSelectedItem() != null)
                {
                    if (TextUtils.equals(verifyChannel, smsChannel))    // 发送短信
                    {
                        selectedPhone = contactSpinner.getSelectedItem().toString();
                    }
                    else if (TextUtils.equals(verifyChannel, emailChannel)) // 发送邮件
                    {
                        selectedEmail = contactSpinner.getSelectedItem().toString();
                    }
                }
                else
                {
                    // An empty list for the chosen channel clears that channel's contact, so Send
                    // shows the "select a contact" error.
                    if (TextUtils.equals(verifyChannel, smsChannel))
                    {
                        selectedPhone = null;
                    }
                    else if (TextUtils.equals(verifyChannel, emailChannel))
                    {
                        selectedEmail = null;
                    }
                }
            }
        });

        contactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contactSpinner.setAdapter(contactAdapter);
        contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (TextUtils.equals(verifyChannel, smsChannel))    // 发送短信
                {
                    selectedPhone = contactList.get(position);
                }
                else if (TextUtils.equals(verifyChannel, emailChannel)) // 发送邮件
                {
                    selectedEmail = contactList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        contactSpinner.setSelection(0);

        // Neither button can be dismissed by the back key. The builder listeners are empty on
        // purpose; the real handlers are attached after show().
        sendWayDialog = new AlertDialog.Builder(TradeLoginActivity.this)
                .setTitle(getResources().getString(R.string.fa_select_sendway))
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.fa_send),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .create();
        sendWayDialog.show();

        // The button labelled Cancel closes the dialog and the SDK connection through cancelLogin.
        sendWayDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendWayDialog.dismiss();
                cancelLogin();
            }
        });
        sendWayDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The progress dialog opens before the check; showErrorDialog closes it
                        // again when no contact is selected.
                        showLoadingDialogWithMessage(getResources().
                                getString(R.string.fa_otp_sending));

                        if (TextUtils.equals(verifyChannel, smsChannel))
                        {
                            // sendSmsOtp runs only with a non-empty phone. Reply 17 then closes
                            // this dialog and opens the code dialog.
                            if (!TextUtils.isEmpty(selectedPhone))
                            {
                                sendSmsOtp();
                            }
                            else
                            {
                                showErrorDialog(getResources()
                                        .getString(R.string.fa_select_phone1));
                            }
                        }
                        else if (TextUtils.equals(verifyChannel, emailChannel))
                        {
                            if (!TextUtils.isEmpty(selectedEmail))
                            {
                                sendEmailOtp();
                            }
                            else
                            {
                                showErrorDialog(getResources().
                                        getString(R.string.fa_select_email1));
                            }
                        }
                    }
                });
    }

    // 弹出手机号选择框
    private void showPhoneSelectDialog(VerifyInfo verifyInfo)
    {
        // 拆分联系方式
        final ArrayList<String> phoneList = VerifyHints.splitContacts(verifyInfo.getContactListEncrypt());

        // The phone-only path of reply 16. An empty list shows only a toast: no dialog opens and
        // the connection stays as it is.
        if (phoneList.isEmpty())
        {
            showToast(getResources().getString(R.string.fa_phone_empty));
        }
        else
        {
            View v = LayoutInflater.from(TradeLoginActivity.this).inflate(R.layout.fa_user_contact_info, null);
            Spinner spinner = (Spinner) v.findViewById(R.id.fa_contact_spinner);
            TextView hint = (TextView) v.findViewById(R.id.fa_hint_text);
            hint.setText(getResources().getString(R.string.fa_phone_register));
            ArrayAdapter<String> contactAdapter = new ArrayAdapter<>(TradeLoginActivity.this,
                    android.R.layout.simple_spinner_item, phoneList);
            contactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(contactAdapter);
            // Selecting position 0 fills selectedPhone through the listener.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    selectedPhone = phoneList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            spinner.setSelection(0);

            // Here Cancel uses the builder listener, so the dialog closes on its own and
            // cancelLogin closes the connection.
            sendWayDialog = new AlertDialog.Builder(TradeLoginActivity.this)
                    .setTitle(getResources().getString(R.string.fa_select_phone))
                    .setView(v)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            sendWayDialog.dismiss();
                            cancelLogin();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.fa_send),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 此处不处理业务逻辑
                                }
                            })
                    .create();
            sendWayDialog.show();
            // Send is attached after show() so that a missing phone keeps the dialog open.
            sendWayDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showLoadingDialogWithMessage(getResources().
                                    getString(R.string.fa_otp_sending));
                            // verifyChannel is set only here on this path, because nothing earlier
                            // sets it for a phone-only reply.
                            verifyChannel = smsChannel;
                            if (!TextUtils.isEmpty(selectedPhone))
                            {
                                sendSmsOtp();
                            }
                            else
                            {
                                showErrorDialog(getResources()
                                        .getString(R.string.fa_select_phone1));
                            }
                        }
                    });
        }
    }

    // 弹出邮箱选择框
    private void showEmailSelectDialog(VerifyInfo verifyInfo)
    {
        // 拆分联系方式
        final ArrayList<String> emailList = VerifyHints.splitContacts(verifyInfo.getEmailListEncrypt());

        // Email-only counterpart of showPhoneSelectDialog with the same structure. An empty list
        // shows a toast and no dialog.
        if (emailList.isEmpty())
        {
            showToast(getResources().getString(R.string.fa_email_empty));
        }
        else
        {
            View v = LayoutInflater.from(TradeLoginActivity.this).inflate(R.layout.fa_user_contact_info, null);
            Spinner spinner = (Spinner) v.findViewById(R.id.fa_contact_spinner);
            TextView hint = (TextView) v.findViewById(R.id.fa_hint_text);
            hint.setText(getResources().getString(R.string.fa_email_register));
            ArrayAdapter<String> contactAdapter = new ArrayAdapter<>(
                    TradeLoginActivity.this, android.R.layout.simple_spinner_item, emailList);
            contactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(contactAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    selectedEmail = emailList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            spinner.setSelection(0);

            sendWayDialog = new AlertDialog.Builder(TradeLoginActivity.this)
                    .setTitle(getResources().getString(R.string.fa_select_email))
                    .setView(v)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            sendWayDialog.dismiss();
                            cancelLogin();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.fa_send),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                    .create();
            sendWayDialog.show();
            sendWayDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showLoadingDialogWithMessage(getResources().
                                    getString(R.string.fa_otp_sending));
                            // The channel is fixed to email before sending. Here a missing contact
                            // shows a toast, not an error dialog, so the progress dialog opened
                            // above stays open.
                            verifyChannel = emailChannel;
                            if (!TextUtils.isEmpty(selectedEmail))
                            {
                                sendEmailOtp();
                            }
                            else
                            {
                                showToast(getResources().getString(R.string.fa_select_email1));
                            }
                        }
                    });
        }
    }

    // 发送验证码弹框
    private void showOtpVerifyDialog()
    {
        // Sets up the 60-second resend countdown, ticking every second. The first call creates the
        // timer; a later call cancels the running one and marks it finished so it starts again
        // from 60.
        if (resendTimer == null)
        {
            resendTimer = new ResendTimer(60 * 1000, 1000);
        }
        else
        {
            resendTimer.cancel();
            countdownFinished = true;
        }
        // With the flags above, this check always passes, so every call restarts the countdown.
        if (countdownFinished)
        {
            resendTimer.start();
        }
        View v = LayoutInflater.from(this).inflate(R.layout.fa_check_verification_code_info, null);
        final EditText codeEdit = (EditText) v.findViewById(R.id.fa_verification_code_et);
        countdownText = (TextView) v.findViewById(R.id.fa_countdown_text);
        retryButton = (Button) v.findViewById(R.id.fa_retry_btn);
        TextView callInfoText = (TextView) v.findViewById(R.id.fa_call_info);
        callInfoText.setMovementMethod(LinkMovementMethod.getInstance()); // 注意给TextView加上这个属性才能点击电话号码拨打
        hintText = (TextView) v.findViewById(R.id.fa_hint_text);
        // Resends on the current channel and clears the typed code. Its reply (arg1 17) updates
        // the hint and restarts the timer.
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLoadingDialogWithMessage(getResources().
                        getString(R.string.fa_otp_sending));
                if (verifyChannel.equals(smsChannel))
                {
                    sendSmsOtp();
                }
                else
                {
                    sendEmailOtp();
                }
                codeEdit.setText("");
            }
        });

        // The templates contain the literal words "selectedPhone"/"selectedEmail" and "sendTime",
        // which are replaced with the contact and the time stamped by the last send.
        if (TextUtils.equals(verifyChannel, smsChannel))
        {
            String hintMessage = getResources().getString(R.string.fa_verify_sms_hint)
                    .replace("selectedPhone", selectedPhone)
                    .replace("sendTime", sendTime);
            hintText.setText(hintMessage);
        }
        else if (TextUtils.equals(verifyChannel, emailChannel))
        {
            String hintMessage = getResources().getString(R.string.fa_verify_email_hint)
                    .replace("selectedEmail", selectedEmail)
                    .replace("sendTime", sendTime);
            hintText.setText(hintMessage);
        }
        // Each phone text is found inside fa_call_info through VerifyHints.indexOfContact, and a
        // tel: link is attached so tapping dials it. LinkMovementMethod, set above, is what makes
        // the links respond.
        String callPhone11 = getResources().getString(R.string.fa_call_phone11);
        String callPhone22 = getResources().getString(R.string.fa_call_phone22);
        String callPhone33 = getResources().getString(R.string.fa_call_phone33);
        SpannableString callInfo = new SpannableString(getResources().getString(R.string.fa_call_info));
        int start1 = VerifyHints.indexOfContact(callInfo.toString(), callPhone11, true);
        int start2 = VerifyHints.indexOfContact(callInfo.toString(), callPhone22, true);
        int start3 = VerifyHints.indexOfContact(callInfo.toString(), callPhone33, true);
        int start4 = VerifyHints.indexOfContact(callInfo.toString(), callPhone11, false);
        callInfo.setSpan(new URLSpan("tel:" + getResources().getString(R.string.fa_call_phone)),
                start1, start1 + callPhone11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callInfo.setSpan(new URLSpan("tel:" + getResources().getString(R.string.fa_call_phone1)),
                start2, start2 + callPhone22.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callInfo.setSpan(new URLSpan("tel:" + getResources().getString(R.string.fa_call_phone)),
                start4, start4 + callPhone11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last link covers from start3 to the end of the text, not just the length of one
        // number.
        callInfo.setSpan(new URLSpan("tel:" + getResources().getString(R.string.fa_call_phone2)),
                start3, callInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callInfoText.setText(callInfo);
        verifyCodeDialog = new AlertDialog.Builder(TradeLoginActivity.this)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.fa_verify), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        verifyCodeDialog.dismiss();
                        cancelLogin();
                    }
                })
                .create();
        verifyCodeDialog.show();
        // Verify is attached after show() so that an empty code only shows a toast and the dialog
        // stays open.
        verifyCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String code = codeEdit.getText().toString();
                        if (!TextUtils.isEmpty(code))
                        {
                            showLoadingDialogWithMessage(getResources().
                                    getString(R.string.fa_otp_verifying));
                            // The check goes to the request for the current channel; its reply
                            // comes back as arg1 18.
                            if (verifyChannel.equals(smsChannel))// 如果验证码是短信的话
                            {
                                verifySmsOtp(code);
                            }
                            else
                            {
                                verifyEmailOtp(code);
                            }
                        }
                        else
                        {
                            showToast(getResources().getString(R.string.fa_input_otp));
                        }
                    }
                });
    }

    /**
     * 登录及验证流程的消息处理
     */
    Handler loginHandler = new Handler()
    {
        // Dispatches SDK messages during login. what 200 is a successful step named by arg1; 201
        // is an error with the text in obj; 202 lock, 203 timeout and 204 disconnect show fixed
        // dialogs.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 200:
                    switch (msg.arg1)
                    {
                        // Connected. After a one-second pause the login is sent:
                        // sendLoginRequestAsync for single accounts (tradeGroupAccount 0),
                        // sendLoginRequest otherwise.
                        case 0:
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                            if (app.tradeGroupAccount == 0)
                            {
                                sendLoginRequestAsync();
                            }
                            else
                            {
                                sendLoginRequest();
                            }
                            break;
                        // Login accepted. The account is saved first, so it is kept even if
                        // verification later fails.
                        case 1:
                            saveAfterLogin();
                            // 判断是否需要登录验证
                            String verifyType = app.tradeSessionHelper.verifyType;
                            // A verify type that is "" or "0" means no extra check, and the flow
                            // goes straight to enterTrade. Anything else, including null
                            // (TextUtils.equals treats null as unequal to ""), asks the server for
                            // the verification details, answered as arg1 16.
                            if (!TextUtils.equals(verifyType, "") && !TextUtils.equals(verifyType, "0"))
                            {
                                showLoadingDialogWithMessage(getResources().getString(R.string.fa_get_user_info));
                                otpService.requestVerifyType(app.sdk, loginUser, loginPassword);
                            }
                            else
                            {

                                enterTrade();
                            }
                            break;
                        // Group-account reply: saves the typed account and asks which item of
                        // app.tradeItems to use. Confirming re-sends the login.
                        case 0xaa:
                            dismissLoadingDialog();
                            saveRecentAccount();
                            showLoginSuccessDialog();
                            break;
                        case 16: // 获取登录验证方式
                            dismissLoadingDialog();
                            tradeReply = (LargeRequestPacket) msg.obj;
                            VerifyInfo verifyInfo = otpService.parseVerifyResponse(tradeReply, msg.arg1);
                            // A non-empty type other than "0" means a code is needed. The allowed
                            // send ways choose the dialog: SMS only, email only, or both in either
                            // order. Any other value opens no dialog.
                            if (!TextUtils.equals(verifyInfo.getVerificationType(), "") &&
                                    !TextUtils.equals(verifyInfo.getVerificationType(), "0"))
                            {
                                if (TextUtils.equals(verifyInfo.getSendWays(), smsChannel)) // 只支持短信验证
                                {
                                    showPhoneSelectDialog(verifyInfo);
                                }
                                else if (TextUtils.equals(verifyInfo.getSendWays(), emailChannel)) // 只支持邮件验证
                                {
                                    showEmailSelectDialog(verifyInfo);
                                }
                                else if (TextUtils.equals(verifyInfo.getSendWays(), "S,E")
                                        || TextUtils.equals(verifyInfo.getSendWays(), "E,S")) // 支持两种验证
                                {
                                    showContactSelectDialog(verifyInfo);
                                }
                            }
                            else
                            {

                                // This branch is reached with a type of "" or "0": the account is
                                // saved and trading starts without a code.
                                if (!TextUtils.isEmpty(verifyInfo.getVerificationType())
                                        && !TextUtils.equals(verifyInfo.getVerificationType(), "0"))
                                {
                                    showErrorDialog(getResources().getString(R.string.fa_get_user_info_fail));
                                    cancelLogin();
                                }
                                else
                                {
                                    saveAfterLogin();
                                    enterTrade();
                                }
                            }
                            break;
                        case 17: // 获取验证码请求的回包
                            dismissLoadingDialog();
                            tradeReply = (LargeRequestPacket) msg.obj;
                            otpResult = otpService.parseVerifyResponse(tradeReply, msg.arg1);
                            // "-1" remaining sends marks a failed send; any other value is a
                            // success and must parse as an int below.
                            if (!TextUtils.equals(otpResult.getRemainTimes(), "-1"))
                            {
                                if (sendWayDialog != null && sendWayDialog.isShowing())
                                {
                                    sendWayDialog.dismiss();
                                }
                                // Parsing throws NumberFormatException if the server sends a
                                // non-numeric count.
                                remainTimes = Integer.parseInt(otpResult.getRemainTimes());
                                // A resend while the code dialog is open only refreshes its hint
                                // and restarts the countdown. The first send opens the dialog.
                                if (verifyCodeDialog != null && verifyCodeDialog.isShowing())
                                {
                                    if (TextUtils.equals(verifyChannel, smsChannel))
                                    {
                                        String hintMessage = getResources().getString(R.string.fa_verify_sms_hint)
                                                .replace("selectedPhone", selectedPhone)
                                                .replace("sendTime", sendTime);
                                        hintText.setText(hintMessage);
                                    }
                                    else if (TextUtils.equals(verifyChannel, emailChannel))
                                    {
                                        String hintMessage =
                                                getResources().getString(R.string.fa_verify_email_hint)
                                                        .replace("selectedEmail", selectedEmail)
                                                        .replace("sendTime", sendTime);
                                        hintText.setText(hintMessage);
                                    }
                                    if (resendTimer != null)
                                    {
                                        resendTimer.cancel();
                                        resendTimer.start();
                                    }
                                }
                                else
                                {
                                    showOtpVerifyDialog();
                                }
                            }
                            else
                            {
                                // A failed send shows an error naming the contact. The login stays
                                // connected so the user can try again.
                                if (TextUtils.equals(otpResult.getRemainTimes(), "-1"))
                                {
                                    if (TextUtils.equals(verifyChannel, smsChannel))
                                    {
                                        String hint = getResources().getString(R.string.fa_verify_sms_fail)
                                                .replace("selectedPhone", selectedPhone);
                                        showErrorDialog(hint);
                                    }
                                    else if (TextUtils.equals(verifyChannel, emailChannel))
                                    {
                                        String hint = getResources().getString(R.string.fa_verify_email_fail)
                                                .replace("selectedEmail", selectedEmail);
                                        showErrorDialog(hint);
                                    }
                                }
                                else
                                {
                                    showErrorDialog(getResources().getString(R.string.fa_get_otp_fail));
                                    cancelLogin();
                                }
                            }
                            break;
                        case 18: // 校验验证码的回包
                            dismissLoadingDialog();
                            tradeReply = (LargeRequestPacket) msg.obj;
                            verifyInfo = otpService.parseVerifyResponse(tradeReply, msg.arg1);
                            // Result "1" accepts the code and asks for the password rules,
                            // answered as arg1 19.
                            if (TextUtils.equals(verifyInfo.getResult(), "1"))
                            {
                                if (verifyCodeDialog != null && verifyCodeDialog.isShowing())
                                {
                                    verifyCodeDialog.dismiss();
                                }
                                otpService.requestPwdRules(app.sdk, loginUser, loginPassword);
                            }
                            else
                            {
                                String hint = getResources().getString(R.string.fa_otp_verify_fail);
                                showErrorDialog(hint);
                                // A wrong code forces the countdown to its end, so the retry
                                // button turns on at once if remainTimes is not 0.
                                if (resendTimer != null)
                                {
                                    resendTimer.onFinish();
                                    resendTimer.cancel();
                                }
                            }
                            break;
                        // Rules received; next comes the expiry query, answered as arg1 20.
                        case 19:
                            otpService.requestPwdExpiry(app.sdk, loginUser, loginPassword);
                            break;
                        case 20: // 密码是否即将过期
                            tradeReply = (LargeRequestPacket) msg.obj;
                            verifyInfo = otpService.parseVerifyResponse(tradeReply, msg.arg1);
                            // Warning flag "1" shows the days left, replacing the literal "day" in
                            // the template; the user can change the password or continue. Any
                            // other flag enters trading.
                            if (TextUtils.equals(verifyInfo.getWarningFlag(), "1"))
                            {
                                String tips = getResources().getString(R.string.pwd_expiry_msg)
                                        .replace("day", verifyInfo.getExpiryDays());
                                showPasswordExpiryDialog(tips);
                            }
                            else
                            {
                                enterTrade();
                            }
                            break;
                    }

                    break;
                // arg1 19 or 20 means a password-rule or expiry problem, and the dialog offers a
                // password change. Other errors show a plain alert.
                case 201:
                    dismissLoadingDialog();
                    String errorMessage = (String) msg.obj;
                    //判断是修改密码还是验证失败
                    if (msg.arg1 == 19 || msg.arg1 == 20)
                    {
                        showPasswordTipsDialog(errorMessage, msg.arg1);
                    }
                    else
                    {
                        AlertUtil.showAlert(context, "提示", errorMessage);
                    }

                    // An error on the code check also ends the countdown so the user can resend.
                    if (msg.arg1 == 18 && resendTimer != null)
                    {
                        resendTimer.onFinish();
                        resendTimer.cancel();
                    }
                    break;
                case 202:
                    showLockDialog(msg);
                    break;
                case 203:
                    showTimeoutDialog(msg);
                    // A timeout or disconnect also closes every verification dialog, because their
                    // requests can no longer be answered.
                    dismissAllDialogs();
                    break;
                case 204:
                    showDisconnectDialog(msg);
                    dismissAllDialogs();
                    break;
            }
            // Passes the message to Handler's own handling after the switch.
            super.handleMessage(msg);
        }
    };

    Handler tradeHandler = new Handler()
    {
        // Handles the safe-type SMS path started by safeListener, and has the same lock, timeout
        // and disconnect cases as loginHandler.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 200:
                    switch (msg.arg1)
                    {
                        case 0:
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                            // Connected: after a one-second pause the security-info request is
                            // sent with the typed account and password.
                            LoginParams loginParams = TradeLoginUtil.getLoginParams(app);
                            TradeLoginUtil.setAccount(userName, password);
                            sendPasswordRequest(loginParams.accountType, loginParams.accountAtt, loginParams
                                    .market, loginParams.account, loginParams.password);
                            break;
                        // The reply is decoded, and its field 60 text is shown in a single message
                        // dialog.
                        case 207:
                            dismissLoadingDialog();
                            ResponseData reply = (ResponseData) msg.obj;
                            reply.decode();
                            // An older message dialog is closed first, so repeated replies do not
                            // stack dialogs.
                            if (messageDialog != null && messageDialog.isShowing())
                            {
                                messageDialog.dismiss();
                                messageDialog = null;
                            }
                            String code = reply.getString(60);
                            messageDialog = new AlertDialog.Builder(context).setMessage(code).setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).create();
                            messageDialog.show();
                            break;
                    }

                    break;
                // The error text is shown only when it is non-empty. An empty text just closes the
                // progress dialog.
                case 201:
                    dismissLoadingDialog();
                    String sendFailedMessage = (String) msg.obj;
                    if (sendFailedMessage.length() > 0)
                    {
                        AlertUtil.showAlert(context, "提示", sendFailedMessage);
                    }
                    break;
                case 202:
                    showLockDialog(msg);
                    break;
                case 203:
                    showTimeoutDialog(msg);
                    break;
                case 204:
                    showDisconnectDialog(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 风险声明
     */
    private String riskDisclaimer = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n" +
            "\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n" +
            "\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n" +
            "\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n" +
            "\t    ● 未经授权第三方可能获得通讯及个人资料；\n" +
            "\t    ● 阁下的指示可能不经人手审阅而执行；\n" +
            "\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n" +
            "\t    对于因示例金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例金融概不就此向阁下或任何其他人负责。";

    /**
     * 登录成功后保存账号信息
     */
    private void saveAfterLogin()
    {
        // Closes the progress dialog. For single accounts only, saves the recent account with its
        // encrypted password and the spinner settings; group logins are saved through the 0xaa
        // path.
        dismissLoadingDialog();
        if (app.tradeGroupAccount == 0)
        {
            saveRecentAccountWithPassword();
            saveLoginSettings();
        }
    }

    /**
     * 显示错误提示框
     *
     * @param message 错误信息
     */
    private void showErrorDialog(String message)
    {
        // Closes the progress dialog first, so the alert is not hidden behind a spinner that is
        // still open.
        dismissLoadingDialog();
        AlertUtil.showAlert(context, "提示", message);
    }

    /**
     * Toast消息
     */
    private void showToast(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /***
     * 取消登录
     */
    private void cancelLogin()
    {
        // Ends the attempt by closing the SDK connection. Fields and dialogs are left as they are,
        // so a new doLogin connects again from the start.
        if (app.sdk != null)
        {
            app.sdk.close();
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsOtp()
    {
        // Only the phone slot and the channel are filled; the reply arrives in loginHandler as
        // arg1 17. sendTime is stamped after the request and shown in the code dialog's hint.
        otpService.requestVerifyCode(app.sdk, loginUser, loginPassword, "", selectedPhone, verifyChannel, "");
        sendTime = TimeUtil.now();
    }

    /**
     * 发送邮件验证码
     */
    private void sendEmailOtp()
    {
        // Email counterpart: only the email slot and the channel are filled.
        otpService.requestVerifyCode(app.sdk, loginUser, loginPassword, "", "", verifyChannel, selectedEmail);
        sendTime = TimeUtil.now();
    }

    /**
     * 校验短信验证码
     */
    private void verifySmsOtp(String code)
    {
        // Sends the typed code with the phone and the serial number from the last successful send
        // (otpResult), so a send must have succeeded first. The final argument differs between SMS
        // ("1") and email ("3").
        if (!TextUtils.isEmpty(code))
        {
            otpService.submitVerifyCode(app.sdk, loginUser, loginPassword,
                    code, selectedPhone, otpResult.getSerialNo(),
                    "", "", verifyChannel, "", "1");
        }
    }

    /**
     * 校验邮件验证码
     */
    private void verifyEmailOtp(String code)
    {
        if (!TextUtils.isEmpty(code))
        {
            // Email counterpart of verifySmsOtp, with the email slot filled instead of the phone.
            otpService.submitVerifyCode(app.sdk, loginUser, loginPassword,
                    code, "", otpResult.getSerialNo(),
                    "", selectedEmail, verifyChannel, "", "3");
        }
    }

    /**
     * 关闭验证相关的所有弹框
     */
    private void dismissAllDialogs()
    {
        // Closes every dialog of the verification and password steps that is open, plus any
        // AlertUtil popup.
        if (sendWayDialog != null && sendWayDialog.isShowing())
        {
            sendWayDialog.dismiss();
        }
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing())
        {
            verifyCodeDialog.dismiss();
        }
        if (tipsDialog != null && tipsDialog.isShowing())
        {
            tipsDialog.dismiss();
        }
        if (expiryDialog != null && expiryDialog.isShowing())
        {
            expiryDialog.dismiss();
        }
        AlertUtil.dismissPopup();
    }

    /**
     * 修改密码提示框
     */
    private void showPasswordTipsDialog(String message, final int msgWhat)
    {
        // Shown for error replies at step 19 or 20. Change opens the trade settings. Declining
        // continues into trading after an expiry warning (20), but after a rules failure (19) it
        // closes the connection.
        tipsDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(R.string.modify_pwd, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        openTradeSettings();
                    }
                })
                .setNegativeButton(R.string.modify_pwd_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        if (msgWhat == 20)
                        {
                            enterTrade();
                        }
                        else
                        {
                            cancelLogin();
                        }
                    }
                }).show();
    }

    /**
     * 显示密码即将过期的弹框
     */
    private void showPasswordExpiryDialog(String message)
    {
        // Warns that the password expires soon. Change opens the settings without entering
        // trading; declining enters trading.
        expiryDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(R.string.modify_pwd, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(app.myMainHost, TradeSettingPreference.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.modify_pwd_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        enterTrade();
                    }
                }).show();
    }

    /**
     * 重新发送验证码倒计时
     */
    class ResendTimer extends CountDownTimer
    {
        /**
         * Drives the resend countdown in the code dialog. It writes to retryButton and
         * countdownText, so it only runs after showOtpVerifyDialog has created those views; the
         * handler's calls are guarded by resendTimer being non-null, which only that method sets.
         */
        public ResendTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // The literal "remainTimes" in the template is replaced by the server's remaining
            // count.
            String displayText = getResources().getString(R.string.fa_resend)
                    .replace("remainTimes", String.valueOf(remainTimes));
            retryButton.setEnabled(false);
            retryButton.setText(displayText);
            // Integer division shows whole seconds left; 59,500 ms shows "59s".
            countdownText.setText(millisUntilFinished / 1000 + "s");
            // Each tick marks the countdown as running and keeps retry disabled.
            countdownFinished = false;
        }

        @Override
        public void onFinish()
        {
            String displayText = getResources().getString(R.string.fa_resend)
                    .replace("remainTimes", String.valueOf(remainTimes));
            countdownText.setText("0s");
            retryButton.setText(displayText);
            // At the end, retry is enabled only when sends remain; a count of 0 keeps it disabled
            // for good.
            if (remainTimes == 0)
            {
                retryButton.setEnabled(false);
            }
            else
            {
                retryButton.setEnabled(true);
            }
            // Marks the countdown as finished, including when the handler calls onFinish directly
            // after a failed check.
            countdownFinished = true;

        }
    }
}
