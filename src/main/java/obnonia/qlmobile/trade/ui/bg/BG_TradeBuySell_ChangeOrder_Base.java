/*
 * Shows the user's orders as a horizontally scrollable table fed by app.sdk. onFinishInflate loads
 * the column configuration for funcId, creates the list and adapter, builds the header row and
 * installs listeners, each step using what the one before set up. refresh asks the sdk for a page,
 * and replies come to messageHandler, which passes what 200 to handleUpdate. For a list reply
 * (arg1 7), loadListData turns each accepted row into one item, one detail map and one row map.
 * Rows are coloured by buy or sell, and updateQuotes rewrites the names of rows whose code matches
 * a pushed quote, keeping their colour through colorCells.
 */
package obnonia.qlmobile.trade.ui.bg;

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
import java.util.Set;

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
import obnonia.qlmobile.trade.ui.TradeListItemView.ItemData;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.hk.TradeBuySell_Base;

/**
 * Paged order list. items, detailMaps and extendMaps are parallel and indexed by list position
 * (from offset, one per listed row). The adapter holds the items list, so all three must be changed
 * in place, never replaced.
 */
public class BG_TradeBuySell_ChangeOrder_Base extends TradeBuySell_Base{
	
    /**
     * Parallel to detailColumnTypes: entry i names the map key for the value read from column code
     * detailColumnTypes[i]. 市场代码 comes first, so buildRowMap can reject a row before reading the
     * rest.
     */
    private static final CharSequence[] detailColumnNames = {"市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种"};
    /**
     * Code 49 is stored as the text of its int value; the other codes are stored as the string the
     * response returns.
     */
    private static final int[] detailColumnTypes = {7, 20, 60, 49, 6};
	protected TradeTabHost_Base tabHost;
	
	public HVListView listView;
    /**
     * Shared with the adapter by reference. detailMaps holds the configured display columns and
     * extendMaps the rows from buildRowMap, both at the same positions as items.
     */
    public ArrayList<ItemData> items;
    public ArrayList<Map<String, String>> detailMaps, extendMaps;
    
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
	protected boolean loading;
	
	public int funcId = 0;
	/**
	 * Set to -1 by getBuySellType when it meets an empty key.
	 */
	public int selectedIndex = -1;
	protected Intent detailIntent = null;
	
	protected int visibleCount;
	protected int firstVisible;
	
	protected int scrollOffset = 0;
	protected int pageSize = 50;
	/**
	 * List position of the first row of the current page; refresh sends it to the query together
	 * with pageSize (50).
	 */
	protected int offset = 0;
	
	protected int totalCount;
	/**
	 * Buy/sell code of the row last read by buildDetailMap (1 buy, 2 sell), which buildListItem
	 * reads in state 0.
	 */
	protected int buySellType;
	
	ColumnConfig columnConfig;
	protected int[] columnIds;
	protected CharSequence[] headers;
	protected CharSequence[] keyNames;
	protected ResponseData data = new ResponseData();
	
	/**
	 * Order-number cells with their colours, rebuilt by each loadListData and searched by
	 * findColor.
	 */
	List<ColorCell> colorCells = new ArrayList<ColorCell>();;
	
	public BG_TradeBuySell_ChangeOrder_Base(Context context) {
		super(context);
		this.app = (QLMobile)context.getApplicationContext();
	    this.context = context;
	    // The Context-only constructor binds tradeScreen to hkBuySellScreen, and the inflation
	    // constructor binds it to bgBuySellScreen; openDetail starts its activity through this
	    // screen.
	    tradeScreen = app.hkBuySellScreen;
	}

