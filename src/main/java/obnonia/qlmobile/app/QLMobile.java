/*
 * Holds the whole app's shared state as the Android Application object, and sets it up in
 * onCreate. The setup order there matters: it reads the server list and config files, builds the
 * network clients and the device identity, loads the saved watch list, and picks the trade request
 * type from trade.cfg. Screens and network classes reach this object for shared lists, login and
 * rights values, and the config tables that initConfigTrade, loadConfigById and loadHqConfig
 * parse. The watch list is guarded by this object's lock. Each edit saves it to mystock.dat and
 * uploads it after a 5-second debounce timer. The login profile is stored encrypted in
 * profile.txt.
 */
package obnonia.qlmobile.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.bugly.crashreport.CrashReport;

import org.apache.commons.codec.binary.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.bean.ClientConfig;
import obnonia.qlmobile.bean.CryptoUtil;
import obnonia.qlmobile.bean.DataRow;
import obnonia.qlmobile.bean.DepthRow;
import obnonia.qlmobile.bean.GroupInfo;
import obnonia.qlmobile.bean.GroupStock;
import obnonia.qlmobile.bean.MarketInfo;
import obnonia.qlmobile.bean.MarketSummary;
import obnonia.qlmobile.bean.OrderRow;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.bean.RankInfo;
import obnonia.qlmobile.bean.RankItem;
import obnonia.qlmobile.bean.ServerInfo;
import obnonia.qlmobile.bean.StockDetail;
import obnonia.qlmobile.config.TradeConfig;
import obnonia.qlmobile.db.DatabaseHelper;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.manager.AppManager;
import obnonia.qlmobile.model.TradeListEntry;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.Mail_Request;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.net.PushClient;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.ConfigReader;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.FileStore;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ResourceManager;
import obnonia.qlmobile.tools.TextTimeUtils;
import obnonia.qlmobile.trade.request.FundAccount;
import obnonia.qlmobile.trade.request.HkTradeRequest;
import obnonia.qlmobile.trade.request.SafeTypeOption;
import obnonia.qlmobile.trade.request.ShTradeRequest;
import obnonia.qlmobile.trade.request.TradeAccount;
import obnonia.qlmobile.trade.request.TradeItem;
import obnonia.qlmobile.trade.request.TradeOrders;
import obnonia.qlmobile.trade.request.RequestPassword;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.trade.request.TradeSessionHelper;
import obnonia.qlmobile.trade.request.TradeState;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundKeepActivity;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.OpenAccountActivity;
import obnonia.qlmobile.trade.fund.OrderPlaceActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeKeepActivity;
import obnonia.qlmobile.trade.rzrq.RR_TradeQueryActivity;
import obnonia.qlmobile.trade.rzrq.RZRQTradeActivity;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeActivity;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.bg.BG_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.SGT_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.HongkongList;
import obnonia.qlmobile.ui.InfoDetailActivity;
import obnonia.qlmobile.ui.MailActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MyStockList;
import obnonia.qlmobile.ui.StockInfoActivity;
import obnonia.qlmobile.ui.StockSortList;
import obnonia.qlmobile.ui.ZhuliSortList;
import obnonia.qlmobile.view.FloatView;
import obnonia.qlmobile.view.IndexMarqueeView;

/**
 * 行情程序主类
 */
public class QLMobile extends Application implements Serializable {

	/** 港股大赛 */
	public static int hkPriceGame;
	/**
	 * The price an order screen fills in for a stock: 1 the latest price, else the opposite best
	 * quote (best ask for a buy, best bid for a sell); trade.cfg [main] price_mode.
	 */
	public static int priceMode;
	/** 上证交易开关  */
	public static boolean isShMarket;
	/**
	 * Starts at -100 until other code stores an error code here.
	 */
	public static int lastErrorCode = -100;
	public static int retryCount = 0;
	/**
	 * Static and false unless set elsewhere; while false, getPhoneNumber, getImei and
	 * getDeviceIdentity all return an empty string without touching TelephonyManager.
	 */
	public static boolean telephonyEnabled = false;
	/** 本地同步时间 */
	public static long lastSyncTime = 0L;

