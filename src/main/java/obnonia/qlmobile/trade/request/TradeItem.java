/*
 * A plain holder; TradeManager makes one for each usable row of a group login reply.
 */
package obnonia.qlmobile.trade.request;

/** A sub-account of a group-account login: its account and password. */
public class TradeItem {
    public String account;
    public String password;
}
