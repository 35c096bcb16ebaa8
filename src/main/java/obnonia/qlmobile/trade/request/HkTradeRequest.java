/*
 * A TradeRequest that only passes the app on to its superclass constructor.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;

/** The trade requests for a Hong Kong broker (trade.cfg [main] market=hk). */
public class HkTradeRequest extends TradeRequest {

    public HkTradeRequest(QLMobile app) {
        super(app);
    }
}