	// 邮件服务器地址列表
	public String[] mailAddrs;
	/**
	 * The number of valid slots in mailAddrs; clearMailAddrs resets only this count, and stale
	 * strings past it are ignored.
	 */
	public int mailAddrCount;
	public global_net_class stockNetClient;
	public String[] pendingCodes;
	/**
	 * The number of valid entries in pendingCodes (capacity 10); maintained by addPendingCode and
	 * clearPendingCodes.
	 */
	public int pendingCodeCount;
	public String[] marketCodes;
	/**
	 * The number of valid entries in marketCodes (capacity 10); maintained by addStock(String) and
	 * clearCodeList.
	 */
	public int marketCodeCount;
	public String[] spareAddrs;
	public int spareAddrCount;
	public String newsUrl;
	public String pendingStockCode;
	public String pendingStockName;
	public String userName;
	//行情权限
	public boolean rightsChecked;
	public String serverId;
	public String accountKey;
	public String loginTag;
	public String loginSession;
	public String versionName;
	public String userId;
	/**
	 * Filled in onCreate with version, device id, device token, product, platform and qsdm;
	 * saveProfile copies several of its fields into the "push" preferences.
	 */
	public ClientConfig.DeviceInfo deviceInfo;
	public StockInfoActivity stockInfoScreen;
	public MyStockList myStockScreen;
	public StockSortList stockSortScreen;
	public ZhuliSortList zhuliSortScreen;
	public HongkongList hongkongScreen;
	public InfoDetailActivity infoDetailScreen;
	public TradeTabHost_Trade tradeTabHostTrade;
	public TradeTabHost_Fund tradeTabHostFund;
	public TradeTabHost_Finance tradeTabHostFinance;
	public TradeTabHost_RZRQ tradeTabHostRzrq;
	public TradeActivity tradeScreen;
	public MailActivity mailScreen;
	public US_TradeBuySellActivity usBuySellScreen;
	public TradeBuySellActivity hkBuySellScreen;
	public TradeIPOActivity ipoActivity;
	public TradeKeepActivity hkKeepScreen;
	public TradeQueryActivity hkQueryScreen;
	public HGT_TradeBuySellActivity hgtBuySellScreen;
	public SGT_TradeBuySellActivity sgtBuySellScreen;
	public BG_TradeBuySellActivity bgBuySellScreen;
	public SH_TradeBuySellSpecActivity shBuySellSpecScreen;
	public SH_TradeBuySellActivity shBuySellScreen;
	public SH_TradeKeepActivity shKeepScreen;
	/**
	 * Set by parseRights: right 31 gives 1 and right 32 gives 2; the last of the two in the list
	 * wins.
	 */
	public int rightsLevelHk;         // hk: 0 无权限
	/**
	 * Set to 1 by parseRights when right 49 is in the list, otherwise 0.
	 */
	public int rightsFlag49;
	public int rightsLevelL2;        // l2: 0 无权限, 1 有L2权限
	public int otherRights;
	public TradeConfig sdkHelper;
	public boolean tradeInitDone;
	/**
	 * Set whenever the watch list is edited, and cleared by getMyStockList, so a screen can tell
	 * whether the list changed since it last fetched it.
	 */
	public boolean mySelfChanged;
	public int tabIndex;
	public ArrayList<GroupStock> groupStocks;
	/**
	 * Per-key groups of GroupStock entries; starts empty in onCreate.
	 */
	public Map<String, ArrayList<GroupStock>> groupStockMap;
	//主界面跑马灯指数数组
	public ArrayList<PushStockInfo> indexList;
	public IndexMarqueeView indexMarqueeView;
	public ArrayList<ServerInfo> quoteList;
	public ServerInfo quoteItem;
	public ArrayList<ServerInfo> quoteListSecondary;
	public ServerInfo quoteItemSecondary;
	public MarketInfo marketInfo;
	public ArrayList<RankItem> rankItems;
	public RankInfo rankInfo;
	public ArrayList<GroupStock> groupStocksSecondary;
	public GroupInfo groupInfo;
	public MarketSummary marketSummary;
	public MainTabHost myMainHost;
	public DatabaseHelper database;
	/** 交易委托记录对象 */
	public TradeOrders tradeOrderHelper;
	/**
	 * Chosen once in onCreate from trade.cfg [main] market: an HkTradeRequest for "hk" in any
	 * letter case, otherwise a ShTradeRequest; setTradeHandler forwards to it.
	 */
	public TradeRequest sdk;
	public TradeState tradeState;
	public TradeSessionHelper tradeSessionHelper;
	public List<TradeItem> tradeItems;
	public String tradeVerifiedKey;
	public String tradeVerifiedKey2;
	public String tradeVerifiedKey3;
	public boolean tradeLoggedIn;
	/** The client version the trade login sends (R.string.trade_version). */
	public String tradeClientVersion;
	/** The account logged in to the trade server, named in the cancel-order password prompts. */
	public String tradeLoginAccount;
	/** Set at trade login: the first cancel asks for the trade password. */
	public boolean passwordFirstPopup;
	/** Set when an order page goes back to an order list that will reload itself: the list's next query is skipped once. */
	public boolean skipNextListQuery;
	/** The number of records in all pages of the last list reply ([146], field 99; TradeManager). */
	public int tradeRecordCount;
	/** Set when the HK risk disclosure is accepted: the holdings screen offers fingerprint login once. */
	public boolean fingerprintOfferPending;
	/** The trade server region chosen on the login screen (qsdm 103): 0 all, 1 mainland, 2 Hong Kong. */
	public int tradeServerRegion;
	/** The device IMEI the trade login sends. */
	public String deviceId;
	public boolean tradeSelectQty;
	public boolean tradeOneObjFlag;
	public Map<String, String> keyMap;
	public CharSequence[] tempPicNames;
	public int tempPicIndex;
	/** The stocks of the last quote reply (net.global_net_class), read by the trade screens. */
	public ArrayList<PushStockInfo> selectedQuotes;
	public StockDetail stockDetail;
	public SharedPreferences preferences;
	public int updateCount;
	public boolean cacheNew;
	public boolean cacheNewSecondary;
	public ConfigReader tradeConfig;
	public ConfigReader tradeListConfig;
	public SH_TradeQueryActivity shQueryScreen;
	public SH_TradeTransferActivity shTransferScreen;
	public OrderPlaceActivity orderPlaceScreen;
	public TradeSettingPreference tradeSettingsScreen;
	public FundTradeActivity fundTradeScreen;
	public FundKeepActivity fundKeepScreen;
	public OpenAccountActivity openAccountScreen;
	public RZRQTradeActivity rzrqTradeScreen;
	public RR_TradeBuySellSpecActivity rzrqBuySellSpecScreen;
	public RR_TradeBuySellActivity rzrqBuySellScreen;
	public RR_TradeKeepActivity rzrqKeepScreen;
	public RR_TradeQueryActivity rzrqQueryScreen;
	public TradeAccount accountAttribute;
	/** 当前正在使用的股东账户 */
	public FundAccount tradeItemHolder;
	/** 当前正在使用的交易所记录 */
	public SafeTypeOption tradeRecordHolder;
	public ArrayList<RequestPassword> tradeRecordList;
	/** 是否支持sfcg */
	public boolean sfcgEnabled;
	//行情股票列表
	public List<ClientConfig.ListItem> hqList;
	public ConfigReader hqListConfig;
	public CharSequence[] hqNames;
	public CharSequence[] hqValues;
	public int[] hqValueCodes;
	public byte[] fieldPushBytes;   // 字段推送 byte数组 通过解析hqlist.ini中的field_push
	public byte[] fieldFixBytes;	// 字段fix byte数组
	public int[] hqCodes;
	public ArrayList<String> tabNames;
	public ArrayList<ClientConfig.InfoContent> tabItems;
	public CharSequence[] configNames;
	public CharSequence[] configNamesB;
	public int[] configCodes;
	/**
	 * The timestamp of the last watch-list save and upload; readMyStockDataEx loads it from the
	 * mystock.dat header, and the upload paths overwrite it.
	 */
	public long uploadTimestamp;
	/** 服务器标准时间减去本地时间 */
	public long timeOffset;
	public FloatView floatView;
	public CharSequence[] tradeNames;
	/** The row a trade list's detail shows (TradeDetailActivity), keyed by the names in tradeNames. */
	public Map<String, String> tradeSettings;
	public CharSequence[] tradeNamesB;
	public int[] tradeCodes;
	public int[] tradeDefaultCodes;
	public List<ClientConfig.ListItem> hqListTwo;
	private Timer refreshTimer;
	private ArrayList<ClientConfig.InfoItem> infoItems;
	private ArrayList<ClientConfig.InfoTitle> infoTitles;
	private ArrayList<ClientConfig.InfoContent> infoContents;
	public ConfigReader moreConfig;
	public CharSequence[] moreNames; // 更多界面的菜单名称
	public int[] moreCodes; // 下标对应moreDescs
	public String[] moreDescs;	//下标对应moreCodes
	public int moreChoiceCount;
	/** 邮件配置对象 */
	public ConfigReader mailConfig;
	public CharSequence[] mailNames;
	public int[] mailCodes;
	public String[] mailDescs;
	/**
	 * Counts every addUniqueKey call, duplicates included; reset by resetKeyCounters.
	 */
	private int keyAddCount;
	private int keyCheckCount;
	//自选股信息
	private ArrayList<ClientConfig.QuoteSubscription> myStockItems;
	//最近访问股票队列
	private ArrayList<ClientConfig.QuoteSubscription> stockHistoryList;
	/**
	 * Returned by reference from getQuoteListBuffer, so callers fill and read the same list.
	 */
	private ArrayList<PushStockInfo> quoteListBuffer;
	private PushStockInfo selectedQuote;
	private ArrayList<DataRow> dataRows;
	private ArrayList<DepthRow> depthRows;
	private ArrayList<OrderRow> orderRows;
	private ArrayList<ClientConfig.AlertRow> alertRows;
	private ArrayList<ClientConfig.AlertRow> alertRowsSecondary;
	private ClientConfig.AlertInfo alertHolder;
	private ArrayList<PushStockInfo> recentQuotes;
	// 自选股上报定时器
	private Timer uploadTimer;
	public List<ClientConfig.ListItem> hqListThree;
	public List<ClientConfig.ListItem> hqListFour;
	public List<ClientConfig.ListItem> hqListFive;
	public List<ClientConfig.ListItem> hqListSix;
	public boolean mInitGeneral;
	public boolean mailPushEnabled;
	public boolean tgAlarmEnabled;
	public boolean messageAlarmEnabled;
	// talkingdata
	public boolean talkingDataEnabled;
	public String talkingDataAppId;
	public String talkingDataChannel;
	public DisplayMetrics displayMetrics;
	public int screenWidth;
	public String province;
	//服务器信息
	public global_net_class netClient;
	/**
	 * Up to 10 distinct server addresses, filled by addServerAddr in a rotated order in onCreate;
	 * netClient and mainNetClient are both given this same array.
	 */
	public String[] serverAddrs;
	public int serverAddrCount;
	public global_net_class mainNetClient;
	/**
	 * Up to 10 distinct keys, filled by addKey; keyCount marks the valid prefix.
	 */
	public String[] keyList;
	public int keyCount;
	public Mail_Request mailRequest;
	private byte[] lockBytes = new byte[0];
	/**
	 * Keys added by addUniqueKey, in insertion order and without repeats.
	 */
	public List<String> uniqueKeys = new ArrayList<String>();
	public int productCode = 0;
	public int platformNum = 0; //手机平台定义
	public int smsQualify = 0; //短信动态验证码条件
	public boolean refreshEnabled = true;
	public PushClient pushClient = new PushClient();
	/**
	 * Activities that clearActivityList finishes together; other code adds them.
	 */
	public List<Activity> activityStack = new ArrayList<Activity>();
	public boolean hqOpened = false;
	public boolean tradeOpened = false;
	public boolean mailOpened = false;
	public boolean infoOpened = false;
	public String openURL = "";
	/** 资金账号列表 */
	public ArrayList<TradeAccount> tradeEntries = new ArrayList<TradeAccount>();
	/** 股东信息列表 */
	public ArrayList<FundAccount> tradeHolders = new ArrayList<FundAccount>();
	/** 交易所信息列表 */
	public ArrayList<SafeTypeOption> tradeRecords = new ArrayList<SafeTypeOption>();
	public int ipoRiskDlg = 0;
	public int hkLoginDlg = 0;
	public int settingWtmmqr = 0;
	/** Trade lock timeout in minutes (trade_setting list_trade_setting_lock_password_timeout). */
	public int lockTimeout = 30;
	/** Ask for the trade password on every order (trade_setting checkbox_trade_setting_password_commit). */
	public boolean passwordCommit = true;
	/** Set by the trade settings screen: relogin chosen, a setting or the password changed. */
	public boolean reloginRequested;
	public boolean tradeSettingChanged;
	/** The trade password last entered. */
	public String tradePassword;
	public int tradeGroupAccount = 0;
	public boolean ipoEditRz = false;
	public boolean ipoEditSgsl = false;
	public int tradeSmsQualify = 0;
	public int qsdm = 0;
	public int lastCount = 0;
	public boolean flagBZ = false;
	/**
	 * Name by code, filled by loadConfigById from the d lines, or from the c lines when the
	 * section has no dn entry.
	 */
	public Map<Integer, String> namesById = new HashMap<Integer, String>();
	public ArrayList<Integer> idList = new ArrayList<Integer>();
	/**
	 * One list per c line read by loadConfigById, holding that line's account ids in order; the
	 * index matches the line until the first empty line ends the loop.
	 */
	public ArrayList<ArrayList<Integer>> idGroups = new ArrayList<ArrayList<Integer>>();
	public final boolean isDebug;
	public String loginUser;
	/**
	 * True while a watch-list upload is pending or running; set by both upload paths and by
	 * onCreate when the list came from the legacy file, and cleared by cancelUploadTimer.
	 */
	public boolean uploadActive;
	public boolean syncPending;
	/**
	 * True from startUploadTimer until its task runs or cancelUploadTimer clears it.
	 */
	public boolean uploadScheduled;
	public final boolean isProd;
	/**
	 * Set by initConfigTrade when the section has no dn count; in that case tradeNamesB and
	 * tradeCodes are sized from cn but left unfilled.
	 */
	public boolean tradeDnMissing;
	public Map<Integer, String> tradeNamesById;
	public ArrayList<Integer> tradeIdsList;
	public ArrayList<ArrayList<Integer>> tradeIdGroups;
	/**
	 * trade.cfg is not involved here: onCreate reads it from qlmobile.cfg [TouchID] enable, with 0
	 * as the default.
	 */
	public int touchIdFlag;
	public boolean cityQueried;
	public boolean cityLoaded;
	public String apiKey;
	public String cityUrl;
	public String cityName;
	public String cityCode;
	public String macAddress;
	public String ipAddress;
	public String clientTag;
	public final String platformCode;
	/**
	 * Set by loadHqConfig when the hq section has no dn count, so hqValues and hqValueCodes are
	 * sized from cn but left empty.
	 */
	public boolean hqDnMissing;
	public Map<Integer, String> hqNamesById;
	public ArrayList<Integer> hqIdList;
	public ArrayList<ArrayList<Integer>> hqIdGroups;
	public boolean messageFlag;
	private ClientConfig.InfoDetail dataHolder;
	public boolean messageClicked;
	public String pushCodes;
	private ArrayList<TradeListEntry> tradeLists;

	/**
	 * Sets the defaults that exist before onCreate runs; clientTag, for example, becomes the
	 * device model and OS release joined by a colon, such as "Pixel 5:13". Values read from config
	 * replace some of them in onCreate, such as cityUrl from [server] city.
	 */
	public QLMobile() {
		isDebug = false;
		loginUser = "";
		uploadActive = false;
		syncPending = false;
		uploadScheduled = false;
		isProd = true;
		tradeDnMissing = false;
		tradeNamesById = new HashMap<Integer, String>();
		tradeIdsList = new ArrayList<Integer>();
		tradeIdGroups = new ArrayList<ArrayList<Integer>>();
		touchIdFlag = 0;
		cityQueried = false;
		cityLoaded = false;
		apiKey = "YOUR_API_KEY";
		cityUrl = "http://pv.sohu.com/cityjson";
		cityName = "";
		cityCode = "0";
		macAddress = "";
		ipAddress = "";
		clientTag = Build.MODEL + ":" + Build.VERSION.RELEASE;
		platformCode = "30";
		hqDnMissing = false;
		hqNamesById = new HashMap<Integer, String>();
		hqIdList = new ArrayList<Integer>();
		hqIdGroups = new ArrayList<ArrayList<Integer>>();
		messageFlag = false;
		dataHolder = new ClientConfig.InfoDetail();
		messageClicked = true;
		pushCodes = "";
		tradeLists = new ArrayList<TradeListEntry>();
	}

