/*
 * Shows a single button. Tapping it stores the current version code as a string, starts
 * MainTabHost and closes this screen.
 */
package obnonia.qlmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import obnonia.qlmobile.tools.PrefStore;

/**
 * The guide shown on the first start after an upgrade: it records the version code under
 * app_info/versioncode, so it shows once, and leads on to the main screen with the notice.
 */
public class IntroduceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("新版本导引");
		Button enter = new Button(this);
		enter.setText("进入");
		enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The value is written before the main screen starts, so the guide is not shown
				// again even if the app stops right after.
				new PrefStore(activity, "app_info").putString("versioncode", String.valueOf(app.getVersionCode()));
				Intent intent = new Intent(activity, MainTabHost.class);
				// Every extra of this screen's intent is copied over, including the notice that
				// MainTabHost reads.
				intent.putExtras(getIntent());
				startActivity(intent);
				// finish keeps Back on the main screen from returning to the guide.
				finish();
			}
		});
		setContentView(enter);
	}
}
