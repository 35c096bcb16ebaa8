/*
 * Builds the phone and code fields and a verify button in code. A tap installs this screen's
 * handler as the application's main handler and sends the SMS login through mainNetClient. The
 * handler reacts to two replies only: 100 with arg1 20 saves both fields, sets result 2 and closes
 * the screen; 102 shows its text as a toast. Any other reply is ignored.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ToastUtil;

/**
 * SMS verification before the quote login: the phone number and its code go to the quote server;
 * once it confirms them they are kept under prefs "sms" and the result is 2 (verified). Back
 * gives RESULT_OK, which the splash screen takes as "quit".
 */
public class SMSActivity extends BaseActivity {
	private EditText phoneEdit;
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("短信验证");
		phoneEdit = new EditText(this);
		phoneEdit.setHint("手机号码");
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit = new EditText(this);
		codeEdit.setHint("验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button verify = new Button(this);
		verify.setText("验证");
		verify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The handler is installed before the send so that the reply reaches this screen.
				// It is assigned below, but onCreate ends before any tap can happen.
				app.setMainHandler(handler);
				PacketSender.sendSmsLogin(app.mainNetClient, app.deviceInfo, phoneEdit.getText().toString(), codeEdit.getText().toString());
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(phoneEdit);
		layout.addView(codeEdit);
		layout.addView(verify);
		setContentView(layout);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100 && msg.arg1 == 20) {
					PrefStore prefStore = new PrefStore(activity, "sms");
					// The fields are read again when the reply arrives, so what is saved is the
					// text at that moment.
					prefStore.putString("sms_phone", phoneEdit.getText().toString());
					prefStore.putString("sms_password", codeEdit.getText().toString());
					setResult(2);
					finish();
				} else if (msg.what == 102) {
					ToastUtil.show(activity, (String) msg.obj);
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back always ends this screen with RESULT_OK, which is not the 2 that a verified phone
		// gives.
		setResult(RESULT_OK);
		finish();
	}
}
