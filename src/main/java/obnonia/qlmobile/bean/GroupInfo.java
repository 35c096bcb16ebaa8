package obnonia.qlmobile.bean;

/** The sector groups being shown. */
public class GroupInfo {
}
