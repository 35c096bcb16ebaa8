package obnonia.qlmobile.trade.request;

/** The trade order records (QLMobile.tradeOrderHelper); this code only creates it. */
public class TradeOrders {
}