	@Override
	public void onCreate() {
		// The super call must come first. Everything after it needs the application context, which
		// is why the setup is here and not in the constructor.
		super.onCreate();
		AppLog.info("qlmobile", "onCreate");
		// Crash reporting starts before the rest of the setup, so a failure later in onCreate can
		// still be reported.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		ResourceManager.getInstance().init(getApplicationContext());
		displayMetrics = DimenUtil.getDisplayMetrics(getApplicationContext());
		// The usable width is 10 pixels less than the display width; for a 1080-pixel screen it is
		// 1070.
		screenWidth = displayMetrics.widthPixels - 10;
		netClient = new global_net_class(this);
		serverAddrs = new String[10];
		serverAddrCount = 0;
		ConfigReader mainConfig = new ConfigReader(getApplicationContext(), "qlmobile.cfg");
		// The low 8 bits of the clock (0 to 255) give a pseudo-random first server, so that
		// devices spread their first connection over the configured servers.
		int start = (int) (System.currentTimeMillis() & 0xffL);
		String[] addrs = new String[10];
		int addrCount = 0;
		// Reads addr1, addr2 and so on from [server] until an entry is empty or 10 are read, so a
		// gap ends the list and any entries after it are ignored.
		while (true) {
			if (addrCount >= 10) {
				break;
			}
			String addr = mainConfig.getString("server", "addr" + (addrCount + 1), "");
			if (addr.length() <= 0) {
				break;
			}
			addrs[addrCount] = addr;
			addrCount++;
		}
		// 从随机位置开始依次加入服务器地址
		int added = 0;
		// Walks the list once as a rotation from the random start. With 3 addresses and start 200:
		// 200 % 3 = 2 adds addrs[2], then start 3 gives index 0 and start 1 gives index 1.
		// addServerAddr drops repeats, so a duplicate address in the config yields fewer entries.
		while (added < addrCount) {
			// This line also guards against division by zero: when addrCount is 0 the loop body
			// never runs.
			int idx = start % addrCount;
			addServerAddr(addrs[idx]);
			added++;
			start = idx + 1;
		}
		netClient.setServerList(serverAddrs, serverAddrCount);
		hkPriceGame = mainConfig.getInt("HK_Price_Game", "HK_Price_Game", 0);
		// The database helper gets the package version code, which is 1 if the package info lookup
		// fails.
		database = new DatabaseHelper(getApplicationContext(), getVersionCode());
		hqList = new ArrayList<ClientConfig.ListItem>();
		hqListTwo = new ArrayList<ClientConfig.ListItem>();
		hqListThree = new ArrayList<ClientConfig.ListItem>();
		hqListFour = new ArrayList<ClientConfig.ListItem>();
		hqListFive = new ArrayList<ClientConfig.ListItem>();
		hqListSix = new ArrayList<ClientConfig.ListItem>();
		newsUrl = mainConfig.getString("server", "news", "");
		cityUrl = mainConfig.getString("server", "city", cityUrl);
		productCode = mainConfig.getInt("product", "value", 0);
		talkingDataEnabled = mainConfig.getInt("talingdata", "enable", 0) == 1;
		talkingDataAppId = mainConfig.getString("talingdata", "appid", "");
		talkingDataChannel = mainConfig.getString("talingdata", "channelid", "");
		platformNum = mainConfig.getInt("platform", "value", 5);
		smsQualify = mainConfig.getInt("function", "sms_qualify", 0);
		mailPushEnabled = mainConfig.getInt("mail_push", "enable", 0) == 1;
		tgAlarmEnabled = mainConfig.getInt("tgalarm", "enable", 0) == 1;
		messageAlarmEnabled = mainConfig.getInt("messagealarm", "enable", 0) == 1;
		// A second client has its own handler (setMainHandler) and session, apart from netClient,
		// which setServerHandler drives.
		mainNetClient = new global_net_class(this);
		// The quote server is reached through the same [server] addresses as the login server.
		mainNetClient.setServerList(serverAddrs, serverAddrCount);
		keyList = new String[10];
		keyCount = 0;
		pendingStockName = new String();
		userName = new String();
		userId = new String();
		accountKey = new String();
		loginSession = new String();
		versionName = getResources().getText(R.string.version).toString();
		rightsChecked = false;
		rightsLevelL2 = 0;
		rightsLevelHk = 0;
		otherRights = 0;
		deviceInfo = new ClientConfig.DeviceInfo();
		deviceInfo.version = getResources().getText(R.string.version).toString();
		// getDeviceIdentity returns an empty string unless telephonyEnabled is set, which is false
		// at this point unless something set it earlier.
		deviceInfo.deviceId = getDeviceIdentity();
		// A stored token counts only if it is non-null, not blank and at least 16 characters long.
		// buildDeviceToken always produces more than 16 characters ("35", 13 digits, then two "_"
		// parts), so a token it generated and saved is reused on the next start.
		deviceInfo.deviceToken = getStoredDeviceToken();
		// 没有可用的存储token时，由设备信息生成并保存
		if (deviceInfo.deviceToken == null || "".equals(deviceInfo.deviceToken.trim()) || deviceInfo.deviceToken.length() < 16) {
			deviceInfo.deviceToken = buildDeviceToken();
			deviceInfo.tokenType = 0;
			if (deviceInfo.deviceToken != null && deviceInfo.deviceToken.length() > 0) {
				new PrefStore(getApplicationContext(), "deviceToken").putString("deviceToken", deviceInfo.deviceToken);
			}
		}
		// These repeat the product and platform values read above for productCode and platformNum,
		// with the same defaults (0 and 5), so the two copies agree.
		deviceInfo.product = mainConfig.getInt("product", "value", 0);
		deviceInfo.platform = mainConfig.getInt("platform", "value", 5);
		myStockItems = new ArrayList<ClientConfig.QuoteSubscription>();
		stockHistoryList = new ArrayList<ClientConfig.QuoteSubscription>();
		quoteListBuffer = new ArrayList<PushStockInfo>();
		selectedQuote = new PushStockInfo();
		groupStocks = new ArrayList<GroupStock>();
		groupStockMap = new HashMap<String, ArrayList<GroupStock>>();
		dataRows = new ArrayList<DataRow>();
		orderRows = new ArrayList<OrderRow>();
		depthRows = new ArrayList<DepthRow>();
		alertRows = new ArrayList<ClientConfig.AlertRow>();
		alertRowsSecondary = new ArrayList<ClientConfig.AlertRow>();
		alertHolder = new ClientConfig.AlertInfo();
		recentQuotes = new ArrayList<PushStockInfo>();
		stockDetail = new StockDetail();
		quoteList = new ArrayList<ServerInfo>();
		quoteListSecondary = new ArrayList<ServerInfo>();
		rankItems = new ArrayList<RankItem>();
		groupStocksSecondary = new ArrayList<GroupStock>();
		rankInfo = new RankInfo();
		groupInfo = new GroupInfo();
		marketSummary = new MarketSummary();
		indexList = new ArrayList<PushStockInfo>();
		// Seeds the marquee with three indices, with markets 1, 2 and 3 and codes 000001, 399001
		// and 999999; their live values arrive later.
		PushStockInfo shIndex = new PushStockInfo();
		shIndex.name = "\u6caa";
		shIndex.market = 1;
		shIndex.code = "000001";
		indexList.add(shIndex);
		PushStockInfo szIndex = new PushStockInfo();
		szIndex.name = "\u6df1";
		szIndex.market = 2;
		szIndex.code = "399001";
		indexList.add(szIndex);
		PushStockInfo hkIndex = new PushStockInfo();
		hkIndex.name = "\u6e2f";
		hkIndex.market = 3;
		hkIndex.code = "999999";
		indexList.add(hkIndex);
		// mystock.dat is the current format. When it cannot be read, the legacy stock.dat is
		// loaded (or two default indices are used), and uploadActive marks the list as needing to
		// be synced.
		if (readMyStockDataEx() < 0) {
			loadMyStockFile();
			uploadActive = true;
		}
		mySelfChanged = true;
		tabNames = new ArrayList<String>();
		tabItems = new ArrayList<ClientConfig.InfoContent>();
		infoItems = new ArrayList<ClientConfig.InfoItem>();
		infoTitles = new ArrayList<ClientConfig.InfoTitle>();
		infoContents = new ArrayList<ClientConfig.InfoContent>();
		mailRequest = new Mail_Request(this);
		mailAddrs = new String[10];
		mailAddrCount = 0;
		stockNetClient = new global_net_class(this);
		pendingCodes = new String[10];
		pendingCodeCount = 0;
		hqListConfig = new ConfigReader(getApplicationContext(), "hqlist.ini");
		tradeConfig = new ConfigReader(getApplicationContext(), "trade.cfg");
		marketCodes = new String[10];
		marketCodeCount = 0;
		// The trade options come from trade.cfg [main] and [function]; a missing key takes the
		// default given here, for example ipo_edit_rz_enable defaults to enabled.
		sfcgEnabled = tradeConfig.getInt("function", "sfcg", 0) == 1;
		qsdm = tradeConfig.getInt("main", "qsdm", 0);
		deviceInfo.qsdm = qsdm;
		String market = tradeConfig.getString("main", "market", "sh");
		ipoRiskDlg = tradeConfig.getInt("main", "ipo_risk_dlg", 0);
		hkLoginDlg = tradeConfig.getInt("main", "hk_trade_login_dlg", 0);
		tradeGroupAccount = tradeConfig.getInt("main", "trade_group_account", 0);
		settingWtmmqr = tradeConfig.getInt("main", "setting_wtmmqr", 0);
		ipoEditRz = tradeConfig.getInt("main", "ipo_edit_rz_enable", 1) == 1;
		ipoEditSgsl = tradeConfig.getInt("main", "ipo_edit_sgsl_enable", 1) == 1;
		tradeSmsQualify = tradeConfig.getInt("main", "trade_sms_qualify", 0);
		priceMode = tradeConfig.getInt("main", "price_mode", 0);
		tradeRecordList = new ArrayList<RequestPassword>();
		sdkHelper = TradeConfig.getInstance(getApplicationContext());
		// The market choice also picks the trade list table: tradelist_hk.ini or tradelist_sh.ini,
		// which initConfigTrade and loadConfigById read later.
		if (market.compareToIgnoreCase("hk") == 0) {
			sdk = new HkTradeRequest(this);
			isShMarket = false;
			tradeListConfig = new ConfigReader(getApplicationContext(), "tradelist_hk.ini");
		} else {
			sdk = new ShTradeRequest(this);
			isShMarket = true;
			tradeListConfig = new ConfigReader(getApplicationContext(), "tradelist_sh.ini");
		}
		tradeOrderHelper = new TradeOrders();
		tradeInitDone = false;
		tradeState = new TradeState();
		tradeSessionHelper = new TradeSessionHelper();
		tradeVerifiedKey = new String();
		tradeVerifiedKey2 = new String();
		tradeVerifiedKey3 = new String();
		tradeLoggedIn = false;
		tradeSelectQty = true;
		tradeOneObjFlag = false;
		selectedQuotes = new ArrayList<PushStockInfo>();
		// This must run after deviceInfo.product is set above, because the default More choices
		// depend on the product value.
		initMoreChoices();
		AppManager.getInstance().init(getApplicationContext());
		touchIdFlag = mainConfig.getInt("TouchID", "enable", 0);
		// The result may be the placeholder 02:00:00:00:00:00 when neither the Wi-Fi info nor a
		// network interface gives a real address.
		macAddress = getMacAddress();
	}

