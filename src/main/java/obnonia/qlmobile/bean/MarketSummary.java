package obnonia.qlmobile.bean;

/** The market overview being shown. */
public class MarketSummary {
}
