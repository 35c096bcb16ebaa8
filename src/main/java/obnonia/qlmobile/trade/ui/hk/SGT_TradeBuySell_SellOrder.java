package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.AppLog;

/**
 * Sell order page; this class only defines the back action.
 */
public class SGT_TradeBuySell_SellOrder extends TradeBuySell_SendOrder_Base {

    public SGT_TradeBuySell_SellOrder( Context context)
    {
      super(context);
    }

    public SGT_TradeBuySell_SellOrder(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate()
    {
      AppLog.debug("SGT_TradeBuySell_SellOrder", "onFinishInflate");

      // 深股通 (market 128) codes have six digits.
      codeLength = 6;

      // Listeners are built before super.onFinishInflate runs.
      initListeners();

      super.onFinishInflate();
    }
    
    
    @Override
    protected void initListeners()
    {
      super.initListeners();

      clickListener = new View.OnClickListener()
      {
        public void onClick(View view)
        {
     
        }
      };

      backListener = new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Back from the holdings screen returns to its page 11. Back in entry mode 3 returns to
          // trade page 3 and reloads the order list from offset 0. Both clear skipNextListQuery so that
          // the next sendRequest is not skipped.
          if (fromStockKeep)
          {
            AppLog.debug("SGT_TradeBuySell_SellOrder", "--->Keep Stock");
            app.hkKeepScreen.keepPageIndex = 11;
            app.hkKeepScreen.showPage(11, app.hkKeepScreen.keepPageView);
            app.skipNextListQuery = false;
          }
          else if (pageMode == 3)
          {
            AppLog.debug("SGT_TradeBuySell_SellOrder", "--->Modify");
            app.sgtBuySellScreen.tradePageIndex = 3;
            app.sgtBuySellScreen.showPage(3, app.sgtBuySellScreen.tradePageView);
            app.skipNextListQuery = false;
            // Republishes the order list's column config on the app before the request.
            app.sgtBuySellScreen.orderListView.loadFuncInfo();
            app.sgtBuySellScreen.orderListView.sendRequest(1);
          }
        }
      };
    }

}