	public void resetKeyCounters() {
		// Both counters go back to zero together; uniqueKeys itself is left as it is.
		keyAddCount = 0;
		keyCheckCount = 0;
	}

	public void addUniqueKey(String keyCode) {
		// The counter goes up before the duplicate check, so it counts attempts rather than
		// distinct keys.
		keyAddCount++;
	    if(uniqueKeys.contains(keyCode))
	      return;
	    
	    uniqueKeys.add(keyCode);
	}
	
	//////////////////////////////////////////////
	//自选股数据：全局变量
	//////////////////////////////////////////////	
	
	public synchronized ArrayList<ClientConfig.QuoteSubscription> getMyStockList()
	{
		// Returns the live list, not a copy. A caller that changes it bypasses the 1000-entry
		// limit, the duplicate check and the upload timer.
		AppLog.warn("qlmobile", "getMyStockList--->mSelfChanged = false");
		mySelfChanged = false;
		return myStockItems;
	}
	
	/**
	 * 把PushStockInfo转换为自选股加入列表
	 * @param temp
	 * @return
	 */
	public synchronized int addStockFromQuote(PushStockInfo temp) {
		//已经到达1000只,限制
		if(myStockItems.size() >= 0x03e8)
			return -2;
		//市场+代码
		if(hasStock(temp.code, temp.market) == true)
			return -1;
		
		// Returns -2 when the list already holds 1000 stocks (0x03e8), -1 when the same market and
		// code are present, and 0 after adding. The full-list check comes first, so a duplicate on
		// a full list returns -2. A new object is stored, so later changes to temp do not alter
		// the list.
		ClientConfig.QuoteSubscription stock = new ClientConfig.QuoteSubscription();
		stock.market = temp.market;
		stock.stockType = temp.stockType;
		stock.code = temp.code;
		stock.name = temp.name;
		myStockItems.add(stock);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
		
		return 0;
	}
	
	/**
	 * Follows the same rules and return codes as addStockFromQuote, but takes a QuoteSubscription
	 * and copies its market, type, code and name into a new entry.
	 */
	public synchronized int addStock(ClientConfig.QuoteSubscription stock) {
		//已经到达1000只,限制
		if(myStockItems.size() >= 0x03e8)
			return -2;
		//市场+代码
		if(hasStock(stock.code, stock.market) == true)
			return -1;
		ClientConfig.QuoteSubscription newstock = new ClientConfig.QuoteSubscription();
		newstock.market = stock.market;
		newstock.stockType = stock.stockType;
		newstock.code = stock.code;
		newstock.name = stock.name;
		myStockItems.add(newstock);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
		
		return 0;
	}
	/**
	 * Same as addStock, but it does not start the upload timer. Use it when filling the list from
	 * a source that needs no save or upload, such as a batch the caller will save itself.
	 */
	public synchronized int addStockNoSave(ClientConfig.QuoteSubscription stock) {
		//已经到达1000只,限制
		if(myStockItems.size() >= 0x03e8)
			return -2;
		//市场+代码
		if(hasStock(stock.code, stock.market) == true)
			return -1;
		ClientConfig.QuoteSubscription newstock = new ClientConfig.QuoteSubscription();
		newstock.market = stock.market;
		newstock.stockType = stock.stockType;
		newstock.code = stock.code;
		newstock.name = stock.name;
		myStockItems.add(newstock);
		mySelfChanged = true;
		return 0;
	}
	
	/**
	 * Same checks as addStock, but the new entry goes in at pos; positions at or after pos move
	 * down by one. pos must be between 0 and size, or ArrayList throws.
	 */
	public synchronized int insertStock(int pos, ClientConfig.QuoteSubscription stock) {
		//已经到达1000只,限制
		if(myStockItems.size() >= 0x03e8)
			return -2;
		if(hasStock(stock.code, stock.market) == true)
			return -1;
		ClientConfig.QuoteSubscription newstock = new ClientConfig.QuoteSubscription();
		newstock.market = stock.market;
		newstock.stockType = stock.stockType;
		newstock.code = stock.code;
		newstock.name = stock.name;
		myStockItems.add(pos, newstock);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
		
		return 0;
	}
	
	/**
	 * Finds the first entry with the same code and market by a linear scan. It returns -1, without
	 * starting the upload, when no entry matches.
	 */
	public synchronized int removeStock(ClientConfig.QuoteSubscription stock) {
		int i;
		for(i=0; i<myStockItems.size(); i++){
			if(myStockItems.get(i).code.compareTo(stock.code) == 0 && 
               myStockItems.get(i).market == stock.market){
				break;
			}
		}
		if(i == myStockItems.size())
			return -1;
		myStockItems.remove(i);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
		
		return 0;
	}
	
	/**
	 * pos must be a valid index, or ArrayList throws before the upload timer starts.
	 */
	public synchronized int removeStockAt(int pos) {
		myStockItems.remove(pos);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
		
		return 0;
	}
	
	/**
	 * A match needs both the code and the market, so the same code in two markets counts as two
	 * stocks.
	 */
	public synchronized boolean hasStock(String code, int market) {
		boolean find = false;
		for(int i = 0;i < myStockItems.size();i++)
		{
			if(myStockItems.get(i).code.compareTo(code) == 0 && myStockItems.get(i).market == market)
			{
				find = true;
				break;
			}
		}
		
		return find;
	}
	
	/**
	 * The target index applies to the list after the removal. From [A, B, C], moving 0 to 2
	 * removes A to give [B, C], then inserts at 2 to give [B, C, A].
	 */
	public synchronized void moveStock(int from, int to) {
		ClientConfig.QuoteSubscription tmp_move = myStockItems.get(from);
		myStockItems.remove(from);
		myStockItems.add(to, tmp_move);
		mySelfChanged = true;
		
		//开启同步计时器
		startUploadTimer();
	}
	
	/**
	 * Builds a comma list of two-digit market plus code. Market 1 with code 600000 and market 2
	 * with code 000002 give "01600000,02000002". An empty list gives an empty string. The upload
	 * packets send this string.
	 */
	public synchronized String getMyStockCodes() {
		String lcode = new String();
		DecimalFormat df = new DecimalFormat("00");
		for(int i=0; i<myStockItems.size(); i++){
			if(i > 0)
				lcode += ",";
			ClientConfig.QuoteSubscription mystock = myStockItems.get(i);
			lcode += df.format(mystock.market);
			lcode += mystock.code;
		}
		AppLog.debug("qlmobile", "getMyStockCodeList--->" + lcode);
		return lcode;
	}
	
	public synchronized int getMyStockCount() {
		return myStockItems.size();
	}
	
	/**
	 * Unlike the other list accessors this is not synchronized; pos must be a valid index.
	 */
	public ClientConfig.QuoteSubscription getMyStock(int pos) {
		return myStockItems.get(pos);
	}
	
	public synchronized void clearMyStockList() {
		myStockItems.clear();
	}
	
	/**
	 * An out-of-range pos is ignored without an error, and the upload timer is not started.
	 */
	public synchronized void updateMyStock(int pos, PushStockInfo stock) {
		if(pos < 0 || pos >= getMyStockCount())
			return;
		
		ClientConfig.QuoteSubscription mystock = myStockItems.get(pos);
		mystock.market = stock.market;
		mystock.stockType = stock.stockType;
		mystock.code = stock.code;
		mystock.name = stock.name;
	}
	
	public static long getSyncTimestamp()
	{ 
		// Reads the static lastSyncTime, which starts at 0 and is set elsewhere.
		return lastSyncTime;
	}
	
	public synchronized void saveMyStockData(long sdate) {
		int infoSize = 40;
		int entSize = 30;
		// This runs from both upload paths, including the timer thread; being synchronized keeps
		// the list stable while the bytes are built.
		int size = myStockItems.size();
		AppLog.warn("qlmobile", "SaveMyStockData_Ex--->num = " + size);
		// Layout of mystock.dat: a 40-byte header (account key in bytes 0-29, the timestamp as a
		// long at 30, the entry count as a short at 38), then for each entry 1 market byte, 8 code
		// bytes, a 2-byte name length and the name bytes. The buffer allows 30 bytes per entry
		// plus the names' bytes, so a long name still fits. With 2 unnamed stocks it is
		// 40 + 60 = 100 bytes, and only the first pos bytes go to the file.
		int nameBytes = 0;
		for (int i = 0; i < size; ++i) {
			nameBytes += myStockItems.get(i).name.getBytes().length;
		}
		// Java zeroes the new buffer, so a code shorter than 8 bytes, or an account key shorter
		// than 30, is padded with zero bytes that the readers treat as the terminator.
		byte[] temp = new byte[infoSize + entSize * size + nameBytes];
		
		//user
		ByteCodec.writeBytes(temp, 0, accountKey.getBytes(), 0, accountKey.length());
		//time
		ByteCodec.writeLong(temp, 30, sdate);
		//num
		ByteCodec.writeShort(temp, 38,(short) size);
		
		int pos = infoSize;
		//各个自选股
		for(int i = 0; i < size; ++i) {
			//market
			temp[pos++] = myStockItems.get(i).market;
			//stockcode
			byte[] cbuf = myStockItems.get(i).code.getBytes();
			// Codes longer than 8 bytes are cut to 8, the width of the code field.
			ByteCodec.writeBytes(temp, pos, cbuf, 0, Math.min(cbuf.length, 8));
			pos += 8;
			//stockname
			if(true) {
				byte[] nameBuf = myStockItems.get(i).name.getBytes();
				int nameSize = nameBuf.length;
				ByteCodec.writeShort(temp, pos, (short) nameSize);
				pos += 2;
				ByteCodec.writeBytes(temp, pos, nameBuf, 0, nameSize);
				pos += nameSize;
			}
		}
		
		//update
		FileStore fm = new FileStore(getApplicationContext());
		try {
			// Only pos bytes are written, the exact length of the header plus the entries. A
			// failed write is only logged, and the in-memory list stays as it is.
			fm.write("mystock.dat", temp, pos);
			AppLog.info("qlmobile", "SaveMyStockData_Ex Success!");
		}
		catch(Exception e) {
			AppLog.warn("qlmobile", "SaveMyStockData_Ex Error!");
		}
	}
	
