/*
 * Base view for the HK order list. It loads the column configuration for funcId, builds a header,
 * pages order records in through app.sdk, and fills three lists kept index for index: display
 * rows, detail maps and extension maps. onFinishInflate fixes the setup order (configuration, list
 * and adapter, header, listeners), so funcId must be set before it runs. Replies reach
 * messageHandler and go through handleQueryResult to loadListData, which then subscribes to quotes
 * for the loaded codes; pushed quotes arrive on refreshHandler and rebuild the matching rows.
 * parseExtend drops records from some markets.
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
import obnonia.qlmobile.bean.ClientConfig;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 委托列表界面的基类，继承自 TradeBuySell_Base。
 */
public class TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base
{
	/**
	 * Parallel arrays: columnNames[i] is the key under which parseExtend stores field
	 * columnIds[i]. For example, 买卖类别 holds field 20, which is read as an integer.
	 */
	protected static final CharSequence[] columnNames = { "市场代码", "买卖类别",
		"交易盘别", "交易币种", "委托状态", "改单标志"};
	protected static final int[] columnIds = { 7, 20, 60, 6, 40, 49};
	
	protected TradeTabHost_Base hostActivity;
	
	/**
	 * Order numbers paired with the color their row got when built as type 0. The list is cleared
	 * at each loadListData and used by findRowColor when pushed quotes rebuild rows as type 1.
	 */
	private List<ColoredText> coloredTexts = new ArrayList<ColoredText>();
	
	class ColoredText
	{
		String text;
		int color;
		public ColoredText(String text, int color)
		{
			this.text = text;
			this.color = color;
		}
	}

	ColumnConfig fieldConfig;	// 港股列配置信息
	protected CharSequence[] headerTitles;	// 表头的中文名称
	protected CharSequence[] fieldNames;	// 表头的字段名称
	protected int[] fieldTypes;				// 表头的字段类型
	
	/**
	 * Copied from field 20 by each parseDetail call, so it holds the side of the last record
	 * parsed; createListItem type 0 reads it for the row color.
	 */
	protected int side;	// 买卖方向
	
	// 填充列表的基础数据
	public HVListView listView;
	/**
	 * listItems, detailDataList and extendDataList stay aligned by index. listItems is the list
	 * passed to the adapter, so changes to it show after notifyDataSetChanged.
	 */
	public ArrayList<TradeListItemView.ItemData> listItems;
	public ArrayList<Map<String, String>> detailDataList;
	public ArrayList<Map<String, String>> extendDataList;
	
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	
	// 数据更新控制相关
	protected boolean loading;
	/**
	 * Copied from app.tradeRecordCount at each load; loadListData stops filling once pageOffset
	 * plus the row index passes it.
	 */
	protected int totalCount;
	
	public int funcId = 0;
	/**
	 * Reset to -1 by getBuySellType when an extension key is empty.
	 */
	public int selectedIndex = -1; // 选中的行

	protected Intent detailIntent = null;
	
	/**
	 * Both are written by the scroll listener on every scroll callback.
	 */
	protected int visibleItemCount = 0;
	protected int firstVisibleItem = 0;
	
	protected int sendFlag = 0;
	protected int pageSize = 50;	// 默认一次查询50条
	protected int pageOffset = 0;	// 查询的起始位置
	protected ResponseData queryResult = new ResponseData();
	
	public TradeBuySell_ChangeOrder_Base(Context context)
	{
		super(context);
		// The application context is cast to QLMobile, so the app must run under that class.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeScreen = app.hkBuySellScreen;
	}
	
