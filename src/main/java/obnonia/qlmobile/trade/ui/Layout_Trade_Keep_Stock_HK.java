/*
 * Shows the logged-in account's holdings as a horizontally scrollable table, loads them page by
 * page through the shared trade request object, and refreshes prices and market values from quote
 * pushes. The constructor runs initView, which loads the column config, builds the list and
 * header, wires the listeners and sends the first query. Replies reach messageHandler, where
 * onDataReceived stores the ResponseData and loadListData writes three index-aligned row lists at
 * startPos, then subscribes the rows' quotes with dataHandler as the receiver. Quote pushes reach
 * dataHandler, whose updateStockData recomputes the price-derived columns and adds market values
 * into tradeSessionHelper.stockAmounts. Error, lock, timeout and disconnect replies show dialogs,
 * and after any message the view may offer fingerprint login.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.bean.ClientConfig;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.FingerprintLoginHelper;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.TextTimeUtils;
import obnonia.qlmobile.trade.request.HoldingInfo;
import obnonia.qlmobile.trade.request.TradeQueryHelper;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.ui.AlertUtil;

/**
 * Implements FingerprintLoginHelper.LoginCallback so touchIdManager can report back to this view;
 * only setTouchIDLoginState does any work, and the other three callbacks are empty.
 */
public class Layout_Trade_Keep_Stock_HK extends LinearLayout implements FingerprintLoginHelper.LoginCallback{
    protected QLMobile app;
    protected Context context;
    protected TradeTabHost_Base hostActivity;
    private Layout_Trade_Keep parentView;

    protected View contentView;
    protected HVListView listView;
    /**
     * Loaded by loadSettings for functionId. It supplies the header titles, the paired column keys
     * and ids, dCodeNames (column id to row-map key), the column order in allCodes, and func,
     * which holds the click jump indexes and the calcMarketValue switch.
     */
    ColumnConfig columnConfig;
    /**
     * Set to 107 in initView before loadSettings runs; the row click handler acts only while it is
     * 107.
     */
    protected int functionId = 0;
    protected Intent detailIntent = null;

    /**
     * The three arrays are parallel: columnKeys[j] is the row-map key under which loadDetailInfo
     * stores the response field columnIds[j], and columnTitles supplies the header text.
     */
    protected CharSequence[] columnTitles;
    protected CharSequence[] columnKeys;
    protected int[] columnIds;

    /**
     * itemViews, displayRows and extendRows stay index-aligned: index k in each describes the same
     * holding. itemViews backs the adapter, and the click handler and openDetail use a list
     * position to index the other two.
     */
    protected ArrayList<TradeListItemView.ItemData> itemViews;
    public ArrayList<Map<String, String> > displayRows;
    protected ArrayList<Map<String, String> > extendRows;
    /**
     * Paired by index with extraIds. loadExtendInfo reads ids 20 and 60 as longs and id 7 as a
     * string. The "交易市场" entry drives both the click jump and the quote market mapping.
     */
    private static final CharSequence[] extraKeys = {"买卖类别", "交易盘别", "交易市场"};
    private static final int[] extraIds = {20, 60, 7};

    protected TradeListAdapter listAdapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * True while a query is in flight. It blocks scroll paging and is cleared by onDataReceived or
     * finishLoading.
     */
    protected boolean requesting;
    /**
     * Both are copied from the last onScroll call; listItemCount becomes the startPos of the next
     * page.
     */
    protected int visibleCount = 0;
    protected int listItemCount = 0;
    /**
     * Taken from app.tradeRecordCount in loadListData. Paging continues while the adapter shows
     * fewer rows than this, and loadListData drops response rows past it.
     */
    protected int totalCount;
    protected int currentCount = 0;
    protected int pageSize = 50;
    /**
     * The row index where the next response is written. A full reload resets it to 0, and scroll
     * paging moves it to the current item count.
     */
    protected int startPos = 0;
    /**
     * The last argument passed to sendRequest. While it is 0 (paging), dataHandler and
     * loadListData skip the session refresh they would otherwise do.
     */
    private int requestType = 1;

    // UI刷新数据
    protected ResponseData stockData = new ResponseData();

    /**
     * This is app.sdk, so other views can share it; sendRequest therefore re-points its handler at
     * messageHandler before every query.
     */
    private TradeRequest tradeRequest;
    /**
     * Appended from the session's stockList on every loadListData and cleared on a full reload;
     * updateStockData reads it with the same index as displayRows.
     */
    public List<HoldingInfo.Item> stockItems = new ArrayList<HoldingInfo.Item>();

