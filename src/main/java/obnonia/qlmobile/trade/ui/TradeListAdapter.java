/*
 * Feeds a list's ItemData to HVListView through TradeListItemView rows. It keeps the ArrayList it
 * is given, not a copy, so the owner's changes show after notifyDataSetChanged(). The constructor
 * wires the long press to the handler, and setLoading() switches every row's enabled state at once
 * and redraws.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.HVListView;

/**
 * The rows of a trade list (HVListView) over the view's list of ItemData. A long press on a row
 * posts what 210 with the row in arg1 to the view's handler, which opens the row's detail. While
 * the list reloads, its rows take no taps.
 */
public class TradeListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TradeListItemView.ItemData> items;
    private final int rowHeight;
    private boolean loading;

    public TradeListAdapter(QLMobile app, Context context, final Handler handler, HVListView listView,
            ArrayList<TradeListItemView.ItemData> items, int rowHeightDp) {
        this.context = context;
        this.items = items;
        // Converts dp to pixels and drops the fraction: 40 dp at density 1.5 gives 60 px, and at
        // 2.0 gives 80 px.
        this.rowHeight = (int) (rowHeightDp * context.getResources().getDisplayMetrics().density);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                handler.obtainMessage(210, position, 0).sendToTarget();
                // Returning true consumes the press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /** True while the list's query is under way. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // Redraws the list so it asks isEnabled() again with the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !loading;
    }

    @Override
    public boolean isEnabled(int position) {
        return !loading;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TradeListItemView; show() then replaces all its
        // cells.
        TradeListItemView row = convertView instanceof TradeListItemView ? (TradeListItemView) convertView
                : new TradeListItemView(context, rowHeight);
        row.show(items.get(position));
        return row;
    }
}
