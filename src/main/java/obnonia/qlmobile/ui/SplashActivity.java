/*
 * Shows the splash screen, asks for runtime permissions, then logs in and opens either the main
 * tabs or the intro screen. One Handler drives the whole flow: scheduleNextStep posts message 10,
 * which starts an SMS check or calls startLogin. Server replies come back to that same handler as
 * codes 100, 102, 106 and the negative codes, because startLogin and loginWithSms register it with
 * the app. Session state is shared through the QLMobile object (userId, accountKey, loginSession,
 * rightsChecked), and SMS progress is kept in smsDone, phone and password. navigateToMain reads
 * notice, which the login success reply sets.
 */
package obnonia.qlmobile.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.bean.ClientConfig;
import obnonia.qlmobile.model.RecentAccount;
import obnonia.qlmobile.bean.ServerInfo;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.ConfigReader;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.PermissionHelper;
import obnonia.qlmobile.tools.ToastUtil;

public class SplashActivity extends BaseActivity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		// Defaults to 0 when the launching intent has no such extra; it is passed on to
		// MainTabHost unchanged.
		startTag=getIntent().getIntExtra("startTag", 0);
		openPriceAlarmTag=app.getPriceAlarmFlag();
		AppLog.verbose(TAG, "onCreate--->openpricealarmlistTag = "+openPriceAlarmTag);
		AppLog.verbose("startTag", startTag+"splash");
		
		app = (QLMobile) getApplication();
		activity = this;
		
		// Filled in by app.loadProfile at the start of every startLogin, so a retry always uses
		// the saved profile.
		credentials = new ClientConfig.Credentials();				
		
		// Cases that return skip super.handleMessage; cases that break fall through to it.
		handler = new SplashHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Goes straight to the next screen without any login reply.
				case -10001:
					progressBar.setVisibility(View.GONE);
					navigateToMain();
					break;
				case -100:
				case -1:
				case 106:
				{
					// While a main server is known and netClient is available, a failure is
					// retried as a user check instead of shown. rightsChecked is cleared so that a
					// later SMS confirmation (100 with arg1 20) will still start a login.
					if (app.mainNetClient.getServerCount() > 0 && app.netClient.isAvailable())
					{
						progressBar.setVisibility(View.VISIBLE);

						app.rightsChecked = false;
						app.setMainHandler(handler);
						PacketSender.sendUserCheck(app.mainNetClient, app.deviceInfo, app.accountKey, app.loginSession, app.loginTag, "phone="+app.getPhoneNumber(), 0, "0");
						return;
					}
					
					// Clears the session fields so no half-set login stays in the app while the
					// error dialog is shown.
					app.userId = "";
					app.accountKey = "";
					app.loginSession = "";

					progressBar.setVisibility(View.GONE);
					
					// Drops the previous error dialog so that repeated failures never stack
					// dialogs.
					if (dialog != null)
					{
						dialog.dismiss();
						dialog.cancel();
						dialog = null;
					}
					// Any exception while building or showing the dialog is only printed, which
					// leaves the progress bar hidden and no dialog on screen.
					try
					{
						dialog = new AlertDialog.Builder(activity)
							.setTitle("提示").setMessage("网络连接异常，请检查网络是否开启，或退出重试！").setCancelable(false)
							.setPositiveButton("重试", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									progressBar.setVisibility(View.VISIBLE);
									startLogin();
								}
							}).setNegativeButton("退出", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
									System.exit(0);
								}
							}).create();
						dialog.show();
					}
				    catch (Exception e)
					{
						e.printStackTrace();
					}
					return;
				}
				// 闪屏结束后开始登录
				case 10:
				{
					// A non-zero smsQualify requires SMS verification once per run, until smsDone
					// is set. If a phone and password were saved earlier they are sent again
					// without asking; otherwise SMSActivity is opened.
					if (app.smsQualify != 0 && !smsDone) {
						loadSmsValue();
						if (phone != null && phone.length() > 0 && password != null && password.length() > 0) {
							loginWithSms(phone, password);
							break;
						}
						changeToSmsLogin();
						break;
					}
					startLogin();
					break;
				}
				case 102: {
					// arg1 20 means the SMS confirmation failed, so smsDone is cleared and the
					// user goes back to the SMS screen.
					if(msg.arg1 == 20){
						smsDone=false;
						String text=(String)msg.obj;
						
				    	AppLog.verbose(TAG,"MSG_RET_ERROR");
						changeToSmsLogin();
						return;
					}else {
						// Detaches this handler from mainNetClient, so further main-server
						// messages don't reach it while the dialog is open.
						app.mainNetClient.setHandler(null);
						
						progressBar.setVisibility(View.GONE);
						
						new AlertDialog.Builder(activity)
							.setTitle("提示").setMessage((String)msg.obj).setCancelable(true)
							.setPositiveButton("重新登录", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									progressBar.setVisibility(View.VISIBLE);
									startLogin();
								}
							}).setNegativeButton("游客登录", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								    // Guest login
									app.setServerHandler(handler);
									// Guest path: log out the current account, clear the session
									// fields, then send a guest login with the now-empty key and
									// session. The reply arrives on this handler because of
									// setServerHandler.
									PacketSender.sendLogout(app.netClient, app.deviceInfo, app.accountKey, app.loginTag);
									
							        app.userId = "";
							        app.accountKey = "";
							        app.loginSession = "";

							        progressBar.setVisibility(View.VISIBLE);

							        PacketSender.sendGuestLogin(app.netClient, app.deviceInfo, app.accountKey, app.loginSession);
								}
							}).create().show();
					}
					return;
				}
				case 100: {
					/**
					 * 短信登录：
					 * msg.arg1==20 确认码数据
					 * msg.arg1==0,msg.arg1==7 登录成功
					 */
					if(msg.arg1 == 20){
						// Saves the confirmed phone and password so the next launch can resend
						// them in case 10. A login starts only if none has succeeded yet, which
						// avoids a second login.
						smsDone=true;
						saveSmsValue();
						if(!app.rightsChecked){
							startLogin();
						}
						return;
					}else if(msg.arg1 == 0||msg.arg1==7){
						/**
						 * 登录成功
						 * 显示公告及加载登录数据
						 */
						notice = (String) msg.obj;
						// A non-empty pendingStockCode is opened as a URI for an update, and
						// pendingStockName is the dialog text. OK opens the URI and exits the
						// process, while Cancel continues to the next screen.
						if (app.pendingStockCode.length() > 0)
						{
							// Built once and reused if this reply arrives again.
							if (updateDialog == null)
								updateDialog = new AlertDialog.Builder(activity)
									.setTitle("版本更新提示").setMessage(app.pendingStockName)
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											Uri uri = Uri.parse(app.pendingStockCode);
											intent.setData(uri);
											try
											{
												startActivity(intent);
											}
											catch(ActivityNotFoundException e)
											{
												e.printStackTrace();
											}
											// Runs even when no activity could open the URI, so OK
											// always ends the process.
											System.exit(0);
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which) {
											progressBar.setVisibility(View.GONE);
											navigateToMain();
										}
									})
									.create();
							updateDialog.show();
						}
						else
						{
							progressBar.setVisibility(View.GONE);
							navigateToMain();
						}
						/**
						 * 登录成功，并标记已登录
						 */
						app.rightsChecked = true;
					}else{
				    	// Other success codes are only logged, and the splash stays on screen.
				    	AppLog.verbose(TAG,"1 MSG_UPDATE_DATA msg!=0    msg.arg1 = "+msg.arg1);
					}
					return;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		ConfigReader configReader = new ConfigReader();
		String cfg = configReader.readFile(activity, "qlmobile.cfg");
		configReader.load(cfg);
		// Value in milliseconds, because it is passed to sendMessageDelayed; for example 2000
		// keeps the splash for two seconds. 0 hides the splash image and posts the next step at
		// once.
		splashDelay = configReader.getInt("splash", "time", 0);
		if (splashDelay == 0)
			findViewById(R.id.splash).setVisibility(View.GONE);
		
		progressBar = findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);
		
		// Permissions come before login because deviceId is read only once they are granted.
		checkPermissionsAndStart();
	}

	private View progressBar;
	private TextView progressText;
	
	private AlertDialog updateDialog;
	
	private int splashDelay;
	
	/**
	 * Both permission outcomes call this, so login goes ahead even when permissions are denied.
	 */
	private void scheduleNextStep() {
		Message msg = new Message();
		msg.what = 10;
		handler.sendMessageDelayed(msg, splashDelay);
	}
	
	private static final String[] PERMISSIONS = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE
	};

	private void checkPermissionsAndStart() {
		// Before API 23 permissions are granted at install, so telephony is enabled without
		// asking.
		if (Build.VERSION.SDK_INT >= 23) {
			PermissionHelper.requestPermissions(this, 1, PERMISSIONS, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					QLMobile.telephonyEnabled = true;
					app.deviceInfo.deviceId = app.getDeviceIdentity();
					scheduleNextStep();
				}

				@Override
				public void onDenied() {
					// On denial deviceId is not refreshed, and the message is shown before moving
					// on.
					QLMobile.telephonyEnabled = false;
					ToastUtil.show(activity, getResources().getString(R.string.request_permission_msg1));
					scheduleNextStep();
				}
			});
		} else {
			QLMobile.telephonyEnabled = true;
			app.deviceInfo.deviceId = app.getDeviceIdentity();
			scheduleNextStep();
		}
	}
	
	private static final String TAG = SplashActivity.class.getSimpleName();

	private ClientConfig.Credentials credentials;

	/**
	 * Loads the saved profile and, for product 257, restores that account's last primary and
	 * secondary quote servers into app and deviceInfo before sending the login. The reply arrives
	 * on handler.
	 */
	private void startLogin() {	
		
		app.loadProfile(credentials);

		if (app.productCode == 257) {
			openRecentAccountPrefs();
			loadRecentAccounts();
			// Returns null for an account that is not in the stored list; the quote servers then
			// stay as they were.
			RecentAccount recentAccount = findRecentAccount(credentials.account);
			if (recentAccount != null) {
				app.quoteItem = new ServerInfo();
				app.quoteItem.id = recentAccount.primaryId;
				app.quoteItem.name = recentAccount.primaryName;
				app.quoteItemSecondary = new ServerInfo();
				app.quoteItemSecondary.id = recentAccount.secondaryId;
				app.quoteItemSecondary.name = recentAccount.secondaryName;
				
				app.deviceInfo.primaryServerId = app.quoteItem.id;
				app.deviceInfo.secondaryServerId = app.quoteItemSecondary.id;
			}
		}		
	
		app.setServerHandler(handler);
		
		PacketSender.sendLogin(app.netClient, app.deviceInfo, credentials.account, credentials.password);
		
		AppLog.debug("deviceToken", app.deviceInfo.deviceToken+"if");

		// Set straight after sending, before the server answers; the guest path and the
		// network-error branch clear them again.
		app.userId = credentials.account;
		app.accountKey = credentials.account;
		app.loginSession = credentials.password;
	}
	
	private int startTag;
	private int openPriceAlarmTag=0;
	private String notice;
	private void navigateToMain()
	{
		// The intro screen replaces the main tabs when the app's version code is higher than the
		// saved one. Only MainTabHost receives the two tags.
		if (!isNewVersion())
		{
			Intent intent = new Intent(activity, MainTabHost.class);
			intent.putExtra("startTag",startTag);
			intent.putExtra("openpricealarmlistTag",openPriceAlarmTag);
			//系统公告
			if (notice.length() > 0)
			{
				// The notice is attached only when it is non-empty.
				Bundle bundle = new Bundle();
				bundle.putString("notice", notice);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
		else
		{
			//应用升级 
			//应用程序升级后，第一次运行时显示引导页	
			Intent intent = new Intent(activity, IntroduceActivity.class);
			//系统公告
			if (notice.length() > 0)
			{
				Bundle bundle = new Bundle();
				bundle.putString("notice", notice);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
		}		
			
	}
	/**
	 * 判断是否升级版本 
	 */
	private boolean isNewVersion() {
		
		// Product 256 never shows the intro screen.
		if (app.productCode == 256) {
			return false;
		}
		PrefStore prefStore = new PrefStore(SplashActivity.this,"app_info");
		if (prefStore != null) {
			String str=prefStore.getString("versioncode");
			// A missing or empty saved value counts as 1; for example, saved "" with a current
			// code of 5 gives 5 > 1, so the intro is shown.
			int version_code_saved = Integer.valueOf(str!=null&&str.length()>0?str:"1");
			int version_code = app.getVersionCode();
			AppLog.info("SplashActivity","version_code_saved = "+version_code_saved+", version_code = "+version_code);
			if (version_code > version_code_saved) 
				return true;	
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is always consumed here and asks for confirmation. OK ends the process; Cancel
		// closes the dialog and stays on the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void changeToSmsLogin() {
		AppLog.info(TAG,"changeToTradeSMS");
		// Cleared so that a result of 2 from SMSActivity goes on to start the login.
		app.rightsChecked = false;
		Intent intent = new Intent(this, SMSActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked: RESULT_OK from SMSActivity exits the app, and 2 marks SMS as
		// done and logs in unless a login has already succeeded.
		switch(resultCode) {
			case Activity.RESULT_OK:
			{
				finish();
				System.exit(0);
				break;
			}
			case 2:
			{
				smsDone=true;
				if(!app.rightsChecked){
					startLogin();
				}
				break;
			}
			default:
				break;
		}
	}
	
	//*start sms	
	private String phone,password;
	private boolean smsDone=false;
	private ArrayList<RecentAccount> recentAccounts = new ArrayList<RecentAccount>();

	public void loginWithSms(String phone,String password){
		// Sends only when both values are non-empty. They are kept so that saveSmsValue can store
		// them when the confirmation reply (100 with arg1 20) arrives.
		if(phone !=null && phone.length() >0 && password !=null && password.length()>0){
			this.phone=phone;
			this.password=password;
			
			app.setMainHandler(handler);
			PacketSender.sendSmsLogin(app.mainNetClient, app.deviceInfo, phone, password);
	
		}
	}

	protected void saveSmsValue() {
		PrefStore prefStore = new PrefStore(activity,"sms");
		prefStore.putString("sms_phone",phone);
		prefStore.putString("sms_password",password);
    	AppLog.debug(TAG,"saveSMSValue--->m_strPhone = "+phone);
	}
	
	protected void loadSmsValue() {
		PrefStore prefStore = new PrefStore(activity,"sms");
		phone = prefStore.getString("sms_phone");
		password = prefStore.getString("sms_password");
    	AppLog.debug(TAG,"getSMSValue--->m_strPhone = "+phone);
	}
	
	//***end sms

	
	// 通过账号获取最新近一次登录信息
	RecentAccount findRecentAccount(String accountName) {
		// Exact equals match, and the first match wins; because loadRecentAccounts reverses the
		// stored order, the entry stored last is returned.
		for (RecentAccount recent : recentAccounts) {
			if (recent.account.equals(accountName)) {
				return recent;
			}
		}
		return null;
	}
	
	void openRecentAccountPrefs() {
		PrefStore prefStore = new PrefStore(this,"recent_account_hq");
	}
	
	// 从磁盘加载用户的登陆信息
	int loadRecentAccounts() {
		// Cleared first so that repeated loads do not add duplicates.
		recentAccounts.clear();
		PrefStore prefStore = new PrefStore(activity,"recent_account_hq");
		String accounts = prefStore.getString("accounts");
		if (null == accounts) {// 若无记录
			return 0;
		}
		// Entries are comma-separated and their fields dash-separated. For product 257 six fields
		// are read, with the fourth and sixth parsed as ints; other products use the first two.
		// The return value is the number of entries.
		String[] recentAccountList = accounts.split(",");
		int count = recentAccountList.length;
		if (0 == count) {
			return 0;
		}

		for (int i = 0; i < count; i++) {
			// Reads from the end of the list, so the list ends up newest-stored first.
			String[] params = recentAccountList[count - 1 - i].split("-");
			if (app.productCode == 257) {
				RecentAccount account = new RecentAccount(params[0], params[1],
						params[2], Integer.parseInt(params[3]), params[4],
						Integer.parseInt(params[5]));
				recentAccounts.add(account);
			} else {
				RecentAccount account = new RecentAccount(params[0], params[1]);
				recentAccounts.add(account);
			}
		}
		return count;
	}
	
	// end of loadRecentAccounts
}
