/*
 * Shared base of the order views, which are inflated as LinearLayouts. It finds the application
 * through the context and, by default, shows its dialogs over the main screen. prepareRequest and
 * hideProgress bracket each request: they keep progressShowing and the single progress dialog in
 * step. The password dialog comes back after each OK until verifyPassword accepts the input. The
 * reply hooks share a pattern: 201 closes the progress and shows the server's text. 202, 203 and
 * 204 close the progress and show a dialog that cannot be cancelled, whose OK sends the main
 * screen back to the trade login.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeListAdapter;

/**
 * Base of the order views (the TradeBuySell_* classes), which their page layouts inflate: the
 * app, the dialogs and the progress they share, and the hooks their trade handlers call for the
 * trade connection's replies: 201 error, 202 session locked, 203 no reply in time, 204
 * connection lost.
 */
public class TradeBuySell_Base extends LinearLayout {
	protected QLMobile app;
	protected Context context;
	/** The activity the progress and the password dialog show over: the main screen unless a view says otherwise. */
	protected Activity dialogActivity;
	/** The trade screen that shows the view. */
	protected Activity tradeScreen;
	protected boolean progressShowing;
	private ProgressDialog progressDialog;
	protected AlertDialog helpDialog;
	protected AlertDialog entrustResultDialog;
	protected AlertDialog modifyResultDialog;
	protected AlertDialog cancelResultDialog;
	protected AlertDialog confirmDialog;
	protected AlertDialog passwordDialog;
	/** The rows of an order list view. */
	protected TradeListAdapter listAdapter;

	public TradeBuySell_Base(Context context) {
		super(context);
		this.context = context;
		app = (QLMobile) context.getApplicationContext();
		// The main host is read once, when the view is built, so a view keeps the activity it saw
		// then unless a subclass replaces dialogActivity.
		dialogActivity = app.myMainHost;
	}

	public TradeBuySell_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		app = (QLMobile) context.getApplicationContext();
		dialogActivity = app.myMainHost;
	}

	/** Shows the progress until dismissProgress; does nothing while it shows. */
	protected void showProgress() {
		if (progressDialog == null) {
			// The dialog is indeterminate and cancelable, so Back can close it. A cancel leaves
			// progressDialog set, and showProgress then does nothing until dismissProgress clears
			// it.
			progressDialog = ProgressDialog.show(dialogActivity, null, "请稍候…", true, true);
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field is what lets the next showProgress create a new dialog.
			progressDialog = null;
		}
	}

	/** Before a request is sent: the progress shows. */
	protected void prepareRequest() {
		progressShowing = true;
		showProgress();
	}

	/** After its reply: the progress closes. */
	public void hideProgress() {
		progressShowing = false;
		dismissProgress();
	}

	/** Asks for the trade password; OK hands the dialog's view to verifyPassword, asked again while that refuses it. */
	protected void showPasswordDialog() {
		// A new view is inflated on every call, so each retry starts with an empty field.
		final View view = LayoutInflater.from(dialogActivity).inflate(R.layout.trade_confirm_dlg, null);
		((TextView) view.findViewById(R.id.txt_prompt)).setText("请输入交易密码：");
		new AlertDialog.Builder(dialogActivity).setTitle("输入交易密码").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!verifyPassword(view)) {
							// A refusal opens a new dialog rather than keeping this one open. The
							// loop ends only on acceptance or on Cancel.
							showPasswordDialog();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The password hook: takes the password typed in the view (R.id.edit_password); false to ask again. */
	protected boolean verifyPassword(View view) {
		// The base accepts any input, so without an override a single OK closes the dialog.
		return true;
	}

	/** 201: obj is the server's message, shown after the progress closes. */
	protected void handleResultMessage(Message msg) {
		// through dismissProgress: a subclass may make hideProgress a hook of its own
		progressShowing = false;
		dismissProgress();
		String text = (String) msg.obj;
		// A null or empty message closes the progress and shows nothing else.
		if (text != null && text.length() > 0) {
			new AlertDialog.Builder(dialogActivity).setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
		}
	}

	/** 202: the trade session has locked; OK goes back to the trade login. */
	protected void onPasswordLocked(Message msg) {
		showSessionEnd(R.string.trade_lock_title, R.string.trade_lock_msg);
	}

	/** 203: a reply didn't come in time; OK goes back to the trade login. */
	protected void onPasswordExpiring(Message msg) {
		showSessionEnd(R.string.trade_timeout_title, R.string.trade_timeout_msg);
	}

	/** 204: the connection to the trade server was lost; OK goes back to the trade login. */
	protected void onPasswordIncorrect(Message msg) {
		showSessionEnd(R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
	}

	private void showSessionEnd(int title, int message) {
		// All three session-end hooks pass through here, so the progress is always closed before
		// the dialog opens.
		progressShowing = false;
		dismissProgress();
		// This dialog always uses app.myMainHost, whatever dialogActivity is, because backToLogin
		// lives on that screen. Since it cannot be cancelled, OK is the only way out.
		new AlertDialog.Builder(app.myMainHost).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.myMainHost.backToLogin();
					}
				}).show();
	}
}
