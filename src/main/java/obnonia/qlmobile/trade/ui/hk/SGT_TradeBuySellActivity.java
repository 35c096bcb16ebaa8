/*
 * Switches one FrameLayout between the sell page and the modify list, inflating the chosen layout
 * anew each time. onCreate picks the starting page from the funcId extra. onResume first serves
 * any selection the host carries, and otherwise reloads the modify list when it is showing.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * The SGT (深股通) trade screen, a page of the trade tab host: page 2 the sell page, page 3 the
 * modify list. An order chosen in the modify list (the host's selection) opens on the sell page
 * in modify mode, whose Back goes to the list again; a holding chosen on the holdings page opens
 * on the sell page prefilled, whose Back goes to the holdings again.
 */
public class SGT_TradeBuySellActivity extends Activity {
	/** The function ids of the pages (trade_server.ini). */
	public static final int PAGE_SELL = 3016;
	public static final int PAGE_MODIFY = 3017;
	/** The page shown: 2 sell, 3 the modify list. */
	public int tradePageIndex;
	/** Where the pages show. */
	public View tradePageView;
	public SGT_TradeBuySell_ChangeOrder_Base orderListView;
	private QLMobile app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (QLMobile) getApplication();
		app.sgtBuySellScreen = this;
		tradePageView = new FrameLayout(this);
		setContentView(tradePageView);
		// Only PAGE_MODIFY opens the list; PAGE_SELL, any other id or a missing extra opens the
		// sell page.
		showPage(getIntent().getIntExtra("funcId", PAGE_SELL) == PAGE_MODIFY ? 3 : 2, tradePageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, so the app's field names the screen now showing.
		app.sgtBuySellScreen = this;
		TradeTabHost_Base host = (TradeTabHost_Base) getParent();
		if (host.hasSelection) {
			// an order to change, chosen in the modify list, or a holding to sell (the holdings
			// page's 深股通 jump), whose Back goes to the holdings
			host.hasSelection = false;
			// A fresh sell page, so nothing typed before stays; it is inflated before the page
			// view is looked up.
			showPage(2, tradePageView);
			TradeBuySell_SendOrder_Base page = (TradeBuySell_SendOrder_Base) findViewById(R.id.order_view);
			page.detailData = host.selectedItem;
			page.extendData = host.selectedExtra;
			// A row with 委托编号 is an order and anything else is a holding; the data fields are set
			// first, ahead of the init call.
			if (host.selectedItem.containsKey("委托编号")) {
				page.pageMode = 3;
				page.initFromModifyOrder();
			} else {
				page.pageMode = 11;
				page.initFromKeepStock();
			}
			page.showBackButton();
		} else if (tradePageIndex == 3) {
			orderListView.loadFuncInfo();
			orderListView.sendRequest(1);
		}
	}

	/** Shows page index (2 sell, 3 the modify list) in pageView. */
	public void showPage(int index, View pageView) {
		tradePageIndex = index;
		FrameLayout frame = (FrameLayout) pageView;
		frame.removeAllViews();
		LayoutInflater.from(this).inflate(index == 3 ? R.layout.trade_sgt_modify : R.layout.trade_sgt_sell, frame);
		// Only the list page sets orderListView; after a switch to page 2 it still names the old
		// list, which onResume leaves alone because tradePageIndex is 2.
		if (index == 3) {
			orderListView = (SGT_TradeBuySell_ChangeOrder_Base) frame.findViewById(R.id.order_list_view);
			orderListView.setHostActivity((TradeTabHost_Base) getParent());
		}
	}
}
