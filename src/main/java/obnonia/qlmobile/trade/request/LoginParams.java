/*
 * A plain holder that TradeLoginUtil.getLoginParams fills, all six fields at once.
 */
package obnonia.qlmobile.trade.request;

/** What a trade login sends besides the device: the login screen's choices and the account. */
public class LoginParams {
    public int accountAtt;
    public int accountType;
    public int market;
    public int safeType;
    public String account;
    public String password;
}
