package obnonia.qlmobile.bean;

/** A market's summary. */
public class MarketInfo {
}
