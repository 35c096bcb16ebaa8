package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;

/** The HK buy/sell screen: the buy or the sell page (extra funcId), a page of the trade tab host. */
public class TradeBuySellActivity extends Activity {
	/** The function ids of the pages (trade_server.ini). */
	public static final int PAGE_BUY = 3000;
	public static final int PAGE_SELL = 3001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the order views show their dialogs over this screen
		((QLMobile) getApplication()).hkBuySellScreen = this;
		setContentView(getIntent().getIntExtra("funcId", PAGE_BUY) == PAGE_SELL ? R.layout.trade_hk_sell
				: R.layout.trade_hk_buy);
	}
}
