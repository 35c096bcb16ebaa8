/*
 * Always shows the US cancel layout. onCreate registers the screen on the application before
 * inflating, because the list's constructor reads it, then binds the order list and hands it the
 * tab host. Every onResume reloads the column config and then asks for page 1 of orders, so the
 * list is refreshed each time the page comes back to the front.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/** The US trade screen: its cancel page, a page of the trade tab host. */
public class US_TradeBuySellActivity extends Activity {
	/** The function id of the cancel page (trade_server.ini). */
	public static final int PAGE_CANCEL = 3010;
	private US_TradeBuySell_CancelOrder cancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list's constructor reads it
		((QLMobile) getApplication()).usBuySellScreen = this;
		setContentView(R.layout.trade_us_cancel);
		cancelView = (US_TradeBuySell_CancelOrder) findViewById(R.id.order_list_view);
		cancelView.setHostActivity((TradeTabHost_Base) getParent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shown: today's orders again
		cancelView.loadColumnConfig();
		// The columns are loaded before the request so that the reply fills the current columns.
		cancelView.requestOrders(1);
	}
}
