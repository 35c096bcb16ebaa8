package obnonia.qlmobile.bean;

/** A stock as the quote server pushes it: market, type, code and name. */
public class PushStockInfo {
    public byte market;
    public int stockType;
    public String code;
    public String name;
}
