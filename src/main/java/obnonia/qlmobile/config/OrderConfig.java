/*
 * Holds order-entry switches and the HK order types. TradeType.toString returns its name, so a
 * spinner adapter of TradeType objects shows names.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/** Order entry settings from the [通用] section. */
public class OrderConfig {
    public boolean showHkFee;
    public boolean showUsFee;
    public boolean hkQtyRemind;
    public boolean hkAmountRemind;
    public String hkTradeTypeTip;
    /**
     * Starts empty, never null.
     */
    public ArrayList<TradeType> tradeTypes = new ArrayList<>();

    /** An HK order type; shown by name in a spinner. */
    public static class TradeType {
        public int code;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }
}
