package obnonia.qlmobile.bean;

/** The stock detail being shown. */
public class StockDetail {
}