	public TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attr)
	{
		super(context, attr);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeScreen = app.hkBuySellScreen;
	}

	@Override
	protected void onFinishInflate()
	{
		// The order matters: buildHeader needs headerTitles from loadFieldConfig and the listView
		// from initListView, and initListeners attaches to that listView.
		super.onFinishInflate();
		AppLog.debug("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		
    	loadFieldConfig();
		initListView();
		buildHeader();
		initListeners();
	}
	
	public void loadFieldConfig()
	{
		fieldConfig = app.sdkHelper.loadFunctionConfig(funcId);
		
		headerTitles = fieldConfig.cNames;	// 列名中文
		fieldNames = fieldConfig.dNames;		// 列名字段
	    fieldTypes = fieldConfig.dCodes;		// 列类型
	    
	    // The three column arrays and the groups are also stored on app, so they are shared beyond
	    // this view.
	    app.tradeNames = headerTitles;
	    app.tradeNamesB = fieldNames;	    // 保存港股字段信息，用于详情
	    app.tradeCodes = fieldTypes;
		
		app.tradeIdGroups = fieldConfig.groups; 
	}
	
	protected void buildHeader()
	{
		// The header is rebuilt from scratch on each call. The first title goes in a fixed 100dp
		// item and the rest go in head.
		final LinearLayout parent = (LinearLayout) findViewById(R.id.listHeader);
		parent.removeAllViews();
		final LinearLayout itemview = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.tradehv_list_item, null);
		final LinearLayout item = (LinearLayout) itemview.findViewById(R.id.item1);
		final LinearLayout head = (LinearLayout) itemview.findViewById(R.id.head);
		itemview.setVerticalGravity(android.view.Gravity.CENTER);
		item.setVerticalGravity(android.view.Gravity.CENTER);
		head.setVerticalGravity(android.view.Gravity.CENTER);
		
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.width = DimenUtil.dip2px(context, 100);
		item.removeAllViews();
		item.setLayoutParams(lp);
		item.setPadding(0, 0, 0, 0);
		
		// 给 “head” 设置合适的宽度。
		ViewGroup.LayoutParams lp_head = head.getLayoutParams();
		// head is 100dp per title after the first; for example, 7 titles give dip2px(600).
		lp_head.width = DimenUtil.dip2px(context, (headerTitles.length - 1) * 100);
		head.setLayoutParams(lp_head);
		if(headerTitles != null)
		{
			TextView textview = new TextView(context);
			LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(
					DimenUtil.dip2px(context, 120), 
						LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			textview.setGravity(android.view.Gravity.CENTER);
			// Titles of eight or more characters use 12sp and shorter ones 14sp. Every cell is
			// 120dp wide with weight 17.
			if(headerTitles[0].length() >= 8)
			{
				textview.setTextSize(12);
			}
			else
			{
				textview.setTextSize(14);
			}
			textview.setText(headerTitles[0]);
			item.addView(textview, lp_item);
			
			textview = null;
			lp_item = null;
			for(int i = 1; i < headerTitles.length; i++)
			{
				textview = new TextView(context);
				lp_item = new LinearLayout.LayoutParams(
						DimenUtil.dip2px(context, 120), 
							LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				textview.setGravity(android.view.Gravity.CENTER);
				if(headerTitles[i].length() >= 8)
				{
					textview.setTextSize(12);
				}
				else
				{
					textview.setTextSize(14);
				}
				textview.setText(headerTitles[i]);
				head.addView(textview, lp_item);
			}
		}
		else
		{
			AppLog.error("TradeBuySell_ChangeOrder_Base", "heads==null!");
		}
		
		parent.addView(itemview);
		// listView gets head as its header layout and the head width as its own width.
		listView.headerLayout = head;
		listView.setWidth(lp_head.width);
	}
	
	protected void initListView()
	{
		// Runs only once; later calls keep the existing lists and the adapter, which is built over
		// listItems.
		if (listView == null)
		{
			listView = (HVListView) findViewById(R.id.listview);
			listItems = new ArrayList<TradeListItemView.ItemData>();
			detailDataList = new ArrayList<Map<String, String>>();
			extendDataList = new ArrayList<Map<String, String>>();
			listAdapter = new TradeListAdapter(app, context, messageHandler, listView, listItems, 32);
			listView.setAdapter(listAdapter);
			listAdapter.setLoading(false);
		}
	}
	
	protected void initListeners()
	{
		// 记录列表的滚动位置
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				TradeBuySell_ChangeOrder_Base.this.visibleItemCount = visibleItemCount;
				TradeBuySell_ChangeOrder_Base.this.firstVisibleItem = firstVisibleItem;
			}
		};
		
		listView.setOnScrollListener(scrollListener);
	}
	
	// 加载数据到数据容器中
	protected void loadListData()
	{
		// coloredTexts is rebuilt from this page's rows only.
		coloredTexts.clear();
		totalCount = app.tradeRecordCount;
		// A zero total empties all three lists. The loop below then adds nothing, because
		// pageOffset + j + 1 is always above 0.
		if(totalCount == 0)
		{
			detailDataList.clear();
			extendDataList.clear();
			listItems.clear();
		}
		AppLog.debug("TradeBuySell_ChangeOrder_Base", "loadListData total = " + totalCount + " : RecNum = " + queryResult.getRowCount());
		
		int recordNum = queryResult.getRowCount();
		
		// 本次填充的数据量
		ArrayList<ClientConfig.QuoteSubscription> l_subs = new ArrayList<ClientConfig.QuoteSubscription>();
		ClientConfig.QuoteSubscription[] subs = null;
		// list position of the next row shown
		int pos = pageOffset;
		for(int j = 0; j < queryResult.getRowCount(); j++)
		{
			// Stops once the position passes the total. For example, pageOffset 0 and total 3 load
			// records 0 to 2 only; notify and the quote subscription still follow.
			if (pageOffset + j + 1 > totalCount)
			{
				break;
			}
			
			Map<String, String> extendInfo = parseExtend(j);
			// 扩展信息无效的记录不显示
			if(extendInfo == null)
			{
				AppLog.error("TradeBuySell_ChangeOrder_Base", "loadExtendInfo = null");
				continue;
			}
			
			Map<String, String> detailInfo = parseDetail(j);
			if(detailInfo == null)
			{
				AppLog.error("TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
				// Returning here skips notifyDataSetChanged and the quote subscription for the
				// whole page.
				return;
			}
			
			// Set-or-add keeps list position pos aligned across the three lists when the
			// same page is reloaded.
			if(pos < detailDataList.size())
			{
				detailDataList.set(pos, detailInfo);
			}
			else
			{
				detailDataList.add(detailInfo);
			}
			
			if (pos < extendDataList.size())
			{
				extendDataList.set(pos, extendInfo);
			} 
			else
			{
				extendDataList.add(extendInfo);
			}
			
			// Type 0 colors the row by side and records its order number in coloredTexts.
			TradeListItemView.ItemData item = createListItem(detailInfo, 0);
			
			// 保证跳转返回后每行内容顺序不变
			if (pos < listItems.size())
			{
				listItems.set(pos, item);
			} 
			else
			{
				listItems.add(item);
			}
			pos++;
			
			// 填充必要的数据字段
			ClientConfig.QuoteSubscription sub = new ClientConfig.QuoteSubscription();
			sub.market = 3;
			sub.code = detailInfo.get("证券代码");
			l_subs.add(sub); // 添加订阅内容
		}
		
		// 设置列表Adapter
		listAdapter.notifyDataSetChanged();
		
		subs = new ClientConfig.QuoteSubscription[l_subs.size()];
		subs = l_subs.toArray(subs);
		
		// 订阅委托证券的行情
		if(subs != null && subs.length > 0 && recordNum > 0) {
			// refreshHandler becomes the main handler, so pushed quotes (what 100) call
			// refreshPendingOrders. Nothing is sent when no row was added.
			app.setMainHandler(refreshHandler);
			PacketSender.send(app.mainNetClient, subs, subs.length);
		}
	}
	
	/**
	 * Builds one cell for each entry of fieldConfig.allCodes, in that order, each 100dp wide,
	 * taking the value from map under that code's column name; a name absent from map gives a null
	 * cell. Type 0 colors by side (2 gives the down color, 1 the up color, anything else black),
	 * type 1 uses findRowColor, and other types stay black.
	 */
	protected TradeListItemView.ItemData createListItem(Map<String, String> map, int type)
	{
		TradeListItemView.ItemData item = new TradeListItemView.ItemData();
		int titleColor = Color.BLACK;
		
		if (type == 0)
		{
			if (side == 2)
				titleColor = TradeColors.downColor;
			else if (side == 1)
				titleColor = TradeColors.upColor;
		}
		else if (type==1)
		{
			titleColor = findRowColor(map);
		}
		
		int itemWidth = DimenUtil.dip2px(context, 100);
		
		int len = fieldConfig.allCodes.size();
		int groupID;
		String strValue;
		
		for(int i = 0; i < len; i++)
		{
			groupID = fieldConfig.allCodes.get(i);
			strValue = fieldConfig.dCodeNames.get(groupID);
			
			if(type == 0 && TextUtils.equals(strValue, "委托编号"))
			{
				coloredTexts.add(new ColoredText(map.get(strValue), titleColor));
			}
			
			item.addColumn(map.get(strValue), itemWidth, titleColor);
		}
		
		return item;
	}
	
	// 按委托编号找回该行原来的颜色
	private int findRowColor(Map<String, String> map)
	{
		// Any cell of the row whose value equals a recorded text counts as a match, not only the
		// order number. The last match in scan order wins, and no match gives black. For example,
		// a row whose 委托编号 was recorded with upColor gets upColor again.
		int color = Color.BLACK;
		int groupID;
		String strValue;
		int cColoredLength = fieldConfig.allCodes.size();
		
		for (int i = 0 ; i < cColoredLength ; i++)
		{
			groupID = fieldConfig.allCodes.get(i);
			strValue = fieldConfig.dCodeNames.get(groupID);
			for (ColoredText cColoredText : coloredTexts)
			{
				if (TextUtils.equals(cColoredText.text, map.get(strValue)))
				{
					color = cColoredText.color;
				}
			}
		}
		return color;
	}
	
	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 100:
				// Only what 100 is handled, and only when at least one pushed quote is held.
				if(app.selectedQuotes.size() >= 1) {
					refreshPendingOrders();
				}
				break;
			}
		}
	};
	
	// 用推送的行情刷新列表中对应证券的行
	protected void refreshPendingOrders()
	{
		// Each pushed quote is matched against every row by the column for code 8; a row missing
		// that value would throw on compareTo. Matching rows are rebuilt as type 1, and an empty
		// name is filled from the quote.
		int stockNum = app.selectedQuotes.size();
		PushStockInfo curStockInfo;
		Map<String, String> detailInfo;
		for(int h = 0; h < stockNum; h++) {
			curStockInfo = app.selectedQuotes.get(h);
			int itemNum = detailDataList.size();
			for(int i = 0; i < itemNum; i++)
			{
				detailInfo = detailDataList.get(i);
				if(detailInfo.get(fieldConfig.dCodeNames.get(8)).compareTo(curStockInfo.code) == 0)
				{
					// Only the side effects of this call remain: the result cursor moves to index
					// i and side is updated. The returned map is discarded, and detailInfo stays
					// the stored map.
					parseDetail(i);
					String strName = detailInfo.get(fieldConfig.dCodeNames.get(9));
					if(strName == null || strName.length() <= 0)
						detailInfo.put(fieldConfig.dCodeNames.get(9), curStockInfo.name);
					listItems.set(i, createListItem(detailInfo, 1));
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	// 解析详细信息
	protected Map<String, String> parseDetail(int idx)
	{
		// A null result or a negative index gives null. Otherwise the map holds one entry per
		// configured field name, read from row idx.
		if(queryResult == null || idx < 0)
			return null;
		
		// 获取列表中第 idx 条股票的数据
		queryResult.moveTo(idx);
		
		Map<String, String> detail = new HashMap<String, String>();
		for (int i = 0; i < fieldNames.length; i++)
		{
			String headerName = fieldNames[i].toString();
			String headerValue = new String();
			// Field codes 22 and 38 are read as integers and turned into text; all others are read
			// as strings.
			if (fieldTypes[i] != 22 && fieldTypes[i] != 38)
				headerValue = queryResult.getString(fieldTypes[i]);
			else
				headerValue = String.valueOf(queryResult.getInt(fieldTypes[i]));
			detail.put(headerName, headerValue);
		}
		
		// 取买卖方向
		side = queryResult.getInt(20);
		
		return detail;
	}
	
	// 解析拓展信息
	protected Map<String, String> parseExtend(int idx)
	{
		if(queryResult == null || idx < 0)
			return null;
		
		Map<String, String> extend = new HashMap<String, String>();
		queryResult.moveTo(idx);
		for (int i = 0; i < columnNames.length; i++)
		{
			String columnValue = new String();
			String columnName = columnNames[i].toString();
			// Field 7 is the first column, so a record from a listed market returns null before
			// anything else is read. Math.abs also catches -128.
			if(columnIds[i] == 7)
			{
				int mkt_code = queryResult.getInt(columnIds[i]);
				// 这些市场的记录不列出
				if (mkt_code == 32
						|| mkt_code == 33
						|| mkt_code == 34
						|| mkt_code == 35
						|| mkt_code == 12
						|| Math.abs(mkt_code) == 128
						|| mkt_code == 4
						|| mkt_code == 3)
				{
					return null;
				}
			}
			// Fields 20, 60 and 49 are read as integers and stored as text; the rest are read as
			// strings.
			if (columnIds[i] != 20 && columnIds[i] != 60 && columnIds[i] != 49)
				columnValue = queryResult.getString(columnIds[i]);
			else
				columnValue = String.valueOf(queryResult.getInt(columnIds[i]));
			extend.put(columnName, columnValue);
		}
		return extend;
	}
	
	// 获取买卖类别：1 买入，2 卖出，其他返回 -1
	protected int getBuySellType(int index)
	{
		if(index >= 0)
		{
			// HashMap iteration order is unspecified, so an empty key returns -1 only if it is met
			// before 买卖类别. An index past the end of the list throws.
			for (Map.Entry<String, String> tmp : extendDataList.get(index).entrySet())
			{
				String key = tmp.getKey().toString();
				String value = tmp.getValue().toString();
				
				if (key.length() <= 0)
				{
					AppLog.error("TradeBuySell_ChangeOrder_Base", "mmlb is null!");
					
					selectedIndex = -1;
					return -1;
				}
				
				if (key.compareTo("买卖类别") == 0)
				{
					try
					{
						int iValue = Integer.valueOf(value);
						// A numeric value other than 1 or 2 does not return here; the loop
						// continues and the method ends with -1.
						if (iValue == 1)
						{
							return 1;
						}
						else if (iValue == 2)
						{
							return 2;
						}
					} catch (NumberFormatException e)
					{
						AppLog.error("TradeBuySell_ChangeOrder_Base", 
								"mmlb is not number! value = \"" + value + "\"");
						return -1;
					}
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	// 发送请求并响应
	public void sendQueryRequest(int refresh)
	{
		// A true skipNextListQuery consumes one call. The flag is cleared and nothing is sent.
		if(app.skipNextListQuery)
		{
			app.skipNextListQuery = false;
		}
		else
		{
			AppLog.debug("TradeBuySell_ChangeOrder_Base", "SendRequest");
			// A nonzero refresh restarts at offset 0 and clears all three lists, so that they stay
			// aligned row for row after a filtered record.
			if(refresh != 0)
			{
				detailDataList.clear();
				extendDataList.clear();
				listItems.clear();
				pageOffset = 0;
			}
			// messageHandler is set on the SDK just before the query, so the reply reaches this
			// view. loading stays true until handleQueryResult runs.
			loading = true;
			listAdapter.setLoading(true);
			app.sdk.setHandler(messageHandler);
			// With refresh 0 the current pageOffset is reused, and pageSize records are requested
			// from it.
			app.sdk.queryOrders(pageOffset, pageSize);
		}
	}
	
	// 打开委托详情
	protected void openDetailPage(Message msg)
	{
		// msg.arg1 is the row index into detailDataList. The row and the field names go to app
		// fields, and only the title is put in the intent.
		app.tradeSettings = detailDataList.get(msg.arg1);
		app.tradeNames = fieldNames;
		
		detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("Title", "委托详细");
		detailIntent.putExtras(bundle);
		app.hkBuySellScreen.startActivity(detailIntent);
	}
	
	// 获取查询结果并进行数据填充
	protected void handleQueryResult(Message msg)
	{
    	// The base clears loading for every reply; arg1 28 and 31 only redraw the list.
    	if(loading)
    	{
    		loading = false;
	    	listAdapter.setLoading(false);
    	}
		if (msg.arg1 == 7)
		{
			// 委托列表数据
			queryResult = (ResponseData) msg.obj;
			loadListData();
		}
		else if(msg.arg1 == 28)
		{
			// 撤单应答
			listAdapter.notifyDataSetChanged();
		}
		else if (msg.arg1 == 31) 
		{
			listAdapter.notifyDataSetChanged();
		}
	}
	
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 200:					// 交易查询结果响应
				handleQueryResult(msg);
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
			
			case 210:					// 打开委托详细信息
				openDetailPage(msg);
				break;
			}
			
			// Every message, handled or not, is then passed to Handler.handleMessage.
			super.handleMessage(msg);
		}
	};
	
	public void clearLists()
	{
		// Resets paging and empties the three lists. listAdapter must already exist, so
		// initListView has to have run.
		pageOffset = 0;
		if (listItems != null && listItems.size() > 0)
		{
			listItems.clear();
		}
		if (detailDataList != null && detailDataList.size() > 0)
		{
			detailDataList.clear();
		}
		if (extendDataList != null && extendDataList.size() > 0)
		{
			extendDataList.clear();
		}
		listAdapter.notifyDataSetChanged();
	}
	
	public void setHostActivity(TradeTabHost_Base activity)
	{
		this.hostActivity = activity;
	}
}
