/*
 * Builds the account and password fields and a login button in code. A tap installs this screen's
 * handler as the application's server handler and sends the login through app.netClient. A reply
 * of 100 with arg1 SUB_LOGIN sets userId and accountKey to the account text and loginSession to
 * the password text, saves them as the profile and closes the screen. A reply of 102 shows its
 * text as a toast, and any other reply is ignored.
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
import obnonia.qlmobile.tools.ToastUtil;

/**
 * The quote system login (行情登录), opened from the trade login's HK quote rights: account and
 * password go to the quote login server; on success they are kept as the quote profile (the
 * login reply brings the rights) and the screen closes, otherwise the server's message shows.
 */
public class System_LoginActivity extends BaseActivity {
	private EditText userEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userEdit = new EditText(this);
		userEdit.setHint("行情账号");
		passwordEdit = new EditText(this);
		passwordEdit.setHint("密码");
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The handler must be installed before the send, or the reply would not reach this
				// screen.
				app.setServerHandler(handler);
				PacketSender.sendLogin(app.netClient, app.deviceInfo, userEdit.getText().toString(), passwordEdit.getText().toString());
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(userEdit);
		layout.addView(passwordEdit);
		layout.addView(login);
		setContentView(layout);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100 && msg.arg1 == PacketSender.SUB_LOGIN) {
					// userId and accountKey take the same value, read from the field when the
					// reply arrives.
					app.userId = app.accountKey = userEdit.getText().toString();
					app.loginSession = passwordEdit.getText().toString();
					// The profile is saved only after a successful login, so a failure leaves the
					// stored profile as it was.
					app.saveProfile(app.accountKey, app.loginSession);
					finish();
				} else if (msg.what == 102) {
					ToastUtil.show(activity, (String) msg.obj);
				}
			}
		};
	}
}
