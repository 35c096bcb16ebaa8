/*
 * Base view for an order list drawn as a horizontally scrolled table. onFinishInflate loads the
 * column config for functionId, creates the adapter and three parallel lists, draws the header and
 * installs listeners, in that order. requestOrders asks app.sdk for a page of orders, and the
 * reply reaches mainHandler and then processUpdateMessage. refreshList merges that reply's rows
 * from offset into detailList (display fields), extendList (market, side and similar fields) and
 * itemList (rendered rows), skipping rows whose market code is filtered out. Row colours follow
 * each order's side and are recorded by order number, so rows that fillStockNames rebuilds keep
 * them.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class US_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base {

    /**
     * Parallel to extendTypes: each key is stored with the value of the field code at the same
     * index, so both arrays must keep the same length and order. 市场代码 comes first so
     * loadExtendInfo can reject a row before reading the rest.
     */
    private static final CharSequence[] extendKeys = { "市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种" };
    private static final int[] extendTypes = { 7, 20, 60, 49, 6 };
    protected TradeTabHost_Base hostActivity;
    ColumnConfig columnConfig;
    protected CharSequence[] headerTitles;
    protected CharSequence[] detailKeys;
    protected int[] detailTypes;
    public HVListView listView;
    /**
     * itemList, detailList and extendList hold the same rows at the same index; the adapter draws
     * itemList, and click and detail handlers use one index for all three.
     */
    public ArrayList<TradeListItemView.ItemData> itemList;
    public ArrayList<Map<String, String>> detailList;
    public ArrayList<Map<String, String>> extendList;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * Set by subclasses before loadColumnConfig runs; 0 until then.
     */
    public int functionId = 0;

    protected boolean requesting;   //是否正在查询
    protected int totalCount;
    public int selectedIndex = -1;
    /**
     * Side of the row last read by loadDetailInfo; buildListItem with flag 0 colours by it.
     */
    protected int buySellType;

    protected Intent detailIntent = null;

    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int spareFlag = 0;
    protected int pageSize = 50;	//每页显示条数
    protected int offset = 0;	//开始显示的项在总数中的起始位置

    /**
     * Starts empty so refreshList can run before any reply has arrived.
     */
    protected ResponseData responseData = new ResponseData();

    /**
     * Instances built in code use hkBuySellScreen, while inflated ones use usBuySellScreen.
     */
    public US_TradeBuySell_ChangeOrder_Base(Context c) {
        super(c);
        app = (QLMobile) c.getApplicationContext();
        context = c;
        tradeScreen = app.hkBuySellScreen;
    }

    public US_TradeBuySell_ChangeOrder_Base(Context c, AttributeSet attrs) {
        super(c, attrs);
        app = (QLMobile) c.getApplicationContext();
        context = c;
        tradeScreen = app.usBuySellScreen;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLog.debug("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
        // Order matters: buildHeader needs headerTitles from loadColumnConfig and listView from
        // initListView, and setupListeners needs listView.
        loadColumnConfig();
        initListView();
        buildHeader();
        setupListeners();
    }

    public void loadColumnConfig() {
        // Overwrites the app-wide names, codes and groups with this function's config, so any
        // reader of those fields sees the config loaded last.
        columnConfig = app.sdkHelper.loadFunctionConfig(functionId);
        headerTitles = columnConfig.cNames;
        detailKeys = columnConfig.dNames;
        detailTypes = columnConfig.dCodes;

        app.tradeNames = headerTitles;
        app.tradeNamesB = detailKeys;
        app.tradeCodes = detailTypes;
        app.tradeIdGroups = columnConfig.groups;
    }

    /*
     * 创建表头列表
     */
    protected void buildHeader() {
        LinearLayout llOuter = (LinearLayout) findViewById(R.id.listHeader);
        llOuter.removeAllViews();

        // One list-row layout serves as the header: item1 is the fixed first column and head is
        // the scrolling part.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
        LinearLayout item1 = (LinearLayout)layout.findViewById(R.id.item1);
        LinearLayout head = (LinearLayout)layout.findViewById(R.id.head);
        layout.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        head.setVerticalGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = item1.getLayoutParams();
        lp.width = DimenUtil.dip2px(context, 100);
        item1.removeAllViews();
        item1.setLayoutParams(lp);
        item1.setPadding(0, 0, 0, 0);
        lp = head.getLayoutParams();
        // Example: 6 titles give head a width of 500dp, 100dp for each column after the first,
        // converted to pixels.
        lp.width = DimenUtil.dip2px(context, 100*(headerTitles.length-1));
        head.setLayoutParams(lp);

        if (headerTitles != null) {
            //初始化首列
            TextView txt;
            LinearLayout.LayoutParams params;
            txt = new TextView(context);
            params = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
            txt.setGravity(Gravity.CENTER);
            // Titles of 8 or more characters drop to 12sp; shorter ones use 14sp.
            if( headerTitles[0].length() >= 8) {
                txt.setTextSize(12.0f);
            }else {
                txt.setTextSize(14.0f);
            }
            txt.setText(headerTitles[0]);
            item1.addView(txt, params);

            for (int i = 1; i < headerTitles.length; i++) {
                txt = new TextView(context);
                params = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
                txt.setGravity(Gravity.CENTER);
                if( headerTitles[i].length() >= 8) {
                    txt.setTextSize(12.0f);
                }else {
                    txt.setTextSize(14.0f);
                }
                txt.setText(headerTitles[i]);
                head.addView(txt, params);
            }
        } else {
            AppLog.error("US_TradeBuySell_ChangeOrder_Base", "heads==null!");
        }
        llOuter.addView(layout);
        // lp now belongs to head, so the list's scroll width is that of the columns after the
        // first.
        listView.headerLayout = head;
        listView.setWidth(lp.width);
    }

    protected void initListView() {
        // Runs once; later calls keep the existing lists and the adapter, which is handed itemList
        // itself.
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            itemList = new ArrayList<TradeListItemView.ItemData>();
            detailList = new ArrayList<Map<String, String>>();
            extendList = new ArrayList<Map<String, String>>();
            listAdapter = new TradeListAdapter(app, context, mainHandler, listView, itemList, 32);
            listView.setAdapter(listAdapter);
            listAdapter.setLoading(false);
        }
    }

    protected void setupListeners() {
        // Only records the visible window; scrolling triggers nothing else here.
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    protected void refreshList() {
        // buildListItem with flag 0 adds one entry per order number, so the colour table is
        // rebuilt from scratch for each reply.
        orderColors.clear();
        totalCount = app.tradeRecordCount;
        if (totalCount == 0) {
            detailList.clear();
            extendList.clear();
            itemList.clear();
        }
        AppLog.debug("US_TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + responseData.getRowCount());
        // list position of the next merged record
        int pos = offset;
        for (int i = 0; i < responseData.getRowCount(); i++) {
            // Records beyond totalCount stop the merge. For example, with offset 50 and totalCount
            // 60, only the first 10 records are used. The early return on a missing detail map
            // skips the notifyDataSetChanged at the end.
            if (offset + i + 1 <= totalCount) {
                // A null extend map means the market code is outside the accepted set. The row is
                // skipped without advancing pos, so later rows move up and all three lists stay
                // aligned. Example: from offset 0, with rows 0 to 2 and row 1 filtered, rows 0 and
                // 2 land at positions 0 and 1.
                Map<String, String> extendMap = loadExtendInfo(i);
                if (extendMap == null) {
                    AppLog.error("US_TradeBuySell_ChangeOrder_Base", "loadExtendInfo = null");
                } else {
                    // Loaded after the extend check and before buildListItem, since it sets
                    // buySellType, which picks this row's colour.
                    Map<String, String> detailMap = loadDetailInfo(i);
                    if (detailMap == null) {
                        AppLog.error("US_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
                        return;
                    }
                    // Positions already filled are overwritten and new ones appended, so a
                    // repeated page replaces its rows instead of duplicating them.
                    if (pos < detailList.size()) {
                        detailList.set(pos, detailMap);
                    } else {
                        detailList.add(detailMap);
                    }
                    if (pos < extendList.size()) {
                        extendList.set(pos, extendMap);
                    } else {
                        extendList.add(extendMap);
                    }
                    TradeListItemView.ItemData item = buildListItem(detailMap, 0);

                    if (pos < itemList.size()) {
                        itemList.set(pos, item);
                    } else {
                        itemList.add(item);
                    }
                    pos++;
                }
            } else {	//查询到的总数已经小于当前所有条数，则结束合并
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    List<ColorValue> orderColors = new ArrayList<ColorValue>();

    /**
     * Pairs an order number with the colour its row was drawn in.
     */
    class ColorValue {
        String text;
        int color;

        public ColorValue(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Builds one column per entry of allCodes, in that order, each 100dp wide, with the value
     * looked up by that code's column name. flag 0 colours by buySellType (2 down colour, 1 up
     * colour, else black) and records the colour under the order number; flag 1 reuses a recorded
     * colour; any other flag uses black.
     */
    protected TradeListItemView.ItemData buildListItem(Map<String, String> detailData, int flag) {
        TradeListItemView.ItemData item = new TradeListItemView.ItemData();
        int color;
        if (flag == 0) {
            if (buySellType == 2) {
                color = TradeColors.downColor;
            } else if (buySellType == 1) {
                color = TradeColors.upColor;
            } else {
                color = Color.BLACK;
            }
        } else if (flag == 1) {
            color = findRowColor(detailData);
        } else {
            color = Color.BLACK;
        }
        int colWidth = DimenUtil.dip2px(context, 100);

        int cnt = columnConfig.allCodes.size();
        for (int i = 0; i < cnt; i++) {
            CharSequence key = columnConfig.dCodeNames.get(columnConfig.allCodes.get(i));
            if (flag == 0 && TextUtils.equals(key, "委托编号")) {
                orderColors.add(new ColorValue(detailData.get(key), color));
            }
            item.addColumn(detailData.get(key), colWidth, color);
        }

        return item;
    }

    /**
     * Compares every column value of the row with every recorded order number; the last match
     * wins, and no match leaves black.
     */
    private int findRowColor(Map<String, String> detailData) {
        int color = Color.BLACK;
        int cnt = columnConfig.allCodes.size();
        for (int i = 0; i < cnt; i++) {
            CharSequence key = columnConfig.dCodeNames.get(columnConfig.allCodes.get(i));
            for (ColorValue v : orderColors) {
                if (TextUtils.equals(v.text, detailData.get(key))) {
                    color = v.color;
                }
            }
        }
        return color;
    }

    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 200 to 204 go to the update, result and password handlers; 210 opens the detail
            // screen and then falls into default, which only breaks.
            switch (msg.what) {
                case 200:
                    processUpdateMessage(msg);
                    break;
                case 201:
                    handleResultMessage(msg);
                    break;
                case 202:
                    onPasswordLocked(msg);
                    break;
                case 203:
                    onPasswordExpiring(msg);
                    break;
                case 204:
                    onPasswordIncorrect(msg);
                    break;
                case 210:
                    openDetail(msg);
                default:
                    break;
            }
            // Every message, handled or not, is also passed to Handler.handleMessage.
            super.handleMessage(msg);
        }

    };
    Handler stockNameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Names are filled only when at least one quote is selected.
                    if (app.selectedQuotes.size() >= 1) {
                        fillStockNames();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected void fillStockNames() {
        int n = app.selectedQuotes.size();
        for (int j = 0; j < n; j++) {
            PushStockInfo stockInfo = app.selectedQuotes.get(j);
            // Each row whose 证券代码 matches gets the quote's name. The name is written into the same
            // map held in detailList, so the detail screen sees it too. The row is rebuilt with
            // flag 1 so it keeps its recorded colour.
            for (int i = 0; i < detailList.size(); i++) {
                Map<String, String> detailData = detailList.get(i);
                if (detailData.get("证券代码").compareTo(stockInfo.code) == 0) {
                    loadDetailInfo(i);
                    detailData.put("证券名称", stockInfo.name);

                    TradeListItemView.ItemData item = buildListItem(detailData, 1);
                    itemList.set(i, item);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Returns null when there is no response or index is negative. Otherwise it moves the response
     * cursor to the row and reads each detail key by its parallel type code. Codes 22 and 38 are
     * read as ints and turned into text, for example 500 becomes "500"; the rest are read as
     * strings. It also sets buySellType from field 20.
     */
    protected Map<String, String> loadDetailInfo(int index) {
        Map<String, String> detailData = null;

        if (responseData != null && index >= 0) {
            responseData.moveTo(index);
            detailData = new HashMap<String, String>();
            for (int k = 0; k < detailKeys.length; k++) {
                String key = detailKeys[k].toString();
                String value = new String();
                if (detailTypes[k] == 22 || detailTypes[k] == 38) {
                    value = String.valueOf(responseData.getInt(detailTypes[k]));
                } else {
                    value = responseData.getString(detailTypes[k]);
                }
                detailData.put(key, value);
            }
            buySellType = responseData.getInt(20); // 买卖类型
        }

        return detailData;
    }

    /**
     * Returns null for a negative index or a missing response, and also for a row whose market
     * code (type 7) is not 32, 33, 34 or 35, which refreshList treats as a row to skip.
     */
    protected Map<String, String> loadExtendInfo(int index) {
        Map<String, String> extendData = null;

        if (responseData != null && index >= 0) {
            responseData.moveTo(index);
            extendData = new HashMap<String, String>();
            for (int k = 0; k < extendKeys.length; k++) {
                String key = extendKeys[k].toString();
                String value = new String();
                if( extendTypes[k] == 7) {  // 种类为市场代码
                    int marketCode = responseData.getInt(extendTypes[k]);
                    if( marketCode != 32 && marketCode != 33 && marketCode != 34 && marketCode != 35 ) {
                        return null;
                    }
                }
                // Of the listed types only 49 (改单标志) matches, so it is stored as int text; the
                // other four, market code included, are stored through getString.
                if( extendTypes[k] == 25 || extendTypes[k] == 24 || extendTypes[k] == 49) {
                    value = String.valueOf(responseData.getInt(extendTypes[k]));
                }else {
                    value = responseData.getString(extendTypes[k]);
                }


                extendData.put(key, value);
            }
        }

        return extendData;
    }

    /**
     * Returns 1 or 2 from the row's 买卖类别, and -1 for a negative index, a non-numeric value or any
     * other number. An empty key met while iterating also clears selectedIndex and returns -1;
     * HashMap iteration order decides whether that happens before 买卖类别 is reached.
     */
    protected int getBuySellType(int selectedIndex) {
        if (selectedIndex >= 0) {
            Map<String, String> extendData = extendList.get(selectedIndex);
            for (Map.Entry<String, String> entry : extendData.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                if (key.length() <= 0) {
                    AppLog.error("US_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
                    this.selectedIndex = -1;
                    return -1;
                } else if (key.compareTo("买卖类别") == 0) {
                    try {
                        int buySellType = Integer.valueOf(value);
                        if (buySellType == 1) {
                            return 1;
                        } else if (buySellType == 2) {
                            return 2;
                        }
                    } catch (NumberFormatException e) {
                        AppLog.error("US_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \""+value+"\"");
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    public void requestOrders(int refresh) {
        // A set skipNextListQuery is consumed and no query is sent.
        if (app.skipNextListQuery) {
            app.skipNextListQuery = false;
        } else {
        AppLog.debug("US_TradeBuySell_ChangeOrder_Base", "SendRequest");
            // A non-zero refresh restarts at the first page and clears detailList, extendList and
            // itemList, so that they stay aligned row for row after a filtered record.
            if (refresh != 0) {
                detailList.clear();
                extendList.clear();
                itemList.clear();
                offset = 0;
            }
            // processUpdateMessage clears this and the loading state when the reply arrives.
            requesting = true;
            listAdapter.setLoading(true);
            app.sdk.setHandler(mainHandler);
            // With refresh 0 the current offset is kept, so refreshList merges the new page at
            // that position.
            app.sdk.queryOrders(offset, pageSize);
        }
    }

    protected void openDetail(Message msg) {
        // msg.arg1 carries the row index into detailList. The row map and the detail keys travel
        // through app fields, replacing the header names that loadColumnConfig stored in
        // app.tradeNames.
        app.tradeSettings = detailList.get(msg.arg1);
        app.tradeNames = detailKeys;
        detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("Title", "委托详细");
        detailIntent.putExtras(b);
        tradeScreen.startActivity(detailIntent);
    }

    protected void processUpdateMessage(Message msg) {
        // Any update message ends the loading state, whatever its arg1.
        if (requesting) {
            requesting = false;
            listAdapter.setLoading(false);
        }
        if (msg.arg1 == 7) {
            responseData = (ResponseData) msg.obj;
            refreshList();
        } else if (msg.arg1 == 28) {
            listAdapter.notifyDataSetChanged();
        } else if (msg.arg1 == 31) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void clearLists() {
        // offset returns to 0 so that the next query starts at the first page.
        offset = 0;
        if (itemList != null && itemList.size() > 0) {
            itemList.clear();
        }
        if (detailList != null && detailList.size() > 0) {
            detailList.clear();
        }

        if (extendList != null && extendList.size() > 0) {
            extendList.clear();
        }

        listAdapter.notifyDataSetChanged();
    }

    public void setHostActivity(TradeTabHost_Base hostActivity) {
        this.hostActivity = hostActivity;
    }


}
