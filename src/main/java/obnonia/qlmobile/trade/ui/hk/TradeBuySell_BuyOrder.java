/*
 * The buy order view takes all of its order behaviour from the send-order base. It only runs
 * initListeners before the base's onFinishInflate binds the inflated views.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;

/** The HK buy order view (layout trade_hk_buy). */
public class TradeBuySell_BuyOrder extends TradeBuySell_SendOrder_Base {

	public TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeBuySell_BuyOrder(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// the base attaches the listeners as they stand when it binds the views
		initListeners();
		super.onFinishInflate();
	}
}
