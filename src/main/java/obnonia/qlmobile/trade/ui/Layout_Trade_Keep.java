/*
 * A plain LinearLayout; having only the one-argument constructor, it is built in code, not from
 * layout XML.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** The holdings page (TradeKeepActivity.keepPageView): it holds the holdings list. */
public class Layout_Trade_Keep extends LinearLayout {
    public Layout_Trade_Keep(Context context) {
        super(context);
    }
}
