/*
 * Shows a pageable list of the records returned by app.sdk.queryOrders, keeping only those whose
 * market code is 128 or -128. onFinishInflate loads the column configuration for funcId, creates
 * the list view and adapter, builds the header row and attaches the scroll listener, in that
 * order. sendRequest asks for pageSize rows from rowOffset with messageHandler as the callback. A
 * data message with arg1 7 stores the ResponseData, and loadListData turns each kept record into
 * three index-aligned entries: rawRows (five fixed fields), dataRows (the configured fields) and
 * rowItems (the displayed cells and their color). refreshStockNames later rewrites names from
 * app.selectedQuotes and reuses the colors remembered in colorCache.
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
import java.util.Iterator;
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

public class SGT_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base{
	/**
	 * Keys of the five fixed fields that loadRowMap reads; each title pairs with the code at the
	 * same index in columnCodes, so both arrays must keep the same length and order.
	 */
	private static final CharSequence []columnTitles = {"\u5e02\u573a\u4ee3\u7801","\u4e70\u5356\u7c7b\u522b","\u4ea4\u6613\u76d8\u522b","\u6539\u5355\u6807\u5fd7","\u4ea4\u6613\u5e01\u79cd"};
	/**
	 * Code 7 is the market code that decides whether a row is kept, and code 49 is read as an
	 * integer; the others are read as strings.
	 */
	private static final int []columnCodes = {7,20,60,49,6};
	
	/**
	 * Function id whose column configuration loadFuncInfo loads; subclasses must set it before
	 * onFinishInflate runs, otherwise 0 is used.
	 */
	public int funcId = 0;
	public int selectedSide = -1;			//1=Buy, 2=Sell, -1=none
	protected TradeTabHost_Base hostTabHost;
	protected Intent detailIntent = null;
	/**
	 * visibleCount and firstVisible hold the latest range reported by the scroll listener.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int scrollOffset = 0;
	protected int pageSize = 50;
	/**
	 * Absolute index of the first row of the page being requested; loadListData writes that page
	 * into the lists starting at this position.
	 */
	protected int rowOffset = 0;
	protected AdapterView.OnItemClickListener itemClickListener;
	
	protected AbsListView.OnScrollListener scrollListener;
	protected CharSequence []headers;
	protected CharSequence []fieldKeys;
	protected int []fieldCodes;
	/**
	 * True from sendRequest until the next data message arrives, which then turns off the
	 * adapter's loading state.
	 */
	protected boolean isRequesting;
	protected ResponseData dataResponse = new ResponseData(); // 定义并初始化该类用于存放服务器数据
	public HVListView listView; // 交易列表
	protected int totalCount; // 列表内记录总数
	/**
	 * rowItems, dataRows and rawRows are index-aligned: entry i of each describes the same list
	 * row, and clicks and openDetail index them with the same position.
	 */
	public ArrayList<TradeListItemView.ItemData> rowItems;
	public ArrayList<Map<String, String>> dataRows;
	public ArrayList<Map<String, String>> rawRows;
	/**
	 * Side (field 20) of the record last read by loadDetailRow; 1 gives upColor, 2 gives
	 * downColor, anything else black.
	 */
	protected int buySellType;
	ColumnConfig funcConfig;				//列配置信息

	public SGT_TradeBuySell_ChangeOrder_Base(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		// tradeScreen is the screen that openDetail starts the detail activity from.
		tradeScreen = app.hkBuySellScreen;
	}

	public SGT_TradeBuySell_ChangeOrder_Base(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeScreen = app.sgtBuySellScreen;
	}

	/**
	 * 页面布局执行完后，获取控件对象，并设置事件监听程序
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		AppLog.debug("TradeBuySell_ChangeOrder_Base", "onFinishInflate");

		// loadFuncInfo must come before buildHeader, which sizes the header from the loaded names,
		// and initListView must come before buildHeader and setupListeners, which both use
		// listView.
		loadFuncInfo();// 加载列标题等内容
		initListView();
		buildHeader();// 构造表头

		setupListeners();// 设置各事件监听程序
	}
	
	/**
	 * Reads the configuration for funcId into headers, fieldKeys and fieldCodes and also copies
	 * them and the groups onto app fields; it is called again from outside before the list is
	 * reloaded.
	 */
	public void loadFuncInfo(){
		funcConfig = app.sdkHelper.loadFunctionConfig(funcId);
		AppLog.debug("TAG", " ----- _func_id = " + funcId);
		headers = funcConfig.cNames;			//列名
		fieldKeys = funcConfig.dNames;		//列key
		fieldCodes = funcConfig.dCodes;		//fid

		app.tradeNames = headers;
		app.tradeNamesB = fieldKeys;
		app.tradeCodes = fieldCodes;
		app.tradeIdGroups = funcConfig.groups;
	}

	/**
	 * 构造列头布局
	 */
	protected void buildHeader() {
		LinearLayout.LayoutParams lls = null;
		LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.listHeader);
		layoutHeader.removeAllViews();

		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.tradehv_list_item, null);
		LinearLayout item1 = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams item1Params = item1.getLayoutParams();
		item1Params.width = DimenUtil.dip2px(context, 100f);
		item1.removeAllViews();
		item1.setLayoutParams(item1Params);
		item1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams headParams = head.getLayoutParams();
		AppLog.debug("TAG", " ----- params = " + headParams);
		AppLog.debug("TAG", " ----- heads = " + headers);
		// The scrolling part gets 100 dp per column except the first, which sits in the fixed 100
		// dp item1 cell; e.g. 6 headers give a 500 dp wide head.
		headParams.width = DimenUtil.dip2px(context, (headers.length - 1) * 100);
		head.setLayoutParams(headParams);

		if (headers != null) {
			TextView tv = new TextView(context);
			// Every title cell is 120 dp wide with weight 17.
			lls = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120f), ViewGroup.LayoutParams.WRAP_CONTENT, 17F);
			tv.setGravity(Gravity.CENTER);
			// Titles of eight or more characters use size 12 instead of 14 so they fit the cell.
			if (headers[0].length() >= 8) {
				tv.setTextSize(12f);
			} else {
				tv.setTextSize(14f);
			}
			tv.setText(headers[0]);
			item1.addView(tv, lls);
			for (int i = 1; i < headers.length; i++) {
				tv = new TextView(context);
				lls = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120f), ViewGroup.LayoutParams.WRAP_CONTENT, 17F);
				tv.setGravity(Gravity.CENTER);
				if (headers[i].length() >= 8) {
					tv.setTextSize(12f);
				} else {
					tv.setTextSize(14f);
				}
				tv.setText(headers[i]);
				head.addView(tv, lls);
			}
		} else {
			AppLog.error("SGT_TradeBuySell_ChangeOrder_Base", "heads==null!");
		}

		layoutHeader.addView(layout);
		// The list view gets the scrolling header part and its width.
		listView.headerLayout = head;
		listView.setWidth(headParams.width);
	}

	/**
	 * 初始化列表及其adapter
	 */
	protected void initListView() {
		// Runs only once, so the lists and adapter created here stay in place; the other methods
		// clear and refill these same list objects.
		if (listView == null) {
			listView = ((HVListView) findViewById(R.id.listview));
			rowItems = new ArrayList<TradeListItemView.ItemData>();
			dataRows = new ArrayList<Map<String, String>>();
			rawRows = new ArrayList<Map<String, String>>();
			// The adapter is built on rowItems, so changes to that list appear after
			// notifyDataSetChanged.
			listAdapter = new TradeListAdapter(app, context, messageHandler, listView, rowItems, 32);
			listView.setAdapter(listAdapter);
			listAdapter.setLoading(false);
		}
	}

	protected void setupListeners() {
		scrollListener = new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only the latest visible range is stored; this listener requests nothing.
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * Pairs of one fixed cell's text and the color its row had when loaded; buildRowItem with type
	 * 0 fills it, findRowColor reads it, and loadListData empties it at the start.
	 */
	List<CellValue> colorCache = new ArrayList<CellValue>();

	/**
	 * 将从服务器取到的数据加载到List中，取一行数据，设置itemData属性，如单元格内文本与字体颜色，将itemData加入到列表中
	 */
	protected void loadListData() {
		colorCache.clear();
		// A total of zero clears all three lists, so an empty result leaves the list empty.
		totalCount = app.tradeRecordCount;	// 列表内记录总数
		if (totalCount == 0) {
			dataRows.clear();
			rawRows.clear();
			rowItems.clear();
		}
		AppLog.debug("SGT_TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + dataResponse.getRowCount());
		// list position of the next kept row
		int pos = rowOffset;
		// pos advances only for kept rows, so rows dropped by loadRowMap leave no gaps.
		for (int x = 0; x < dataResponse.getRowCount(); x++) {
			// Stops once the absolute row index would pass the reported total; e.g. with rowOffset
			// 50 and a total of 60, only response rows 0 to 9 are kept, and then shown.
			if (rowOffset + x + 1 > totalCount) {
				AppLog.debug("TAG", " ------ 1111");
				break;
			}
			AppLog.debug("TAG", " ------ 2222");
			// Returns null for a record whose market code is not 128 or -128, and such a record is
			// skipped.
			Map<String, String> map = loadRowMap(x);
			if (map != null) {
				AppLog.debug("TAG", " ------ 3333");
				// loadDetailRow also sets buySellType, which buildRowItem below reads for the row
				// color.
				Map<String, String> dataMap = loadDetailRow(x);
				if (dataMap == null) {
					AppLog.error("SGT_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
					return;
				}
				// Each row replaces the entry at its list position if one exists, otherwise it is
				// appended; the three lists are written at the same position.
				if (pos < dataRows.size())
					dataRows.set(pos, dataMap);
				else
					dataRows.add(dataMap);

				if (pos < rawRows.size())
					rawRows.set(pos, map);
				else
					rawRows.add(map);

				TradeListItemView.ItemData itemData = buildRowItem(dataMap, 0);

				if (pos < rowItems.size())
					rowItems.set(pos, itemData);
				else
					rowItems.add(itemData);
				pos++;
			}
		}

		// A single notification covers every row written in the loop.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置itemData属性，如单元格内文本与字体颜色
	 * 
	 * @param dataMap
	 * @param type
	 */
	protected TradeListItemView.ItemData buildRowItem(Map<String, String> dataMap, int type) {
		// Type 0 is used while loading a page, type 1 when names are refreshed.
		TradeListItemView.ItemData itemData = new TradeListItemView.ItemData();

		// Black is the default when no side applies.
		int dataColor = Color.BLACK;
		// Type 0 colors the row by the current buySellType and records its order-number cell. Type
		// 1 looks the color up in colorCache.
		if (type == 0) {
			if (buySellType == 2)// 如果是卖
				dataColor = TradeColors.downColor;
			else if (buySellType == 1)// 如果是买
				dataColor = TradeColors.upColor;
		} else if (type == 1) {
			dataColor = findRowColor(dataMap);
		}
		
		// Every cell gets the same 100 dp width.
		int width = DimenUtil.dip2px(context, 100f);

		// Cells follow funcConfig.allCodes, each mapped to a key through dCodeNames, so the cell
		// order is the configuration's; a key missing from dataMap gives a null cell text.
		for (int x = 0; x < funcConfig.allCodes.size(); x++) {
			String key = funcConfig.dCodeNames.get(funcConfig.allCodes.get(x));
			// Only the cell under this one fixed key is recorded, so findRowColor can later match
			// a row by its value.
			if (type == 0 && TextUtils.equals(key, "\u59d4\u6258\u7f16\u53f7")) {
				colorCache.add(new CellValue(dataMap.get(key), dataColor));
			}
			itemData.addColumn(dataMap.get(key), width, dataColor);
		}
		return itemData;
	}
	
	/**
	 * Returns the color of the last colorCache entry whose text equals any of the row's configured
	 * cell values, or black if none matches; e.g. a row whose fixed-key value was stored with
	 * downColor gets downColor back.
	 */
	private int findRowColor(Map<String,String> map) {
		int color = Color.BLACK;
		for (int x = 0; x < funcConfig.allCodes.size(); x++) {
			String key = funcConfig.dCodeNames.get(funcConfig.allCodes.get(x));
			for (CellValue cell : colorCache) {
				if (TextUtils.equals(cell.text, map.get(key))) {
					color = cell.color;
				}
			}
		}
		return color;
	}

	/**
	 * 刷新证券名称
	 */
	protected void refreshStockNames() {
		// For each quote, every row whose code field equals quote.code gets the quote's name and a
		// rebuilt item.
		int cnt = app.selectedQuotes.size(); // 行情数据个数
		for (int i = 0; i < cnt; i++) {
			PushStockInfo quoteItem = app.selectedQuotes.get(i);
			for (int j = 0; j < dataRows.size(); j++) {
				Map<String,String> row = dataRows.get(j);
				if (row.get("\u8bc1\u5238\u4ee3\u7801").compareTo(quoteItem.code) == 0) {
					// Called only to move dataResponse and set buySellType; the returned map is
					// not used, and the rebuilt item takes its color from colorCache through type
					// 1.
					loadDetailRow(j);
					row.put("\u8bc1\u5238\u540d\u79f0", quoteItem.name);
					rowItems.set(j, buildRowItem(row, 1));
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载明细行
	 * 
	 * @param row
	 * @return
	 */
	protected Map<String, String> loadDetailRow(int row) {
		// Returns null only for a null response or a negative row.
		if (dataResponse == null || row < 0)
			return null;

		dataResponse.moveTo(row); // 显示行号为row的内容

		Map<String, String> map;

		// 将列标题与对应的列值存入表形结构map中
		map = new HashMap<String, String>();
		// fieldKeys[i] and fieldCodes[i] must line up; both come from the same configuration in
		// loadFuncInfo.
		for (int i = 0; i < fieldKeys.length; i++) {
			String key = fieldKeys[i].toString();
			String stringValue = new String();

			// fid 22、38 取整数值
			if (fieldCodes[i] == 22 || fieldCodes[i] == 38) {
				stringValue = String.valueOf(dataResponse
						.getInt(fieldCodes[i]));
			} else {
				stringValue = dataResponse.getString(fieldCodes[i]);

			}
			map.put(key, stringValue);
		}

		// Read after the loop, so buySellType always belongs to the row just moved to.
		buySellType = dataResponse.getInt(20);// 标记买卖类型

		return map;
	}

	/**
	 * 加载一行数据存入集合map中
	 * 
	 * @param pos
	 * @return
	 */
	protected Map<String, String> loadRowMap(int pos) {
		Map<String, String> map;
		AppLog.debug("TAG", " ------ 4444");
		if (dataResponse == null || pos < 0)
			return null;
		AppLog.debug("TAG", " ------ 55555");
		dataResponse.moveTo(pos);
		map = new HashMap<String, String>(); // 创建一个表形结构
		for (int i = 0; i < columnTitles.length; i++) {
			String key = columnTitles[i].toString();
			String stringValue = new String();
			// A market code other than 128 or -128 discards the whole row by returning null;
			// because it is the first column, no other field is read first. E.g. -128 is kept, 9
			// is dropped.
			if (columnCodes[i] == 7) { // 市场代码
				int marketCode = Math.abs(dataResponse.getInt(columnCodes[i]));
				AppLog.debug("TAG", " ----- type = " + marketCode);
				if (marketCode != 128) {
					return null;
				}

			}
			// fid 25、24、49 取整数值
			if (columnCodes[i] == 25 || columnCodes[i] == 24 || columnCodes[i] == 49) {
				stringValue = String.valueOf(dataResponse
						.getInt(columnCodes[i]));
			} else {
				stringValue = dataResponse.getString(columnCodes[i]);
			}
			map.put(key, stringValue);
		}	
		AppLog.debug("TAG", " ------ 66666 map = " + map);
		
		return map;
	}

	/**
	 * 根据当前选择中的行获取对应的的交易操作（1买，2卖）
	 * 
	 * @param row
	 * @return
	 */
	protected int getBuySellType(int row) {
		// Looks up the second fixed column (field 20) in rawRows' entry for row: "1" returns 1 and
		// "2" returns 2; any other number, a missing entry or a non-numeric value returns -1. An
		// empty key anywhere in the map also returns -1 and resets selectedSide.
		if (row < 0)
			return -1;
		// row must be below rawRows.size(); the caller checks rowItems.size(), which loadListData
		// and clearData keep the same.
		Map<String, String> map = rawRows.get(row);
		Iterator<?> iterator = map.entrySet().iterator();
		int mmlb_i;
		while (iterator.hasNext()) {
			HashMap.Entry<String, String> entry = (HashMap.Entry<String, String>) iterator
					.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if (key.length() <= 0) {
				AppLog.error("SGT_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
				selectedSide = -1;
				return -1;
			}
			if (key.compareTo("\u4e70\u5356\u7c7b\u522b") == 0) {
				try {
					mmlb_i = Integer.valueOf(value).intValue();
					if (mmlb_i == 1)
						return 1;// 买
					else if (mmlb_i == 2)
						return 2;// 卖
				} catch (NumberFormatException e) {
					AppLog.error("SGT_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \""
									+ value + "\"");
					return -1;
				}
			}
		}

		return -1;
	}

	/**
	 * 请求更新列表数据
	 * 
	 * @param isHead
	 *            非0时清空列表并从头加载
	 */
	public void sendRequest(int isHead) {
		// A pending skip flag swallows exactly one request and is reset here.
		if (app.skipNextListQuery) {
			app.skipNextListQuery = false;
			return;
		}
		AppLog.debug("SGT_TradeBuySell_ChangeOrder_Base", "SendRequest");
		// A non-zero isHead empties the lists and restarts from the first row; zero requests from
		// the current rowOffset.
		if (isHead != 0) {
			dataRows.clear();
			rawRows.clear();
			rowItems.clear();
			rowOffset = 0;
		}
		isRequesting = true;
		listAdapter.setLoading(true);
		// The handler is set before the query so that the reply reaches onDataMessage.
		app.sdk.setHandler(messageHandler);
		app.sdk.queryOrders(rowOffset, pageSize); // 从远程下载新数据
	}

	/**
	 * 单击列表条目，打开详细资料
	 * 
	 * @param msg
	 */
	protected void openDetail(Message msg) {
		// msg.arg1 is the row index into dataRows; the row and the field keys go through app
		// fields, and only the title goes into the bundle.
		app.tradeSettings = dataRows.get(msg.arg1);
		app.tradeNames = fieldKeys;
		detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "\u59d4\u6258\u8be6\u7ec6");
		detailIntent.putExtras(bundle);
		tradeScreen.startActivity(detailIntent);
	}

	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dispatches by msg.what; other values only reach the base Handler.
			switch (msg.what) {
			case 200:
				onDataMessage(msg);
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
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * 处理证券名称刷新消息
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Names are refreshed only when at least one quote is selected.
			case 100: // 处理名称更新
				if (app.selectedQuotes.size() >= 1)
					refreshStockNames();

			}
		}
	};

	/**
	 * 处理从远程的发回的数据
	 * 
	 * @param msg
	 */
	protected void onDataMessage(Message msg) {
		// Any reply ends the loading state, whatever its arg1.
		if (isRequesting) { // 如果已发送请求
			isRequesting = false; // 设置标志
			listAdapter.setLoading(false);
		}

		// Only arg1 7 carries a ResponseData to load; 28 and 31 only redraw the current rows.
		if (msg.arg1 == 7) {
			dataResponse = (ResponseData) msg.obj; // 获取数据
			loadListData(); // 载入列表
		} else if (msg.arg1 == 28) {
			listAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 31) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清空表中数据
	 */
	public void clearData() {
		// Resets paging to the first row and empties the three lists in place, so they stay
		// aligned.
		rowOffset = 0;
		if (this.rowItems != null && this.rowItems.size() > 0) {
			rowItems.clear();
		}
		if (this.dataRows != null && this.dataRows.size() > 0) {
			dataRows.clear();
		}
		if (this.rawRows != null && this.rawRows.size() > 0) {
			rawRows.clear();
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置宿主TabHost
	 * 
	 * @param tabhost
	 */
	public void setHostActivity(TradeTabHost_Base tabhost) {
		hostTabHost = tabhost;
	}
	
	/**
	 * Holds a cell text and the color its row was drawn with, for findRowColor.
	 */
	class CellValue {
		String text;
		int color;
		public CellValue(String text,int color) {
			this.text = text;
			this.color = color;
		}
	}
}