    /**
     * Routes each reply code to its method: 200 to onDataReceived, 201 to procRetError, 202 to
     * procLock, 203 to procTimeout, 204 to procDisconnect, and 210, which carries a row position
     * in arg1, to openDetail. Other codes do nothing here.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    Layout_Trade_Keep_Stock_HK.this.onDataReceived(msg);
                    break;
                }
                case 201: {
                    Layout_Trade_Keep_Stock_HK.this.procRetError(msg);
                    break;
                }
                case 202: {
                    Layout_Trade_Keep_Stock_HK.this.procLock(msg);
                    break;
                }
                case 203: {
                    Layout_Trade_Keep_Stock_HK.this.procTimeout(msg);
                    break;
                }
                case 204: {
                    Layout_Trade_Keep_Stock_HK.this.procDisconnect(msg);
                    break;
                }
                case 210: {
                    Layout_Trade_Keep_Stock_HK.this.openDetail(msg);
                    break;
                }
                default:
                    break;
            }

            super.handleMessage(msg);
            // This runs after every message, including unknown codes. The prompt still appears at
            // most once, because checkTouchIdLogin clears app.fingerprintOfferPending.
            checkTouchIdLogin();
        }
    };

    // 行情数据刷新
    protected Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 arrives once loadListData has made this handler the app's main handler.
            // With no pushed quotes in app.selectedQuotes the session is refreshed, except while
            // paging; otherwise the rows are recomputed from the quotes.
            switch (msg.what) {
                case 100: {
                    if (app.selectedQuotes.isEmpty()) {
                        if(requestType != 0){
                            app.tradeSessionHelper.refresh();
                        }
                    } else {
                        updateStockData();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public static final String tag = Layout_Trade_Keep_Stock_HK.class.getSimpleName();

    /**
     * tradeRequest must be assigned before initView, because initView ends with sendRequest(1),
     * which sets its handler and sends the query.
     */
    public Layout_Trade_Keep_Stock_HK(Context context, TradeTabHost_Base hostActivity) {
        super(context);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
        this.hostActivity = hostActivity;

        tradeRequest = app.sdk;
        initView();
    }

