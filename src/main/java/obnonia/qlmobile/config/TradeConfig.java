/*
 * Loads the trading screen's settings from the INI file trade_server.ini and turns its comma-,
 * colon- and pipe-separated values into config objects for menus, login, password change, orders,
 * deposits, account opening, dialogs and per-function columns. The single instance is built
 * through getInstance. Building it calls init, which calls initCfgIni to choose between two
 * readings of the file, keeping whichever carries the larger "ver" string. Every load method then
 * reads from that one ConfigReader held in iniFile. loadMenu, loadLoginSettings,
 * loadCategorySettings and loadPasswordSettings refill and return objects that this class owns.
 * The other loaders return a new object on every call.
 */
package obnonia.qlmobile.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.ConfigReader;
import obnonia.qlmobile.tools.TextTimeUtils;
import obnonia.qlmobile.trade.request.FundAccount;
import obnonia.qlmobile.trade.request.RequestPassword;
import obnonia.qlmobile.trade.request.SafeTypeOption;
import obnonia.qlmobile.trade.request.TradeAccount;

/**
 * Each loader reads iniFile without a null check. A maintainer adding one should follow the same
 * pattern as the others: split the value on '|' into entries, split each entry on ',' into fields,
 * and stop at the first empty entry or key.
 */
public class TradeConfig {
    private static final String TAG = TradeConfig.class.getSimpleName();
    /**
     * Holds the one instance. It is created inside the synchronized getInstance, so two threads
     * racing on the first call cannot build two readers.
     */
    private static TradeConfig instance = null;
    private Context context;
    private ConfigReader iniFile; // ini文件操作的对象

    private String version = new String(); // 配置文件的版本

    /**
     * These three objects are reset and refilled by their loaders, which return them. Every caller
     * therefore shares one object per kind, and each reload overwrites what an earlier caller
     * received.
     */
    private LoginConfig loginSettings = new LoginConfig();
    private PasswordTypeList querySettings = new PasswordTypeList();
    private PasswordConfig passwordSettings = new PasswordConfig();

    /**
     * Only the context from the first call is used. Later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized TradeConfig getInstance(final Context context) {
        if (instance == null) {
            instance = new TradeConfig(context);
        }
        return instance;
    }

    private TradeConfig(final Context context) {
        this.init(context);
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * With a null context nothing is read and iniFile stays null. Any load method called
     * afterwards would then fail when it dereferences iniFile.
     */
    private void init(final Context context) {
        if (context == null) {
            AppLog.debug(TAG, "init--->context==null!");
        } else {
            this.context = context;
            this.initCfgIni(); // 读取配置文件

            if (this.iniFile == null) {
                AppLog.debug(TAG, "init--->trade_ini==null!");
            }
        }
    }

    public ArrayList<TradeMenuItem> getStockMenu() {
        return loadMenu("m_股票");
    }

    public ArrayList<TradeMenuItem> getFundMenu() {
        return loadMenu("m_基金");
    }

    public ArrayList<TradeMenuItem> getFinanceMenu() {
        return loadMenu("m_理财");
    }

    public ArrayList<TradeMenuItem> getMarginMenu() {
        return loadMenu("m_融资融券");
    }

    /**
     * loadMenu clears and returns this one list on every call. A caller that must keep a menu
     * across another loadMenu call needs its own copy.
     */
    private ArrayList<TradeMenuItem> menuItems = new ArrayList<>();

    /**
     * Reads keys m1, m2, ... of the section, one menu item per key. Each value has the form
     * "name,type,extra". Reading stops at the first missing or empty key, so a gap ends the menu.
     * For example, m1 and m3 set with m2 empty gives a single item. A null or empty section name
     * gives null rather than an empty list.
     */
    public ArrayList<TradeMenuItem> loadMenu(final String section) {
        if (null == section || section.length() <= 0) {
            AppLog.debug(TAG, "initMenu--->section==null");
            return null;
        }

        this.menuItems.clear();
        String t = null;
        // The loop is capped at 20 keys, so any item set at m21 or later is never read.
        for (int i = 0; i < 20; i++) {
            t = this.iniFile.getString(section, "m" + (i + 1), "");

            if (null == t || t.length() <= 0) {
                break;
            }

            final String name = TextTimeUtils.extractLine(t, 1, ',');
            // The type field falls back to 1 when it is absent. For example, "行情,,x" and "行情" both
            // give type 1.
            final int type = TextTimeUtils.extractLineIntOr(t, 2, ',', 1);
            final String extra = TextTimeUtils.extractLine(t, 3, ',');
            final TradeMenuItem item = new TradeMenuItem(name, type, extra);
            this.menuItems.add(item);
        }
        return this.menuItems;
    }

    /**
     * Only the exact text "list" selects mode 1. The default "tile", any other text and
     * differently cased "List" all select mode 0.
     */
    public DisplayMode loadDisplayMode(final String section) {
        if (null == section || section.length() <= 0) {
            AppLog.debug(TAG, "initMenu--->section==null");
            return null;
        }
        final String t = this.iniFile.getString(section, "显示方式", "tile");
        int mode;
        if (t.equals("list")) {
            mode = 1;
        } else {
            mode = 0;
        }
        final DisplayMode item = new DisplayMode(mode);
        return item;
    }

