/*
 * Holds the two switch query ids, both 0 until set.
 */
package obnonia.qlmobile.config;

/** Query ids for switching between normal and credit (融资融券) accounts. */
public class RzrqQueryConfig {
    public int pt2xyQueryId; // 普通->信用
    public int xy2ptQueryId; // 信用->普通
}
