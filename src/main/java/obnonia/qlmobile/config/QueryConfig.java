/*
 * Holds one function id, 0 until set.
 */
package obnonia.qlmobile.config;

/** The "查询" function id of a section. */
public class QueryConfig {
    public int queryId;
}
