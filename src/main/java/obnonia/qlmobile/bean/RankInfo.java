package obnonia.qlmobile.bean;

/** The ranking being shown. */
public class RankInfo {
}
