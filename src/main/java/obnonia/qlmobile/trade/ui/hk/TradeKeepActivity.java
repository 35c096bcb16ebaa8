/*
 * Builds the holdings page in code: a Layout_Trade_Keep container holding a
 * Layout_Trade_Keep_Stock_HK list, which receives the tab host so that tapping a holding can pick
 * the host's order page. The screen registers itself on the application as the HK holdings screen.
 * showPage is the only way the content changes: it records the index, replaces the whole content
 * view and asks the tab host to bring function 107 to the front.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep_Stock_HK;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * The HK holdings screen, a page of the trade tab host (function 107): the holdings list. A
 * holding tapped goes to the host's order page through the host's menus.
 */
public class TradeKeepActivity extends Activity {
    /** The function id of the page (trade_server.ini [f_107]). */
    public static final int PAGE_KEEP = 107;
    /** The page showing: 11 is the holdings list. */
    public int keepPageIndex;
    /** The holdings list's page. */
    public View keepPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((QLMobile) getApplication()).hkKeepScreen = this;
        Layout_Trade_Keep page = new Layout_Trade_Keep(this);
        // the tab host holds the menus that a holding's jump chooses, and the chosen holding
        Layout_Trade_Keep_Stock_HK holdings = new Layout_Trade_Keep_Stock_HK(this, (TradeTabHost_Base) getParent());
        // The list is given its container so that it can reach the page holding it.
        holdings.setParentView(page);
        page.addView(holdings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        keepPageView = page;
        // The page starts on index 11, the holdings list, which keepPageIndex then reports.
        showPage(11, keepPageView);
    }

    /** Shows the page of the index given, in front in the tab host (an order page's Back). */
    public void showPage(int index, View view) {
        keepPageIndex = index;
        // setContentView replaces the screen's entire content, so the view shown before is
        // detached.
        setContentView(view);
        ((TradeTabHost_Base) getParent()).showFunction(PAGE_KEEP);
    }
}
