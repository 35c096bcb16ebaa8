/*
 * Parses an attribute from one comma-separated line, with field 1 as the name and field 2 as an
 * int id; the no-arg constructor leaves them null and 0. StockEntry is a separate plain pair of
 * account strings.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.TextTimeUtils;

/** An account attribute "name,id" of the login screen (id 5 = 融资融券). */
public class TradeAccount {
    public String name;
    public int id;

    /** A shareholder account and the fund account it belongs to. */
    public static class StockEntry {
        public String shareholderAccount;
        public String fundAccount;
    }

    public TradeAccount() {
    }

    public TradeAccount(String line) {
        this.name = TextTimeUtils.extractLine(line, 1, ',');
        this.id = TextTimeUtils.extractLineInt(line, 2, ',');
    }
}
