/*
 * Base view for an order list that subclasses such as the cancel screen extend. On inflation it
 * loads the column config for funcId, builds a fixed first header column and a scrollable header
 * for the other columns, and attaches a TradeListAdapter over listItems. sendRequest pages through
 * the order query, and requestHandler passes list replies to handleUpdate and then loadListData.
 * Each accepted response row becomes an extend map, a detail map and a list item stored at one
 * position in three parallel lists, which subclasses index with a tapped position. refreshHandler
 * recolors and renames rows whose security code matches a selected quote.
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
import java.util.Map.Entry;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.TradeColors;

/**
 * 当日委托-改单窗口：交易窗口的基类
 */
public class HGT_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base
{
	protected TradeTabHost_Base hostActivity;

	/**
	 * Keys of each extend map, paired by index with the field ids below, so both arrays must stay
	 * the same length. The 市场代码 field is also used by buildListMap to reject rows.
	 */
	private static final CharSequence[] headerColumns = { "市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种" };
	private static final int headerColumnIds[] = { 7, 20, 60, 49, 6 };

	/**
	 * Set by loadFuncInfo. cNames gives the header titles, dNames and dCodes drive buildDetailMap,
	 * and allCodes with dCodeNames fixes the column order of list items.
	 */
	ColumnConfig funcInfo;
	/** 所有字段名称列表 */
	protected CharSequence[] headers;
	/** 所有字段名称表 */
	protected CharSequence[] fieldNames;
	/** 所有字段ID表 */
	protected int[] fieldTypes;
	/** 自定义委托列表listView */
	public HVListView listView;
	/** 委托列表项 */
	public ArrayList<TradeListItemView.ItemData> listItems;
	/** 委托列表明细信息映射 */
	public ArrayList<Map<String, String>> detailMaps;
	/** 委托列表相关信息映射 */
	public ArrayList<Map<String, String>> extendMaps;
	/** 列表项单击监听器 */
	protected AdapterView.OnItemClickListener itemClickListener;
	/** 列表项滚动监听器 */
	protected AbsListView.OnScrollListener scrollListener;
	/** 查询标志 */
	protected boolean requesting;
	/** 总记录数 */
	protected int totalCount;
	/** 买卖类别 */
	protected int buySellType;
	/** 功能号 */
	public int funcId = 0;
	/** 选中行号 */
	public int selectedPos = -1;
	/** 详情画面显示 */
	protected Intent detailIntent = null;

	/**
	 * The scroll listener keeps these two updated with the latest visible row count and first
	 * visible row.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int scrollUnused = 0;
	/**
	 * pageSize is the count passed to queryOrders. pageOffset is both the query start and the list
	 * position where loadListData writes a reply's first row.
	 */
	protected int pageSize = 50; // 分页查询，每页50个
	protected int pageOffset = 0;// 分页偏移量

	/**
	 * Replaced by each list reply in handleUpdate. buildDetailMap and buildListMap move its
	 * cursor.
	 */
	protected ResponseData response = new ResponseData();
	/**
	 * Holds order-number texts and their colors, recorded while rows load with pushFlag 0. Cleared
	 * at each loadListData and read by resolveColor when quote pushes rebuild rows.
	 */
	List<ColoredText> colorList = new ArrayList<ColoredText>();

	public HGT_TradeBuySell_ChangeOrder_Base(Context context)
	{
		super(context);
		// The one-argument constructor binds to hkBuySellScreen and the layout constructor to
		// hgtBuySellScreen.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeScreen = app.hkBuySellScreen;
	}

