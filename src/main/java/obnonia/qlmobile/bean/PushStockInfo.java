/*
 * Holds one stock of a quote reply as global_net_class.quotes fills it, with the prices kept as
 * scaled ints.
 */
package obnonia.qlmobile.bean;

/**
 * A stock as the quote server pushes it: market, type, code and name; for a quote request also
 * the lot and the prices, each an int with the given number of decimals (380200 with 3 is
 * 380.200).
 */
public class PushStockInfo {
    public byte market;
    public int stockType;
    public String code;
    public String name;
    public int lotSize;
    public int decimals;
    public int nowPrice;
    public int preClose;
    /** Best bid first. */
    public int[] buyPrices = new int[1];
    /** Best ask first. */
    public int[] sellPrices = new int[1];

    /** True when the quote server knows no such stock. */
    public boolean isInvalid() {
        // A fresh instance has a null name, so it counts as invalid until a name is read.
        return name == null || name.length() == 0;
    }
}
