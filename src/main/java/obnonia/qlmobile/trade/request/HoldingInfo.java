/*
 * Only holds the nested Item. Each Item starts with empty price strings, a quantity of 0 and a
 * currency slot of -1 until something sets them.
 */
package obnonia.qlmobile.trade.request;

/** The holdings of the trade session, as the [146][10] reply gives them (TradeSessionHelper.stockList). */
public class HoldingInfo {

    /** One holding: its prices as the reply writes them, the quantity valued and its currency's slot. */
    public static class Item {
        /** Latest and cost price (49, 23), "" when the reply has none. */
        public String lastPrice = "";
        public String costPrice = "";
        /** The quantity held (22): market value = quantity x price. */
        public long marketValue;
        /** The slot of the holding's currency in TradeSessionHelper.stockAmounts, -1 for none. */
        public int stockIndex = -1;
    }
}
