/*
 * Shows the trade settings screen. It builds a preference list from the "s_设置" menu, then sends
 * clicks to password change, relogin, lock timeout, per-order password confirmation, fingerprint
 * login and other trade screens. onCreate runs initConfig before buildPreferences, because the
 * build reads menuItems, passwordTypes and passwordConfig. A password change goes from a type
 * chooser to showChangePasswordDialog, whose dismiss listener checks the input and sends the
 * request through app.sdk, with messageHandler set as the reply handler. handleMessage then turns
 * success, lock, timeout, disconnect and error messages into dialogs, most of which lead back to
 * login. Nearly every step has two branches chosen by QLMobile.isShMarket.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.PasswordConfig;
import obnonia.qlmobile.config.PasswordTypeList;
import obnonia.qlmobile.config.TradeMenuItem;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.FingerprintLoginHelper;
import obnonia.qlmobile.tools.PasswordCipher;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ToastUtil;
import obnonia.qlmobile.trade.request.TradeManager;
import obnonia.qlmobile.ui.AlertUtil;

/**
 * Listens for changes to the screen's shared preferences, and receives the fingerprint login
 * results that touchIdHelper reports back.
 */
public class TradeSettingPreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, FingerprintLoginHelper.LoginCallback

{
	/** The function id of the trade menu's entry for this screen (trade_server.ini [f_7]). */
	public static final int PAGE_SETTINGS = 3022;
	/**
	 * Application object set in onCreate; it holds the session state this screen reads and writes,
	 * such as tradeSessionHelper, sdk, lockTimeout, passwordCommit and the navigation host
	 * myMainHost.
	 */
	QLMobile app;
	Context context;
	private ListPreference timeoutPreference;
	/**
	 * Stored lock timeout text read in buildPreferences; outside ShMarket it is reduced to a bare
	 * number before it is shown and set as the list value.
	 */
	private String selectedTimeout;
	private CheckBoxPreference passwordCommitPreference;
	private Dialog changePasswordDialog;
	private Dialog resultDialog;
	/**
	 * Set only by the positive button and read by the dismiss listener; OK, Cancel and Back all
	 * dismiss the dialog, and this flag is what tells OK apart.
	 */
	private boolean passwordSubmitPending = false;
	/**
	 * Loaded only when isShMarket; passwordConfig is loaded only otherwise, so each branch may
	 * touch only its own object.
	 */
	private PasswordTypeList passwordTypes;
	private TextView oldLoginPasswordLabel; // 原登录密码输入框标题
	private TextView newLoginPasswordLabel; // 新登录密码输入框标题
	private TextView confirmLoginPasswordLabel; // 确认登录密码输入框标题
	/**
	 * The six inputs are rebound by bindPasswordFields each time a dialog is built, so
	 * submitPasswordChange and onPasswordChanged always read the most recently created dialog.
	 */
	private EditText oldLoginPassword; // 原登录密码输入框
	private EditText newLoginPassword; // 新登录密码输入框
	private EditText confirmLoginPassword; // 确认登录密码输入框
	private EditText oldTradePassword; // 原交易密码输入框
	private EditText newTradePassword; // 新交易密码输入框
	private EditText confirmTradePassword; // 确认交易密码输入框
	private ArrayList<TradeMenuItem> menuItems;
	private SharedPreferences prefs;
	/**
	 * One editor is reused for every write in this class, and each put is followed by commit.
	 */
	private SharedPreferences.Editor prefEditor;
	private CheckBoxPreference touchIdPreference;	// 指纹登录设置
	private PasswordConfig passwordConfig;	// 改密方式设置
	private ProgressDialog progressDialog = null;
	/**
	 * Built in onCreate with this activity as its callback, so the fingerprint results arrive in
	 * onAccountLoginSuccess and onLoginFailed below.
	 */
	private FingerprintLoginHelper touchIdHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (QLMobile)getApplication();
		// The XML must be added first, because both the touch_id lookup and buildPreferences'
		// lookup of "trade_setting_preference" search the inflated hierarchy.
		addPreferencesFromResource(R.xml.trade_setting);
		touchIdPreference = (CheckBoxPreference)findPreference(getString(R.string.touch_id));
		// Publishing this instance lets the success dialog in onPasswordChanged close the screen
		// through app.tradeSettingsScreen.
		app.tradeSettingsScreen = this;
		context = this;
		// Mode 0 is MODE_PRIVATE; this is the same "trade_setting" file that buildPreferences
		// reads the timeout and confirmation values from.
		prefs = getSharedPreferences("trade_setting", 0);
		prefEditor = prefs.edit();
		touchIdHelper = new FingerprintLoginHelper(context, app, this, prefs, prefEditor);