    /**
     * Reads keys c1..c10 of section "f_<id>", for example "f_3002" for id 3002, and stops at the
     * first empty key. The second comma field of each value is not used.
     */
    public FunctionConfig loadFunctionItems(final int id) {
        final FunctionConfig info = new FunctionConfig();
        info.reset();
        final String section = "f_" + String.valueOf(id);
        String t = null;
        for (int i = 1; i <= 10; i++) {
            t = this.iniFile.getString(section, "c" + i, "");

            if (null == t || t.length() <= 0) {
                break;
            }

            final String name = TextTimeUtils.extractLine(t, 1, ',');
            // The code is the part of the third comma field that comes before ':'. For example,
            // "名称,x,1234:abc" adds code 1234 under "名称".
            final int code = TextTimeUtils.extractLineInt(TextTimeUtils.extractLine(t, 3, ','), 1, ':');
            info.add(name, code);
        }
        return info;
    }

    /**
     * Returns null, not an empty ExitJump, when the section has no "退市跳转" key, so callers must
     * check for null.
     */
    public ExitJump loadExitJump(final int id) {
        ExitJump info = new ExitJump();
        final String section = "f_" + String.valueOf(id);
        String t = null;

        // The value has the form "funcId,jumpId". For example, "3002,1" sets funcId 3002 and
        // jumpId 1.
        t = this.iniFile.getString(section, "退市跳转", "");
        if (null == t || t.length() <= 0) {
            AppLog.debug(TAG, "initTS_Item--->str_head_func==null");
            info = null;
        } else {
            info.funcId = TextTimeUtils.extractLineInt(t, 1, ',');
            info.jumpId = TextTimeUtils.extractLineInt(t, 2, ',');
        }

        return info;
    }

