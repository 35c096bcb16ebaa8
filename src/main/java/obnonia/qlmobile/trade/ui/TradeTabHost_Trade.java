package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.os.Bundle;

import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;

/** The stock trade screens: the trade_server.ini [m_股票] menu. */
public class TradeTabHost_Trade extends TradeTabHost_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenu(app.sdkHelper.getStockMenu());
    }

    @Override
    protected Class<? extends Activity> pageActivity(int funcId) {
        if (funcId == TradeBuySellActivity.PAGE_BUY || funcId == TradeBuySellActivity.PAGE_SELL) {
            return TradeBuySellActivity.class;
        }
        return null;
    }
}
