package obnonia.qlmobile.bean;

/** A row of a ranking list. */
public class RankItem {
}