    /**
     * Resets the shared loginSettings and fills every field from section "login". Each key has a
     * built-in default, so a missing key still yields usable labels and lists.
     */
    public LoginConfig loadLoginSettings() {
        this.loginSettings.reset();
        String temp = null;
        temp = this.iniFile.getString("login", "是否显示帐号属性", "yes");
        // Only the exact text "yes" turns a flag on. "YES", "true" and "1" all leave it off.
        this.loginSettings.showAccountAttr = (temp.equals("yes")) ? true : false;
        temp = this.iniFile.getString("login", "是否显示帐号类型", "yes");
        this.loginSettings.showAccountType = (temp.equals("yes")) ? true : false;
        this.loginSettings.modeName = this.iniFile.getString("login", "模式名称", "帐号模式");
        this.loginSettings.typeName = this.iniFile.getString("login", "类型名称", "帐号类型");
        temp = this.iniFile.getString("login", "帐号", "登入帐号,请输入登入帐号");
        this.loginSettings.accountNo = TextTimeUtils.extractLine(temp, 1, ',');
        this.loginSettings.accountHint = TextTimeUtils.extractLine(temp, 2, ',');
        temp = this.iniFile.getString("login", "密码", "交易密码,请输入交易密码");
        this.loginSettings.tradePassword = TextTimeUtils.extractLine(temp, 1, ',');
        this.loginSettings.tradePasswordHint = TextTimeUtils.extractLine(temp, 2, ',');
        String t = null;
        // Entries are separated by '|' and each one is handed whole to the TradeAccount
        // constructor. The default holds two entries, "普通帐号,0" and "融资融券,5".
        temp = this.iniFile.getString("login", "帐号属性", "普通帐号,0|融资融券,5");

        // At most 10 entries are read, and an empty entry, as in "a,0||b,5", ends the list early.
        // The two lists below follow the same rule.
        for (int i = 0; i < 10; i++) {
            t = TextTimeUtils.extractLine(temp, i + 1, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final TradeAccount item = new TradeAccount(t);
            this.loginSettings.accountAttrs.add(item);
        }

        // The default yields five FundAccount entries. Each has the form "name,number,number", for
        // example "资金帐号,1,0".
        temp = this.iniFile.getString("login", "帐号类型", "资金帐号,1,0|沪A股东帐号,2,1|深A股东帐号,2,2|沪B股东帐号,2,3|深B股东帐号,2,4");

        for (int i = 0; i < 10; i++) {
            t = TextTimeUtils.extractLine(temp, i + 1, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final FundAccount item = new FundAccount(t);
            this.loginSettings.accountTypes.add(item);
        }
        this.loginSettings.buttonName = this.iniFile.getString("login", "按钮名称", "");
        this.loginSettings.confirmTip = this.iniFile.getString("login", "确认提示", "");
        // "<p>" in the INI text marks a line break. It is replaced with CRLF so the tip can span
        // several lines.
        this.loginSettings.confirmTip = this.loginSettings.confirmTip.replace("<p>", "\r\n");
        this.loginSettings.url = this.iniFile.getString("login", "网址", "");
        temp = this.iniFile.getString("login", "是否显示动态口令", "no");
        this.loginSettings.showDynamicPassword = (temp.equals("yes")) ? true : false;
        temp = this.iniFile.getString("login", "安全方式", "无,1|动态口令,4|一次性口令获取,5");

        for (int i = 0; i < 10; i++) {
            t = TextTimeUtils.extractLine(temp, i + 1, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final SafeTypeOption item = new SafeTypeOption(t);
            this.loginSettings.safeTypes.add(item);
        }
        return this.loginSettings;
    }

    /**
     * Both values are expected as text with an underscore prefix before the number. For example,
     * "f_3050" gives 3050. The "信用->普通查询" key is read only when "普通->信用查询" is present, so
     * xy2ptQueryId keeps its initial value if the first key is missing.
     */
    public RzrqQueryConfig loadRzrqQuery(final String section) {
        if (null == section || section.length() <= 0) {
            AppLog.debug(TAG, "initRZRQ_Query--->section==null");
            return null;
        }
        final RzrqQueryConfig info = new RzrqQueryConfig();
        final String temp_1 = this.iniFile.getString(section, "普通->信用查询", "");
        if (null == temp_1 || temp_1.length() <= 0) {
            AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->temp_1==null!");
        } else {
            // indexOf returns -1 when there is no '_', so substring(0) keeps the whole text. A
            // plain "3050" therefore also parses to 3050.
            final String temp_new_1 = temp_1.substring(temp_1.indexOf("_") + 1);
            if (null == temp_1 || temp_1.length() <= 0) {
                AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->temp_new_1==null!");
            } else {
                try {
                    // A text that does not parse, such as "f_abc", stores 0 instead of propagating
                    // the exception.
                    info.pt2xyQueryId = Integer.parseInt(temp_new_1);
                } catch (final Exception e1) {
                    AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->query_id_pt2xy parse error!");
                    info.pt2xyQueryId = 0;
                }
                final String temp_2 = this.iniFile.getString(section, "信用->普通查询", "");
                if (null == temp_2 || temp_2.length() <= 0) {
                    AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->temp_2==null!");
                } else {
                    final String temp_new_2 = temp_2.substring(temp_2.indexOf("_") + 1);
                    if (null == temp_2 || temp_2.length() <= 0) {
                        AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->temp_new_2==null!");
                    } else {
                        try {
                            info.xy2ptQueryId = Integer.parseInt(temp_new_2);
                        } catch (final Exception e1) {
                            AppLog.debug(TAG, "initRZRQ_Query_DBPHZ--->query_id_xy2pt parse error!");
                            info.xy2ptQueryId = 0;
                        }
                    }
                }//if (null == temp_2 || temp_2.length() <= 0) {
            }
        }//if (null == temp_1 || temp_1.length() <= 0){
        return info;
    }

    /**
     * Uses the same "prefix_number" rule as loadRzrqQuery, applied to the key "查询". When the key
     * is missing, queryId keeps the value QueryConfig starts with. When it does not parse, queryId
     * is 0.
     */
    public QueryConfig loadQuerySettings(final String section) {
        if (null == section || section.length() <= 0) {
            AppLog.debug(TAG, "initRZRQ_Query--->section==null");
            return null;
        }
        final QueryConfig info = new QueryConfig();
        final String temp = this.iniFile.getString(section, "查询", "");
        if (null == temp || temp.length() <= 0) {
            AppLog.debug(TAG, "initRZRQ_Query--->temp==null!");
        } else {
            // For example, "q_2001" gives queryId 2001. A value with no underscore is parsed
            // whole.
            final String temp_new = temp.substring(temp.indexOf("_") + 1);
            if (null == temp || temp.length() <= 0) {
                AppLog.debug(TAG, "initRZRQ_Query--->temp_new==null!");
            } else {
                try {
                    info.queryId = Integer.parseInt(temp_new);
                } catch (final Exception e1) {
                    AppLog.debug(TAG, "initRZRQ_Query--->query_id_pt2xy parse error!");
                    info.queryId = 0;
                }
            }
        }
        return info;
    }

    /**
     * Returns a new OrderConfig on each call, filled from section "通用".
     */
    public OrderConfig loadOrderSettings() {
        final OrderConfig info = new OrderConfig();

        int t = this.iniFile.getInt("通用", "港股下单是否显示总费用", 0);
        // Only the integer 1 enables a flag. A missing key falls back to 0 and so leaves it off.
        info.showHkFee = (t == 1) ? true : false;
        t = this.iniFile.getInt("通用", "美股下单是否显示总费用", 0);
        info.showUsFee = (t == 1) ? true : false;
        //港股可买卖数量、成交金额是否需要提醒
        t = this.iniFile.getInt("通用", "港股可买卖数量是否提醒", 0);
        info.hkQtyRemind = (t == 1) ? true : false;
        t = this.iniFile.getInt("通用", "港股成交金额是否提醒", 0);
        info.hkAmountRemind = (t == 1) ? true : false;

        //港股交易类型提示
        info.hkTradeTypeTip = this.iniFile.getString("通用", "HKTRADETYPETIP",
                "限价盘（Limit）:一般限价交易的买卖盘\\n增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\\n特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\\n竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\\n限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。");
        // The INI stores line breaks as the two characters backslash and n. Here they become real
        // newline characters.
        info.hkTradeTypeTip = info.hkTradeTypeTip.replace("\\n", "\n");

        // Entries have the form "code,name", with the code first, unlike menu entries. The default
        // "3,增强限价盘|0,限价盘|..." yields five trade types, the first with code 3. At most 10 entries
        // are read.
        final String s = this.iniFile.getString("通用", "HKTRADETYPE", "3,增强限价盘|0,限价盘|1,竞价盘|4,特殊限价盘|2,竞价限价盘");
        String entry = null;
        for (int i = 0; i < 10; i++) {
            entry = TextTimeUtils.extractLine(s, i + 1, '|');

            if (null == entry || entry.length() <= 0) {
                break;
            }
            final OrderConfig.TradeType item = new OrderConfig.TradeType();

            // The order in which entries appear in the INI is kept as the display order. The list
            // is not sorted by code.
            item.code = TextTimeUtils.extractLineInt(entry, 1, ',');
            item.name = TextTimeUtils.extractLine(entry, 2, ',');

            info.tradeTypes.add(item);
        }

        return info;
    }

    /**
     * Reads three '|'-separated lists of "code,name" entries from section "款项存提", each capped at
     * 20 entries. When a key is missing, its list is empty.
     */
    public DepositConfig loadDepositSettings() {
        final DepositConfig info = new DepositConfig();
        final String depositTypeText = this.iniFile.getString("款项存提", "DepositType", "");

        String depositTypeEntry = null;
        for (int i = 0; i < 20; i++) {
            depositTypeEntry = TextTimeUtils.extractLine(depositTypeText, i + 1, '|');

            if (null == depositTypeEntry || depositTypeEntry.length() <= 0) {
                break;
            }

            final DepositConfig.DepositType item = new DepositConfig.DepositType();
            item.code = TextTimeUtils.extractLineInt(depositTypeEntry, 1, ',');
            item.name = TextTimeUtils.extractLine(depositTypeEntry, 2, ',');

            info.depositTypes.add(item);
        }
        // t collects the current run of bank accounts that share one code. tag holds the code of
        // the previous entry, with 0 meaning none yet.
        final ArrayList<DepositConfig.BankAccount> t = new ArrayList<>();
        final String bankAccountText = this.iniFile.getString("款项存提", "BankAccount", "");

        String bankAccountEntry = null;
        int tag = 0;
        for (int i = 0; i < 20; i++) {
            bankAccountEntry = TextTimeUtils.extractLine(bankAccountText, i + 1, '|');

            if (null == bankAccountEntry || bankAccountEntry.length() <= 0) {
                break;
            }

            final DepositConfig.BankAccount item = new DepositConfig.BankAccount();
            item.code = TextTimeUtils.extractLineInt(bankAccountEntry, 1, ',');
            item.name = TextTimeUtils.extractLine(bankAccountEntry, 2, ',');

            info.bankAccounts.add(item);

            // When the code changes after a positive tag, the finished run is stored under the old
            // code and a new run begins. For example, "1,A|1,B|2,C" gives group 1 = [A,B] and
            // group 2 = [C]. A leading run with code 0 is never flushed on its own, so "0,A|1,B"
            // ends up as group 1 = [A,B].
            if (0 != tag) {
                if (tag != item.code && tag > 0) {
                    //不相同则将旧的t保存下，然后重新从0开始。
                    info.bankAccountsByGroup.put(tag, (ArrayList<DepositConfig.BankAccount>) t.clone());
                    t.clear();
                }
            }
            t.add(item);
            tag = item.code;
        }

        // Stores the last run, which the loop never flushes. With no BankAccount entries at all,
        // this puts an empty list under key 0.
        info.bankAccountsByGroup.put(tag, (ArrayList<DepositConfig.BankAccount>) t.clone());
        t.clear();

        final String moneyTypeText = this.iniFile.getString("款项存提", "MoneyType", "");

        String moneyTypeEntry = null;
        for (int i = 0; i < 20; i++) {
            moneyTypeEntry = TextTimeUtils.extractLine(moneyTypeText, i + 1, '|');

            if (null == moneyTypeEntry || moneyTypeEntry.length() <= 0) {
                break;
            }
            final DepositConfig.MoneyType item = new DepositConfig.MoneyType();

            item.code = TextTimeUtils.extractLineInt(moneyTypeEntry, 1, ',');
            item.name = TextTimeUtils.extractLine(moneyTypeEntry, 2, ',');

            info.moneyTypes.add(item);
        }

        return info;
    }

    /**
     * Returns a new AccountOpenConfig on each call, filled from section "f_1006". Each list stops
     * at its first empty '|' entry, with caps of 5, 30, 30, 10 and 5 entries.
     */
    public AccountOpenConfig loadOpenAccountSettings() {
        final AccountOpenConfig info = new AccountOpenConfig();

        String temp = this.iniFile.getString("f_1006", "是否显示机构类别选择", "yes");
        info.showOrgCategory = (temp.equals("yes")) ? true : false;
        temp = this.iniFile.getString("f_1006", "机构类别", "");
        String t = null;
        for (int i = 1; i <= 5; i++) {
            t = TextTimeUtils.extractLine(temp, i, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final String name = TextTimeUtils.extractLine(t, 1, ',');
            // Category entries are "name,code", with the name first, and a missing code becomes 0.
            // The certificate, open-flag and gender entries below put the code first and keep it
            // as text.
            final int code = TextTimeUtils.extractLineIntOr(t, 2, ',', 0);

            final AccountOpenConfig.OrgCategory item = new AccountOpenConfig.OrgCategory(name, code);
            info.orgCategories.add(item);
        }
        temp = this.iniFile.getString("f_1006", "机构证件类别", "");

        for (int i = 1; i <= 30; i++) {
            t = TextTimeUtils.extractLine(temp, i, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final String code = TextTimeUtils.extractLine(t, 1, ',');
            final String name = TextTimeUtils.extractLine(t, 2, ',');

            final AccountOpenConfig.CertType item = new AccountOpenConfig.CertType(code, name);
            info.orgCertTypes.add(item);
        }
        temp = this.iniFile.getString("f_1006", "证件类别", "");

        for (int i = 1; i <= 30; i++) {
            t = TextTimeUtils.extractLine(temp, i, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final String code = TextTimeUtils.extractLine(t, 1, ',');
            final String name = TextTimeUtils.extractLine(t, 2, ',');

            final AccountOpenConfig.CertType item = new AccountOpenConfig.CertType(code, name);
            info.certTypes.add(item);
        }
        temp = this.iniFile.getString("f_1006", "开户标志", "");

        for (int i = 1; i <= 10; i++) {
            t = TextTimeUtils.extractLine(temp, i, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final String code = TextTimeUtils.extractLine(t, 1, ',');
            final String name = TextTimeUtils.extractLine(t, 2, ',');
            final String extra = TextTimeUtils.extractLine(t, 3, ',');

            final AccountOpenConfig.OpenFlag item = new AccountOpenConfig.OpenFlag(code, name, extra);
            info.openFlags.add(item);
        }

        temp = this.iniFile.getString("f_1006", "性别", "");

        for (int i = 1; i <= 5; i++) {
            t = TextTimeUtils.extractLine(temp, i, '|');
            if (null == t || t.length() <= 0) {
                break;
            }

            final String code = TextTimeUtils.extractLine(t, 1, ',');
            final String name = TextTimeUtils.extractLine(t, 2, ',');

            final AccountOpenConfig.Gender item = new AccountOpenConfig.Gender(code, name);
            info.genders.add(item);
        }

        return info;
    }

    /**
     * Resets the shared querySettings and fills them from four sections. f_120 supplies the
     * password-change categories, f_2 the timeout choices and f_122 the two hint texts.
     */
    public PasswordTypeList loadCategorySettings() {
        this.querySettings.reset();

        String temp = null;
        String t = null;

        // i runs from 1 to 4, so only keys 类别1..类别4 are read, and an empty key ends the loop.
        for (int i = 1; i < 5; i++) {
            temp = this.iniFile.getString("f_120", "类别" + i, "");
            if (null == temp || temp.length() <= 0) {
                break;
            }

            // The second comma field selects which password block the entry fills. Type 1 fills
            // tradePwd and type 2 fills fundPwd. Any other type is skipped and never appears in
            // names or types.
            final int type = TextTimeUtils.extractLineInt(temp, 2, ',');

            if (1 == type) //交易密码
            {
                this.querySettings.tradePwd.name = TextTimeUtils.extractLine(temp, 1, ',');

                // names and types always receive one value each together, so their entries line up
                // by index. If a type appears twice, the block's fields hold the later entry,
                // while both lists keep both entries.
                this.querySettings.names.add(this.querySettings.tradePwd.name);

                this.querySettings.tradePwd.type = TextTimeUtils.extractLineInt(temp, 2, ',');
                this.querySettings.types.add(String.valueOf(this.querySettings.tradePwd.type));

                t = this.iniFile.getString("f_120", "输入框1_1", "原交易密码,请输入原交易密码");
                this.querySettings.tradePwd.oldLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.tradePwd.oldHint = TextTimeUtils.extractLine(t, 2, ',');

                t = this.iniFile.getString("f_120", "输入框1_2", "新交易密码,请输入新交易密码");
                this.querySettings.tradePwd.newLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.tradePwd.newHint = TextTimeUtils.extractLine(t, 2, ',');

                t = this.iniFile.getString("f_120", "输入框1_3", "新密码确认,请再输入一次");
                this.querySettings.tradePwd.confirmLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.tradePwd.confirmHint = TextTimeUtils.extractLine(t, 2, ',');

            } else if (2 == type) // 资金密码
            {
                this.querySettings.fundPwd.name = TextTimeUtils.extractLine(temp, 1, ',');

                this.querySettings.names.add(this.querySettings.fundPwd.name);

                this.querySettings.fundPwd.type = TextTimeUtils.extractLineInt(temp, 2, ',');
                this.querySettings.types.add(String.valueOf(this.querySettings.fundPwd.type));

                t = this.iniFile.getString("f_120", "输入框2_1", "原资金密码,请输入原资金密码");
                this.querySettings.fundPwd.oldLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.fundPwd.oldHint = TextTimeUtils.extractLine(t, 2, ',');
                t = this.iniFile.getString("f_120", "输入框2_2", "新资金密码,请输入新资金密码");
                this.querySettings.fundPwd.newLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.fundPwd.newHint = TextTimeUtils.extractLine(t, 2, ',');
                t = this.iniFile.getString("f_120", "输入框2_3", "新密码确认,请再输入一次");
                this.querySettings.fundPwd.confirmLabel = TextTimeUtils.extractLine(t, 1, ',');
                this.querySettings.fundPwd.confirmHint = TextTimeUtils.extractLine(t, 2, ',');
            }

        }

        // The value has the form "label,value". The default "10分钟,10" gives the text "10分钟" and
        // the value "10", and the value is kept as a string.
        temp = this.iniFile.getString("f_2", "默认", "10分钟,10");
        this.querySettings.timeout.defaultText = TextTimeUtils.extractLine(temp, 1, ',');
        this.querySettings.timeout.defaultValue = TextTimeUtils.extractLine(temp, 2, ',');

        // Reads keys 选项1..选项20, stopping at the first empty key. Labels and values are appended
        // together, so they stay aligned by index.
        for (int i = 1; i <= 20; i++) {
            t = this.iniFile.getString("f_2", "选项" + i, "");
            if (null == t || t.length() <= 0) {
                break;
            }

            this.querySettings.timeout.labels.add(TextTimeUtils.extractLine(t, 1, ','));
            this.querySettings.timeout.values.add(TextTimeUtils.extractLine(t, 2, ','));
        }

        temp = this.iniFile.getString("f_122", "帐户姓名框提示语句", "请输入您的姓名");
        this.querySettings.hints.name = temp;

        temp = this.iniFile.getString("f_122", "证件号码框提示语句", "请输入您的身份证号");
        this.querySettings.hints.idHint = temp;

        return this.querySettings;
    }

    /**
     * Resets the shared passwordSettings and fills them from f_3020, which holds up to five
     * request-password entries, and from f_3021, which holds the timeout defaults and options.
     */
    public PasswordConfig loadPasswordSettings() {
        this.passwordSettings.reset();
        String temp = null;
        for (int i = 0; i < 5; i++) {

            final String key = "pwd" + (i + 1);
            temp = this.iniFile.getString("f_3020", key, "");
            if (null == temp || temp.length() <= 0) {
                break;
            }

            // Each non-empty pwdN value is handed whole to RequestPassword, which splits it. The
            // loop stops at the first empty key, so pwd3 is not read when pwd2 is empty.
            final RequestPassword item = new RequestPassword(temp);
            this.passwordSettings.requestPasswords.items.add(item);
        }

        temp = this.iniFile.getString("f_3021", "默认", "10分钟,10");
        this.passwordSettings.timeout.defaultText = TextTimeUtils.extractLine(temp, 1, ',');
        this.passwordSettings.timeout.defaultValue = TextTimeUtils.extractLine(temp, 2, ',');

        for (int i = 1; i <= 20; i++) {
            temp = this.iniFile.getString("f_3021", "选项" + i, "");
            if (null == temp || temp.length() <= 0) {
                break;
            }

            this.passwordSettings.timeout.labels.add(TextTimeUtils.extractLine(temp, 1, ','));
            this.passwordSettings.timeout.values.add(TextTimeUtils.extractLine(temp, 2, ','));
        }
        return this.passwordSettings;
    }

    /**
     * 读取交易界面配置文件到iniFile,本地版本与已保存的版本相比较,保留较新的版本
     */
    public void initCfgIni() {
        // 读本地版本
        if (this.iniFile == null) {
            // The reader is created only once. A repeated call keeps the reader already held and
            // only checks the saved copy again.
            this.iniFile = new ConfigReader(this.context, "trade_server.ini");
            this.version = this.iniFile.getString("base", "ver", "");
        }

        // 本地已保存的版本
        final String saved_file = "/data/data/" + this.context.getPackageName() + "/files/trade_server.ini";
        // The saved copy is looked for in the app's private files directory. When it is not there,
        // the reader created above stays in use.
        if (fileExists(saved_file)) {
            final ConfigReader temp = new ConfigReader();
            temp.load(this.context, "trade_server.ini");
            final String saved_version = temp.getString("base", "ver", "");
            AppLog.debug(TAG, "initCfgINI--->local_version = " + this.version + ", saved_version = " + saved_version);
            // Versions are compared as strings, one character at a time. For example, "2.10"
            // compares lower than "2.9", and an empty saved version never wins.
            if (saved_version.compareTo(this.version) > 0) {
                AppLog.debug(TAG, "initCfgINI--->use saved_version");
                // Switching readers here means every later load method reads the saved file's
                // values.
                this.iniFile = temp;
                this.version = saved_version;
            } else {
                AppLog.debug(TAG, "initCfgINI--->use local_version");
            }
        }

    }

    /**
     * 判断文件是否存在
     */
    private static boolean fileExists(final String filename) {
        // isFile returns false for both a directory and a missing path.
        return (filename != null && new File(filename).isFile());
    }

    /**
     * Always produces exactly two DialogItems, from keys request1..showstatus1 and
     * request2..showstatus2 of section "f_121". A missing key gives false, 0 or "" instead of
     * ending the list.
     */
    public DialogConfig loadDialogSettings() {
        final DialogConfig info = new DialogConfig();
        String temp = null;
        for (int i = 1; i <= 2; i++) {
            final DialogItem item = new DialogItem();
            temp = this.iniFile.getString("f_121", "request" + i, "");
            // Only the exact text "yes" sets a flag. An empty or missing key leaves it false.
            item.requestFlag = temp.equals("yes");
            item.dialogType = this.iniFile.getInt("f_121", "type" + i, 0);
            item.dialogName = this.iniFile.getString("f_121", "name" + i, "");
            temp = this.iniFile.getString("f_121", "gdzh" + i, "");
            item.gdzhFlag = temp.equals("yes");
            item.contentFile = this.iniFile.getString("f_121", "contentfile" + i, "");
            temp = this.iniFile.getString("f_121", "showstatus" + i, "");
            item.showStatus = temp.equals("yes");
            info.dialogs.add(item);
        }
        return info;
    }

    /**
     * Fills a ColumnConfig for section "f_<id>" in three parts. First come the function and jump
     * ids, then an optional "d" column list sized by "dn", then a "c" column list sized by "cn".
     * dFromC records whether the "d" list was missing.
     */
    public ColumnConfig loadFunctionConfig(final int id) {
        final ColumnConfig info = new ColumnConfig();
        info.reset();
        final String section = "f_" + String.valueOf(id);

        final ConfigReader temp = this.iniFile;

        String t = null;

        t = temp.getString(section, "func", "");
        // "func" has the form "id,subId". For example, "3002,1" gives funcId 3002 and funcSubId 1.
        info.func.funcId = TextTimeUtils.extractLineInt(t, 1, ',');
        info.func.funcSubId = TextTimeUtils.extractLineInt(t, 2, ',');
        info.func.cTitle = temp.getString(section, "c_title", "");
        info.func.dTitle = temp.getString(section, "d_title", "");
        // A jump not configured is -1 (the holdings page then jumps nowhere).
        t = temp.getString(section, "跳转", "");
        info.func.jumpId = TextTimeUtils.extractLineIntOr(t, 1, ',', -1);
        info.func.jumpSubId = TextTimeUtils.extractLineIntOr(t, 2, ',', -1);
        t = temp.getString(section, "美股跳转", "");
        info.func.usJumpId = TextTimeUtils.extractLineIntOr(t, 1, ',', -1);
        info.func.usJumpSubId = TextTimeUtils.extractLineIntOr(t, 2, ',', -1);
        t = temp.getString(section, "沪股通跳转", "");
        info.func.shJumpId = TextTimeUtils.extractLineIntOr(t, 1, ',', -1);
        info.func.shJumpSubId = TextTimeUtils.extractLineIntOr(t, 2, ',', -1);
        t = temp.getString(section, "深股通跳转", "");
        info.func.szJumpId = TextTimeUtils.extractLineIntOr(t, 1, ',', -1);
        info.func.szJumpSubId = TextTimeUtils.extractLineIntOr(t, 2, ',', -1);
        t = temp.getString(section, "B股跳转", "");
        info.func.bJumpId = TextTimeUtils.extractLineIntOr(t, 1, ',', -1);
        info.func.bJumpSubId = TextTimeUtils.extractLineIntOr(t, 2, ',', -1);

        // Only the text "history" makes queryType 1. Start and end dates are read only in that
        // case and otherwise keep the values they were reset to.
        t = temp.getString(section, "querytype", "normal");
        info.func.queryType = (t.equals("history")) ? 1 : 0;
        if (1 == info.func.queryType) {
            info.func.startDate = temp.getInt(section, "起始日期", 0);
            info.func.endDate = temp.getInt(section, "结束日期", 0);
        }

        t = temp.getString(section, "是否计算市值", "");
        info.func.calcMarketValue = (t.equals("yes")) ? true : false;

        // Buy and sell jumps are read only for functions 3002, 3009 and 3017 (the SGT modify
        // list, whose jumps open the order page in modify mode).
        if (3002 == id || 3009 == id || 3017 == id) {
            //延伸跳转
            //买
            t = temp.getString(section, "跳转_买", "");
            info.func.buyJumpId = TextTimeUtils.extractLineInt(t, 1, ',');
            info.func.buyJumpSubId = TextTimeUtils.extractLineInt(t, 2, ',');

            //卖
            t = temp.getString(section, "跳转_卖", "");
            info.func.sellJumpId = TextTimeUtils.extractLineInt(t, 1, ',');
            info.func.sellJumpSubId = TextTimeUtils.extractLineInt(t, 2, ',');

            //美股买
            t = temp.getString(section, "美股跳转_买", "");
            info.func.usBuyJumpId = TextTimeUtils.extractLineInt(t, 1, ',');
            info.func.usBuyJumpSubId = TextTimeUtils.extractLineInt(t, 2, ',');

            //美股卖
            t = temp.getString(section, "美股跳转_卖", "");
            info.func.usSellJumpId = TextTimeUtils.extractLineInt(t, 1, ',');
            info.func.usSellJumpSubId = TextTimeUtils.extractLineInt(t, 2, ',');
        } // if( 3002 == id || 3009 == id )

        // flag becomes true when "dn" is 0 or missing. The "d" arrays are then sized from "cn"
        // below and are not filled in this method.
        boolean flag = false;
        final int n2 = temp.getInt(section, "dn", 0);
        if (n2 > 0) {
            // Both arrays are sized from dn, not from the number of keys actually present. If d2
            // is empty while dn is 3, slots 1 and 2 stay null and 0.
            info.dNames = new CharSequence[n2];
            info.dCodes = new int[n2];

            for (int i = 0; i < n2; i++) {
                t = temp.getString(section, "d" + (i + 1), "");
                if (null == t || t.length() <= 0) {
                    break;
                }

                info.dNames[i] = TextTimeUtils.extractLine(t, 1, ',');

                String t2 = null;
                t2 = TextTimeUtils.extractLine(t, 2, ',');

                // The code is the number before ':' in the second comma field. For example,
                // "成交价,1005:x" gives name "成交价" and code 1005.
                info.dCodes[i] = TextTimeUtils.extractLineInt(t2, 1, ':');
                TextTimeUtils.extractLine(t2, 2, ':');
                t2 = null;

                //添加名称
                final int key = info.dCodes[i];

                final String value = info.dNames[i].toString();

                // A code that appears twice keeps the name of its later entry in dCodeNames.
                info.dCodeNames.put(key, value);
            }
        } else {
            flag = true;
        }
        //if( n2 > 0 )

        final int n = temp.getInt(section, "cn", 0);
        // Each "cN" value has the form "name,x,code1:..|code2:..|code3:..,code". Up to three
        // sub-codes are read from the third comma field, and the column code comes from the
        // fourth.
        if (n > 0) {
            info.cNames = new CharSequence[n];
            info.cCodes = new int[n];

            if (flag) {
                info.dNames = new CharSequence[n];
                info.dCodes = new int[n];
            }

            String t2 = null;
            for (int i = 0; i < n; i++) {
                final ArrayList<Integer> group = new ArrayList<>();
                t = temp.getString(section, "c" + (i + 1), "");
                if (null == t || t.length() <= 0) {
                    break;
                }

                info.cNames[i] = TextTimeUtils.extractLine(t, 1, ',');
                // A fourth field of 0 is replaced below by the first sub-code. For example,
                // "现价,x,1001:a|1002:b,0" gives cCodes[i] 1001 and group [1001,1002].
                info.cCodes[i] = TextTimeUtils.extractLineInt(t, 4, ',');

                String t3 = null;
                t3 = TextTimeUtils.extractLine(t, 3, ',');

                // Sub-fields beyond the third are ignored. allCodes gets every sub-code found in
                // every column, duplicates included.
                t2 = TextTimeUtils.extractLine(t3, 1, '|');

                if (null != t2 && t2.length() > 0) {
                    final int code = TextTimeUtils.extractLineInt(t2, 1, ':');
                    info.allCodes.add(code);
                    group.add(code);

                    if (info.cCodes[i] == 0) {
                        info.cCodes[i] = code;
                    }

                    TextTimeUtils.extractLine(t2, 2, ':');
                    t2 = null;
                }

                t2 = TextTimeUtils.extractLine(t3, 2, '|');

                if (null != t2 && t2.length() > 0) {
                    final int code = TextTimeUtils.extractLineInt(t2, 1, ':');
                    info.allCodes.add(code);
                    group.add(code);

                    TextTimeUtils.extractLine(t2, 2, ':');
                    t2 = null;
                }

                t2 = TextTimeUtils.extractLine(t3, 3, '|');

                if (null != t2 && t2.length() > 0) {
                    final int code = TextTimeUtils.extractLineInt(t2, 1, ':');
                    info.allCodes.add(code);
                    group.add(code);

                    TextTimeUtils.extractLine(t2, 2, ':');
                    t2 = null;
                }

                // groups gains one entry per column read. When a cN key is empty the loop stops
                // early, so groups can be shorter than cNames, whose unread slots stay null.
                info.groups.add(group);
            }
        }

        // Callers can use dFromC to tell that no "d" columns were configured.
        info.dFromC = flag;

        return info;
    }

}
