/*
 * Splits one comma-separated line by position: field 1 is the name, and fields 2 and 3 are read as
 * ints. Together the two ints pick which password the account may change.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.tools.TextTimeUtils;

/**
 * An account whose password can be changed, from an [f_3020] pwdN line
 * "name,accountType,exchangeType": accountType 2 = both passwords; 1 with exchangeType 0 = trade
 * password, 1 with exchangeType 1 = login password.
 */
public class RequestPassword {
    public String name;
    public int accountType;
    public int exchangeType;

    public RequestPassword(String line) {
        this.name = TextTimeUtils.extractLine(line, 1, ',');
        this.accountType = TextTimeUtils.extractLineInt(line, 2, ',');
        this.exchangeType = TextTimeUtils.extractLineInt(line, 3, ',');
    }
}
