/*
 * Lists the app's trade settings as name：value rows under a title taken from the starting intent.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;

/** The detail of a trade list's row: the title from the intent (extra "Title"), app.tradeSettings in the order of app.tradeNames. */
public class TradeDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to QLMobile because the screen reads the app's tradeNames and tradeSettings.
        QLMobile app = (QLMobile) getApplication();
        setContentView(R.layout.trade_detail);
        ((TextView) findViewById(R.id.detail_title)).setText(getIntent().getStringExtra("Title"));
        LinearLayout rows = (LinearLayout) findViewById(R.id.detail_rows);
        // One row per name, in tradeNames' order; a name missing from tradeSettings still gets its
        // row, with an empty value rather than "null".
        for (CharSequence name : app.tradeNames) {
            TextView row = new TextView(this);
            String value = app.tradeSettings.get(name.toString());
            row.setText(name + "：" + (value == null ? "" : value));
            row.setPadding(10, 8, 10, 8);
            rows.addView(row);
        }
    }
}
