/*
 * The constructor stores any int as given.
 */
package obnonia.qlmobile.config;

/** Menu display mode: 0 = tile, 1 = list. */
public class DisplayMode {
    public int mode;

    public DisplayMode(int mode) {
        this.mode = mode;
    }
}
