package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.AppLog;

/**
 * Sell order page; this class only defines the back action.
 */
public class SGT_TradeBuySell_SellOrder extends SGT_TradeBuySell_SendOrder_Base {

    public SGT_TradeBuySell_SellOrder( Context paramContext)
    {
      super(paramContext);
    }

    public SGT_TradeBuySell_SellOrder(Context paramContext, AttributeSet paramAttributeSet)
    {
      super(paramContext, paramAttributeSet);
    }
    
    @Override
    protected void onFinishInflate()
    {
      AppLog.debug("SGT_TradeBuySell_SellOrder", "onFinishInflate");

      // Listeners are built before super.onFinishInflate runs.
      setupListeners();

      super.onFinishInflate();
    }
    
    
    @Override
    protected void setupListeners()
    {
      super.setupListeners();

      actionClickListener = new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
     
        }
      };

      backClickListener = new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          // Back from the holdings screen returns to its page 11. Back in entry mode 3 returns to
          // trade page 3 and reloads the order list from offset 0. Both clear tradeFlagC so that
          // the next sendRequest is not skipped.
          if (isFromKeepStock)
          {
            AppLog.debug("SGT_TradeBuySell_SellOrder", "--->Keep Stock");
            app.hkKeepScreen.keepPageIndex = 11;
            app.hkKeepScreen.showPage(11, app.hkKeepScreen.keepPageView);
            app.tradeFlagC = false;
          }
          else if (entryMode == 3)
          {
            AppLog.debug("SGT_TradeBuySell_SellOrder", "--->Modify");
            app.sgtTradeScreen.tradePageIndex = 3;
            app.sgtTradeScreen.showPage(3, app.sgtTradeScreen.tradePageView);
            app.tradeFlagC = false;
            // Republishes the order list's column config on the app before the request.
            app.sgtTradeScreen.orderListView.loadFuncInfo();
            app.sgtTradeScreen.orderListView.sendRequest(1);
          }
        }
      };
    }

}
