/*
 * Builds the account type from one comma-separated line by position: field 1 is the name, and
 * fields 2 and 3 are read as ints. The no-arg constructor leaves the name null and the ints 0.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.TextTimeUtils;

/** An account type "name,type,market" of the login screen (type 1 = fund, 2 = shareholder). */
public class FundAccount {
    public String name;
    public int type;
    public int market;

    public FundAccount() {
    }

    public FundAccount(String line) {
        this.name = TextTimeUtils.extractLine(line, 1, ',');
        this.type = TextTimeUtils.extractLineInt(line, 2, ',');
        this.market = TextTimeUtils.extractLineInt(line, 3, ',');
    }
}
