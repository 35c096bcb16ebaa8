/*
 * A TradeRequest that only passes the app on to its superclass constructor.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;

/** The trade requests for a mainland broker (trade.cfg [main] market other than hk). */
public class ShTradeRequest extends TradeRequest {

    public ShTradeRequest(QLMobile app) {
        super(app);
    }
}
