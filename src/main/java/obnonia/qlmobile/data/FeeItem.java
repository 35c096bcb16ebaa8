/*
 * Keeps the amount as a string; it is not parsed as a number.
 */
package obnonia.qlmobile.data;

/** One fee of an order's fee estimate ([146][36] reply: 25 name, 26 amount). */
public class FeeItem {
    public String name;
    public String value;

    public FeeItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
