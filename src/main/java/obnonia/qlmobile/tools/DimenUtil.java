/*
 * Converts dp to pixels using the screen density, and turns integer-scaled prices into text and
 * into up or down colours from TradeColors.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.DisplayMetrics;

import java.math.BigDecimal;

import obnonia.qlmobile.trade.ui.TradeColors;

/** Screen measures, and how prices are written and coloured. */
public class DimenUtil {

    /** dp in pixels on this screen. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * A price held as an int with decimals places ("380.200" for 380200 and 3), or "" when it is
     * at or below blankAt (no price).
     */
    public static String formatPrice(int value, int blankAt, int decimals) {
        if (value <= blankAt) {
            return "";
        }
        // toPlainString avoids exponent form, so 5 with 3 decimals reads "0.005".
        return BigDecimal.valueOf(value, decimals).toPlainString();
    }

    /** Red above the reference, green below, black when equal or when either is no price. */
    public static int getCompareColor(int value, int reference) {
        if (value <= 0 || reference <= 0 || value == reference) {
            return 0xFF000000;
        }
        return value > reference ? TradeColors.upColor : TradeColors.downColor;
    }

    /** As getCompareColor, for prices written as text ("----" and "" are no price). */
    public static int getPriceColor(String price, String reference) {
        try {
            // The numeric compare ignores scale, so "380.2" and "380.200" count as equal. Text
            // that isn't a number, such as "----" or "", throws and falls through to black.
            int c = new BigDecimal(price.trim()).compareTo(new BigDecimal(reference.trim()));
            return c == 0 ? 0xFF000000 : c > 0 ? TradeColors.upColor : TradeColors.downColor;
        } catch (NumberFormatException e) {
            return 0xFF000000;
        }
    }
}
