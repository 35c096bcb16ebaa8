/*
 * Holds one menu entry split into its three parts, with type as an int.
 */
package obnonia.qlmobile.config;

/** One menu entry "name,type,extra" of an m_ section of trade_server.ini. */
public class TradeMenuItem {
    public String name;
    public int type; // function id
    public String extra;

    public TradeMenuItem(String name, int type, String extra) {
        this.name = name;
        this.type = type;
        this.extra = extra;
    }
}
