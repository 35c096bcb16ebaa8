package obnonia.qlmobile.model;

/** An entry of the trade lists (QLMobile.getTradeLists). */
public class TradeListEntry {
}
