/*
 * Stock trade host: onCreate fills the menu from the SDK helper's stock menu, and pageActivity()
 * maps each function id to the screen that shows it. Several ids can share one screen, which tells
 * them apart by the funcId extra the base host passes.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;

/** The stock trade screens: the trade_server.ini [m_股票] menu (HK, HGT, US, B shares, SGT). */
public class TradeTabHost_Trade extends TradeTabHost_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate(), which finds the menu rows that showMenu() fills.
        showMenu(app.sdkHelper.getStockMenu());
    }

    @Override
    protected Class<? extends Activity> pageActivity(int funcId) {
        // Fixed page ids are tested first, so none of them falls through to the query test below.
        if (funcId == TradeBuySellActivity.PAGE_BUY || funcId == TradeBuySellActivity.PAGE_SELL
                || funcId == TradeBuySellActivity.PAGE_CANCEL) {
            return TradeBuySellActivity.class;
        }
        if (funcId == HGT_TradeBuySellActivity.PAGE_CANCEL) {
            return HGT_TradeBuySellActivity.class;
        }
        if (funcId == US_TradeBuySellActivity.PAGE_CANCEL) {
            return US_TradeBuySellActivity.class;
        }
        if (funcId == BG_TradeBuySellActivity.PAGE_CANCEL) {
            return BG_TradeBuySellActivity.class;
        }
        if (funcId == SGT_TradeBuySellActivity.PAGE_SELL || funcId == SGT_TradeBuySellActivity.PAGE_MODIFY) {
            return SGT_TradeBuySellActivity.class;
        }
        if (funcId == TradeKeepActivity.PAGE_KEEP) {
            return TradeKeepActivity.class;
        }
        if (funcId == TradeSettingPreference.PAGE_SETTINGS) {
            return TradeSettingPreference.class;
        }
        // a query: its f_ section names the request (func=main,sub)
        if (app.sdkHelper.loadFunctionConfig(funcId).func.funcSubId > 0) {
            return TradeQueryActivity.class;
        }
        return null;
    }
}
