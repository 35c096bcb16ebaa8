/*
 * Shows one of three pages, chosen by the intent's funcId extra: 3001 gives the sell layout, 3003
 * the cancel layout, and any other value the buy layout. The screen registers itself on the
 * application before inflating. On every resume, the cancel page reloads its field config and asks
 * again for page 1 of orders. The buy and sell pages instead take a holding the tab host has
 * marked as selected and copy it into the order view.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * The HK buy/sell screen: the buy, the sell or the cancel page (extra funcId), a page of the
 * trade tab host.
 */
public class TradeBuySellActivity extends Activity {
	/** The function ids of the pages (trade_server.ini). */
	public static final int PAGE_BUY = 3000;
	public static final int PAGE_SELL = 3001;
	public static final int PAGE_CANCEL = 3003;
	private TradeBuySell_CancelOrder cancelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the order views show their dialogs over this screen
		((QLMobile) getApplication()).hkBuySellScreen = this;
		// A missing extra falls back to 3000, so the buy layout shows.
		int page = getIntent().getIntExtra("funcId", PAGE_BUY);
		setContentView(page == PAGE_SELL ? R.layout.trade_hk_sell
				: page == PAGE_CANCEL ? R.layout.trade_hk_cancel : R.layout.trade_hk_buy);
		if (page == PAGE_CANCEL) {
			cancelView = (TradeBuySell_CancelOrder) findViewById(R.id.order_list_view);
			// Only the cancel page receives the tab host; the buy and sell views read it on resume
			// through getParent.
			cancelView.setHostActivity((TradeTabHost_Base) getParent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TradeTabHost_Base host = (TradeTabHost_Base) getParent();
		if (cancelView != null) {
			// shown: today's orders again
			cancelView.loadFieldConfig();
			cancelView.sendQueryRequest(1);
		} else if (host != null && host.hasSelection) {
			// a holding to sell (the holdings page's jump): its code and sellable quantity
			host.hasSelection = false;
			TradeBuySell_SendOrder_Base page = (TradeBuySell_SendOrder_Base) findViewById(R.id.order_view);
			page.detailData = host.selectedItem;
			page.extendData = host.selectedExtra;
			// initFromKeepStock reads detailData and extendData, so both must be set before this
			// call.
			page.initFromKeepStock();
		}
	}
}
