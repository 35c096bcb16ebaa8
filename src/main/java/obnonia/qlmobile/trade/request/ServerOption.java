/*
 * A name and id pair, taken straight from the arguments with no parsing.
 */
package obnonia.qlmobile.trade.request;

/** A trade server region of the login screen (qsdm 103): 0 all, 1 mainland, 2 Hong Kong. */
public class ServerOption {
    public String name;
    public int id;

    public ServerOption(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
