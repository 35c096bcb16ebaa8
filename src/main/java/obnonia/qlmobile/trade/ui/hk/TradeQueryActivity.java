/*
 * Registers itself on the application as the HK query screen. It then fills its content with a
 * Layout_Trade_Query built from the tab host and the intent's funcId. A missing extra passes 0 as
 * the function.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/** An HK trade query screen, a page of the trade tab host: the query of the function (extra funcId) its f_ section configures. */
public class TradeQueryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((QLMobile) getApplication()).hkQueryScreen = this;
        setContentView(new Layout_Trade_Query(this, (TradeTabHost_Base) getParent(), getIntent().getIntExtra("funcId", 0)));
    }
}
