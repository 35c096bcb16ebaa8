package obnonia.qlmobile.trade.request;

/** The trade state (QLMobile.tradeState); this code only creates it. */
public class TradeState {
}
