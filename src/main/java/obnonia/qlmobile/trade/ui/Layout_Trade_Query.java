/*
 * Shows one configurable trade query as a table with a fixed first column and horizontally
 * scrolling columns, filled page by page from query replies. The constructor loads a function
 * config, which supplies the column titles, the data codes and the sub id that picks both the
 * request and the reply filter. sendRequest issues the query through app.sdk with requestHandler
 * attached, and a matching reply goes through onDataReturned into loadListData. loadListData turns
 * each reply row into a code-to-text map in rowData and a display item in itemViews at the same
 * index. Those two lists stay parallel and are shared with the adapter. Quote pushes on
 * codeHandler or position figures can later rewrite rows in place.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.bean.ClientConfig;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DateParts;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.TextTimeUtils;
import obnonia.qlmobile.tools.TimeUtil;
import obnonia.qlmobile.trade.request.TradeRequests;
import obnonia.qlmobile.trade.request.TradeSessionHelper;
import obnonia.qlmobile.ui.AlertUtil;

public class Layout_Trade_Query extends LinearLayout {
    public static final String TAG = Layout_Trade_Query.class.getSimpleName();
    protected QLMobile app;
    protected Context context;
    protected TradeTabHost_Base tabHost;
    protected Intent pendingIntent = null;
    protected View rootView;
    protected Button backButton;
    protected Button queryButton;
    protected HVListView listView;
    ColumnConfig config;
    protected CharSequence[] headerTitles;
    protected CharSequence[] columnTitles;
    protected int[] columnKeys;
    protected int functionId = 0;
    /**
     * Set from config.func.funcSubId in initView. Code 200 replies are handled only when their
     * arg1 equals this value, so replies tagged for another function are ignored.
     */
    protected int msgId;
    /**
     * Paging state: visibleCount and firstVisible come from the scroll listener, loadedCount holds
     * the adapter count at the last idle check, and startPos is the row offset of the page being
     * requested and then stored.
     */
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int loadedCount = 0;
    protected int pageSize = 50;
    protected int startPos = 0;
    protected boolean pending = false;
    protected int totalCount;
    /**
     * Holds the latest reply. buildRowMap moves its cursor row by row, so it is read only while
     * loadListData runs.
     */
    protected ResponseData pageData = new ResponseData();
    /**
     * Kept apart from config.func.queryType. initView sets it to 0, and only the item click
     * handler reads it.
     */
    protected int queryType;
    protected int startYear, endYear;
    protected int startMonth, endMonth, startDay, endDay;
    protected String startDateText, endDateText;
    protected Button startDateButton, endDateButton;
    protected String startButtonText, endButtonText;
    /**
     * rowData and itemViews are index-aligned: row i of rowData is drawn from itemViews entry i.
     * Every write to one at an index is paired with a write to the other.
     */
    protected ArrayList<TradeListItemView.ItemData> itemViews;
    protected ArrayList<Map<Integer, String>> rowData;
    protected TradeListAdapter adapter;
    protected int parsedStatus;
    protected boolean loading;
    protected AbsListView.OnScrollListener scrollListener;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected View.OnClickListener queryClickListener;
    protected View.OnClickListener startDateClickListener;
    protected View.OnClickListener endDateClickListener;
    /**
     * Registered with app.setMainHandler just before quote subscriptions go out. Code 100 signals
     * that app.selectedQuotes holds pushed quotes, and names are copied into rows only when that
     * list has at least one entry.
     */
    protected Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    if (app.selectedQuotes.size() >= 1) {
                        refreshItemNames();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Attached to app.sdk in sendRequest and also passed to the adapter. Codes 201 to 204 and 210
     * each go to one hook. Code 212 is also posted by the OK buttons of the timeout, lock and
     * disconnect dialogs.
     */
    protected Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The arg1 check drops replies meant for a different function sub id.
                case 200:
                    if (msg.arg1 == msgId) {
                        onDataReturned(msg);
                    }
                    break;
                case 201:
                    onErrorMessage(msg);
                    break;
                case 202:
                    onLocked(msg);
                    break;
                case 203:
                    onTimeout(msg);
                    break;
                case 204:
                    onDisconnect(msg);
                    break;
                case 210:
                    onCustomMessage(msg);
                    break;
                // Code 212 is what the alert dialogs post, so confirming any of them returns to
                // login through the main host.
                case 212:
                    app.myMainHost.backToLogin();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months run from 0, so month + 1 is written into the text: year 2024,
            // month 0, day 5 gives "2024/01/05".
            startYear = year;
            startMonth = month;
            startDay = day;
            startDateText = "" + startYear + "/" + TextTimeUtils.padTwoDigits(startMonth + 1) + "/" + TextTimeUtils.padTwoDigits(startDay);
            // The button label is rebuilt from the saved prefix, so it does not grow on repeated
            // picks.
            setDateButtonText(R.id.btn_date_start, startYear, startMonth, startDay);
        }
    };
    public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            endDateText = "" + endYear + "/" + TextTimeUtils.padTwoDigits(endMonth + 1) + "/" + TextTimeUtils.padTwoDigits(endDay);
            setDateButtonText(R.id.btn_date_end, endYear, endMonth, endDay);
        }
    };

    public Layout_Trade_Query(Context context, TradeTabHost_Base tabHost, int functionId) {
        super(context);
        // The application context must be a QLMobile, or this cast throws.
        this.app = ((QLMobile) context.getApplicationContext());
        this.context = context;
        this.tabHost = tabHost;
        this.functionId = functionId;
        initView();
    }

    protected void initView() {
        AppLog.info(TAG, "initView");
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.sh_trade_query_hvlist_base, null);
            addView(rootView);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);
        }
        // loadConfig must run first because msgId, the title, the header and the date handling all
        // read config.
        loadConfig();
        // This is the field queryType, not config.func.queryType, which controls the date row.
        this.queryType = 0;
        msgId = config.func.funcSubId;
        AppLog.debug(TAG, "onCreate--->function_id = " + functionId + ", mMSGID = " + msgId);
        TextView titleText = findViewById(obnonia.qlmobile.gf.hk.R.id.title);
        titleText.setText(config.func.cTitle);
        // bindViews must come before initListHeader and setListeners, which use listView, the
        // adapter and the buttons it finds.
        bindViews();
        initListHeader();
        setListeners();
        if (config.func.queryType == 1) {
            initDefaultDates(); // 填充日期按钮
        } else {
            //关闭日期查询布局
            View ll_search_btn_layout = findViewById(R.id.search_btn_layout);
            if (ll_search_btn_layout != null) {
                ll_search_btn_layout.setVisibility(GONE);
            }
        }
        // Cleared so the first sendRequest is not swallowed by the skipNextListQuery check.
        this.app.skipNextListQuery = false;
        this.startPos = 0;
        // The first page is always requested as a refresh. With a date query, initDefaultDates
        // above has already filled the date texts that sendRequest checks.
        sendRequest(1);
    }

    /**
     * 设置日期页面上的日期。
     */
    public void setDateButtonText(int btnId, int year, int month, int date) {
        // The label is reset to the prefix saved by initDefaultDates and then gets the date in
        // year, month, day form. Any other button id keeps its current text and simply has the
        // date appended.
        Button dateButton = findViewById(btnId);
        if (dateButton != null) {
            if (btnId == R.id.btn_date_start) {
                dateButton.setText(startButtonText);
            } else if (btnId == R.id.btn_date_end) {
                dateButton.setText(endButtonText);
            }
            dateButton.setText(dateButton.getText() + "" + year + "年" + TextTimeUtils.padTwoDigits(month + 1) + "月" + TextTimeUtils.padTwoDigits(date) + "日");
        }
    }

    /**
     * Besides keeping the config here, it publishes the title, column and group arrays onto the
     * shared app object. Running it again, as the query button does, republishes them for this
     * function.
     */
    public void loadConfig() {
        config = this.app.sdkHelper.loadFunctionConfig(this.functionId);
        headerTitles = config.cNames;
        columnTitles = config.dNames;
        columnKeys = config.dCodes;
        app.tradeNames = headerTitles;
        app.tradeNamesB = columnTitles;
        app.tradeCodes = columnKeys;
        app.tradeNamesById = config.dCodeNames;
        app.tradeIdGroups = config.groups;
    }

    protected void initListHeader() {
        LinearLayout llListheader = (LinearLayout) findViewById(R.id.listheader);
        llListheader.removeAllViews();

        // A list item layout is reused as the header row: item1 is the fixed column and head is
        // the scrolling part.
        LinearLayout headerRow = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.tradehv_list_item, null);
        LinearLayout fixedColumn = (LinearLayout) headerRow.findViewById(R.id.item1);
        LinearLayout scrollingHeader = (LinearLayout) headerRow.findViewById(R.id.head);
        headerRow.setVerticalGravity(Gravity.CENTER);
        fixedColumn.setVerticalGravity(Gravity.CENTER);
        scrollingHeader.setVerticalGravity(Gravity.CENTER);


        ViewGroup.LayoutParams layoutParams = fixedColumn.getLayoutParams();
        int width = DimenUtil.dip2px(this.context, 100.0F);
        layoutParams.width = width;
        fixedColumn.removeAllViews();
        fixedColumn.setLayoutParams(layoutParams);
        fixedColumn.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams scrollingParams = scrollingHeader.getLayoutParams();
        // The scrolling part is 100dp for each title after the first: 5 titles give (5 - 1) * 100
        // = 400dp, converted to pixels.
        scrollingParams.width = DimenUtil.dip2px(this.context, (this.headerTitles.length - 1) * 100);
        scrollingHeader.setLayoutParams(scrollingParams);


        if (this.headerTitles != null) {
            TextView textView = new TextView(this.context);
            LinearLayout.LayoutParams firstTitleParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(this.context, 120.0F), -2, 17.0F);
            textView.setGravity(Gravity.CENTER);
            // Titles of 8 or more characters drop to 12sp, shorter ones use 14sp.
            if (this.headerTitles[0].length() >= 8) {
                textView.setTextSize(12.0F);
            } else {
                textView.setTextSize(14.0F);
            }
            textView.setText(this.headerTitles[0]);
            fixedColumn.addView(textView, firstTitleParams);
            for (int i = 1; i < this.headerTitles.length; i++) {
                TextView titleView = new TextView(this.context);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(this.context, 120.0F), -2, 17.0F);
                titleView.setGravity(Gravity.CENTER);
                if (this.headerTitles[i].length() >= 8) {
                    titleView.setTextSize(12.0F);
                } else {
                    titleView.setTextSize(14.0F);
                }
                titleView.setText(this.headerTitles[i]);
                scrollingHeader.addView(titleView, titleParams);
            }
        } else {
            AppLog.error(TAG, "heads==null!");
        }
        llListheader.addView(headerRow);
        // Gives the list view the scrolling header and its pixel width.
        listView.headerLayout = scrollingHeader;
        listView.setWidth(scrollingParams.width);
    }

    /**
     * Sets the end date parts and text to the current date, and the start ones from TimeUtil's
     * offset 1. Each button shows its layout label plus the date.
     */
    void initDefaultDates() {
        DateParts curInfo = TimeUtil.getCurrentDate();
        this.endYear = curInfo.year;
        this.endMonth = curInfo.month;
        this.endDay = curInfo.day;
        DateParts yesInfo = TimeUtil.getDateByOffset(1);
        this.startYear = yesInfo.year;
        this.startMonth = yesInfo.month;
        this.startDay = yesInfo.day;
        this.startDateText = TimeUtil.formatDate(1, "yyyy/MM/dd");
        this.endDateText = TimeUtil.formatCurrent("yyyy/MM/dd");

        Button starBtn = findViewById(R.id.btn_date_start);
        // The label from the layout is kept as a prefix for setDateButtonText.
        this.startButtonText = starBtn.getText().toString();
        starBtn.setText(this.startButtonText + TimeUtil.formatDate(1, "yyyy年MM月dd日"));

        Button endBtn = findViewById(R.id.btn_date_end);
        this.endButtonText = endBtn.getText().toString();
        endBtn.setText(this.endButtonText + TimeUtil.formatCurrent("yyyy年MM月dd日"));
    }

    protected void bindViews() {
        LinearLayout queryTitle = (LinearLayout) findViewById(R.id.query_title);
        if (queryTitle != null) {
            queryTitle.setVisibility(View.GONE);
        }
        // Every lookup is guarded by a null check, so calling bindViews again keeps the views and
        // lists it already has.
        if (backButton == null) {
            this.backButton = (Button) findViewById(R.id.btn_back);
        }
        if (this.queryButton == null) {
            this.queryButton = (Button) findViewById(R.id.btn_query);
        }
        if (this.startDateButton == null) {
            this.startDateButton = (Button) findViewById(R.id.btn_date_start);
        }
        if (endDateButton == null) {
            this.endDateButton = (Button) findViewById(R.id.btn_date_end);
        }
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            itemViews = new ArrayList<>();
            rowData = new ArrayList<>();
            // The adapter gets the itemViews list itself, so later set/add calls plus
            // notifyDataSetChanged are enough to update the screen.
            adapter = new TradeListAdapter(app, context, requestHandler, listView, itemViews, 32);
            listView.setAdapter(adapter);
            adapter.setLoading(false);
        }
    }

    protected void setListeners() {
        // A manual query resets the skip flag and the offset and reloads the config before a full
        // refresh.
        queryClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Layout_Trade_Query.this.app.skipNextListQuery = false;
                Layout_Trade_Query.this.startPos = 0;
                Layout_Trade_Query.this.loadConfig();
                Layout_Trade_Query.this.sendRequest(1);
            }
        };
        this.queryButton.setOnClickListener(this.queryClickListener);
        startDateClickListener = new OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(app.myMainHost, startDateSetListener, startYear, startMonth, startDay).show();
            }
        };
        // Date pickers are attached only for date-range functions. Otherwise the date row is
        // hidden and the buttons do nothing.
        if (this.config.func.queryType == 1) {
            startDateButton.setOnClickListener(startDateClickListener);
        }
        endDateClickListener = new OnClickListener() {
            public void onClick(View v) {

                new DatePickerDialog(app.myMainHost, endDateSetListener, endYear, endMonth, endDay).show();
            }
        };
        if (config.func.queryType == 1) {
            this.endDateButton.setOnClickListener(endDateClickListener);
        }
        this.scrollListener = new AbsListView.OnScrollListener() {
            // Only records the visible window; paging is decided when scrolling stops.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Layout_Trade_Query.this.visibleCount = visibleItemCount;
                Layout_Trade_Query.this.firstVisible = firstVisibleItem;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is only tried after scrolling stops and while no request is marked as
                // loading.
                if ((scrollState == SCROLL_STATE_IDLE) && (!Layout_Trade_Query.this.loading)) {
                    // Another page is requested only while fewer rows are loaded than the reply's
                    // total.
                    Layout_Trade_Query.this.loadedCount = Layout_Trade_Query.this.adapter.getCount();
                    if (Layout_Trade_Query.this.loadedCount < Layout_Trade_Query.this.totalCount) {
                        if (Layout_Trade_Query.this.startPos <= Layout_Trade_Query.this.firstVisible) {
                            Layout_Trade_Query.this.loading = true;
                            Layout_Trade_Query.this.adapter.setLoading(true);
                        }
                        Layout_Trade_Query.this.pageSize = 50;
                        // The next page starts after the last visible row: first visible 10 with
                        // 15 visible gives startPos 25. sendRequest(0) keeps existing rows and
                        // sets loading again.
                        Layout_Trade_Query.this.startPos = (Layout_Trade_Query.this.firstVisible + Layout_Trade_Query.this.visibleCount);
                        Layout_Trade_Query.this.sendRequest(0);
                    }
                }
            }
        };
        this.listView.setOnScrollListener(this.scrollListener);

        itemClickListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps during a horizontal or vertical scroll are logged and ignored, as are
                // positions past the loaded items.
                if (Layout_Trade_Query.this.listView.scrollState == HVListView.SCROLLING) {
                    AppLog.info(TAG, "onItemClick--->Scrolling");
                } else if (position < Layout_Trade_Query.this.itemViews.size()) {
                    String val;
                    // For function 14100 the value under key 8 is only logged. For the field
                    // queryType 1 the key 8 value, and for 2 or 3 the key 10 value, is passed to
                    // tradeTabHostRzrq.selectValue.
                    if (Layout_Trade_Query.this.functionId == 14100) {
                        val = rowData.get(position).get(8);
                        AppLog.debug(TAG, "onItemClick TFD_LC_DZHTQS--->val = " + val);
                    } else if (Layout_Trade_Query.this.queryType == 1) {
                        val = Layout_Trade_Query.this.rowData.get(position).get(8);
                        AppLog.debug(TAG, "onItemClick--->val = " + val);
                        Layout_Trade_Query.this.app.tradeTabHostRzrq.selectValue(queryType, val);
                    } else if (queryType == 2 || queryType == 3) {
                        val = Layout_Trade_Query.this.rowData.get(position).get(10);
                        AppLog.debug(TAG, "onItemClick--->val = " + val);
                        Layout_Trade_Query.this.app.tradeTabHostRzrq.selectValue(queryType, val);
                    }
                }
            }
        };
        this.listView.setOnItemClickListener(this.itemClickListener);
    }


    /**
     * The reply's row count can exceed what is still within the total, so rowCnt is cut down to
     * the rows actually stored.
     */
    protected void loadListData() {
        this.totalCount = this.app.tradeRecordCount;
        // A total of zero empties both lists, so a refresh with no records shows an empty table.
        if (totalCount == 0) {
            rowData.clear();
            itemViews.clear();
        }
        int rowCnt = pageData.getRowCount();
        AppLog.info(TAG, "loadListData num = " + rowCnt + ", mTotalNum = " + totalCount + ", mStartPos = " + startPos);
        // One quote subscription slot per reply row. Slots stay null on the Sh market path or when
        // a row has no code under key 8.
        ClientConfig.QuoteSubscription[] subscriptions = new ClientConfig.QuoteSubscription[rowCnt];
        for (int i = 0; i < this.pageData.getRowCount(); i++) {
            // Rows beyond the total are cut: total 120, startPos 100 keeps 20 rows. The adapter is
            // still notified, and only the kept rows go to the quote query.
            if (startPos + i + 1 > totalCount) {
                rowCnt = i;
                break;
            }
            Map<Integer, String> loadDetailInfo = buildRowMap(i);
            if (loadDetailInfo == null) {
                AppLog.error(TAG, "loadDetailInfo = null");
                return;
            } else {
                // Rows are written at startPos + i: an existing index is overwritten, otherwise
                // the row is appended. A page starting past the end is still appended in order.
                if (startPos + i < rowData.size()) {
                    rowData.set(startPos + i, loadDetailInfo);
                } else {
                    rowData.add(loadDetailInfo);
                }
                TradeListItemView.ItemData itemData = buildItemView(loadDetailInfo);
                if (startPos + i < itemViews.size()) {
                    itemViews.set(startPos + i, itemData);
                } else {
                    itemViews.add(itemData);
                }
                // Subscriptions use market 3 and the row's key 8 code.
                if (!QLMobile.isShMarket) {
                    subscriptions[i] = new ClientConfig.QuoteSubscription();
                    subscriptions[i].market = 3;
                    subscriptions[i].code = loadDetailInfo.get(Integer.valueOf(8));
                    if (subscriptions[i].code == null || subscriptions[i].code.length() <= 0) {
                        subscriptions[i] = null;
                    }
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        if (!QLMobile.isShMarket) {
            if (this.functionId != 108) {
                // Function 108 updates position money figures instead of subscribing. Other
                // functions send subscriptions only when no row was kept or the first slot has a
                // code, and a null first slot skips sending.
                if (rowCnt <= 0 || subscriptions[0] != null) {
                    this.app.setMainHandler(this.codeHandler);
                    PacketSender.send(this.app.mainNetClient, subscriptions, rowCnt);
                } else {
                    AppLog.error(TAG, "loadListData--->needn't query code and name!");
                }
            } else {
                updateMoneyInfo();
            }
        }
    }

    /**
     * Returns null for a null reply or negative index. Otherwise it returns a new map of data code
     * to text for that reply row, holding every configured column plus keys 20 and 7.
     */
    protected Map<Integer, String> buildRowMap(int index) {
        Map<Integer, String> resultMap = null;
        if (this.pageData == null || index < 0) {
            return resultMap;
        } else {
            pageData.moveTo(index);
            resultMap = new HashMap<>();
            for (int i = 0; i < columnTitles.length; i++) {
                String columnTitle = columnTitles[i].toString();
                String columnValue = new String();
                // A column that getString cannot read raises NumberFormatException, and the value
                // is then read as an int and turned into text.
                try {
                    columnValue = pageData.getString(columnKeys[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    columnValue = String.valueOf(pageData.getInt(columnKeys[i]));
                }
                resultMap.put(columnKeys[i], columnValue);
            }
            // && binds before ||, so this is the 14000 to 14999 range or 108 or 12900. Those keep
            // key 20 and key 34 as raw text.
            if (functionId >= 14000 && functionId <= 14999 || functionId == 108 || functionId == 12900) {
                resultMap.put(20, pageData.getString(20));
                resultMap.put(34, pageData.getString(34));
            } else if (functionId == 10204 || functionId == 10205) {
                resultMap.put(20, pageData.getString(20));
            } else {
                try {
                    // For the other functions key 20 is stored as a parsed int, with 0 when it
                    // cannot be parsed. buildItemView later reads it to pick the row colour.
                    parsedStatus = pageData.getInt(20);
                } catch (NumberFormatException e) {
                    parsedStatus = 0;
                    e.printStackTrace();
                }
                resultMap.put(20, String.valueOf(parsedStatus));
            }
            // Key 7 is always stored as an int in text form, falling back to "0".
            int parsedSide;
            try {
                parsedSide = pageData.getInt(7);
            } catch (NumberFormatException e) {
                parsedSide = 0;
                e.printStackTrace();
            }
            resultMap.put(7, String.valueOf(parsedSide));
            return resultMap;
        }
    }

    /**
     * A refresh value other than 0 clears both lists and restarts from offset 0. 0 fetches a
     * further page at the current startPos.
     */
    protected void sendRequest(int refresh) {
        // A set skipNextListQuery swallows exactly one request and is cleared.
        if (this.app.skipNextListQuery) {
            this.app.skipNextListQuery = false;
            return;
        }
        // Date-range functions need both date texts to be non-empty, or nothing is sent.
        if (this.config.func.queryType == 1 && (this.startDateText.length() == 0 || this.endDateText.length() == 0)) {
            AppLog.error(TAG, "SendRequest: Date is null!");
            return;
        }
        AppLog.debug(TAG, "SendRequest");
        if (refresh != 0) {
            this.rowData.clear();
            this.itemViews.clear();
            this.startPos = 0;
        }
        this.loading = true;
        this.adapter.setLoading(true);
        // Attaching requestHandler here routes every reply, error and state message of this query
        // to this view.
        this.app.sdk.setHandler(this.requestHandler);
        // The function sub id chooses the SDK call. Only some calls take startPos and pageSize,
        // and the others ignore the offset. Empty strings and zeros are passed as the calls' other
        // arguments.
        switch (this.config.func.funcSubId) {
            case 2:
                this.app.sdk.queryAccount();
                break;
            case 9:
                this.app.sdk.queryDealHistory(startPos, pageSize, startDateText, endDateText);
                break;
            case 14:
                this.app.sdk.queryOrderList(startDateText, endDateText, "", 0);
                break;
            case 15:
                this.app.sdk.queryOrderHistory(startDateText, endDateText, "", 0);
                break;
            case 16:
                this.app.sdk.queryPosition(startDateText, endDateText, 1, 0);
                break;
            case 55:
                TradeRequests.queryStatement(this.app.sdk, this.app.tradeSessionHelper, "", "", "", "");
                break;
            case 56:
                TradeRequests.queryStatementByDate(this.app.sdk, this.app.tradeSessionHelper, "", "", "", "", startDateText, endDateText);
                break;
            case 57:
                TradeRequests.queryStatementRange(this.app.sdk, this.app.tradeSessionHelper, "", "", "", startDateText, endDateText);
                break;
            case 82:
                this.app.sdk.queryCollateral(0, startDateText, endDateText);
                break;
            case 83:
                this.app.sdk.queryRepaymentList(0);
                break;
            case 111:
                this.app.sdk.queryStockList("", 0, startPos, pageSize);
                break;
            case 112:
                this.app.sdk.queryStockHistory("", 0, startPos, pageSize);
                break;
            case 113:
                this.app.sdk.queryStockListEx("", 0, 0, startPos, pageSize);
                break;
            case 114:
                this.app.sdk.queryStockHistoryEx("", 0, 0, startPos, pageSize);
                break;
            case 115:
                this.app.sdk.queryBonus(0);
                break;
            case 117:
                this.app.sdk.queryFundList(0, startPos, pageSize);
                break;
            case 118:
                this.app.sdk.queryFundHistory(0, startPos, pageSize);
                break;
            case 120:
                this.app.sdk.queryBondList("", "", 0, 0, startPos, pageSize);
                break;
            case 121:
                this.app.sdk.queryBondHistory("", "", 0, 0, startPos, pageSize);
                break;
            case 124:
                this.app.sdk.queryBondDetail("", "", 0, 0, startPos, pageSize);
                break;
            case 125:
                this.app.sdk.queryBondInfo("", "", 0, 0, startPos, pageSize);
                break;
            case 137:
                this.app.sdk.queryRights(0);
                break;
            // Unlisted sub ids go through queryCustom. Date-range functions add the config's date
            // values and the picked texts, and the others pass zeros and empty strings.
            default:
                if (this.config.func.queryType == 1) {
                    this.app.sdk.queryCustom(config.func.funcId, config.func.funcSubId, startPos, pageSize, config.func.startDate, config.func.endDate, startDateText, endDateText);
                } else {
                    this.app.sdk.queryCustom(config.func.funcId, config.func.funcSubId, startPos, pageSize, 0, 0, "", "");
                }
                break;
        }

    }

    /**
     * Builds one display row: the status under key 20 sets one colour for all cells, and a missing
     * or unreadable status gives 0.
     */
    protected TradeListItemView.ItemData buildItemView(Map<Integer, String> row) {
        TradeListItemView.ItemData itemData = new TradeListItemView.ItemData();
        try {
            parsedStatus = Integer.parseInt(row.get(Integer.valueOf(20)));
        } catch (Exception e) {
            e.printStackTrace();
            parsedStatus = 0;
        }
        int mapItemColor = getColor(parsedStatus);
        int width = DimenUtil.dip2px(this.context, 100.0F);
        // Cells follow config.allCodes order, each 100dp wide, all in the row's colour.
        for (int i = 0; i < this.config.allCodes.size(); i++) {
            itemData.addColumn(row.get(this.config.allCodes.get(i)), width, mapItemColor);
        }

        return itemData;
    }

    /**
     * For each pushed quote, every row whose key 8 code matches gets the quote name under key 9 if
     * that is empty. Its item is then rebuilt, so matched rows are refreshed even when the name
     * was already set.
     */
    protected void refreshItemNames() {
        PushStockInfo stockInfo = null;
        int quoteCount = this.app.selectedQuotes.size();
        for (int i = 0; i < quoteCount; i++) {
            stockInfo = this.app.selectedQuotes.get(i);
            for (int rowIndex = 0; rowIndex < rowData.size(); rowIndex++) {
                Map<Integer, String> row = this.rowData.get(rowIndex);
                if (((String) row.get(Integer.valueOf(8))).compareTo(stockInfo.code) != 0) {
                    continue;
                }
                if ((row.get(Integer.valueOf(9)) == null) || (row.get(Integer.valueOf(9)).length() <= 0)) {
                    row.put(Integer.valueOf(9), stockInfo.name);
                }
                this.itemViews.set(rowIndex, buildItemView(row));
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Two passes over app.tradeSessionHelper.positions. The first writes figures into matching
     * rows and sums them, and the second writes those sums into a row for a position with index
     * -1.
     */
    protected void updateMoneyInfo() {
        AppLog.debug(TAG, "updateMoneyInfo");
        double marketValue = 0.0D;
        double profitValue = 0.0D;
        double cost = 0.0D;
        double fee = 0.0D;
        NumberFormat numberFormat = NumberFormat.getInstance();
        // At least 3 decimals: 1234.5 formats as "1,234.500", and the first pass then strips the
        // commas to "1234.500".
        numberFormat.setMinimumFractionDigits(3);
        int size = this.app.tradeSessionHelper.positions.size();
        int jIndex = 0;


        while (jIndex < size) {
            final TradeSessionHelper.PositionItem positionItem = this.app.tradeSessionHelper.positions.get(jIndex);
            int rowIndex = 0;
            while (rowIndex < this.rowData.size()) {
                Map<Integer, String> row = this.rowData.get(rowIndex);
                // Rows are matched on key 15. Only the first matching row of each position is
                // updated, through the break below.
                if (((String) row.get(Integer.valueOf(15))).compareTo(positionItem.code) != 0) {
                    rowIndex++;
                    continue;
                }
                int index = positionItem.index;
                // Only indexes from 1 to stockAmounts.length - 1 get figures; others still have their
                // row item rebuilt.
                if ((index > 0) && (index < this.app.tradeSessionHelper.stockAmounts.length)) {
                    cost = safeParseDouble(positionItem.cost);
                    fee = safeParseDouble(positionItem.fee);
                    double profit = safeParseDouble(positionItem.profit);

                    // Key 40 gets the stockAmounts entry for the position's index.
                    double itemValue = this.app.tradeSessionHelper.stockAmounts[index];
                    String str = numberFormat.format(itemValue);
                    try {
                        str = str.replaceAll(",", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    row.put(Integer.valueOf(40), str);
                    // Key 39 is cost plus that amount minus profit: cost 1000, amount 1200, profit
                    // 150 give 2050. The fee is parsed but not used in the sum.
                    double itemTotal = cost + itemValue - profit;

                    str = numberFormat.format(itemTotal);
                    try {
                        str = str.replaceAll(",", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    row.put(Integer.valueOf(39), str);
                    // profitValue sums the key 40 figures and marketValue sums the key 39 figures.
                    // The second pass writes these running sums.
                    profitValue += itemValue;
                    marketValue += itemTotal;
                }
                this.itemViews.set(rowIndex, buildItemView(row));
                break;
            }
            jIndex++;
        }


        // The test depends only on the position, so for a position with index -1 the sums go into
        // row 0 and the loop stops. For any other position the inner loop walks every row without
        // writing.
        jIndex = 0;
        while (jIndex < size) {

            TradeSessionHelper.PositionItem positionItem = this.app.tradeSessionHelper.positions.get(jIndex);
            int rowIndex = 0;
            while (rowIndex < this.rowData.size()) {

                Map<Integer, String> row = this.rowData.get(rowIndex);
                if (positionItem.index != -1) {
                    rowIndex++;
                    continue;
                }
                cost = safeParseDouble(positionItem.cost);
                fee = safeParseDouble(positionItem.fee);
                // Unlike the first pass, commas are kept in these totals.
                String str = numberFormat.format(profitValue);
                row.put(Integer.valueOf(40), str);
                str = numberFormat.format(marketValue);
                row.put(Integer.valueOf(39), str);
                this.itemViews.set(rowIndex, buildItemView(row));
                break;
            }
            jIndex++;
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Any parse failure, including a null string, is logged and gives 0.0.
     */
    private double safeParseDouble(String str) {
        double cost;
        try {
            cost = Double.parseDouble(str);
        } catch (Exception e) {
            cost = 0.0D;
            AppLog.error(TAG, "safeParseDouble--->str = " + str);
        }
        return cost;
    }

    /**
     * Only clears: passing true does nothing, because loading is set directly in sendRequest and
     * the scroll listener.
     */
    protected void setLoading(boolean loading) {
        if (!loading) {
            if (this.loading) {
                this.loading = false;
            }
            if (this.adapter != null) {
                this.adapter.setLoading(false);
            }
        }
    }

    /**
     * Empty hook for code 210.
     */
    protected void onCustomMessage(Message msg) {
    }

    protected void onDataReturned(Message msg) {
        setLoading(false);
        // Loading is cleared before the rows are built, so the next idle scroll can request
        // another page.
        this.pageData = (ResponseData) msg.obj;
        loadListData();
    }

    protected void onErrorMessage(Message msg) {
        AppLog.debug(TAG, "proc_MSG_RET_ERROR");
        setLoading(false);
        // The reply object must be a String. An empty message clears loading without showing an
        // alert.
        String errorMsg = (String) msg.obj;
        if (errorMsg.length() > 0) {
            AlertUtil.showAlert(this.context, "提示", errorMsg);
        }
    }

    protected void onTimeout(Message msg) {
        AppLog.debug(TAG, "proc_MSG_TIMEOUT");
        setLoading(false);
        // The dialog appears only when tradeLoggedIn is set; OK posts 212, which goes back
        // to the trade login.
        if (app.tradeLoggedIn) {
            new AlertDialog.Builder(this.app.myMainHost).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (Layout_Trade_Query.this.requestHandler != null) {
                        Message msg = Layout_Trade_Query.this.requestHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
                        Layout_Trade_Query.this.requestHandler.sendMessage(msg);
                    }
                }
            }).create().show();
        }
    }

    /**
     * Same flow as onTimeout, with the lock title and message.
     */
    protected void onLocked(Message msg) {
        AppLog.debug(TAG, "proc_MSG_LOCK");
        setLoading(false);
        if (app.tradeLoggedIn) {
            new AlertDialog.Builder(app.myMainHost).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (requestHandler != null) {
                        Message msg = requestHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
                        requestHandler.sendMessage(msg);
                    }
                }
            }).create().show();
        }
    }

    protected void onDisconnect(Message msg) {
        AppLog.debug(TAG, "proc_MSG_DISCONNECT");
        setLoading(false);
        if (app.tradeLoggedIn) {
            // Unlike the timeout and lock dialogs, this one cannot be dismissed with back, so the
            // user must press OK and go to login.
            new AlertDialog.Builder(this.app.myMainHost).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (requestHandler != null) {
                        Message msg = requestHandler.obtainMessage(212, 0, 0, Integer.valueOf(0));
                        requestHandler.sendMessage(msg);
                    }
                }
            }).create().show();
        }
    }

    /**
     * Status codes 1, 5, 48 and 50 use the up colour, and 2, 6, 49 and 51 use the down colour.
     * Every other code, including the 0 fallback, keeps the default value.
     */
    public int getColor(int type) {
        int color = -16777216;
        if ((type == 1) || (type == 5) || (type == 48) || (type == 50)) {
            color = TradeColors.upColor;
        } else if ((type == 2) || (type == 6) || (type == 49) || (type == 51)) {
            color = TradeColors.downColor;
        }
        return color;
    }

}
