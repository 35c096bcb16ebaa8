package obnonia.qlmobile.bean;

/** A row of the order-book depth. */
public class DepthRow {
}