		// Must run before buildPreferences; with an empty menu it loads no password config, and
		// the build loop then adds nothing.
		initConfig();
		buildPreferences();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the registration in onResume, so preference changes are handled only while
		// the screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// A pending request set to 1 elsewhere opens the password change at once when the screen
		// is shown; ShMarket goes straight to dialog type 0.
		if (app.tradeSessionHelper.changePasswordPending==1)
		{
			if (QLMobile.isShMarket)
				showChangePasswordDialog(0);
			else
				chooseChangePasswordType();
			// Cleared after use so the dialog opens only on the first resume after the request.
			app.tradeSessionHelper.changePasswordPending=0;
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference preference)
	{
		// Keys are the ones assigned in buildPreferences; items added under their numeric type
		// match no branch and only reach the super call.
		String key = preference.getKey();
		if (key.equals("change_password_preference")) // 修改密码
		{
			if (QLMobile.isShMarket)
			{
				// Index `which` in this label list matches the same index in passwordTypes.types.
				// For example, a type of "2" opens dialog 1, which in ShMarket shows the fundPwd
				// labels; any other type opens dialog 2 with the tradePwd labels.
				String[] items = new String[passwordTypes.names.size()];
				for (int i=0; i< passwordTypes.names.size(); i++)
				{
					items[i] = passwordTypes.names.get(i);
				}

				new AlertDialog.Builder(this).setTitle("选择修改密码类型").setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Skips the no-selection index -1; the chooser closes only once a real row
						// is picked.
						if (which != -1)
						{
							dialog.dismiss();
							if (passwordTypes.types.get(which).equals("2"))
							{
								showChangePasswordDialog(1); // 登录密码修改对话框
							}
							else
							{
								showChangePasswordDialog(2); // 交易密码修改对话框
							}
						}
					}
				}).setNegativeButton("取消", null).show();
			}
			else
			{
				chooseChangePasswordType();
			}
		}
		else if (key.equals("lock_password_preference")) // 密码锁定
		{

		}
		else if (key.equals("relogin_preference")) // 重新登录
		{
			// Marks the relogin request, stops the TradeManager timer if one exists, then returns
			// the main host to the login view and closes this screen.
			app.reloginRequested = true;
			if (TradeManager.timer != null){
				TradeManager.timer.cancel();
			}
			app.myMainHost.backToLogin();
			finish();
		}
		else if (key.equals("checkbox_trade_setting_password_commit")) // 每笔委托密码确认
		{
			// Only raises the app-wide flag; the stored value itself is mirrored in
			// onSharedPreferenceChanged.
			app.tradeSettingChanged = true;
		}
		else if (key.equals("list_trade_setting_lock_password_timeout"))
		{

		}
		else if(key.equals("tszl_sqqx_preference")){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradeTSActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(key.equals("tszl_xgkhxx_preference")){//修改客户信息
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradePersonalInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(key.equals("login_cxhxxx_preference")){
			// Passes the current session's account, branch and client fields to the login
			// information query, with the final flag set to true.
			LoginInfoQuery.getInstance(app, this).query(this, app.tradeSessionHelper.account, app.tradeSessionHelper.accountId, app.tradeSessionHelper.branchCode, app.tradeSessionHelper.branchName, app.tradeSessionHelper.fundAccount, app.tradeSessionHelper.clientName, true);
		}
		else if(key.equals("login_ylxxxg_preference")){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, TradeYLXXXGActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		// The super call runs for every key, so the default handling of the XML preferences still
		// happens.
		return super.onPreferenceTreeClick(prefScreen, preference);
	}

	private void initConfig()
	{
		// clone gives a shallow copy, so later work on menuItems leaves the list held by sdkHelper
		// unchanged.
		menuItems = (ArrayList<TradeMenuItem>)app.sdkHelper.loadMenu("s_设置").clone();

		if (menuItems.size() <= 0)
		{
			AppLog.warn("TradeSettingPreference", "initConfig--->m_list_tag_Trade_MenuItem.size()<=0");
		}
		else
		{
			if (QLMobile.isShMarket)
				passwordTypes = app.sdkHelper.loadCategorySettings();
			else
			{
				passwordConfig = app.sdkHelper.loadPasswordSettings();
				// The account list that chooseChangePasswordType offers is a copy of the
				// configured requestPasswords items.
				app.tradeRecordList = (ArrayList)passwordConfig.requestPasswords.items.clone();
			}
		}
	}

	private void buildPreferences()
	{
		PreferenceScreen prefscreen = (PreferenceScreen)this.findPreference("trade_setting_preference");
		// Items appear in menu order. Types 4 and 3022 (3022 is PAGE_SETTINGS) add nothing.
		// Unknown types get a plain entry keyed by their decimal type, so type 130 gets the key
		// "130".
		prefscreen.setOrderingAsAdded(true);
		for (int i = 0; i < menuItems.size(); i++)
		{
			TradeMenuItem item = menuItems.get(i);
			if(item.type==4){
			}else if(item.type==120||item.type==3020){//修改密码
				Preference pref = new Preference(context);
				pref.setKey("change_password_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if( item.type==3 ){//重新登录
				Preference pref = new Preference(context);
				pref.setKey("relogin_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if( item.type==2||item.type==3021){//锁屏时间选择:
				// 交易锁定时间选择
				timeoutPreference = new ListPreference(context);
				timeoutPreference.setKey("list_trade_setting_lock_password_timeout");
				timeoutPreference.setTitle("交易锁定时间选择");
				prefscreen.addPreference(timeoutPreference);

				// 每笔委托密码确认
				if (app.settingWtmmqr == 0)
				{
					passwordCommitPreference = new CheckBoxPreference(context);
					passwordCommitPreference.setKey("checkbox_trade_setting_password_commit");
					passwordCommitPreference.setTitle("每笔委托密码确认");
					// In ShMarket the checkbox is created but not added to the screen, yet its
					// checked state is still set below.
					if (!QLMobile.isShMarket)
						prefscreen.addPreference(passwordCommitPreference);
				}

				// ShMarket shows the stored text, or defaultText if none is stored, exactly as it
				// is, and sets no explicit value on the list.
				if (QLMobile.isShMarket)
				{
					CharSequence[] timeout_entries = passwordTypes.timeout.labels.toArray(new CharSequence[passwordTypes.timeout.labels.size()]);
					timeoutPreference.setEntries(timeout_entries);
					CharSequence[] timeout_entry_values = passwordTypes.timeout.values.toArray(new CharSequence[passwordTypes.timeout.values.size()]);
					timeoutPreference.setEntryValues(timeout_entry_values);
					timeoutPreference.setDefaultValue(passwordTypes.timeout.defaultValue);

					// 获取交易锁定时间值
					SharedPreferences prefs = getSharedPreferences("trade_setting", MODE_PRIVATE);
					selectedTimeout = prefs.getString("list_trade_setting_lock_password_timeout", passwordTypes.timeout.defaultText);
					timeoutPreference.setSummary(selectedTimeout);
				} else
				{
					// 锁定时间选择初始化
					CharSequence[] timeout_entries = passwordConfig.timeout.labels.toArray(new CharSequence[passwordConfig.timeout.labels.size()]);
					timeoutPreference.setEntries(timeout_entries);
					CharSequence[] timeout_entry_values = passwordConfig.timeout.values.toArray(new CharSequence[passwordConfig.timeout.values.size()]);
					timeoutPreference.setEntryValues(timeout_entry_values);
					timeoutPreference.setDefaultValue(passwordConfig.timeout.defaultValue);

					// 获取交易锁定时间值
					SharedPreferences prefs = getSharedPreferences("trade_setting", MODE_PRIVATE);
					selectedTimeout = prefs.getString("list_trade_setting_lock_password_timeout", passwordConfig.timeout.defaultText);
					// Stored text may already end in "分钟". Stripping it leaves a bare number, for
					// example "15分钟" becomes "15", which is set as the value and shown as "15分钟".
					selectedTimeout = selectedTimeout.replace("分钟", "");
					timeoutPreference.setSummary(selectedTimeout + "分钟");
					timeoutPreference.setValue(selectedTimeout);
				}

				if (passwordCommitPreference != null)
				{
					SharedPreferences prefs = getSharedPreferences("trade_setting", MODE_PRIVATE);
					// A missing key counts as checked, so confirmation is on until the user turns
					// it off.
					boolean password_commit = prefs.getBoolean("checkbox_trade_setting_password_commit", true); // 默认为true
					passwordCommitPreference.setChecked(password_commit);
				}
				AppLog.debug("TradeSettingPreference", "time_lock = " + selectedTimeout + ", password_commit = " + passwordCommitPreference);
			}
			else if(item.type==121){
				Preference pref = new Preference(context);
				pref.setKey("tszl_sqqx_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if(item.type==122){
				Preference pref = new Preference(context);
				pref.setKey("tszl_xgkhxx_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if(item.type==123){
				Preference pref = new Preference(context);
				pref.setKey("login_cxhxxx_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if(item.type==124){
				Preference pref = new Preference(context);
				pref.setKey("login_ylxxxg_preference");
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}else if(item.type==3022){
			}else {

				Preference pref = new Preference(context);
				pref.setKey(String.valueOf(item.type));
				pref.setTitle(item.name);
				prefscreen.addPreference(pref);
			}
		}
	}

	/**
	 * With exactly one account the dialog is picked without asking. accountType 2 gives type 0
	 * (both passwords). accountType 1 with exchangeType 0 gives type 2, and with exchangeType 1
	 * gives type 1. Any other combination, or an empty list, opens nothing.
	 */
	private void chooseChangePasswordType()
	{
		String[] items;

		if (app.tradeRecordList.size() == 1) // 1个帐户
		{
			int accountType = app.tradeRecordList.get(0).accountType;
			int exchangeType = app.tradeRecordList.get(0).exchangeType;
			if (accountType == 2)
			{
				showChangePasswordDialog(0); // 交易/登录密码修改对话框
			}
			else if (accountType == 1)
			{
				if (exchangeType == 0)
					showChangePasswordDialog(2);
				else if (exchangeType == 1)
					showChangePasswordDialog(1);
			}
		}
		else if (app.tradeRecordList.size() > 0)
		{
			// The chooser rows follow app.tradeRecordList order, so `which` indexes the same
			// record in the click handler.
			items = new String[app.tradeRecordList.size()];
			for (int i = 0; i < app.tradeRecordList.size(); i++)
				items[i] = app.tradeRecordList.get(i).name;

			// 弹出菜单进行选择，选择完毕后弹出对应的密码更改对话框
			new AlertDialog.Builder(this).setTitle("选择修改密码类型").setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which != -1)
					{
						dialog.dismiss();
						// The selected record goes through the same accountType and exchangeType
						// mapping as the single-account case above.
						int accountType = app.tradeRecordList.get(which).accountType;
						int exchangeType = app.tradeRecordList.get(which).exchangeType;
						if (accountType == 2)
							showChangePasswordDialog(0); // 交易/登录密码 修改对话框
						else if (accountType == 1)
						{
							if (exchangeType == 0)
							{
								showChangePasswordDialog(2); // 交易密码修改对话框
							}
							else if (exchangeType == 1)
							{
								showChangePasswordDialog(1); // 登录密码修改对话框
							}
						}
					}
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Outside ShMarket, type 0 shows the login and trade inputs, type 1 only the login inputs and
	 * type 2 only the trade inputs. In ShMarket the type only chooses the label set.
	 */
	private void showChangePasswordDialog(int type)
	{
		View view = View.inflate(this, R.layout.trade_setting_changepassword, null);
		bindPasswordFields(type, view);
		final int passwordType = type;
		changePasswordDialog = new AlertDialog.Builder(this)
				.setView(view)
				.setTitle("密码修改")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						passwordSubmitPending = true;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();

		// Submission happens after the dialog closes. If validation fails, the same dialog and its
		// view are shown again, so the entered text is kept. The isFinishing check keeps it from
		// reopening on a closing activity.
		changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (passwordSubmitPending && !isFinishing()) {
					// Reset before submitting so a later Cancel or Back on the reshown dialog does
					// not submit again.
					passwordSubmitPending = false;
					if (!submitPasswordChange(passwordType)) {
						// 弹出密码修改对话框（因用户输入的密码有错误）
						((Dialog) dialog).show();
					}
				}
			}
		});

		changePasswordDialog.show();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// 锁定时间值改变时
		if (key.equals("list_trade_setting_lock_password_timeout"))
		{
			// The value must be a plain number of minutes, and "30" is used when the key is
			// missing. For example, "5" sets lockTimeout to 5 and the summary to "5分钟".
			String timeout = sharedPreferences.getString(key,"30");
			app.lockTimeout = Integer.valueOf(timeout);
			AppLog.debug("TradeSettingPreference","onSharedPreferenceChanged : Timeout = "+app.lockTimeout);
			// Copies the new value into the "trade_setting" file that buildPreferences reads on
			// the next build.
			prefEditor.putString("list_trade_setting_lock_password_timeout", timeout);
			// 修改值后commit后才生效
			prefEditor.commit();
			// The summary gets the unit added back, matching how buildPreferences shows it.
			timeoutPreference.setSummary(timeout+"分钟");
		} else // 每笔委托密码确认
		if (key.equals("checkbox_trade_setting_password_commit"))
		{
			// A missing key counts as true, the same default buildPreferences uses.
			app.passwordCommit = sharedPreferences.getBoolean("checkbox_trade_setting_password_commit",true);
			AppLog.debug("TradeSettingPreference", "onSharedPreferenceChanged : password_commit = " + app.passwordCommit);
			prefEditor.putBoolean("checkbox_trade_setting_password_commit", app.passwordCommit);
			// 修改值后commit后才生效
			prefEditor.commit();
		} else if (key.equals(getString(R.string.touch_id))){
			// Turning the option on prepares both fingerprint managers and asks for a login of the
			// current account with mode 3. The result comes back through onAccountLoginSuccess or
			// onLoginFailed. Turning it off clears the per-account flag whose key is the account,
			// "_", then touch_id_enable.
			boolean isTouchId = sharedPreferences.getBoolean(getString(R.string.touch_id), false);
			String name = app.tradeSessionHelper.account;
			if (isTouchId) {
				// 开启指纹登录
                touchIdHelper.initFingerprintManager();
                touchIdHelper.initSamsungFingerprint();
				touchIdHelper.requestTouchIdLogin(name, 3);
			} else {
				// 关闭指纹登录
				prefEditor.putBoolean(name + "_" + getString(R.string.touch_id_enable), false);
				prefEditor.commit();
			}
		}
	}

	private void bindPasswordFields(int type, View view)
	{
		// A null view binds nothing, so the fields keep pointing at the previous dialog's inputs.
		if (view != null)
		{
			// 找界面中对应的密码输入框
			oldLoginPassword = (EditText)view.findViewById(R.id.old_password_login);
			newLoginPassword = (EditText)view.findViewById(R.id.new_password_login);
			confirmLoginPassword = (EditText)view.findViewById(R.id.confirm_password_login);
			oldTradePassword = (EditText)view.findViewById(R.id.old_password_trade);
			newTradePassword = (EditText)view.findViewById(R.id.new_password_trade);
			confirmTradePassword = (EditText)view.findViewById(R.id.confirm_password_trade);

			if (QLMobile.isShMarket)
			{
				// 8 is View.GONE. In ShMarket the login inputs are always hidden, and both
				// password types use the three trade inputs.
				oldLoginPassword.setVisibility(8);
				newLoginPassword.setVisibility(8);
				confirmLoginPassword.setVisibility(8);
				oldLoginPasswordLabel = (TextView)view.findViewById(R.id.old_password_text);
				newLoginPasswordLabel = (TextView)view.findViewById(R.id.new_password_text);
				confirmLoginPasswordLabel = (TextView)view.findViewById(R.id.confirm_password_text);
				oldLoginPasswordLabel.setVisibility(8);
				newLoginPasswordLabel.setVisibility(8);
				confirmLoginPasswordLabel.setVisibility(8);
				TextView oldPwdTextView = (TextView)view.findViewById(R.id.old_password_trade_text);
				TextView newPwdTextView = (TextView)view.findViewById(R.id.new_password_trade_text);
				TextView confirmPwdTextView = (TextView)view.findViewById(R.id.confirm_password_trade_text);

				if (type == 2)
				{
					oldPwdTextView.setText(passwordTypes.tradePwd.oldLabel);
					newPwdTextView.setText(passwordTypes.tradePwd.newLabel);
					confirmPwdTextView.setText(passwordTypes.tradePwd.confirmLabel);
					oldTradePassword.setHint(passwordTypes.tradePwd.oldHint);
					newTradePassword.setHint(passwordTypes.tradePwd.newHint);
					confirmTradePassword.setHint(passwordTypes.tradePwd.confirmHint);
				} else
				{
					oldPwdTextView.setText(passwordTypes.fundPwd.oldLabel);
					newPwdTextView.setText(passwordTypes.fundPwd.newLabel);
					confirmPwdTextView.setText(passwordTypes.fundPwd.confirmLabel);
					oldTradePassword.setHint(passwordTypes.fundPwd.oldHint);
					newTradePassword.setHint(passwordTypes.fundPwd.newHint);
					confirmTradePassword.setHint(passwordTypes.fundPwd.confirmHint);
				}
			} else
			{
				// 控制修改密码时相应的输入框的显示
				TextView oldLoginPasswordLabel = (TextView)view.findViewById(R.id.old_password_text);
				TextView newLoginPasswordLabel = (TextView)view.findViewById(R.id.new_password_text);
				TextView confirmLoginPasswordLabel = (TextView)view.findViewById(R.id.confirm_password_text);
				TextView oldTradePasswordLabel = (TextView)view.findViewById(R.id.old_password_trade_text);
				TextView newTradePasswordLabel = (TextView)view.findViewById(R.id.new_password_trade_text);
				TextView confirmTradePasswordLabel = (TextView)view.findViewById(R.id.confirm_password_trade_text);
				// Type 0 matches neither branch, so all six inputs and their labels stay visible.
				if (1 == type) // 修改登录密码
				{
					oldTradePasswordLabel.setVisibility(8);
					newTradePasswordLabel.setVisibility(8);
					confirmTradePasswordLabel.setVisibility(8);
					oldTradePassword.setVisibility(8);
					newTradePassword.setVisibility(8);
					confirmTradePassword.setVisibility(8);
				} else if (2 == type) // 修改交易密码
				{
					oldLoginPasswordLabel.setVisibility(8);
					newLoginPasswordLabel.setVisibility(8);
					confirmLoginPasswordLabel.setVisibility(8);
					oldLoginPassword.setVisibility(8);
					newLoginPassword.setVisibility(8);
					confirmLoginPassword.setVisibility(8);
				}
			}
		}
	}

	private boolean submitPasswordChange(int passwordType)
	{
		// Returns false on the first failed check, after a toast; true only means the request was
		// sent, and the server's answer comes later through messageHandler.
		boolean success = false;

		// 先取出界面中输入的原密码、新密码、确认密码
		String oldLoginPasswordStr = oldLoginPassword.getText().toString();
		String newLoginPasswordStr = newLoginPassword.getText().toString();
		String confirmLoginPasswordStr = confirmLoginPassword.getText().toString();
		String oldTradePasswordStr = oldTradePassword.getText().toString();
		String newTradePasswordStr = newTradePassword.getText().toString();
		String confirmTradePasswordStr = confirmTradePassword.getText().toString();

		// 界面信息合法性验证
		if (QLMobile.isShMarket)
		{
			if ((oldTradePasswordStr.length() == 0) || (newTradePasswordStr.length() == 0) || (confirmTradePasswordStr.length() == 0))
			{
				ToastUtil.show(context, "请输入密码！");
				return success;
			}

			// 如果新密码与确认密码不相同
			if (newTradePasswordStr.compareTo(confirmTradePasswordStr) != 0)
			{
				ToastUtil.show(context, "确认密码与新密码不一致,请重新输入！");
				return success;
			}
		} else
		{
			if (1 == passwordType)
			{
				if (TextUtils.isEmpty(oldLoginPasswordStr))
				{
					ToastUtil.show(context, "请输入原密码！");
					return success;
				}

				if (TextUtils.isEmpty(newLoginPasswordStr))
				{
					ToastUtil.show(context, "请输入新密码！");
					return success;
				}

				if (TextUtils.isEmpty(confirmLoginPasswordStr))
				{
					ToastUtil.show(context, "请输入确认密码！");
					return success;
				}

				// 如果新密码与确认密码不相同
				if (newLoginPasswordStr.compareTo(confirmLoginPasswordStr) != 0)
				{
					ToastUtil.show(context, "确认密码与新密码不一致,请重新输入！");
					return success;
				}
			} else if (2 == passwordType)
			{
				if (TextUtils.isEmpty(oldTradePasswordStr))
				{
					ToastUtil.show(context, "请输入原密码！");
					return success;
				}

				if (TextUtils.isEmpty(newTradePasswordStr))
				{
					ToastUtil.show(context, "请输入新密码！");
					return success;
				}
				if (TextUtils.isEmpty(confirmTradePasswordStr))
				{
					ToastUtil.show(context, "请输入确认密码！");
					return success;
				}
				// 如果新密码与确认密码不相同
				if (newTradePasswordStr.compareTo(confirmTradePasswordStr) != 0)
				{
					ToastUtil.show(context, "确认密码与新密码不一致,请重新输入！");
					return success;
				}
			} else
			{
				// Type 0 needs all six inputs filled, and both new and confirm pairs must match.
				if ((oldLoginPasswordStr.length() == 0) || (newLoginPasswordStr.length() == 0) || (confirmLoginPasswordStr.length() == 0)
						|| (oldTradePasswordStr.length() == 0) || (newTradePasswordStr.length() == 0) || (confirmTradePasswordStr.length() == 0))
				{
					ToastUtil.show(context, "请输入密码！");
					return success;
				}
				// 如果新密码与确认密码不相同
				if (newLoginPasswordStr.compareTo(confirmLoginPasswordStr) != 0)
				{
					ToastUtil.show(context, "确认密码与新密码不一致,请重新输入！");
					return success;
				}
				// 如果新密码与确认密码不相同
				if (newTradePasswordStr.compareTo(confirmTradePasswordStr) != 0)
				{
					ToastUtil.show(context, "确认密码与新密码不一致,请重新输入！");
					return success;
				}
			}
		}

		// 显示进度对话框
		showProgressDialog();

		// 注册回调
		app.sdk.setHandler(messageHandler);

		// 向交易服务器发消息：修改密码
		if (QLMobile.isShMarket)
			app.sdk.modifyPassword(oldTradePasswordStr, newTradePasswordStr, 1);
		else
		{
			// Type 1 sends (1, 1), type 2 sends (1, 0) and type 0 sends (2, 0) as the first two
			// arguments. All six strings are passed each time, and hidden inputs pass their empty
			// text.
			if (1 == passwordType)
				app.sdk.changePassword(1, 1, oldLoginPasswordStr, newLoginPasswordStr, oldTradePasswordStr, newTradePasswordStr);
			else if (2 == passwordType)
				app.sdk.changePassword(1, 0, oldLoginPasswordStr, newLoginPasswordStr, oldTradePasswordStr, newTradePasswordStr);
			else
				app.sdk.changePassword(2, 0, oldLoginPasswordStr, newLoginPasswordStr, oldTradePasswordStr, newTradePasswordStr);
		}
		// Reached only after every check for the active branch has passed.
		success = true;
		return success;
	}

	// 显示进度对话框
	private void showProgressDialog()
	{
		// 显示等待系统对话框
		progressDialog = ProgressDialog.show(TradeSettingPreference.this, "", "请稍侯……", true, true);
	}

	// 关闭进度对话框
	private void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			// Clearing the reference makes later calls do nothing, since the reply handlers call
			// this on every path.
			progressDialog.cancel();
			progressDialog.dismiss();

			progressDialog = null;
		}
	}

	/**
	 * Reached for message 200 when arg1 is 30 or 25. It reads the inputs of the last bound dialog
	 * after closeAllDialogs, because closing the dialogs does not clear their text.
	 */
	protected void onPasswordChanged(Message msg)
	{
		// 关闭进度对话框
		dismissProgressDialog();

		// 关闭所有可能打开的对话框
		closeAllDialogs();

		resultDialog = (new AlertDialog.Builder(TradeSettingPreference.this).setTitle("提示").setMessage("密码修改成功！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				app.tradeSettingChanged = true;
				// The new trade password is copied from the input whether or not that input was
				// visible, so a login-only change stores its empty text.
				app.tradePassword = newTradePassword.getText().toString();
				if(!QLMobile.isShMarket)
					app.tradeSessionHelper.password = newTradePassword.getText().toString();
				app.tradeSettingsScreen.finish();
				// The new login password is saved only if one was entered, encrypted under
				// app.apiKey in the "recent_account" store.
				app.myMainHost.backToLogin();
				// 保存加密后的新登录密码
				String newLoginPasswordString = newLoginPassword.getText().toString();
				if (!TextUtils.isEmpty(newLoginPasswordString))
				{
					PrefStore store = new PrefStore(context, "recent_account");
					String encodedPassword = "";
					try
					{
						// If encryption fails, an empty string is stored. The key is the one the login
						// screen reads for fingerprint login: the account, then "_tradeLoginPassword".
						encodedPassword = PasswordCipher.encrypt(app.apiKey, newLoginPasswordString);
					} catch (Exception e)
					{
						encodedPassword = "";
						e.printStackTrace();
					}
					store.putString(app.tradeSessionHelper.account + "_tradeLoginPassword", encodedPassword);
				}
			}
		}).create());

		// Neither Back nor an outside touch closes it, so the only way out is OK, which leads to
		// login.
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.show();
	}

	// 交易超时
	protected void onTradeTimeout(Message message)
	{
		AppLog.debug("TradeSettingPreference", "proc_MSG_TIMEOUT");

		// 关闭进度对话框
		dismissProgressDialog();

		// 关闭所有可能打开的对话框
		closeAllDialogs();

		// Only while the trade tab (index 4 of the main tab host) is the current one.
		if (app.myMainHost.getCheckedTabId()==4)
		{
			new AlertDialog.Builder(TradeSettingPreference.this).setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The screen is finished first, then returnToLogin posts message 212, whose
					// handler calls finish again and goes back to login.
					finish();
					returnToLogin();
				}
			}).create().show();
		}

	}

	// 交易锁定
	protected void onTradeLocked(Message message)
	{
		AppLog.debug("TradeSettingPreference", "proc_MSG_LOCK");

		// 关闭进度对话框
		dismissProgressDialog();

		// 关闭所有可能打开的对话框
		closeAllDialogs();

		// The lock notice is skipped when the main host is already locked; OK only posts 212, and
		// the 212 handler closes the screen.
		if (!app.myMainHost.isLocked())
		{
			// 弹出锁定对话框
			new AlertDialog.Builder(TradeSettingPreference.this).setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					returnToLogin();
				}
			}).create().show();
		}
	}

	void returnToLogin()
	{
		// Posting 212 instead of acting directly runs finish and backToLogin in a later pass of
		// the message loop, after the click handler has returned.
		Message msg = messageHandler.obtainMessage(212, 0, 0, 0);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Dispatches on msg.what: 200 is a result routed by arg1, 201 carries error text in obj, 202
	 * is lock, 203 is timeout, 204 is disconnect and 212 is the internal return to login. Codes
	 * not listed are ignored.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200:
                {
                    // Only arg1 values 30 and 25 lead to the success dialog; any other result
                    // under 200 does nothing here.
                    switch (msg.arg1) {
                        case 30://修改密码
                            onPasswordChanged(msg);
                            break;
                        case 25:
                            onPasswordChanged(msg);
                            break;
                    }
                    break;
                }
				case 202:
					onTradeLocked(msg);
					break;

				case 203:
					onTradeTimeout(msg);
					break;

				case 204:
					onDisconnected(msg);
					break;

				case 201:
                    dismissProgressDialog();
                    // obj is read as a String; empty text only closes the wait dialog, and
                    // anything longer is also shown in an alert.
                    String errorText = (String) msg.obj;
                    if (errorText.length() > 0) {
                        AlertUtil.showAlert(context, "提示", errorText);
                    }
                    break;


				case 212:
					// 返回到交易登录界面
					finish();
					app.myMainHost.backToLogin();
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Follows the same steps as onTradeLocked, but the notice cannot be cancelled and OK finishes
	 * the screen before posting 212.
	 */
	protected void onDisconnected(Message msg)
	{
		AppLog.debug("TradeSettingPreference", "proc_MSG_DISCONNECT");

		// 关闭进度对话框
		dismissProgressDialog();

		// 关闭所有可能打开的对话框
		closeAllDialogs();

		if (!app.myMainHost.isLocked())
		{
			// 弹出断开连接对话框
			new AlertDialog.Builder(TradeSettingPreference.this).setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							returnToLogin();
						}
					}).create().show();
		}
	}

	/**
	 * Closes only the change-password and result dialogs this class keeps references to; chooser
	 * and notice dialogs are not tracked.
	 */
	protected void closeAllDialogs()
	{
		AppLog.debug("TradeSettingPreference", "closeAllDlg");

		dismissDialog(changePasswordDialog);
		dismissDialog(resultDialog);

	}

	protected void dismissDialog(Dialog dialogInstance)
	{
		// Null or already hidden dialogs are skipped, so it can be called before either dialog has
		// been created.
		if (dialogInstance != null && dialogInstance.isShowing())
		{
			dialogInstance.cancel();
			dialogInstance.dismiss();
		}
	}


    // 以下方法为交易账户指纹登录
    @Override
    public void onLoginSuccess(AlertDialog loginDialog) {

    }

    /**
     * 设置 指纹登录状态
     * @param account
     */
    @Override
    public void setTouchIDLoginState(String account, AlertDialog dialog) {

    }

    /**
     * On a successful fingerprint setup, the enable flag is set for this account and the helper is
     * asked to clear the other accounts, then the helper's dialog is closed.
     */
    @Override
    public void onAccountLoginSuccess(String account, AlertDialog dialog) {
        // 交易账号 登录成功
        prefEditor.putBoolean(account + "_" + getString(R.string.touch_id_enable), true);
        prefEditor.commit();
        touchIdHelper.clearOtherAccounts(account);
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onLoginFailed(AlertDialog dialog) {
        // Unchecking the preference reverts the toggle the user just turned on, because the
        // fingerprint setup did not complete.
        touchIdPreference.setChecked(false);
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

}
