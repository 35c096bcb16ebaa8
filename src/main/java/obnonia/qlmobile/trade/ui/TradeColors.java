/*
 * Two ARGB colour ints with full alpha, ready for TextView.setTextColor on the trade screens.
 */
package obnonia.qlmobile.trade.ui;

/**
 * The trade screens' colours: a price above its reference is red, below it green; a buy order or
 * deal is written in the first, a sell one in the second (the lists' sell/buy colours are these).
 */
public class TradeColors {
    public static final int upColor = 0xFFE00000;
    public static final int downColor = 0xFF009900;
}
