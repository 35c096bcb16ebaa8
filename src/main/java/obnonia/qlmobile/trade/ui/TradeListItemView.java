/*
 * Draws one row from an ItemData. show() rebuilds the cells every time, putting the first in the
 * fixed column and every later one in the scrolling one, then sizes the scrolling column to the
 * sum of those cells' widths. ItemData keeps text, width and colour in three lists that
 * addColumn() grows together, so index i of each describes cell i.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.gf.hk.R;

/** One row of a trade list (tradehv_list_item): the first cell in the fixed column, the rest in the scrolling one. */
public class TradeListItemView extends LinearLayout {
    private final LinearLayout fixedColumn;
    private final LinearLayout columns;

    public TradeListItemView(Context context, int heightPx) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, this);
        fixedColumn = (LinearLayout) findViewById(R.id.item1);
        columns = (LinearLayout) findViewById(R.id.head);
        setMinimumHeight(heightPx);
    }

    /** Shows the row's cells. */
    void show(ItemData data) {
        // Cleared first because the adapter reuses rows; without this the old row's cells would
        // stay beside the new ones.
        fixedColumn.removeAllViews();
        columns.removeAllViews();
        int width = 0;
        for (int i = 0; i < data.texts.size(); i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            cell.setText(data.texts.get(i));
            cell.setTextColor(data.colors.get(i));
            (i == 0 ? fixedColumn : columns).addView(cell,
                    new LinearLayout.LayoutParams(data.widths.get(i), LayoutParams.WRAP_CONTENT));
            // Cell 0 is not counted: widths 80, 100 and 120 give a scrolling column 220 wide, and
            // with no cells it is 0.
            width += i == 0 ? 0 : data.widths.get(i);
        }
        // as wide as its cells, past the screen's edge: the list scrolls it sideways
        columns.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    /** The cells of one row: text, width in pixels and colour of each. */
    public static class ItemData {
        final List<String> texts = new ArrayList<String>();
        final List<Integer> widths = new ArrayList<Integer>();
        final List<Integer> colors = new ArrayList<Integer>();

        public void addColumn(String text, int width, int color) {
            // A null text is stored as "".
            texts.add(text == null ? "" : text);
            widths.add(width);
            colors.add(color);
        }
    }
}
