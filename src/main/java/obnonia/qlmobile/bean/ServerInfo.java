/*
 * Plain mutable record: id starts as 0 and name as null.
 */
package obnonia.qlmobile.bean;

/** A quote server the user can choose: its id and name. */
public class ServerInfo {
    public int id;
    public String name;
}
