package obnonia.qlmobile.bean;

/** A stock of a sector group. */
public class GroupStock {
}