    /**
     * touchIdManager is built at the end of initView, after loadSettings has opened the
     * "trade_setting" preferences. Those preferences hold per-account fingerprint flags under keys
     * of the form account + "_" + a string resource.
     */
    private FingerprintLoginHelper touchIdManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The order of steps matters: loadSettings supplies columnTitles for buildHeader, initListView
     * creates listView and listAdapter before buildHeader and initListeners use them, and
     * sendRequest needs listAdapter to show the loading state.
     */
    private void initView() {
        AppLog.info(tag, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The content layout is inflated only once, so a repeated initView does not add a second
        // copy.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep_stock, null);
            addView(contentView);

            // addView has given the child default layout params, so getLayoutParams is non-null
            // here; they are changed to full width with wrap-content height.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(params);
        }

        functionId = 107;
        AppLog.debug(tag, "initView--->function_id = " + functionId);
        loadSettings();                      //配置列表头列名、对应ID
        initListView();                      //初始化listview
        buildHeader();                       //创建表头view
        initListeners();                     //初始化点击事件、滚动事件
        sendRequest(1);

        touchIdManager = new FingerprintLoginHelper(context, app, this, prefs, prefsEditor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    //当页面创建时，执行一次
    public void loadSettings() {
        // Besides caching the arrays in this view, the same config is published on app
        // (tradeNames, tradeNamesB, tradeCodes, tradeNamesById, tradeIdGroups). openDetail later
        // overwrites app.tradeNames with columnKeys.
        columnConfig = app.sdkHelper.loadFunctionConfig(functionId);

        columnTitles = columnConfig.cNames;
        columnKeys = columnConfig.dNames;
        columnIds = columnConfig.dCodes;

        app.tradeNames = columnTitles;
        app.tradeNamesB = columnKeys;
        app.tradeCodes = columnIds;
        app.tradeNamesById = columnConfig.dCodeNames;
        app.tradeIdGroups = columnConfig.groups;

        // prefs and prefsEditor are created here, so loadSettings must run before touchIdManager
        // is built and before checkTouchIdLogin reads them.
        prefs = context.getSharedPreferences("trade_setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Builds the header from the same item layout as the rows: a fixed first column 100dp wide
     * holding columnTitles[0], and an inner part sized (n-1)*100dp for the remaining titles, so 6
     * titles give 500dp. The inner layout and its width are handed to listView, which then scrolls
     * the header sideways together with the rows.
     */
    protected void buildHeader() {
        LinearLayout mHeadersLayout = (LinearLayout)findViewById(R.id.listHeader);
        mHeadersLayout.removeAllViews();

        LinearLayout head_layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.tradehv_list_item, null);
        LinearLayout item1_layout = (LinearLayout) head_layout.findViewById(R.id.item1);
        LinearLayout head_layout_inner = (LinearLayout) head_layout.findViewById(R.id.head);
        head_layout.setVerticalGravity(Gravity.CENTER);
        item1_layout.setVerticalGravity(Gravity.CENTER);
        head_layout_inner.setVerticalGravity(Gravity.CENTER);

        ViewGroup.LayoutParams firstColumnParams = item1_layout.getLayoutParams();
        firstColumnParams.width = DimenUtil.dip2px(context, 100);

        item1_layout.removeAllViews();
        item1_layout.setLayoutParams(firstColumnParams);
        item1_layout.setPadding(0,0,0,0);

        ViewGroup.LayoutParams headerParams = head_layout_inner.getLayoutParams();
        headerParams.width = DimenUtil.dip2px(context, (columnTitles.length-1)*100);
        head_layout_inner.setLayoutParams(headerParams);

        if(columnTitles!=null){
            TextView head_item;
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            head_item = new TextView(context);

            head_item.setGravity(Gravity.CENTER);

            // Titles of 8 or more characters use 12sp text, and shorter ones use 14sp.
            if(columnTitles[0].length()>=8){
                head_item.setTextSize(12);
            }else{
                head_item.setTextSize(14);
            }
            head_item.setText(columnTitles[0]);

            item1_layout.addView(head_item, titleParams);

            for (int i = 1; i < columnTitles.length; i++) {
                head_item = new TextView(context);

                titleParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), LayoutParams.WRAP_CONTENT,17);
                head_item.setGravity(Gravity.CENTER);
                if(columnTitles[i].length()>=8){
                    head_item.setTextSize(12);
                }else{
                    head_item.setTextSize(14);
                }
                head_item.setText(columnTitles[i]);

                head_layout_inner.addView(head_item, titleParams);
            }
        }else{
            AppLog.error(tag, "heads==null!");
        }

        mHeadersLayout.addView(head_layout);

        listView.headerLayout = head_layout_inner;
        listView.setWidth(headerParams.width);
    }

    /**
     * Returns early once built. The adapter is given itemViews itself, so later writes to that
     * list appear after notifyDataSetChanged.
     */
    protected void initListView() {
        if (listView != null) {
            return;
        }
        listView = (HVListView) contentView.findViewById(R.id.listview);
        itemViews = new ArrayList<TradeListItemView.ItemData>();
        displayRows = new ArrayList<Map<String, String>>();
        extendRows = new ArrayList<Map<String, String>>();

        listAdapter = new TradeListAdapter(app, context, messageHandler, listView, itemViews, 32);
        listView.setAdapter(listAdapter);
    }

    protected void initListeners() {
        // 列表滚动
        scrollListener = new AbsListView.OnScrollListener() {
            // Only records the counts; paging is decided when scrolling stops.
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                visibleCount = visible;
                listItemCount = total;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once scrolling has stopped and no request is
                // in flight.
                if (scrollState != SCROLL_STATE_IDLE || requesting) {
                    return;
                }
                // Example: with 50 of 120 rows shown, the next page starts at startPos 50 with 50
                // rows, and loadListData writes them at indexes 50 to 99.
                currentCount = listAdapter.getCount();
                AppLog.debug(tag, "ScrollChanged mCount = " + currentCount + " : mTotalNum = " + totalCount);
                if (currentCount < totalCount) {
                    if (startPos <= listItemCount) {
                        requesting = true;
                        listAdapter.setLoading(true);
                    }
                    pageSize = 50;
                    startPos = listItemCount;
                    // sendRequest(0) keeps the rows already loaded and itself sets requesting and
                    // the adapter's loading state.
                    sendRequest(0);
                }
            }
        };
        listView.setOnScrollListener(scrollListener);

        // 列表点击事件
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap that HVListView reports while it is still scrolling is only logged.
                if(listView.scrollState == HVListView.SCROLLING){
                    AppLog.info(tag, "onItemClick--->Scrolling");
                }else {
                    // The position is checked against itemViews; extendRows and displayRows are
                    // indexed with the same position because the lists are kept aligned.
                    if (position < itemViews.size() && functionId == 107) {
                        Map<String, String> data = extendRows.get(position);
                        if (data != null) {
                            String str = data.get("交易市场");
                            if (str != null) {
                                // The market code from "交易市场" decides which pair of menu indexes
                                // to jump to. Markets not listed below, an empty one (0) among
                                // them, do nothing on click.
                                if (TextUtils.isEmpty(str)) {
                                    str = "0";
                                }
                                int market = Integer.parseInt(str);
                                AppLog.debug(tag, "onItemClick--->market = " + market);
                                // Every branch below follows the same steps with its own pair from
                                // columnConfig.func (jumpId, usJumpId, shJumpId, szJumpId or
                                // bJumpId, each with its Sub partner). A negative value in the
                                // pair only logs an error; otherwise the row is stored on the host
                                // and both menu levels are switched.
                                if (market == 9) {//港股
                                    AppLog.info(tag, "----------点击了 持仓  <港股> 子项-------------1级菜单：" + columnConfig.func.jumpId + ",2级菜单：" + columnConfig.func.jumpSubId);
                                    if(columnConfig.func.jumpId<0||columnConfig.func.jumpSubId<0){
                                        AppLog.error(tag, "onItemClick--->change_index<0!");
                                    }else{
                                        // The selection is stored on the host before the menu
                                        // buttons change, so it is already in place when the new
                                        // selection takes effect.
                                        hostActivity.hasSelection = true;
                                        hostActivity.selectedItem = displayRows.get(position);
                                        hostActivity.selectedExtra = extendRows.get(position);
                                        hostActivity.menuGroup1.setSelectedButtonByIndex(columnConfig.func.jumpId);
                                        hostActivity.menuGroup2.setSelectedButtonByIndex(columnConfig.func.jumpSubId);
                                    }
                                } else if (market == 32 || market == 33 || market == 34 || market == 35) {
                                    if(columnConfig.func.usJumpId<0||columnConfig.func.usJumpSubId<0){
                                        AppLog.error(tag, "onItemClick--->change_index<0!");
                                    }else{
                                        hostActivity.hasSelection = true;
                                        hostActivity.selectedItem = displayRows.get(position);
                                        hostActivity.selectedExtra = extendRows.get(position);
                                        hostActivity.menuGroup1.setSelectedButtonByIndex(columnConfig.func.usJumpId);
                                        hostActivity.menuGroup2.setSelectedButtonByIndex(columnConfig.func.usJumpSubId);
                                    }
                                } else if (market == 12) {//沪股通
                                    AppLog.info(tag, "----------点击了 持仓  <沪股通> 子项-------------");
                                    if(columnConfig.func.shJumpId<0||columnConfig.func.shJumpSubId<0){
                                        AppLog.error(tag, "onItemClick--->change_index<0!");
                                    }else{
                                        hostActivity.hasSelection = true;
                                        hostActivity.selectedItem = displayRows.get(position);
                                        hostActivity.selectedExtra = extendRows.get(position);
                                        hostActivity.menuGroup1.setSelectedButtonByIndex(columnConfig.func.shJumpId);
                                        hostActivity.menuGroup2.setSelectedButtonByIndex(columnConfig.func.shJumpSubId);
                                    }
                                } else if (market == 128) {//深股通
                                    AppLog.info(tag, "----------点击了 持仓  <深股通> 子项-------------");
                                    if(columnConfig.func.szJumpId<0||columnConfig.func.szJumpSubId<0){
                                        AppLog.error(tag, "onItemClick--->change_index<0!");
                                    }else{
                                        hostActivity.hasSelection = true;
                                        hostActivity.selectedItem = displayRows.get(position);
                                        hostActivity.selectedExtra = extendRows.get(position);
                                        hostActivity.menuGroup1.setSelectedButtonByIndex(columnConfig.func.szJumpId);
                                        hostActivity.menuGroup2.setSelectedButtonByIndex(columnConfig.func.szJumpSubId);
                                    }
                                } else if (market == 4 || market == 3) {//B股
                                    AppLog.info(tag, "----------点击了 持仓  <B股> 子项-------------");
                                    if(columnConfig.func.bJumpId<0||columnConfig.func.bJumpSubId<0){
                                        AppLog.error(tag, "onItemClick--->change_index<0!");
                                    }else{
                                        hostActivity.hasSelection = true;
                                        hostActivity.selectedItem = displayRows.get(position);
                                        hostActivity.selectedExtra = extendRows.get(position);
                                        hostActivity.menuGroup1.setSelectedButtonByIndex(columnConfig.func.bJumpId);
                                        hostActivity.menuGroup2.setSelectedButtonByIndex(columnConfig.func.bJumpSubId);
                                    }
                                }
                            } else {
                                AppLog.error(tag, "onItemClick--->str==null");
                            }
                        } else {
                            AppLog.error(tag, "onItemClick--->data==null");
                        }
                    }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Merges one response page into the lists at startPos, builds the quote subscriptions for the
     * same rows, then refreshes the list and either sends the subscriptions or refreshes the
     * session. The session's stockList is read with the page-relative index i.
     */
    protected void loadListData() {
        stockItems.addAll(app.tradeSessionHelper.stockList);
        totalCount = app.tradeRecordCount;

        AppLog.debug(tag, "mTotalNum = " + totalCount);
        // When the total is 0 and the adapter shows nothing, any stale rows in the three lists are
        // dropped.
        if (totalCount == 0) { //总条数为0且列表为空时，清除已有数据
            if(listAdapter.isEmpty()) {
                displayRows.clear();
                extendRows.clear();
                itemViews.clear();
            }
        }

        AppLog.debug(tag, "loadListData total = " + totalCount + " : mStartPos = " + startPos + " : RecNum = " + stockData.getRowCount());
        int reqNum = stockData.getRowCount();
        // One subscription per record. Rows past the total end the loop and only the rows filled
        // are sent; every early return below skips notifyDataSetChanged and the quote send, so a
        // partly filled array is never sent.
        ClientConfig.QuoteSubscription quotes[] = new ClientConfig.QuoteSubscription[reqNum];

        int i;
        for (i = 0; i < reqNum; i++) {
            // Example: with totalCount 120, startPos 100 and 50 rows in the response, the loop
            // stops at i = 20, so reqNum becomes 20.
            if (startPos + i + 1 > totalCount) {
                reqNum = i;
                break;
            }
            // The session's stockList must hold at least as many entries as the response has rows;
            // if it does not, the method returns before notifying the adapter.
            if (i >= app.tradeSessionHelper.stockList.size()) {
                AppLog.error(tag, "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
                return;
            }

            Map<String, String> data = loadDetailInfo(i);
            if (data == null) {
                AppLog.error(tag, "loadDetailInfo = null");
                return;
            }
            // Each row is set when its index already exists and appended otherwise, which keeps
            // the three lists aligned from startPos on.
            if (startPos + i < displayRows.size()) {
                displayRows.set(startPos + i, data);
            } else {
                displayRows.add(data);
            }

            Map<String, String> extendRow = loadExtendInfo(i);
            if (extendRow == null) {
                AppLog.error(tag, "loadExtendInfo = null");
                return;
            }
            if (startPos + i < extendRows.size()) {
                extendRows.set(startPos + i, extendRow);
            } else {
                extendRows.add(extendRow);
            }

            // Row colors come from the session holding at the same page index i.
            TradeListItemView.ItemData item = buildListItem(data, app.tradeSessionHelper.stockList.get(i));
            if (startPos + i < itemViews.size()) {
                itemViews.set(startPos + i, item);
            } else {
                itemViews.add(item);
            }

            quotes[i] = new ClientConfig.QuoteSubscription();
            // loadDetailInfo moves the shared stockData cursor back to row i before the code is
            // read again.
            String code = loadDetailInfo(i).get("证券代码");
            quotes[i].code = code;

            String str = extendRow.get("交易市场");
            if (TextUtils.isEmpty(str)) {
                str = "0";
            }
            int market = Integer.parseInt(str);
            // Markets 12 and 3 subscribe with 1, markets 128 and 4 with 2, and any other market, 0
            // included, with 16 when the code is letters only, otherwise with 3. For example, code
            // "ABCD" in market 33 gets 16, and "12345" in market 9 gets 3.
            if (market == 12) {
                quotes[i].market = 1;
            } else if (market == 128) {
                quotes[i].market = 2;
            } else if (market == 3) {
                quotes[i].market = 1;
            } else if (market == 4) {
                quotes[i].market = 2;
            } else {
                if (!TextUtils.isEmpty(code) && code.matches("^[a-zA-Z]+$")) { //全是字母
                    quotes[i].market = 16;
                } else {
                    quotes[i].market = 3;
                }
            }
        }

        listAdapter.notifyDataSetChanged();

        // quotes.length is the response's row count; an empty page subscribes nothing and
        // refreshes the session unless paging. setMainHandler makes pushes arrive at dataHandler.
        if (quotes.length > 0) {
            app.setMainHandler(dataHandler);
            PacketSender.send(app.mainNetClient, quotes, reqNum);
        } else {
            if(requestType != 0) {
                app.tradeSessionHelper.refresh();
            }
        }
    }

    //data:表头列名与获取到的数据的键值对
    protected TradeListItemView.ItemData buildListItem(Map<String, String> data, HoldingInfo.Item item){
        // The whole row takes one color: a lastPrice below costPrice gives downColor, above gives
        // upColor, and equal gives black, which includes both being unparsable (0). Columns follow
        // allCodes, each 100dp wide, with values looked up through dCodeNames; a missing key gives
        // a null cell.
        TradeListItemView.ItemData itemData = new TradeListItemView.ItemData();

        float zxj = TextTimeUtils.parseFloatOrZero(item.lastPrice);
        float cbj =TextTimeUtils.parseFloatOrZero(item.costPrice);

        AppLog.debug(tag,"getListData--->cbj = "+cbj+", zxj = "+zxj);
        int textColor = Color.BLACK;
        if (zxj < cbj) {
            textColor = TradeColors.downColor;
        } else if (zxj > cbj) {
            textColor = TradeColors.upColor;
        }

        int width = DimenUtil.dip2px(context,100);

        for (int j = 0; j < columnConfig.allCodes.size(); j++) {
            int colId =  columnConfig.allCodes.get(j);
            itemData.addColumn(data.get(columnConfig.dCodeNames.get(colId)), width, textColor);
        }

        return itemData;
    }

    private Map<String, String> loadDetailInfo(int pos) {
        // Returns null only when there is no response or pos is negative; callers treat null as a
        // reason to stop loading.
        if (stockData == null || pos < 0) {
            return null;
        }else{


        // moveTo changes the shared cursor, so each read below comes from row pos.
        stockData.moveTo(pos);

        Map<String, String> data = new HashMap<String, String>();
        for (int j = 0; j < columnKeys.length; j++) {
            String key = columnKeys[j].toString();
            String val = new String();
                // Ids 21 and 22 are read as numbers and turned into text, and if that read throws
                // NumberFormatException the field is read again as a string.
                if(columnIds[j]==21 || columnIds[j]==22 ){ //按数值读取
                    try {
                        val = String.valueOf(stockData.getLong(columnIds[j]));
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        val = stockData.getString(columnIds[j]); //万一报错的话  再尝试通过string的形式获取
                    }
                }else{
                    val = stockData.getString(columnIds[j]);
                }
                data.put(key, val);
        }

        return data;
        }
    }

    protected Map<String, String> loadExtendInfo(int pos) {
        // Like loadDetailInfo, but reads only the extra fields; ids 20 and 60 go through getLong
        // with no string fallback.
        if (stockData != null && pos >= 0) {

            stockData.moveTo(pos);

            Map<String, String> data = new HashMap<String, String>();

            for (int j = 0; j < extraKeys.length; j++) {
                String key = extraKeys[j].toString();
                String val = new String();
                if (extraIds[j] == 20 || extraIds[j] == 60) {
                    //按数值读取
                    val = String.valueOf(stockData.getLong(extraIds[j]));
                } else {
                    val = stockData.getString(extraIds[j]);
                }
                data.put(key, val);
            }
            return data;
        }
        else{
            return null;
        }
    }

    /**
     * A non-zero i is a full reload: rows, items and startPos are reset. A value of 0 pages from
     * startPos. Nothing is sent unless app.tradeLoggedIn is set, and a set skipNextListQuery swallows
     * one call by clearing itself.
     */
    public void sendRequest(int i)
    {
        if (this.app.tradeLoggedIn) {
        	if(!this.app.skipNextListQuery){
                AppLog.debug(tag, "SendRequest--->i = "+i+", mHostActivity.mActivtyStyle = "+this.hostActivity.activityStyle);

                if (i != 0) {
                    displayRows.clear();
                    itemViews.clear();
                    startPos = 0;
                    stockItems.clear();
                }

                requestType = i;
                requesting = true;
                listAdapter.setLoading(true);

                // tradeRequest is the app-wide app.sdk, so its handler is set again here to make
                // sure this query's replies reach this view.
                tradeRequest.setHandler(messageHandler);

                // With activityStyle 1 the query goes through TradeQueryHelper with empty filters;
                // otherwise a page of pageSize rows from startPos is requested. onDataReceived
                // only loads replies while activityStyle is 0.
                if(hostActivity.activityStyle == 1){
                    TradeQueryHelper.queryHoldings(tradeRequest, app.tradeSessionHelper, "", "",
                            "", 0);
                }else {
                    tradeRequest.queryHoldings(startPos, pageSize);
                }
        	}else{
        		this.app.skipNextListQuery = false; 
        	}
        }
    }

    // 更新返回数据
    protected void updateStockData() {
        // every shown row is added below, so the sums start again from 0, after a page as well
        app.tradeSessionHelper.refresh();
        // Each pushed quote updates at most one row: the first row whose "证券代码" equals the quote's
        // code.
        int qSize = app.selectedQuotes.size();

        for (int i = 0; i < qSize; i++) {
            PushStockInfo stockInfo = app.selectedQuotes.get(i);
            int count = displayRows.size();

            for (int m = 0; m < count; m++) {
                Map<String, String> data = displayRows.get(m);
                String stock_code = data.get("证券代码");
                // compareTo needs the row's "证券代码" value to be non-null.
                if (stock_code.compareTo(stockInfo.code) != 0) {
                    continue;
                }

                HoldingInfo.Item item = stockItems.get(m);

                // The name column (id 9) is filled from the push only when the row has no name
                // yet.
                String pname = data.get(columnConfig.dCodeNames.get(9));
                if (pname == null || pname.length() <= 0) {
                    String val = stockInfo.name;
                    data.put(columnConfig.dCodeNames.get(9), val);
                }

                // The price scaled by 10^4, as the sums below take it (the push scales it by its
                // decimals: 380200 with 3 is 38020000).
                long yk_value = Math.round(stockInfo.nowPrice * Math.pow(10, 4 - stockInfo.decimals));
                int zxj = stockInfo.nowPrice;
                int decimalPlaces = stockInfo.decimals;
                String val;
                // The price column (id 49) is rewritten only for a non-zero push price, formatted
                // with the push's own decimals.
                if (zxj != 0) {
                    val = DimenUtil.formatPrice(zxj, 0, decimalPlaces);
                    data.put(columnConfig.dCodeNames.get(49), val);
                }
                val = data.get(columnConfig.dCodeNames.get(80));
                // Fallback chain for the column-80 value: the pushed price, then its unscaled value, then
                // the value already in the row scaled by 10000. For example, "12.5" becomes
                // 125000; it stays 0 when all three are missing.
                if (yk_value == 0) {
                    yk_value = stockInfo.nowPrice;
                    if (yk_value == 0 && !TextUtils.isEmpty(val)) {
                        yk_value = (long)(Double.parseDouble(val) * 10000.0D);
                    }
                }
                val = DimenUtil.formatPrice((int)yk_value, 0, 4);
                data.put(columnConfig.dCodeNames.get(80), val);

                // When column 22 has a value, column 26 becomes price × value − column23 × value,
                // or price × value when column 23 is empty. For example, yk_value 125000 (12.5),
                // value 200 and column 23 = 10 give 2500 − 2000 = "500.000". Column 41 becomes
                // value × column 49.
                String factorVal = data.get(columnConfig.dCodeNames.get(22));
                if ((factorVal != null) && (factorVal.length() > 0)) {
                    double yk = Double.parseDouble(factorVal);
                    DecimalFormat df = new DecimalFormat("0.000");
                    String ykId = columnConfig.dCodeNames.get(26);
                    val = data.get(ykId);
                    AppLog.info("查询到的浮动盈亏 计算前--->" + val);
                    String adjId = columnConfig.dCodeNames.get(23);
                    val = data.get(adjId);
                    if ((val != null) && (val.length() > 0)) {
                        double adj = Double.parseDouble(val);
                        double yk_tmp = yk_value / 10000.0 * yk;
                        val = df.format(yk_tmp - adj * yk);
                    } else {
                        double yk_tmp = yk_value / 10000.0 * yk;
                        val = df.format(yk_tmp);
                    }
                    data.put(ykId, val);
                    AppLog.info("查询到的浮动盈亏 计算后--->" + data.get(ykId));
                    String zsxId = columnConfig.dCodeNames.get(41);
                    val = df.format(yk * Double.parseDouble(data.get(columnConfig.dCodeNames.get(49))));
                    data.put(zsxId, val);
                }

                // Column 81 becomes marketValue × price when the holding has a marketValue,
                // otherwise column22 × price, else 0. For example, marketValue 300 with yk_value
                // 125000 gives "3750.000", which is also added to stockAmounts[stockIndex] when
                // that index is in range.
                if (columnConfig.func.calcMarketValue) {
                    DecimalFormat df = null;
                    double price_sz_from_hq = 0;
                    if (item.marketValue != 0) {
                        price_sz_from_hq = (double)item.marketValue * (double)yk_value / 10000.0;
                    } else if(!TextUtils.isEmpty(factorVal)) {
                        price_sz_from_hq = Double.parseDouble(factorVal) * (double)yk_value / 10000.0;
                    }
                    df = new DecimalFormat("0.000");

                    val = df.format(price_sz_from_hq);
                    String priceId = columnConfig.dCodeNames.get(81);
                    data.put(priceId, val);
                    AppLog.debug(tag, "updateStockData--->" + stock_code + stockInfo.name + ", price_sz_from_hq =  " + price_sz_from_hq);

                    int index = item.stockIndex;
                    if (index >= 0 && index < app.tradeSessionHelper.stockAmounts.length) {
                        app.tradeSessionHelper.stockAmounts[index] += price_sz_from_hq;
                    }
                }

                // The list item is rebuilt so the new values and color appear. The break means
                // that when a code appears in two rows, only the first row is updated.
                itemViews.set(m, buildListItem(data, item));
                break;
            }
        }

        //将所有条数都遍历一下，在qSize循环里面没找到的，都累加一次市值
        for (int m = 0; m < displayRows.size(); m++) {
            boolean flag = false;
            Map<String, String> data = displayRows.get(m);
            String stock_code = data.get("证券代码");
            HoldingInfo.Item item = stockItems.get(m);

            for (int n = 0; n < qSize; n++) {
                PushStockInfo stockInfo = app.selectedQuotes.get(n);
                if (stock_code.compareTo(stockInfo.code) == 0) {
                    flag = true;
                }
            }
            if(!flag){
                String val = data.get(columnConfig.dCodeNames.get(81)); //拿到计算出来的市值
                if (!TextUtils.isEmpty(val)) {
                    int index = item.stockIndex;
                    if(index>=0&&index<app.tradeSessionHelper.stockAmounts.length){
                        app.tradeSessionHelper.stockAmounts[index] += Double.parseDouble(val);
                    }
                }
            }
        }
        // A single notify after both passes redraws all the rows that changed.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * arg1 is taken as a row index into displayRows. The row and the column keys are placed on app
     * before TradeDetailActivity is started from app.myMainHost, with the title passed in the
     * "Title" extra.
     */
    protected void openDetail(Message msg)
    {
        AppLog.warn(tag, "pos: " + msg.arg1);

        app.tradeSettings = displayRows.get(msg.arg1);
        app.tradeNames = columnKeys;

        this.detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "股票详细");
        this.detailIntent.putExtras(bundle);
        app.myMainHost.startActivity(this.detailIntent);
    }

    protected void onDataReceived(Message message) {
        // Only replies with arg1 10 are loaded, and only while activityStyle is 0; any other reply
        // leaves the lists as they are.
        if ((message.arg1 == 10) && (hostActivity.activityStyle == 0)) {
            if (requesting) {
                requesting = false;
            }

            if (listAdapter != null) {
                listAdapter.setLoading(false);
            }

            stockData = (ResponseData)message.obj;
            loadListData();
        }
    }

    /**
     * Clears the in-flight flag and the adapter's loading state only when isError is false; each
     * caller here passes false.
     */
    protected void finishLoading(boolean isError) {
        if (isError == false) {
            if (requesting) {
                requesting = false;
            }

            if (listAdapter != null) {
                listAdapter.setLoading(false);
            }
        }
    }

    /**
     * msg.obj is cast to String; empty text clears the loading state without showing an alert.
     */
    public void procRetError(Message msg) {
        AppLog.debug(tag, "proc_MSG_RET_ERROR");
        finishLoading(false);
        String errorText = (String)msg.obj;
        if (errorText.length() > 0) {
            AlertUtil.showAlert(context, "提示", errorText);
        }
    }

    /**
     * The timeout, lock and disconnect handlers all end loading and then show a dialog whose only
     * button returns to login. Only the disconnect dialog is marked not cancelable.
     */
    public void procTimeout(Message msg) {
        AppLog.debug(tag, "proc_MSG_TIMEOUT");
        finishLoading(false);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.trade_timeout_title)
                .setMessage(R.string.trade_timeout_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.myMainHost.backToLogin();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void procLock(Message msg) {
        AppLog.debug(tag, "proc_MSG_LOCK");
        finishLoading(false);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.trade_lock_title)
                .setMessage(R.string.trade_lock_msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.myMainHost.backToLogin();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void procDisconnect(Message msg) {
        AppLog.debug(tag, "proc_MSG_DISCONNECT");
        finishLoading(false);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.trade_disconnect_title)
                .setMessage(R.string.trade_disconnect_msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        app.myMainHost.backToLogin();
                    }
                })
                .create();
        alertDialog.show();
    }

    public void setParentView(Layout_Trade_Keep parentView) {
        this.parentView = parentView;
    }

    /**
     * Replaces the host whose menus the row click switches and whose activityStyle sendRequest and
     * onDataReceived check.
     */
    public void setHostActivity(TradeTabHost_Base hostActivity) {
        this.hostActivity = hostActivity;
    }

    /**
     * Prompts to enable fingerprint login only when an account is logged in, fingerprint is
     * available, the per-account confirm flag (default true) is still set, app.fingerprintOfferPending is set and
     * app.touchIdFlag (fingerprint login offered, qlmobile.cfg [TouchID]) is 1.
     */
    private void checkTouchIdLogin() {
        // These init calls run each time this method runs, which is after every message to
        // messageHandler.
        touchIdManager.initFingerprintManager();
        touchIdManager.initSamsungFingerprint();

        String account = app.tradeSessionHelper.account; //登录的账号
        if (!TextUtils.isEmpty(account) && touchIdManager.checkFingerprintAvailable(false)) {
            // The confirm flag defaults to true, so an account is prompted until it declines or
            // enables fingerprint login.
            boolean flag = prefs.getBoolean(account + "_" + context.getString(R.string.touch_id_login_confirm_msg_flag), true);
            if (app.fingerprintOfferPending && app.touchIdFlag == 1 && flag) {
                // An account that already has fingerprint login on is not prompted, but the
                // pending offer is still cleared.
                boolean touchOpen = prefs.getBoolean(account + "_" + context.getString(R.string.touch_id_enable), false);
                if (!touchOpen) {
                    showTouchIdDialog(account);
                }
                app.fingerprintOfferPending = false;
            }
        }
    }

    /**
     * Agree asks touchIdManager to enable fingerprint login for the account. Disagree stores the
     * confirm flag and the enable flag as false, so checkTouchIdLogin never prompts this account
     * again. The shown dialog is made not cancelable.
     */
    private void showTouchIdDialog(final String account) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.touch_id_login_confirm_title)
                .setMessage(R.string.touch_id_login_confirm_msg)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        touchIdManager.requestTouchIdLogin(account, 2);
                    }
                })
                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putBoolean(account + "_" + context.getString(R.string.touch_id_login_confirm_msg_flag), false).commit();
                        prefsEditor.putBoolean(account + "_" + context.getString(R.string.touch_id_enable), false).commit();
                    }
                }).show().setCancelable(false);
    }

    @Override
    public void setTouchIDLoginState(String account, AlertDialog dialog) {
        // Marks fingerprint login as enabled and the prompt as answered for this account, clears
        // the other accounts' state through touchIdManager, then dismisses the dialog if there is
        // one.
        prefsEditor.putBoolean(account + "_" + context.getString(R.string.touch_id_login_confirm_msg_flag), false).commit();
        prefsEditor.putBoolean(account + "_" + context.getString(R.string.touch_id_enable), true).commit();

        touchIdManager.clearOtherAccounts(account);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The remaining login callbacks do nothing in this view.
     */
    @Override
    public void onAccountLoginSuccess(String account, AlertDialog dialog) {

    }

    @Override
    public void onLoginSuccess(AlertDialog dialog) {

    }

    @Override
    public void onLoginFailed(AlertDialog dialog) {

    }
}
