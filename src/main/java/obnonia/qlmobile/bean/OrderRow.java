package obnonia.qlmobile.bean;

/** A row of trade ticks. */
public class OrderRow {
}