	public BG_TradeBuySell_ChangeOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = (QLMobile)context.getApplicationContext();
	    this.context = context;
	    tradeScreen = app.bgBuySellScreen;
	}
	
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The what codes route as follows: 200 is a data update, 201 a result, 202–204
			// password states and 210 a row detail. Every message also reaches
			// Handler.handleMessage afterwards.
			switch ( msg.what ){
			case 200:
		        handleUpdate(msg);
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
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch ( msg.what ){
			case 100:
				if( app.selectedQuotes.size() >= 1)
				{
					updateQuotes();
				}
			    break;
			    
			default:
				break;
			}
		}
	};
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		AppLog.info("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		// buildHeader needs headers from loadConfig and listView from initListView, and
		// initListeners attaches to listView, so this order must hold.
		loadConfig();
		initListView();
		buildHeader();
		initListeners();
	}
	
	public void loadConfig()
	{
		// Column names, keys, codes and groups come from the configuration for funcId, so a
		// subclass must set funcId before this runs.
		columnConfig = app.sdkHelper.loadFunctionConfig(funcId);
		
		 AppLog.info("TAG", " ----- _func_id = " + funcId);
		headers = columnConfig.cNames;
		keyNames = columnConfig.dNames;				
		columnIds = columnConfig.dCodes;
		
		// Published on app so that other screens, such as the detail screen that openDetail opens,
		// read the same column set.
		app.tradeNames = headers;
		app.tradeNamesB = keyNames;
		app.tradeCodes = columnIds;
		app.tradeIdGroups = columnConfig.groups;
	}
	
	protected void buildHeader()
	{
		LinearLayout headerLayout = (LinearLayout)findViewById(R.id.listHeader);
		headerLayout.removeAllViews();
		LayoutInflater headinflater = LayoutInflater.from(context);
		LinearLayout hv_item = (LinearLayout)headinflater.inflate(R.layout.tradehv_list_item, null);//加载单个View布局
		
		LinearLayout item1 = (LinearLayout)hv_item.findViewById(R.id.item1);//取得左边布局 
		LinearLayout linearLayout = (LinearLayout)hv_item.findViewById(R.id.head);//取得右边布局
		hv_item.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		linearLayout.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams pm = item1.getLayoutParams();
		// The left part is fixed at 100dp and holds only the first header.
		pm.width = DimenUtil.dip2px(context, 100);
		item1.removeAllViews();
		item1.setLayoutParams(pm);
		item1.setPadding(0, 0, 0, 0);
		
		ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
		AppLog.info("TAG", " ----- params = " + params);
		AppLog.info("TAG", " ----- heads = " + headers);
		// The right part gets 100dp for each remaining header; for example, 7 headers give 6 × 100
		// = 600dp, converted to pixels.
		params.width = DimenUtil.dip2px(context, (headers.length-1)*100);
		linearLayout.setLayoutParams(params);
		if( headers != null )//每列头
		{
			TextView text_col1 = new TextView(context);
			LinearLayout.LayoutParams param_col = new LinearLayout.LayoutParams(
					DimenUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT,
					17);
			text_col1.setGravity(Gravity.CENTER);
			// Headers of 8 or more characters use 12sp text, and shorter ones use 14sp.
			if( headers[0].length()>=8 ){
				text_col1.setTextSize(12);
			}
			else
				text_col1.setTextSize(14);
			text_col1.setText(headers[0]);	
			item1.addView(text_col1, param_col);
			
			for (int index = 1; index < headers.length; index++) {
				TextView text_col = new TextView(context);
				LinearLayout.LayoutParams param_col2 = new LinearLayout.LayoutParams(
						DimenUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT,
						17);
				text_col.setGravity(Gravity.CENTER);
				if( headers[index].length()>=8 ){
					text_col.setTextSize(12);
				}
				else
					text_col.setTextSize(14);
				text_col.setText(headers[index]);
				linearLayout.addView(text_col, param_col2);
			}
		}
		else
		{
			AppLog.error("BG_TradeBuySell_ChangeOrder_Base", "heads==null!");
		}
		headerLayout.addView(hv_item);
		
		listView.headerLayout = linearLayout;
		// listView receives the right-hand header and the same pixel width that the header row
		// uses.
		listView.setWidth(params.width );
	}
	
	protected void initListView(){
		// Runs once; later calls keep the existing lists and adapter.
		if( listView == null ){
			listView = (HVListView)findViewById(R.id.listview);
			
			items = new ArrayList<ItemData>();//所有添加项
			detailMaps = new ArrayList<Map<String, String>>();
			extendMaps = new ArrayList<Map<String, String>>();
			
			//构建listAdapter
			listAdapter = new TradeListAdapter(app, context, messageHandler, listView, items, 32);
			listView.setAdapter( listAdapter );
			listAdapter.setLoading(false);
		}
	}
	
	protected void initListeners()
	{
		scrollListener = new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only the visible range is recorded; changes of scroll state are ignored here.
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		};
	
		listView.setOnScrollListener(scrollListener);		
	}

	protected void loadListData()
	{
		Map<String,String> rowMap;
		Map<String,String> detailMap;
		colorCells.clear();
		// A total of zero empties all three lists. With a non-zero total, positions beyond this
		// page keep their old rows.
		totalCount = app.tradeRecordCount;
		if( totalCount == 0 ){
			detailMaps.clear();
			extendMaps.clear();
			items.clear();
		}
		AppLog.info("BG_TradeBuySell_ChangeOrder_Base", "loadListData total = " +totalCount+" : RecNum = "+data.getRowCount());

		// list position of the next listed row; rows that buildRowMap skips take none
		int pos = offset;
		for (int idx = 0; idx < data.getRowCount() ; idx++) {
			// Stops at the reported total, for example offset 0, total 3 and a 5-row page loads
			// rows 0–2. The lists are still notified below.
			if( ( offset + idx + 1) > totalCount )
			{
				 AppLog.info("TAG", " ------ 1111");
				break;
			}
			AppLog.info("TAG", " ------ 2222");
			rowMap = buildRowMap(idx);
			if( rowMap != null ){
				AppLog.info("TAG", " ------ 3333");
				// buildDetailMap also sets buySellType, which buildListItem reads next for the row
				// colour.
				detailMap = buildDetailMap(idx);
				if( detailMap == null ){
					AppLog.error("BG_TradeBuySell_ChangeOrder_Base", "loadDetailInfo = null");
					// Returns without notifying the adapter, and rows already written in this pass
					// stay in place.
					return;
				}
				
				// A position that already holds a row is overwritten; otherwise the row is
				// appended. For example, offset 50 with 50 rows present appends, while reloading
				// page 0 with 80 rows present overwrites from position 0.
				if( pos < detailMaps.size() ){
					detailMaps.set( pos, detailMap);
				}
				else{
					detailMaps.add(detailMap);
				}
				
				if( pos < extendMaps.size() ){
					extendMaps.set( pos, rowMap);
				}
				else{
					extendMaps.add(rowMap);
				}
				
				ItemData item = buildListItem(detailMap, 0);
				if( pos < items.size() ){
					items.set(pos, item);
				}
				else{
					items.add(item);
				}
				pos++;
			}
		}
		
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * State 0 colours by buySellType (2 sell, 1 buy, else black) and records the "委托编号" value with
	 * its colour. State 1 looks the colour up in those records, which loadListData clears each
	 * time.
	 */
	protected ItemData buildListItem(Map<String, String> map, int state)
	{
		ItemData item = new ItemData();
		int fc = Color.BLACK;
		
		
		if( state == 0 ){
			if( buySellType == 2 )
				fc = TradeColors.downColor;
			else if( buySellType == 1 )
				fc = TradeColors.upColor;
			else
				fc = Color.BLACK;
		}
		else if( state == 1 )
			fc = findColor(map);
		else
			fc = Color.BLACK;
		
		// Every column gets a width of 100dp and the row colour, in allCodes order.
		int width = DimenUtil.dip2px(context, 100);
		for(int i = 0; i < columnConfig.allCodes.size(); i++)
		{
			
			String key = columnConfig.dCodeNames.get( columnConfig.allCodes.get(i) );
			
			if(state == 0)
			{
				if( TextUtils.equals(key,"委托编号") )
				{
					// Records the order number with its colour, so that a rebuild in state 1 keeps
					// the same colour.
					colorCells.add(new ColorCell(map.get(key), fc));
				}
			}
			
			item.addColumn(map.get(key), width, fc);
		}
		
		return item;
	}
	
	private int findColor(Map<String, String> map) 
	{
		int fc = Color.BLACK;
		
		String key = "";
		
		// Compares every column value of the row with each recorded text; the last match wins, and
		// no match gives black. For example, a row whose 委托编号 was recorded in upColor comes back
		// in upColor.
		for(int i = 0; i < columnConfig.allCodes.size(); i++)
		{
			key = columnConfig.dCodeNames.get( columnConfig.allCodes.get(i) );
		
			for(ColorCell cc : colorCells)
			{
				if( TextUtils.equals(cc.text, map.get(key)) )
				{
					fc = cc.color;
				}
			}
		}
		
		return fc;
	}

	protected void updateQuotes()
	{
		int tmp = app.selectedQuotes.size();
		Map<String,String> detailMap;
		for(int i=0; i<tmp; i++)
		{
			PushStockInfo quote = app.selectedQuotes.get(i);
			
			// Each row whose 证券代码 equals the pushed code gets the pushed name and a rebuilt item,
			// coloured from colorCells rather than from buySellType.
			for(int j=0; j<detailMaps.size(); j++)
			{
				detailMap = detailMaps.get(j);
				
				if( detailMap.get("证券代码").compareTo(quote.code) == 0 )
				{
					// Called for its effect on the response cursor and on buySellType; the map it
					// returns is dropped.
					buildDetailMap(j);
					detailMap.put("证券名称", quote.name);

					items.set(j, buildListItem(detailMap, 1));
				}
			}
		}
		
		listAdapter.notifyDataSetChanged();
	}
    
	protected Map<String,String> buildDetailMap(int index)
	{
		Map<String,String> tmpMap = null;
		// Returns null for a missing response or a negative index.
		if( data == null || index < 0)
		{
			return null;
		}
		
		data.moveTo(index);
		String str = new String();
		
		tmpMap = new HashMap<String, String>();
		for(int i=0; i<keyNames.length; i++)
		{
			str = keyNames[i].toString();
			// Codes 22 and 38 are stored as the decimal text of their int value, and every other
			// code as the returned string.
			if( columnIds[i] == 22|| columnIds[i] == 38)
			{
				tmpMap.put(str, String.valueOf(data.getInt(columnIds[i])));
			}
			else
			{
				tmpMap.put(str, data.getString(columnIds[i]));
			}
		}
		
		// buySellType comes from the most recently selected row.
		buySellType = data.getInt(20);
		
		return tmpMap;
	}
	
	protected Map<String,String> buildRowMap(int index)
	{
		
		AppLog.info("TAG", " ------ 4444");
		if( data == null || index < 0)
			return null;
		
		 AppLog.info("TAG", " ------ 55555");
		data.moveTo(index);
		Map<String,String> tmpMap = null; 
		String str = new String();
		
		tmpMap = new HashMap<String, String>();
		for(int i=0; i<detailColumnNames.length; i++){
			str = detailColumnNames[i].toString();
			
			// only rows whose market code type is 3 or 4 are listed
			if( detailColumnTypes[i] == 7) {
				// A market code (column 7) other than 3 or 4 makes the whole row null, so
				// loadListData skips it and it takes no list position.
				int marketCode = data.getInt(detailColumnTypes[i]);
				AppLog.info("TAG", " ----- type = " + marketCode);
				if(  marketCode != 4 && 
				     marketCode != 3 )
					return null;
			}
			
			if( detailColumnTypes[i] == 25 || 
				detailColumnTypes[i] == 24 ||
				detailColumnTypes[i] == 49){
				tmpMap.put(str, String.valueOf(data.getInt(detailColumnTypes[i])));
			}else {
				tmpMap.put(str, data.getString(detailColumnTypes[i]));
			}
		}
		
		AppLog.info("TAG", " ------ 66666 map = " + tmpMap);
		return tmpMap;
	}
	

	protected int getBuySellType(int idx)
	{
		// Scans the extendMaps row at idx for 买卖类别: "1" gives 1 and "2" gives 2. Any other number,
		// a non-numeric value, an empty key or an absent key gives -1, and an empty key also sets
		// selectedIndex to -1.
		if( idx < 0)
		{
			return -1;
		}
		
		Map<String,String> tmpMap = null; 
		
		tmpMap = extendMaps.get(idx);
		
		Set<Map.Entry<String,String>> rowSet = tmpMap.entrySet();
		Iterator<Map.Entry<String,String>> iterRow = rowSet.iterator();
		
		while(iterRow.hasNext())
		{
			Map.Entry<String,String> rowEntry = iterRow.next();
			
			String key = rowEntry.getKey().toString();
			String value = rowEntry.getValue().toString();
			
			
			if( key.length() <= 0 )
			{
				AppLog.error("BG_TradeBuySell_ChangeOrder_Base", "mmlb is null!");
				selectedIndex = -1;
				break;
			}
			
			if( key.compareTo("买卖类别") == 0)
			{
				try
				{
					// 买卖类别
					int mmlb = Integer.valueOf(value);
					if( mmlb == 1 )
					{
						return 1;
					}
					else if( mmlb == 2 )
					{
						return 2;
					}
				}
				catch(NumberFormatException ne)
				{
					AppLog.error("BG_TradeBuySell_ChangeOrder_Base", "mmlb is not number! value = \""+value+"\"");
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * A set skipNextListQuery is consumed and this one refresh is skipped. A non-zero refresh restarts at
	 * offset 0 and clears detailMaps, extendMaps and items.
	 */
	public void refresh(int refresh){
		if( app.skipNextListQuery )
		{
			app.skipNextListQuery = false;
		}
		else{
			//reset
			if( refresh != 0 ){
				detailMaps.clear();
				extendMaps.clear();
				items.clear();
				offset = 0;
			}
			
			loading = true;
			listAdapter.setLoading(loading);
			
			app.sdk.setHandler(messageHandler);
			// Sends the current offset and pageSize; the reply comes back through messageHandler.
			app.sdk.queryOrders(offset, pageSize);
		}
	}
	
	protected void openDetail(Message msg){
		// msg.arg1 is the list position. The row's detail map and the key names are put on app for
		// TradeDetailActivity to show.
		app.tradeSettings = detailMaps.get(msg.arg1);
		app.tradeNames = keyNames;
		detailIntent = new Intent(app.myMainHost, TradeDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putString("Title", "委托详细");
		detailIntent.putExtras(extras);
		
		tradeScreen.startActivity(detailIntent);
	}

	protected void handleUpdate(Message msg)
	{
		// Any update clears the loading state first. Only arg1 7 replaces the data and reloads
		// rows, while 28 and 31 only redraw.
		if(loading){
			loading = false;
			listAdapter.setLoading(loading);
		}
		
		if(msg.arg1==7)
		{
			data = (ResponseData)msg.obj;
			loadListData();
		}
		else if( msg.arg1 == 28 )
		{
			listAdapter.notifyDataSetChanged();
		}
		else if( msg.arg1 == 31 )
		{
			listAdapter.notifyDataSetChanged();
		}
	}
	
	public void reset(){
		// Clears the rows and the offset and redraws; unlike refresh, it sends no query.
		offset = 0;
		if( items!=null && items.size()>0 ) items.clear();
		if( detailMaps!=null && detailMaps.size()>0 ) detailMaps.clear();
		if( extendMaps!=null && extendMaps.size()>0 ) extendMaps.clear();
		
		listAdapter.notifyDataSetChanged();
	}
	
	public void setHostActivity(TradeTabHost_Base pHostActivity)
	{
		tabHost = pHostActivity;
	}
	
	/**
	 * Pairs a cell text with the colour it was drawn in.
	 */
	class ColorCell{
		String text;
		int color;
		
		public ColorCell(String text, int color)
		{
			this.text = text;
			this.color = color;
		}
	}
}
