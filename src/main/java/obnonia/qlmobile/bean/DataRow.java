package obnonia.qlmobile.bean;

/** A row of quote data. */
public class DataRow {
}
