/*
 * On create, registers itself as app.myMainHost, the screen that the order views' dialogs and the
 * session-end path rely on. It then adds six tabs and shows the system notice if one was passed.
 * Only the trade tab has an intent. The trade tab's intent is replaced at runtime by
 * showInTradeTab: backToLogin closes the trade session and clears tradeLoggedIn before putting
 * back the trade login, while switchToTrade and switchToSpecialTrade put in the two trade tab
 * hosts. isLocked reads the same tradeLoggedIn flag.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;

/**
 * The main screen: the bottom tab bar (自选, 行情, 资讯, 问答, 交易, 更多, in the order of the tab
 * drawables). A tab whose screen this code doesn't hold has no activity.
 */
public class MainTabHost extends ScrollableTabActivity {
	private static final String[] TAB_TITLES = {"自选", "行情", "资讯", "问答", "交易", "更多"};
	private static final int MENU_MORE = 14;
	private static final int MENU_TRADE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QLMobile app = (QLMobile) getApplication();
		app.myMainHost = this;
		setContentView(R.layout.main_tab_host);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			// Tab i gets menu id i + 1, except the last tab, which gets 14. For example, i = 4
			// gives id 5, equal to MENU_TRADE, so only that tab receives the trade login intent; i
			// = 5 gives 14, and its i + 1 of 6 gets no intent.
			addTab(TAB_TITLES[i], i == TAB_TITLES.length - 1 ? MENU_MORE : i + 1, 0,
					i + 1 == MENU_TRADE ? new Intent(this, TradeLoginActivity.class) : null);
		}
		setupViews(app.screenWidth, 0);
		buildTabs();

		// 系统公告
		String notice = getIntent().getStringExtra("notice");
		// The notice arrives in the extras, as IntroduceActivity passes them on.
		if (notice != null) {
			new AlertDialog.Builder(this).setTitle("系统公告").setMessage(notice).setPositiveButton("确定", null).show();
		}
	}

	/**
	 * A tab without an activity re-checks the current tab; when that one has no activity either,
	 * nothing clears ignoreCheck, which would swallow the next tap on a tab that has one.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		super.onCheckedChanged(group, checkedId);
		if (intents.get(getCheckedTabId()) == null) {
			ignoreCheck = false;
		}
	}

	/**
	 * Back to the trade login: the trade session is closed and the trade tab, which opens on the
	 * trade login, is selected.
	 */
	public void backToLogin() {
		QLMobile app = (QLMobile) getApplication();
		// The session is closed before the flag is cleared and the tab is switched, so the login
		// screen opens with no session left over.
		app.sdk.close();
		app.tradeLoggedIn = false;
		showInTradeTab(new Intent(this, TradeLoginActivity.class));
	}

	/** After trade login: the trade tab shows the stock trade screens. */
	public void switchToTrade() {
		showInTradeTab(new Intent(this, TradeTabHost_Trade.class));
	}

	/** After the login of a margin account (融资融券): the trade tab shows the margin trade screens. */
	public void switchToSpecialTrade() {
		showInTradeTab(new Intent(this, TradeTabHost_RZRQ.class));
	}

	/** Selects the tab at index (0 自选 ... 4 交易, 5 更多). */
	public void switchToTab(int index) {
		setCurrentTab(index);
	}

	private void showInTradeTab(Intent intent) {
		int tab = getTabIndexByMenuId(MENU_TRADE);
		// The tab's intent is replaced before the tab is selected, so the selection opens the new
		// screen.
		intents.set(tab, intent);
		setCurrentTab(tab);
	}

	/** True while no trade session is open: locked, closed or not logged in yet. */
	public boolean isLocked() {
		return !((QLMobile) getApplication()).tradeLoggedIn;
	}
}