	public HGT_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeScreen = app.hgtBuySellScreen;
	}

	/**
	 * 根据_func_id，读取界面上具体显示的字段
	 * 初始化单击监听器
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		AppLog.info("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		// The config must load before the header is built from headers, and initView must create
		// listView before buildHeaderView and initListeners use it. Subclasses set funcId before
		// this runs.
		loadFuncInfo();
		initView();
		buildHeaderView();
		initListeners();
	}

	public void loadFuncInfo(){
		// Besides the view's own arrays, the names, codes and groups are also stored on the app
		// object.
		funcInfo = app.sdkHelper.loadFunctionConfig(funcId);
		AppLog.info("TAG", " ----- _func_id = " + funcId);
		headers = funcInfo.cNames;
		fieldNames = funcInfo.dNames;
		fieldTypes = funcInfo.dCodes;

		app.tradeNames = headers;
		app.tradeNamesB = fieldNames;
		app.tradeCodes = fieldTypes;
		app.tradeIdGroups = funcInfo.groups;
	}

	protected void initView()
	{
		// Runs only while listView is null, so the lists and adapter are created once. listItems
		// is passed to the adapter, so later code clears and fills these lists in place.
		if (listView == null)
		{
			listView = (HVListView) this.findViewById(R.id.listview);
			listItems = new ArrayList<TradeListItemView.ItemData>();
			detailMaps = new ArrayList<Map<String, String>>();
			extendMaps = new ArrayList<Map<String, String>>();
			listAdapter = new TradeListAdapter(app, this.context, requestHandler, listView, listItems, 32);
			listView.setAdapter(listAdapter);
			listAdapter.setLoading(false);
		}
	}
	
	

	/**
	 * 头部固定
	 */
	protected void buildHeaderView()
	{
		LinearLayout headParentlayout = (LinearLayout) this.findViewById(R.id.listHeader);
		// Clearing first lets the header be rebuilt without duplicate views.
		headParentlayout.removeAllViews();
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout item1 = (LinearLayout) linearLayout.findViewById(R.id.item1);
		LinearLayout listHead = (LinearLayout) linearLayout.findViewById(R.id.head);

	
		linearLayout.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		listHead.setVerticalGravity(Gravity.CENTER);
		
		
		ViewGroup.LayoutParams params = item1.getLayoutParams();
		// The first header goes in the fixed item1 column, 100 dp wide. The others go in head,
		// sized 100 dp per column: with 9 headers head is 800 dp.
		params.width = DimenUtil.dip2px(context, 100);
		item1.removeAllViews();
		item1.setLayoutParams(params);
		item1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams headParams = listHead.getLayoutParams();

		AppLog.info("TAG", " ----- params = " + headParams);
		AppLog.info("TAG", " ----- heads = " + headers);
		headParams.width = DimenUtil.dip2px(context, (headers.length - 1) * 100);
		listHead.setLayoutParams(headParams);
		if (headers != null)
		{
			TextView view = new TextView(context);
			LinearLayout.LayoutParams sparamsItem = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), LinearLayout.LayoutParams.WRAP_CONTENT,
					17f);
			view.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters get 12sp text; shorter ones get 14sp.
			if(headers[0].length()>= 8){
				view.setTextSize(12.0F);
			}else{
				view.setTextSize(14.0F);
			}
			view.setText(headers[0]);
			item1.addView(view, sparamsItem);
			for (int j = 1; j != headers.length; ++j)
			{
				TextView titleView = new TextView(context);
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 120), LinearLayout.LayoutParams.WRAP_CONTENT,
						17f);
				titleView.setGravity(Gravity.CENTER);
				if(headers[j].length()>= 8){
					titleView.setTextSize(12.0F);
				}else{
					titleView.setTextSize(14.0F);
				}
				titleView.setText(headers[j]);
				listHead.addView(titleView, titleParams);
			}
		}
		else
		{
			AppLog.error("HGT_TradeBuySell_ChangeOrder_Base", "heads==null!");
		}
		
		headParentlayout.addView(linearLayout);
		// Hands the scrollable header to the list view and gives the list the same width.
		listView.headerLayout = listHead;
		listView.setWidth(listHead.getLayoutParams().width);
	}

	protected void initListeners()
	{
		// 滚动定位
		scrollListener = new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// do nothing
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only records the latest visible range; nothing is loaded here.
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}
		};
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * 加载列表明细数据
	 */
	protected void loadListData()
	{
		colorList.clear();
		totalCount = app.tradeRecordCount;
		// A zero total empties all three lists before any row is read.
		if (totalCount == 0)
		{
			detailMaps.clear();
			extendMaps.clear();
			listItems.clear();
		}
		AppLog.info("HGT_TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = "
				+ response.getRowCount());
		Map<String, String> detailMap, extendMap;
		TradeListItemView.ItemData item;
		// list position of the next row taken
		int pos = pageOffset;
		for (int i = 0; i < response.getRowCount(); i++)
		{
			// Loading stops at the server's total. With pageOffset 50 and total 60, only records
			// 0–9 of this page are taken (50+10+1 > 60). The listAdapter is still refreshed.
			if (pageOffset + i + 1 > totalCount)
			{
				AppLog.info("TAG", " ------ 1111");
				break;
			}
			AppLog.info("TAG", " ------ 2222");
			// buildListMap runs first, so rows it rejects never reach buildDetailMap.
			extendMap = buildListMap(i);
			// Rows rejected by buildListMap are skipped and take no list position, so a list
			// position need not equal the record's index in the response.
			if(extendMap == null){
				continue;
			}
			AppLog.info("TAG", " ------ 3333");
			// buildDetailMap also sets buySellType from this row, which buildListItem below uses
			// for the color. It must therefore run before buildListItem.
			detailMap = buildDetailMap(i);
			if (detailMap == null)
			{
				AppLog.error("HGT_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
				// A missing detail map ends loading without refreshing the listAdapter.
				return;
			}
			// Positions below the current size are overwritten and others are appended, which
			// keeps the three lists aligned. After a refresh query has cleared them, rows are
			// simply appended from position 0.
			if (pos < detailMaps.size())
				detailMaps.set(pos, detailMap);
			else
				detailMaps.add(detailMap);
			
			if (pos < extendMaps.size())
				extendMaps.set(pos, extendMap);
			else
				extendMaps.add(extendMap);

			item = buildListItem(detailMap, 0);
			if (pos < listItems.size())
				listItems.set(pos, item);
			else
				listItems.add(item);
			pos++;
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 生成列表项；pushFlag为0时按买卖类别着色并记录委托编号的颜色，为1时沿用已记录的颜色
	 */
	protected TradeListItemView.ItemData buildListItem(Map<String, String> detailMap, int pushFlag)
	{
		TradeListItemView.ItemData item;
		item = new TradeListItemView.ItemData();
		// Black is the default; a pushFlag other than 0 or 1 keeps it.
		int color = Color.BLACK;
		if (pushFlag == 0)
		{
			if (buySellType == 2)
				color = TradeColors.downColor;
			else if (buySellType == 1)
				color = TradeColors.upColor;
			else
				color = Color.BLACK;
		}
		else if (pushFlag == 1)
		{
			color = resolveColor(detailMap);
		}

		int itemWidth = DimenUtil.dip2px(context, 100);
		// Builds one column per entry in allCodes, in that order, each 100 dp wide, with its value
		// taken from detailMap by column name.
		for (int i = 0; i < funcInfo.allCodes.size(); i++)
		{
			String colName = funcInfo.dCodeNames.get(funcInfo.allCodes.get(i));
			// Records the order number with its color so that later quote pushes can find the
			// row's color again.
			if(pushFlag == 0 && TextUtils.equals(colName, "委托编号")){
				colorList.add(new ColoredText(detailMap.get(colName), color));
			}
			item.addColumn(detailMap.get(colName), itemWidth, color);
		}
		return item;
	}
	
	/**
	 * Compares every column value of the row with every recorded text, and the last match wins.
	 * For example, with a recorded entry ("1001", up color), a row whose order number is "1001"
	 * gets the up color. A row with no match is black.
	 */
	private int resolveColor(Map<String, String> detailMap){
		int color = Color.BLACK;
		for (int i = 0; i < funcInfo.allCodes.size(); i++)
		{
			String colName = funcInfo.dCodeNames.get(funcInfo.allCodes.get(i));
			for(ColoredText item : colorList){
				if(TextUtils.equals(item.text, detailMap.get(colName))){
					color = item.color;
				}
			}
		}
		return color;
	}

	protected void refreshColors()
	{
		// For each selected quote, every detail row with an equal 证券代码 gets the quote's name and
		// an item rebuilt with resolveColor's color.
		int counter = app.selectedQuotes.size();
		for (int i = 0; i < counter; i++)
		{
			PushStockInfo selectStockInfo = app.selectedQuotes.get(i);
			for (int j = 0; j < detailMaps.size(); j++)
			{
				Map<String, String> listMapping = detailMaps.get(j);
				if (listMapping.get("证券代码").compareTo(selectStockInfo.code) == 0)
				{
					// The returned map is not kept. The call moves the response cursor to j and
					// sets buySellType from that record.
					buildDetailMap(j);
					listMapping.put("证券名称", selectStockInfo.name);
					listItems.set(j, buildListItem(listMapping, 1));
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * what 100 triggers recoloring, but only when at least one quote is selected.
	 */
	Handler refreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				if (app.selectedQuotes.size() >= 1) refreshColors();
				break;
			default:
				break;
			}
		};
	};
	

	/**
	 * 读取第pos条记录的明细数据
	 */
	protected Map<String, String> buildDetailMap(int pos)
	{
		// A null response or a negative pos gives null, which makes loadListData stop loading.
		if (response == null || pos < 0)
		{
			return null;
		}
		response.moveTo(pos);
		Map<String, String> map = new HashMap<String, String>();
		// fieldNames and fieldTypes are read in parallel by index. Type codes 22 and 38 are read
		// as ints and stored as decimal text; all others are read as strings.
		for (int i = 0; i < fieldNames.length; i++)
		{
			String _key = fieldNames[i].toString();
			String _value = new String();
			if (fieldTypes[i] != 22 && fieldTypes[i] != 38)
			{
				_value = response.getString(fieldTypes[i]);
			}
			else
			{
				_value = String.valueOf(response.getInt(fieldTypes[i]));
			}
			map.put(_key, _value);
		}
		// As a side effect, buySellType holds field 20 of the last record read.
		buySellType = response.getInt(20);
		return map;
	}

	protected Map<String, String> buildListMap(int pos)
	{
		AppLog.info("TAG", " ------ 4444");
		if (response == null || pos < 0)
		{
			return null;
		}
		AppLog.info("TAG", " ------ 55555");
		response.moveTo(pos);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < headerColumns.length; i++)
		{
			String _key = headerColumns[i].toString();
			String _value = new String();
			// Any row whose 市场代码 field is not 12 is rejected with null, and loadListData skips it.
			if (headerColumnIds[i] == 7)
			{
				int marketCode = response.getInt(headerColumnIds[i]);
				AppLog.info("TAG", " ----- type = " + marketCode);
				if (marketCode != 12)
				{
					return null;
				}
			}
			// Of the ids in headerColumnIds only 49 takes the int path; its value is stored as
			// decimal text.
			if (headerColumnIds[i] != 25
				&& headerColumnIds[i] != 24
				&& headerColumnIds[i] != 49)
			{
				_value = response.getString(headerColumnIds[i]);
			}
			else
			{
				_value = String.valueOf(response.getInt(headerColumnIds[i]));
			}
			map.put(_key, _value);
		}
		AppLog.info("TAG", " ------ 66666 map = " + map);
		return map;
	}

	protected int getBuySellType(int pos)
	{
		// Returns 1 or 2 from the row's 买卖类别 entry. It returns -1 for a negative pos, a
		// non-numeric value, any other number, or no such key. An empty key also returns -1 and
		// resets selectedPos.
		if (pos < 0) return -1;
		Map<String, String> map = extendMaps.get(pos);
		Iterator<Entry<String, String>> entries = map.entrySet().iterator();
		Entry<String, String> entry;
		while (entries.hasNext())
		{
			entry = entries.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if (key.length() <= 0)
			{
				AppLog.error("HGT_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
				selectedPos = -1;
				return -1;
			}
			else if (key.compareTo("买卖类别") == 0)
			{
				try
				{
					int type = Integer.valueOf(value);
					if (type == 1)
					{
						return 1;
					}
					else if (type == 2)
					{
						return 2;
					}
				}
				catch (NumberFormatException e)
				{
					AppLog.error("HGT_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \"" + value + "\"");
					return -1;
				}
			}
		}
		return -1;
	}

	/** 发送交易请求 */
	public void sendRequest(int refresh)
	{
		// A set skip flag consumes only this one call and clears itself.
		if (app.skipNextListQuery)
		{
			app.skipNextListQuery = false;
			return;
		}
		AppLog.info("HGT_TradeBuySell_ChangeOrder_Base", "SendRequest");
		// Any nonzero refresh empties the lists and restarts at offset 0. A refresh of 0 keeps the
		// lists and queries from the current pageOffset.
		if (refresh != 0)
		{
			detailMaps.clear();
			extendMaps.clear();
			listItems.clear();
			pageOffset = 0;
		}
		// Shows the loading state until handleUpdate clears it.
		requesting = true;
		listAdapter.setLoading(requesting);
		app.sdk.setHandler(requestHandler);
		app.sdk.queryOrders(pageOffset, pageSize);
	}

	/**
	 * 打开委托详细画面
	 */
	protected void onOpenDetail(Message msg)
	{
		// msg.arg1 is the list position. Its detail map becomes app.tradeSettings, and fieldNames
		// replaces app.tradeNames before the detail activity starts.
		app.tradeSettings = detailMaps.get(msg.arg1);
		app.tradeNames = fieldNames;
		detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		detailIntent.putExtras(bundle);
		tradeScreen.startActivity(detailIntent);
	}

	/**
	 * 用新收到的数据更新详细列表
	 *
	 * @param message
	 */
	protected void handleUpdate(Message message)
	{
		// Every reply clears the loading state. arg1 7 loads list rows, while 28 and 31 only
		// refresh the adapter.
		if (requesting)
		{
			requesting = false;
			listAdapter.setLoading(requesting);
		}
		if (message.arg1 == 7)
		{
			response = (ResponseData) message.obj;
			loadListData();
		}
		else if (message.arg1 == 28)
		{
			listAdapter.notifyDataSetChanged();
		}
		else if (message.arg1 == 31)
		{
			listAdapter.notifyDataSetChanged();
		}
		
	}

	Handler requestHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 200:
				// Even with the qualified call, a subclass override of handleUpdate is the one
				// that runs, so subclasses such as the cancel screen get their replies through
				// this handler.
				HGT_TradeBuySell_ChangeOrder_Base.this.handleUpdate(message);
				break;
			case 201:
				handleResultMessage(message);
				break;
			case 210:
				onOpenDetail(message);
				break;
			case 202:
				onPasswordLocked(message);
				break;
			case 203:
				onPasswordExpiring(message);
				break;
			case 204:
				onPasswordIncorrect(message);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Prepare for next query
	 */
	public void clearList()
	{
		// Does what sendRequest(1) does to the lists, without sending a query: resets the offset,
		// empties the lists and refreshes the adapter.
		pageOffset = 0;
		if (listItems != null && listItems.size() > 0)
		{
			listItems.clear();
		}
		if (detailMaps != null && detailMaps.size() > 0)
		{
			detailMaps.clear();
		}
		if (extendMaps != null && extendMaps.size() > 0)
		{
			extendMaps.clear();
		}
		listAdapter.notifyDataSetChanged();
	}

	public void setHostActivity(TradeTabHost_Base activity)
	{
		hostActivity = activity;
	}
	
	/**
	 * An order-number text and the color it was drawn with, recorded by buildListItem.
	 */
	class ColoredText{
		String text;
		int color;
		public ColoredText(String text, int color) {
			super();
			this.text = text;
			this.color = color;
		}
	}
}
