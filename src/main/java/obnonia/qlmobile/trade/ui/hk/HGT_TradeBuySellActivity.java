/*
 * Hosts the HGT cancel list as a page of the trade tab host; getParent() is cast to
 * TradeTabHost_Base, so the screen must run inside one. The screen is registered in the app before
 * the layout inflates the list. Every onResume calls loadFuncInfo() and then sendRequest(1), so
 * the settings load before the request goes out.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/** The HGT (沪港通) trade screen: its cancel page, a page of the trade tab host. */
public class HGT_TradeBuySellActivity extends Activity {
	/** The function id of the cancel page (trade_server.ini). */
	public static final int PAGE_CANCEL = 3018;
	private HGT_TradeBuySell_CancelOrder cancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list's constructor reads it
		((QLMobile) getApplication()).hgtBuySellScreen = this;
		setContentView(R.layout.trade_hgt_cancel);
		cancelView = (HGT_TradeBuySell_CancelOrder) findViewById(R.id.order_list_view);
		cancelView.setHostActivity((TradeTabHost_Base) getParent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shown: today's orders again
		cancelView.loadFuncInfo();
		cancelView.sendRequest(1);
	}
}
