/*
 * Hosts the B-share cancel list as a page of the trade tab host; getParent() is cast to
 * TradeTabHost_Base, so the screen must be started by one. onCreate registers the screen in the
 * app before the list is inflated. Every onResume reloads the list's config and then calls
 * refresh(1).
 */
package obnonia.qlmobile.trade.ui.bg;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/** The B-share trade screen: its cancel page, a page of the trade tab host. */
public class BG_TradeBuySellActivity extends Activity {
	/** The function id of the cancel page in the menu (trade_server.ini); its columns are those of f_3018. */
	public static final int PAGE_CANCEL = 3019;
	private BG_TradeBuySell_CancelOrder cancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list's constructor reads it
		((QLMobile) getApplication()).bgBuySellScreen = this;
		setContentView(R.layout.trade_bg_cancel);
		cancelView = (BG_TradeBuySell_CancelOrder) findViewById(R.id.order_list_view);
		cancelView.setHostActivity((TradeTabHost_Base) getParent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shown: today's orders again
		cancelView.loadConfig();
		cancelView.refresh(1);
	}
}