	/**
	 * Reads the legacy stock.dat, which has no 40-byte header. It begins with a 2-byte count, and
	 * each entry is 1 market byte, 8 code bytes, a 2-byte name length and the UTF-8 name. When the
	 * read fails, the list gets market 1 code 000001 and market 2 code 399001, both without names.
	 * Entries are appended to the current list.
	 */
	public synchronized void loadMyStockFile() {
		int pos = 0;

		//构造文件处理类
		FileStore fm = new FileStore(getApplicationContext());

		//获取序列文件SIZE
		int fsize = fm.getSize("stock.dat");

		//根据SIZE分配byte 数组
		byte[] temp = new byte[fsize + 1];

		AppLog.debug("qlmobile", "ReadMyStockData -- size: " + fsize);
		//读取序列并转换
		if(fm.read("stock.dat", temp) == -1)
		{
			ClientConfig.QuoteSubscription tmp_cthis = new ClientConfig.QuoteSubscription();
			tmp_cthis.market = 0x0001;
	        tmp_cthis.code = "000001";
	        myStockItems.add(tmp_cthis);
	        tmp_cthis = new ClientConfig.QuoteSubscription();
	        tmp_cthis.market = 0x0002;
	        tmp_cthis.code = "399001";
	        myStockItems.add(tmp_cthis);
		}
		else
		{
			int itemNum = ByteCodec.readShort(temp, 0);
	    	pos += 2;	
			
	    	for(int i = 0;i < itemNum;i++)
	    	{
	    		byte icur = ByteCodec.readByte(temp, pos++);
	    		int ilen = TextTimeUtils.nullTerminatedLength(temp, pos, 8);
	    		// The code is the part of the 8-byte field before the first zero byte, up to all 8
	    		// bytes.
	    		String code = new String(temp, pos, ilen);
	            pos += 8;
	            
	            //name
	    		int slen = ByteCodec.readShort(temp, pos);
	            pos += 2;
	            byte[]bytes = new byte[slen];
	            ByteCodec.readBytes(temp, pos, bytes, 0, slen);
	            String name = StringUtils.newString(bytes, "UTF-8");

	            pos += slen;
	            
		        ClientConfig.QuoteSubscription temp_stockPref = new ClientConfig.QuoteSubscription();
		        temp_stockPref.market = icur;
		        temp_stockPref.code = code;
		        temp_stockPref.name = name;

		        myStockItems.add(temp_stockPref);
	    	}
		}
	}

	/**
	 * Parses mystock.dat in the layout saveMyStockData writes. The header sets loginUser (the
	 * account key, up to 30 bytes, ending at a zero) and uploadTimestamp, and the entries are
	 * appended to myStockItems. It returns -1 only when the file cannot be read, and 0 otherwise.
	 */
	public synchronized int readMyStockDataEx() {
		//构造文件处理类
		FileStore fm = new FileStore(getApplicationContext());

		//获取序列文件SIZE
		int fsize = fm.getSize("mystock.dat");

		//根据SIZE分配byte 数组
		byte[] temp = new byte[fsize + 1];

		AppLog.debug("qlmobile", "ReadMyStockData_Ex -- size: " + fsize);
		//读取序列并转换
		if(fm.read("mystock.dat", temp) == -1)
		{
			return -1;
		}
		
		int pos = 0;
		//user
		int userLen = TextTimeUtils.nullTerminatedLengthUnclipped(temp, 0, 30);
		loginUser = new String(temp, 0, userLen);
		//time
		uploadTimestamp = ByteCodec.readLong(temp, 30);
		AppLog.debug("qlmobile", "ReadMyStockData_Ex -- user: " + loginUser + " time: " + uploadTimestamp);
		//num
		int i;
		// The entry count from offset 38 drives the loop, so the file must hold that many complete
		// entries after byte 40.
		int m = ByteCodec.readShort(temp, 38);
		
		pos = 40;
		//各个自选股
    	for(i = 0;i < m;i++)
    	{
    		byte icur = ByteCodec.readByte(temp, pos++);
    		int klen = TextTimeUtils.nullTerminatedLength(temp, pos, 8);
    		String kcode = new String(temp, pos, klen);
            pos += 8;
            
    		int vlen = ByteCodec.readShort(temp, pos);
            pos += 2;
            byte[]bytes = new byte[vlen];
            ByteCodec.readBytes(temp, pos, bytes, 0, vlen);
            String cname = StringUtils.newString(bytes, "UTF-8");

            pos += vlen;
            
	        ClientConfig.QuoteSubscription temp_stockPref = new ClientConfig.QuoteSubscription();
	        temp_stockPref.market = icur;
	        temp_stockPref.code = kcode;
	        temp_stockPref.name = cname;

	        myStockItems.add(temp_stockPref);
    	}
    	
    	return 0;
	}
	
	public synchronized boolean isSameUser() {
		
		// Compares the account key read from the mystock.dat header with the current login key, to
		// tell whether the saved watch list belongs to the user now logged in.
		return loginUser.compareTo(accountKey) == 0;
    }

	/**
	 * Uploads at once instead of after the 5-second delay. It cancels any pending timer, saves
	 * with the chosen time, records it in uploadTimestamp, sends the packet and then blocks the
	 * calling thread for 500 ms. It always returns 0.
	 */
	public int startUploadNow(){
		AppLog.warn("qlmobile", "startUploadTimer_Immediately");

		//先停止之前的上报任务
		cancelUploadTimer();

		uploadActive = true;
		long time = 0;
		if(uploadScheduled) {
			time = getUploadTime();
		}
		else {
			time = getServerTime();
		}
		//保存数据
		saveMyStockData(time);

		uploadTimestamp = time;

		PacketSender.uploadMyStockList(mainNetClient, deviceInfo, accountKey, 1, 
		TextTimeUtils.unpackDate(time), TextTimeUtils.unpackTime(time), getMyStockCodes());

		try {
			Thread.sleep(500);
		} catch(InterruptedException  e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 启动5秒上报
	public int startUploadTimer() {
		// Debounces edits. Each call cancels the pending timer and schedules a new one 5 seconds
		// later. The task cancels itself on its first run despite the 5-second period, so a burst
		// of edits leads to a single save and upload 5 seconds after the last one.
		AppLog.warn("qlmobile", "startUploadTimer");
		uploadActive = true;
		uploadScheduled = true;
		if(uploadTimer != null) {
			uploadTimer.cancel();
		}
		
		uploadTimer = new Timer();
		uploadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task stops the repeat the period would cause; the save and
				// the send then run on the timer thread.
				cancel();
				long time = getServerTime();
				uploadTimestamp = time;
				uploadScheduled = false;
				//保存数据
				saveMyStockData(time);
				PacketSender.uploadMyStockList(mainNetClient, deviceInfo, accountKey, 1, 
				TextTimeUtils.unpackDate(time), TextTimeUtils.unpackTime(time), getMyStockCodes());
			}
		}, 5000, 5000);
		
