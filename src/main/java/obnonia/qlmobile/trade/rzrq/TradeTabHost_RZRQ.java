/*
 * Keeps the kind and value a margin query page picks, for the margin pages to read; selectValue()
 * only stores them, replacing any earlier pair.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;

/** The margin trade tab host. This code only names it, and what a margin query page hands to it. */
public class TradeTabHost_RZRQ extends Activity {
    /** The value chosen on a margin query page: kind 1 a stock code, 2 and 3 a contract number. */
    public int selectedKind;
    public String selectedValue;

    public void selectValue(int kind, String value) {
        selectedKind = kind;
        selectedValue = value;
    }
}
