/*
 * Holds one recent trade account in either stored form; the fields map one-to-one onto the
 * dash-separated parts.
 */
package obnonia.qlmobile.data;

/**
 * A recently used trade account, stored in the recent_account preferences as
 * "account-attId-typeId-market" (or only the account when the login screen has no attribute and
 * type choices).
 */
public class RecentTradeAccount {
    public String account;
    public int attId;
    public int typeId;
    public int market;

    /**
     * Used for the account-only form; attId, typeId and market stay 0.
     */
    public RecentTradeAccount(String account) {
        this.account = account;
    }

    public RecentTradeAccount(String account, int attId, int typeId, int market) {
        this.account = account;
        this.attId = attId;
        this.typeId = typeId;
        this.market = market;
    }
}