		return 0;
	}
	/**
	 *  获取服务器时间
	 * @return
	 */
	public long getServerTime() {
		// The local date-time key plus timeOffset, so the stored and uploaded timestamps follow
		// the server clock, not the device clock.
		return TextTimeUtils.currentDateTimeKey() + timeOffset;
	}
	
	/**
	 *  获取自选股备份时间
	 * @return
	 */
	public long getUploadTime() {
		return uploadTimestamp;
	}

	/**
	 * Also clears both upload flags, so a change made after this waits for the next edit or
	 * startUploadNow.
	 */
	public void cancelUploadTimer() {
		AppLog.warn("qlmobile", "cancelUploadTimer");
		if(uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer = null;
		}
		uploadActive = false;
		uploadScheduled = false;
	}
	
	/**
	 * Parses section trade_<configId> of tradeListConfig. dn and d1..dn hold "name,code:..." lines
	 * for tradeNamesB, tradeCodes and tradeNamesById. cn and c1..cn hold
	 * "name,?,id:..|id:..|id:..,default" lines for tradeNames, tradeDefaultCodes, the flat
	 * tradeIdsList and one group per line. For example, c1 = "Buy,x,101:a|102:b,0" gives the name
	 * Buy, ids 101 and 102, and default 101, because a 0 default takes the first id. The first
	 * empty line ends each loop, leaving later array slots null or 0.
	 */
	public void initConfigTrade(int configId){ 
		AppLog.info("qlmobile", "initConfig_Trade");
		tradeNamesById.clear();
		tradeIdsList.clear();
		tradeIdGroups.clear();
		tradeNames = null;
		tradeNamesB = null;
		tradeCodes = null;
    	String sectionKey = "trade_"+ configId;
    	ConfigReader spr = tradeListConfig;
    	String keyString = new String();
        String defString = new String();
        int count = 0;
        
        boolean flagED = false;
        
        if(true){
        	keyString = "dn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		tradeNamesB = new CharSequence[count];
				tradeCodes = new int[count];
        		
	        	for(int i=0x0000; i<count; i++){
	        		//d#
	        		keyString = "d" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			tradeNamesB[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			String str3rd = TextTimeUtils.extractLine(strLine, 0x0002, ',');
						tradeCodes[i] = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
						String str2nd = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
						int code = tradeCodes[i];
						String name = new String();
						name = tradeNamesB[i].toString();
						tradeNamesById.put(code, name);
	        		}
	        	}
        	}else
        		flagED = true;
        }
        if(true){
        	keyString = "cn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		tradeNames = new CharSequence[count];
        		tradeDefaultCodes = new int[count];
        		if(flagED){
            		tradeNamesB = new CharSequence[count];
    				tradeCodes = new int[count];
        		}
        		
	        	for(int i=0x0000; i<count; i++){
	        		ArrayList<Integer> myarray = new ArrayList<Integer>();
	        		//c#
	        		keyString = "c" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			tradeNames[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			tradeDefaultCodes[i] = TextTimeUtils.extractLineInt(strLine, 0x0004, ',');
	        			String str2nd = TextTimeUtils.extractLine(strLine, 0x0003, ',');
	        			//第一个账号
	        			String str3rd = TextTimeUtils.extractLine(str2nd, 0x0001, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							tradeIdsList.add(dqs);
							myarray.add(dqs);
							if(tradeDefaultCodes[i] == 0)
								tradeDefaultCodes[i] = dqs;
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        			//第二个账号
	        			str3rd = TextTimeUtils.extractLine(str2nd, 0x0002, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							tradeIdsList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        			//第三个账号
	        			str3rd = TextTimeUtils.extractLine(str2nd, 0x0003, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							tradeIdsList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        		}
	        		tradeIdGroups.add(myarray);
	        	}
        	}
        }
        // Publishes whether dn was missing. In that case the B arrays exist but stay empty here,
        // unlike in loadConfigById, which fills them from the c lines.
        tradeDnMissing = flagED;
	}
		
	/**
	 * Reads the same trade_<configId> layout as initConfigTrade into the config* fields and
	 * namesById. It differs in three ways: it takes at most two ids per c line, it ignores the
	 * fourth field, and with no dn count it fills configNamesB, configCodes and namesById from
	 * each c line's name and first id.
	 */
	public void loadConfigById(int configId){ 
		AppLog.info("qlmobile", "initConfig--->id = "+configId);
		//删除旧的数据
		namesById.clear();
		idList.clear();
		idGroups.clear();
		configNames = null;
		configNamesB = null;
		configCodes = null;
    	String sectionKey = "trade_"+ configId;
    	ConfigReader spr = tradeListConfig;
    	String keyString = new String();
        String defString = new String();
        int count = 0;
        
        boolean flagED = false;
        
        if(true){
        	keyString = "dn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		//创建新的数据
        		configNamesB = new CharSequence[count];
				configCodes = new int[count];
        		
	        	for(int i=0x0000; i<count; i++){
	        		//d#
	        		keyString = "d" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			configNamesB[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			String str3rd = TextTimeUtils.extractLine(strLine, 0x0002, ',');
						configCodes[i] = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
						String str2nd = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
						int code = configCodes[i];
						String name = new String();
						name = configNamesB[i].toString();
						namesById.put(code, name);
	        		}
	        	}
        	}else
        		flagED = true;
        }
        if(true){
        	keyString = "cn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		//创建新的数据
        		configNames = new CharSequence[count];
        		if(flagED){
            		configNamesB = new CharSequence[count];
    				configCodes = new int[count];
        		}
        		
	        	for(int i=0x0000; i<count; i++){
	        		ArrayList<Integer> myarray = new ArrayList<Integer>();
	        		//c#
	        		keyString = "c" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			configNames[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			String str2nd = TextTimeUtils.extractLine(strLine, 0x0003, ',');
	        			//第一个账号
	        			String str3rd = TextTimeUtils.extractLine(str2nd, 0x0001, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							idList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
							if(flagED){
	            				configNamesB[i] = configNames[i];
	    						configCodes[i] = dqs;
                        		String name = configNamesB[i].toString();
                        		namesById.put(dqs, name);
							}
	        			}
	        			//第二个账号
	        			str3rd = TextTimeUtils.extractLine(str2nd, 0x0002, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							idList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        		}
	        		idGroups.add(myarray);
	        	}
        	}
        }
        // flagBZ tells callers that the d tables were built from the c lines because the section
        // had no dn entry.
        flagBZ = flagED;
	}
	
	/**
	 * Parses section hq_<configId> of hqlist.ini. The d lines fill hqValues and hqValueCodes as
	 * "name,code:...". The c lines are "name,id:..|id:..|id:..,code" for hqNames, hqCodes,
	 * hqIdList and hqIdGroups, and a missing third field gives -1, which is then replaced by the
	 * first id. After that it reads the field_push and field_fix byte lists.
	 */
	public void loadHqConfig(int configId){ 
		//删除旧的数据
		hqNamesById.clear();
		hqIdList.clear();
		hqIdGroups.clear();
		hqNames  = null;
		hqValues = null;
		hqValueCodes  = null;
    	String sectionKey = "hq_"+ configId;
    	ConfigReader spr = hqListConfig;
    	String keyString = new String();
        String defString = new String();
        int count = 0;
        
        boolean flagED = false;
        
        if(true){
        	keyString = "dn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		//创建新的数据
        		hqValues   = new CharSequence[count];
        		hqValueCodes  = new int[count];
        		
	        	for(int i=0x0000; i<count; i++){
	        		//d#
	        		keyString = "d" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			hqValues[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			String str3rd = TextTimeUtils.extractLine(strLine, 0x0002, ',');
						hqValueCodes[i] = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
						String str2nd = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
						int code = hqValueCodes[i];
						String name = new String();
						name = hqValues[i].toString();
						hqNamesById.put(code, name);
	        		}
	        	}
        	}else
        		flagED = true;
        }
        if(true){
        	keyString = "cn";
        	defString = "";
        	count = spr.getInt(sectionKey, keyString, 0x0000);
        	if(count > 0){
        		//创建新的数据
        		hqNames = new CharSequence[count];
        		hqCodes = new int[count];
        		if(flagED){
            		hqValues    = new CharSequence[count];
            		hqValueCodes   = new int[count];
        		}
        		
	        	for(int i=0x0000; i<count; i++){
	        		ArrayList<Integer> myarray = new ArrayList<Integer>();
	        		//c#
	        		keyString = "c" + (i+1);
	        		defString = "";
	        		String strLine = spr.getString(sectionKey, keyString, defString);
	        		if ((strLine == null) || (strLine.length() <= 0))
	        			break;
	        		if(true){
	        			//名称ID
	        			hqNames[i] = TextTimeUtils.extractLine(strLine, 0x0001, ',');
	        			// -1 marks a line with no explicit code so that the first id below can
	        			// take its place; an explicit code is kept even when ids follow.
	        			hqCodes[i] = TextTimeUtils.extractLineIntOr(strLine, 0x0003, ',', -1);
	        			String str2nd = TextTimeUtils.extractLine(strLine, 0x0002, ',');
	        			//第一个行情代码
	        			String str3rd = TextTimeUtils.extractLine(str2nd, 0x0001, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							hqIdList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
							if(hqCodes[i] == -1)
								hqCodes[i] = dqs;
	        			}
	        			//第二个行情代码
	        			str3rd = TextTimeUtils.extractLine(str2nd, 0x0002, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							hqIdList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        			//第三个行情代码
	        			str3rd = TextTimeUtils.extractLine(str2nd, 0x0003, '|');
	        			if(str3rd != null && str3rd.length() > 0x0000){
	        				int dqs = TextTimeUtils.extractLineInt(str3rd, 0x0001, ':');
							hqIdList.add(dqs);
							myarray.add(dqs);
							String lccc = TextTimeUtils.extractLine(str3rd, 0x0002, ':');
	        			}
	        		}
	        		hqIdGroups.add(myarray);
	        	}
        	}
        }
        
        //field_push
        String rest = "";
        rest = hqListConfig.getString(sectionKey, "field_push", "");
        AppLog.info("hq_cfg", "field_push = " + rest);
        // field_push and field_fix are comma lists of byte values, with one array slot per list
        // element.
        // No entry gives no elements, where split would give one empty element.
        String[] rests = rest.length() > 0 ? rest.split(",") : new String[0];
        int length = rests.length;
        // With no field_push entry the array is not rebuilt, so fieldPushBytes keeps what an
        // earlier call stored.
        if (length > 0) {
        	fieldPushBytes = new byte[length];
        	for (int i = 0; i < length; i++) {
        		try {
        			fieldPushBytes[i] = Byte.parseByte(rests[i]);
            	} catch (Exception e) {
            		e.printStackTrace();
            		// Byte.parseByte accepts only -128 to 127. A value up to 255 is parsed as a
            		// short and narrowed, so "200" becomes (byte)200 = -56, keeping the same 8
            		// bits.
            		fieldPushBytes[i] = (byte) Short.parseShort(rests[i]);
            	}
        	}
        }
        //field_fix
        String fixFields = hqListConfig.getString(sectionKey, "field_fix", "");
        AppLog.info("hq_cfg", "field_fix = " + fixFields);
        String[] fixFieldStrings = fixFields.length() > 0 ? fixFields.split(",") : new String[0];
        int length2 = fixFieldStrings.length;
        // The same rules as field_push apply: an absent list leaves fieldFixBytes as it was, and
        // values above 127 are narrowed from a short.
        if (length2 > 0) {
        	fieldFixBytes = new byte[length2];
        	for (int i = 0; i < length2; i++) {
        		try {
        			fieldFixBytes[i] = Byte.parseByte(fixFieldStrings[i]);
            	} catch (Exception e) {
            		e.printStackTrace();
            		fieldFixBytes[i] = (byte) Short.parseShort(fixFieldStrings[i]);
            	}
        	}
        }
        hqDnMissing = flagED;
	}
	
	public String getPhoneNumber() {
		
		String phoneNumber = "";
		
		if (telephonyEnabled) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = telephonyManager.getLine1Number();
		}
		
		return phoneNumber;
	}
	
	//MAC
	public String getMacAddress() {
		String mac = "";
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		
		mac = info.getMacAddress();
		
		// Recent Android versions report this fixed value from WifiInfo instead of the real
		// address, and then the interface lookup below is tried.
		if (TextUtils.equals(mac, "02:00:00:00:00:00")) {
			mac = getEthernetMac("02:00:00:00:00:00");
		}
		
        return mac;
    }
	
	/**
	 * Tries interface eth1, then wlan0. It formats the hardware address as uppercase hex pairs
	 * joined by colons; bytes 0x0A, 0xFF give "0A:FF", because %X prints a negative byte as its
	 * unsigned value. It returns defaultMac when neither interface exists, the address is null, or
	 * a SocketException occurs.
	 */
	private static String getEthernetMac(String defaultMac) {
		StringBuffer sb = new StringBuffer();
		try {
			NetworkInterface networkInterface = null;
			networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null) {
				networkInterface = NetworkInterface.getByName("wlan0");
			}

			if (networkInterface != null) {
				byte[] address = networkInterface.getHardwareAddress();
				if (address != null) {
					for (byte b : address) {
						sb.append(String.format("%02X:", b));
					}

					if (sb.length() > 0) {
						// Removes the colon left after the last pair.
						sb.deleteCharAt(sb.length() - 1);
					}

					defaultMac = sb.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return defaultMac;
	}
	
	/**
	 *  IMEI
	 * @return
	 */
	public String getImei() {
		// Calls TelephonyManager.getImei(int) by reflection for slot 0, and for slot 1 if slot 0
		// gives an empty value. Any reflection failure is printed, and the value found so far is
		// returned, which is an empty string if nothing was read.
		String imei = "" ;
		if (telephonyEnabled) {
			TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> telephonyClass = mTelephony.getClass();
			try {
				Method getImeiMethod = telephonyClass.getDeclaredMethod("getImei",new Class[]{Integer.TYPE});
				imei = (String)getImeiMethod.invoke(mTelephony,0);
				if (TextUtils.isEmpty(imei)) {
					imei = (String)getImeiMethod.invoke(mTelephony,1);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}		
		}
        return imei;
    }
	
	public String getLocalIp(){
	    String ipaddress = null;
	     
	    try {
	        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	        while (en.hasMoreElements()) {
	        Enumeration<InetAddress> inet = en
	             .nextElement().getInetAddresses();
	        while (inet.hasMoreElements()) {
	             InetAddress ip = inet.nextElement();
	             
	             if (!(ip instanceof Inet6Address)) {
					   // 获取IPV4的IP地址
			            if (!"127.0.0.1".equals(ip.getHostAddress())) {
			            	ipaddress = ip.getHostAddress();
			            	break;
			            }
			         }
	                 
	                }
	        }
	        
	    } catch (SocketException e1) {
	        e1.printStackTrace();
	    }
	    
	     
	    return ipaddress;
	}
	
	public void clearKeyList() {
		// Only the count resets; the array keeps its 10 slots for reuse.
		keyCount = 0;
	}

	/**
	 * 添加一个服务器地址
	 * 
	 * @param key
	 *            服务器地址
	 */
	public void addKey(String key) {
		// Adds the key only when it is new, and silently drops it once all 10 slots are used;
		// TextUtils.equals also treats two nulls as equal.
		for (int i = 0; i < keyCount; i++) {
			if (TextUtils.equals(keyList[i], key)) {
				return;
			}
		}
		if (keyCount < keyList.length) {
			keyList[keyCount] = key;
			keyCount++;
		}
	}
	
	public void clearCodeList() {
		marketCodeCount = 0;
	}
	/**
	 * The same set-with-capacity rules as addKey, for marketCodes. This overload takes a String,
	 * unlike the watch-list addStock.
	 */
	public void addStock(String code) {
		for (int i = 0; i < marketCodeCount; i++) {
			if (TextUtils.equals(marketCodes[i], code)) {
				return;
			}
		}

		if (marketCodeCount < marketCodes.length) {
			marketCodes[marketCodeCount] = code;
			marketCodeCount++;
		}
	}

	public void clearMailAddrs() {
		mailAddrCount = 0;
	}

	/**
	 * Same rules as addKey, for mailAddrs: duplicates and anything beyond 10 addresses are
	 * ignored.
	 */
	public void addMailAddr(String addr) {
		for (int i = 0; i < mailAddrCount; i++) {
			if (TextUtils.equals(mailAddrs[i], addr)) {
				return;
			}
		}
		if (mailAddrCount < mailAddrs.length) {
			mailAddrs[mailAddrCount] = addr;
			mailAddrCount++;
		}
	}

	public void clearPendingCodes() {
		pendingCodeCount = 0;
	}

	/**
	 * Same rules as addKey, for pendingCodes: duplicates and anything beyond 10 codes are ignored.
	 */
	public void addPendingCode(String code) {
		for (int i = 0; i < pendingCodeCount; i++) {
			if (TextUtils.equals(pendingCodes[i], code)) {
				return;
			}
		}
		if (pendingCodeCount < pendingCodes.length) {
			pendingCodes[pendingCodeCount] = code;
			pendingCodeCount++;
		}
	}

	/**
	 * onCreate relies on this to drop duplicate config addresses and to cap the list at the 10
	 * slots of serverAddrs.
	 */
	public void addServerAddr(String addr) {
		for (int i = 0; i < serverAddrCount; i++) {
			if (TextUtils.equals(serverAddrs[i], addr)) {
				return;
			}
		}
		if (serverAddrCount < serverAddrs.length) {
			serverAddrs[serverAddrCount] = addr;
			serverAddrCount++;
		}
	}
	
	/**  
	   * 获取程序 版本号  
	   * @return
	   */  
	public int getVersionCode() {  
		 // Returns the package version code, or 1 when the package info lookup throws
		 // NameNotFoundException.
		 String pkName = this.getApplicationContext().getPackageName();  
		 int versionCode = 1;  
	     try {  
	         versionCode = this.getApplicationContext().getPackageManager().getPackageInfo(pkName, 0).versionCode;  
	     } catch (PackageManager.NameNotFoundException e) {  
	         e.printStackTrace();         
	     }  
	     return versionCode;    
	}
	
	/**
	 * Builds "35", then one digit per Build field (its length mod 10, 13 fields), then "_" with
	 * the local IP and "_" with the MAC address. A BOARD value 7 characters long adds the digit 7,
	 * and one 12 characters long adds 2. The result stays the same across calls only while the IP
	 * and MAC do.
	 */
	public String buildDeviceToken(){
		
		String deviceId = "35"+
				Build.BOARD.length()%10 + Build.BRAND.length()%10 +
		Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
		Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
		Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
		Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
		Build.TAGS.length()%10 + Build.TYPE.length()%10 +
		Build.USER.length()%10; //13 digits    
		
		deviceId +="_"+getLocalIp();
		
		deviceId +="_"+getMacAddress();

		return deviceId; 
	}
	
	public String getDeviceIdentity(){
		
		String identity = "";
		
		if (telephonyEnabled) {
			TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// Joins the device id and the ANDROID_ID with "-"; it runs only when telephonyEnabled
			// is set.
			identity = mTelephony.getDeviceId()+
					"-"+ Settings.Secure.getString(getContentResolver(), 
			  Settings.Secure.ANDROID_ID);
		}
		
		return identity; 
	}
	
	/**
	 * 获取价格提醒的值
	 * @return
	 */
	public int getPriceAlarmFlag(){
		// Reads openpricealarmlistTag from the MsgSetting preferences, with 0 when it was never
		// stored.
		PrefStore mMsgStore = new PrefStore(getApplicationContext(), "MsgSetting");
		int flag = mMsgStore.getInt("openpricealarmlistTag", 0);
		return flag;
	}
	
	/**
	 * 获取存储的值
	 * @return string
	 */
	public String getStoredDeviceToken(){
		PrefStore ps = new PrefStore(getApplicationContext(), "deviceToken");
		
		// Returns what PrefStore gives for a missing key; onCreate treats null, blank or short
		// values as missing.
		String deviceToken = ps.getString("deviceToken");
		AppLog.warn("deviceToken", "get:"+deviceToken);
		
		return deviceToken;
	}
	
	/**
	 * Always refreshes the "push" preferences with the user and device info. When both user and
	 * password are non-empty, it writes a 200-byte profile.txt: ints at 0 and 4 hold the encrypted
	 * lengths, ints at 8 and 12 hold the plain character counts, and the encrypted user at 16 is
	 * followed directly by the encrypted password. An empty user or password deletes the file
	 * instead, which is how logout clears it.
	 */
	public void saveProfile(String user, String password){
		
		PrefStore ps = new PrefStore(getApplicationContext(), "push");
		
		ps.putString("mUser", user);
    	// The password is kept only encrypted, in profile.txt; this plain copy stays blank.
    	ps.putString("mPassWord", "");
    	ps.putInt("mSystem", deviceInfo.platform);
    	ps.putInt("mProduct", deviceInfo.product);
    	ps.putString("mDeviceToken", deviceInfo.deviceToken);
    	ps.putString("mQSDM_4X", deviceInfo.qsdm4x);
    	ps.putString("mYYBDM", deviceInfo.yybdm);
    	ps.putString("mVerison", deviceInfo.version);
    	
		// get the profile folder
		String filePath = getApplicationInfo().dataDir + "/";
		
		int userLen = user.length();
		int pwdLen = password.length();
		
		if (userLen > 0 && pwdLen > 0) {
			
			try{
				File f = new File(filePath, "profile.txt");
				f.createNewFile();

				byte [] buf = new byte[200];
				
				ByteCodec.writeInt(buf, 8, userLen);
				ByteCodec.writeInt(buf, 12, pwdLen);
				
				byte [] block = new byte[40];
				//save user
				// the plain lengths above count characters, for loadProfile's substring; the
				// block takes the UTF-8 bytes
				byte [] bytes = user.getBytes("UTF-8");
				System.arraycopy(bytes, 0,block, 0, bytes.length);
				// crypt runs in place over the bytes copied into the 40-byte block and returns the
				// ciphertext length, which decides where the password block starts.
				int dwLen = CryptoUtil.crypt(block, 0, bytes.length, block
						, 0, block.length, CryptoUtil.profileKey);
				
				ByteCodec.writeBytes(buf, 16, block, 0, dwLen);
				ByteCodec.writeInt(buf, 0, dwLen);
				
				//save password
				block = new byte[40];
				bytes = password.getBytes("UTF-8");
				System.arraycopy(bytes, 0,block, 0, bytes.length);
					
				pwdLen = CryptoUtil.crypt(block, 0, bytes.length, block
						, 0, block.length, CryptoUtil.profileKey);	
				ByteCodec.writeBytes(buf, 16 + dwLen, block, 0, pwdLen);
				ByteCodec.writeInt(buf, 4, pwdLen);
				
				try (FileOutputStream fos = new FileOutputStream(f)) {
					fos.write(buf);
				}
				
				
			} catch (IOException e) {
	            AppLog.warn("EEEEError", e.toString());
	        }
	     } else {
	    	 File f = new File(filePath, "profile.txt");
	    	 f.delete();
	     }
	}
	
	//read the login profile
	public void loadProfile(ClientConfig.Credentials profile){

		// get the profile folder
		String filePath = getApplicationInfo().dataDir + "/";
		// Both fields are reset first, so a missing, empty or unreadable profile leaves them
		// empty.
		profile.account = "";
		profile.password = "";
		
		try{
			
			File f = new File(filePath, "profile.txt");
			// createNewFile makes sure the file exists when no profile is stored. An empty file
			// has size 0, and nothing is read.
			f.createNewFile();
			
			//read user name and password
			int size = (int)f.length();
		    if (size > 0) {
		        final byte[] buffer = new byte[size];

		        try (FileInputStream fis = new FileInputStream(f)) {
		        	fis.read(buffer, 0, size);
		        }

		        // The encrypted lengths at 0 and 4 say how many bytes to take from offset 16 for
		        // the user and from 16 + ulen for the password.
		        int ulen  = ByteCodec.readInt(buffer, 0);
		        int plen  = ByteCodec.readInt(buffer, 4);
		        	
		        int userLen = ByteCodec.readInt(buffer, 8);
		        int pwdLen = ByteCodec.readInt(buffer, 12);
		        	
		        //read user name
		        byte [] block =  new byte[ulen];
		    	ByteCodec.readBytes(buffer, 16, block, 0, ulen);
										
		        profile.account = StringUtils.newString(decryptProfileBlock(block), "UTF-8");
		        // The decrypted block is 40 bytes with padding; cutting to the saved character
		        // count restores the exact string.
		        profile.account = profile.account.substring(0, userLen);

				//read password
		        block =  new byte[plen];
		    	ByteCodec.readBytes(buffer, 16 + ulen, block, 0, plen);
										
		        profile.password = StringUtils.newString(decryptProfileBlock(block), "UTF-8");
		        profile.password = profile.password.substring(0, pwdLen);
		    }
		    	
		} catch (IOException e) {
            AppLog.warn("EEEEError", e.toString());
        }
	}

	// 将密文放入40字节缓冲区并解密
	private byte[] decryptProfileBlock(byte[] data) {
		// Copies the ciphertext into a zeroed 40-byte block and decrypts all 40 bytes in place,
		// the same block size saveProfile encrypts with; data must be at most 40 bytes.
		byte[] sendBuf = new byte[40];
		System.arraycopy(data, 0, sendBuf, 0, data.length);
		CryptoUtil.crypt(sendBuf, 0, sendBuf.length, 
				sendBuf, 0, 40, CryptoUtil.profileKey);
		return sendBuf;
	}
		  
	public Mail_Request getMailRequest(){
		return this.mailRequest;
	}
	
	/**
	 * Reads section mail_<mailcfgid> of mail.cfg, which is loaded on first use. The section gives
	 * num, then title1..titleN as "name,desc,code", filling mailNames, mailDescs and mailCodes at
	 * the same index. Unlike the trade parsers it does not stop at an empty line; such a slot just
	 * gets whatever the extractors return for an empty string.
	 */
	public void loadMailConfig(int mailcfgid) {
		mailCodes = null;
		mailDescs = null;
		mailNames = null;
		
		String strLine = new String();
		String defString = new String();
		String sectionKey;
		String keyString = new String();
		
		sectionKey = "mail_" + mailcfgid;
		if (mailConfig == null) {
			mailConfig = new ConfigReader(getApplicationContext(), "mail.cfg");
		}
		final ConfigReader ports = mailConfig;
		
		int pnum = ports.getInt(sectionKey, "num", 0x0000);
		if (pnum > 0) {
			mailCodes = new int[pnum];
			mailNames = new CharSequence[pnum];
			mailDescs = new String[pnum];
			int pindex = 0;
			for (int i = 0; i < pnum; i++) {
				keyString = "title" + (i + 1);
				defString = "";
				strLine = ports.getString(sectionKey, keyString,defString);
				pindex = TextTimeUtils.extractLineInt(strLine,0x0003, ',');
				mailCodes[i] = pindex;
				String pname = TextTimeUtils.extractLine(strLine,0x0001, ',');
				mailNames[i] = pname;
				String pdesc = TextTimeUtils.extractLine(strLine,0x0002, ',');
				mailDescs[i] = pdesc;
			}
		}
	}

	/**
	 * Reads section more_<morecfgid> of more.cfg, which is loaded on first use. It gives num and
	 * choice_num, then choice1..choiceN as "name,desc,code", stored at the same index in
	 * moreNames, moreDescs and moreCodes. The arrays are left null when num is 0.
	 */
	public void loadMoreConfig(int morecfgid) {
		int i = 0;
		moreCodes = null;
		moreDescs = null;
		moreNames = null;

		String strLine = new String();
		String keyString = new String();
		String sectionKey = "more_" + morecfgid;
		if (moreConfig == null) {
			moreConfig = new ConfigReader(getApplicationContext(), "more.cfg");
		}

		int pnum = moreConfig.getInt(sectionKey, "num", 0x0000);
		moreChoiceCount = moreConfig.getInt(sectionKey, "choice_num", 0x0000);
		if (pnum > 0) {
			moreCodes = new int[pnum];
			moreNames = new CharSequence[pnum];
			moreDescs = new String[pnum];
			for (; i < pnum; i++) {
				keyString = "choice" + (i + 1);
				strLine = moreConfig.getString(sectionKey, keyString, "");
				int pindex = TextTimeUtils.extractLineInt(strLine, 0x0003, ',');
				moreCodes[i] = pindex;
				String pname = TextTimeUtils.extractLine(strLine, 0x0001, ',');
				moreNames[i] = pname;
				String pdesc = TextTimeUtils.extractLine(strLine, 0x0002, ',');
				moreDescs[i] = pdesc;
			}
		}
	}

	// 更多界面默认选项，未设置时写入
	public void initMoreChoices() {
		// Needs more_10001 to have at least 25 choices for product 257 and at least 22 otherwise,
		// since fixed indices are read. A default is written only for a slot whose text is absent
		// or empty, so a choice the user has made is kept. Each slot stores "code,desc" under
		// choiceIDn and the name under choiceTextn.
		loadMoreConfig(10001);
		PrefStore ps = new PrefStore(getApplicationContext(), "more");
		if (deviceInfo.product == 257) {
			String text3 = ps.getString("choiceText3");
			String text4 = ps.getString("choiceText4");
			String text5 = ps.getString("choiceText5");
			if (text3 == null || text3.length() <= 0) {
				ps.putString("choiceID3", moreCodes[24] + "," + moreDescs[24]);
				ps.putString("choiceText3", moreNames[24].toString());
			}
			if (text4 == null || text4.length() <= 0) {
				ps.putString("choiceID4", moreCodes[21] + "," + moreDescs[21]);
				ps.putString("choiceText4", moreNames[21].toString());
			}
			if (text5 == null || text5.length() <= 0) {
				ps.putString("choiceID5", moreCodes[22] + "," + moreDescs[22]);
				ps.putString("choiceText5", moreNames[22].toString());
			}
		} else {
			String text5 = ps.getString("choiceText5");
			if (text5 == null || text5.length() <= 0) {
				ps.putString("choiceID5", moreCodes[21] + "," + moreDescs[21]);
				ps.putString("choiceText5", moreNames[21].toString());
			}
		}
	}

	public global_net_class getMainNetClient() {
		return mainNetClient;
	}

	public void setMainHandler(Handler handler) {
		AppLog.debug("LALA", "--------setMainHandler-------handler = " + handler);
		// The main client's replies are delivered to this handler, which replaces the one set
		// before.
		mainNetClient.setHandler(handler);
	}

	public Handler getMainHandler() {
		return mainNetClient.getHandler();
	}

	public void setMailHandler(Handler handler) {
		mailRequest.setHandler(handler);
	}

	public void setStockHandler(Handler handler) {
		stockNetClient.setHandler(handler);
	}

	public void setServerHandler(Handler handler) {
		netClient.setHandler(handler);
	}

	/**
	 * Replies go through whichever trade request type onCreate chose.
	 */
	public void setTradeHandler(Handler handler) {
		sdk.setHandler(handler);
	}

	// 解析行情权限列表
	public void parseRights(String rights) {
		// Resets the L2, HK and 49 flags (not otherRights), then scans up to 100 comma fields and
		// stops at the first that reads as 0. 30 sets L2 to 1, 31 sets HK to 1, 32 sets HK to 2,
		// and 49 sets rightsFlag49. Later fields override earlier ones: "31,32" gives HK 2, while
		// "32,31" gives HK 1.
		int i = 0;
		rightsLevelL2 = 0;
		rightsLevelHk = 0;
		rightsFlag49 = 0;
		for (; i < 100; i++) {
			int right = TextTimeUtils.extractLineInt(rights, i + 1, ',');
			if (right == 0) {
				break;
			}
			if (right == 30) {
				rightsLevelL2 = 1;
			} else if (right == 31) {
				rightsLevelHk = 1;
			} else if (right == 32) {
				rightsLevelHk = 2;
			} else if (right == 49) {
				rightsFlag49 = 1;
			}
		}
		AppLog.info("qlmobile", "--------m_l2rights = " + rightsLevelL2 + "--------");
		AppLog.info("qlmobile", "--------m_hkrights = " + rightsLevelHk + "--------");
	}

	public ArrayList<PushStockInfo> getRecentQuotes() {
		return recentQuotes;
	}

	public ArrayList<PushStockInfo> getQuoteListBuffer() {
		return quoteListBuffer;
	}

	public PushStockInfo getSelectedQuote() {
		return selectedQuote;
	}

	public void setSelectedQuote(PushStockInfo selectedQuote) {
		this.selectedQuote = selectedQuote;
	}

	public int getDataRowCount() {
		return dataRows.size();
	}

	public ArrayList<DataRow> getDataRows() {
		return dataRows;
	}

	/**
	 * Returns null for any index outside the list instead of throwing; getOrderRow follows the
	 * same rule.
	 */
	public DataRow getDataRow(int index) {
		return index >= 0 && index < getDataRowCount() ? dataRows.get(index) : null;
	}

	public void clearDataRows() {
		dataRows.clear();
	}

	public ArrayList<OrderRow> getOrderRows() {
		return orderRows;
	}

	public int getOrderRowCount() {
		return orderRows.size();
	}

	public OrderRow getOrderRow(int index) {
		return index >= 0 && index < getOrderRowCount() ? orderRows.get(index) : null;
	}

	public void clearOrderRows() {
		orderRows.clear();
	}

	public ArrayList<DepthRow> getDepthRows() {
		return depthRows;
	}

	public void clearDepthRows() {
		depthRows.clear();
	}

	public ArrayList<ClientConfig.AlertRow> getAlertRows() {
		return alertRows;
	}

	public void clearAlertRows() {
		alertRows.clear();
	}

	public ArrayList<ClientConfig.AlertRow> getAlertRowsSecondary() {
		return alertRowsSecondary;
	}

	public void clearAlertRowsSecondary() {
		alertRowsSecondary.clear();
	}

	public ClientConfig.AlertInfo getAlertHolder() {
		return alertHolder;
	}

	public ArrayList<ClientConfig.QuoteSubscription> getStockHistoryList() {
		return stockHistoryList;
	}

	public void clearStockHistoryList() {
		stockHistoryList.clear();
	}

	/**
	 * Returns -1 without scheduling anything, so refreshTimer is never set by this method.
	 */
	public int startRefreshTimer() {
		return -1;
	}

	public void cancelRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public ArrayList<ClientConfig.InfoItem> getInfoItems() {
		return infoItems;
	}

	public ArrayList<ClientConfig.InfoTitle> getInfoTitles() {
		return infoTitles;
	}

	public ClientConfig.InfoDetail getDataHolder() {
		return dataHolder;
	}

	public ArrayList<ClientConfig.InfoContent> getInfoContents() {
		return infoContents;
	}

	/**
	 * saveProfile("", "") deletes profile.txt and blanks the saved user. The rights values and the
	 * watch list are left untouched; resetRights clears the rights separately.
	 */
	public void logout() {
		userId = "";
		accountKey = "";
		loginSession = "";
		saveProfile("", "");
		mainNetClient.clearSession();
		tradeLoggedIn = false;
		tradeInitDone = false;
	}

	public void resetRights() {
		rightsChecked = false;
		rightsLevelHk = 0;
		rightsLevelL2 = 0;
		otherRights = 0;
	}

	public ArrayList<TradeListEntry> getTradeLists() {
		return tradeLists;
	}

	public String getRightsText() {
		// Product 257, the same value initMoreChoices checks, selects the rights_tg text; any
		// other product gets rights_ql.
		return productCode == 257 ? getResources().getText(R.string.rights_tg).toString()
				: getResources().getText(R.string.rights_ql).toString();
	}

	/**
	 * Finishes every non-null activity and catches each failure on its own, so one failure does
	 * not stop the rest. The list is then emptied, including entries that failed.
	 */
	public void clearActivityList() {
		AppLog.debug("qlmobile", "----- clearActivityList -----");
		for (int i = 0; i < activityStack.size(); i++) {
			if (activityStack.get(i) != null) {
				try {
					activityStack.get(i).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		activityStack.clear();
	}
}
