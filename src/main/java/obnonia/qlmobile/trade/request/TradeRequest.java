/*
 * Builds and sends the client's trade-server requests. Each method fills a message keyed by
 * integer field numbers, sends it through the inherited sendRequest with a main and sub command,
 * and returns whatever sendRequest returns. Most requests start with the session account in field
 * 1, the branch in 2 and the session type in 16, read from mobile.tradeSessionHelper at call time.
 * The same number can mean different things under different commands, so a field is only
 * meaningful together with its command pair. The class keeps no state of its own; everything comes
 * from the arguments, the session helper and the app's device values.
 */
package obnonia.qlmobile.trade.request;

import android.text.TextUtils;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.protocol.LargeRequestPacket;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.trade.request.TradeAccount.StockEntry;

/**
 * Only overrides request builders; sending, and any matching of replies to the returned sequence,
 * happen in TradeManager.
 */
public class TradeRequest extends TradeManager {
	public TradeRequest(QLMobile app) {
		super(app);
	}

	// 查询帐号: [146][2]
	@Override
	public int queryAccount() {

		// The -1 start value is always overwritten by sendRequest's result, so it is never
		// returned once sendRequest comes back normally.
		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Sub-command 2 is also used by queryAccountByType, which differs only by adding field 6.
		sequence = sendRequest(146, 2, msg);

		return sequence;

	}

	// 查询股东帐号: [146][2]，按类别
	@Override
	public int queryAccountByType(int groupType) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// Field 6 carries the group type; without it this message is byte-for-byte the request
		// queryAccount builds.
		msg.put(6, groupType);

		sequence = sendRequest(146, 2, msg);
		return sequence;

	}

	// [146,20] 证券信息 (stock information): 7 market, 8 stock code; the reply gives the name,
	// market, lot, currency and prices the order screens show.
	@Override
	public int queryStockInfo(String stockCode, int market) {
		int sequence = -1;
		ResponseData msg = new ResponseData();
		// Unlike most requests here, no branch field 2 is sent with stock information.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(
				16,
				mobile.tradeSessionHelper.sessionType);

		msg.put(
				7,
				market);
		msg.put(
				8,
				stockCode);
		// fixed key bytes sent with every stock information request
		byte[] info = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00 };

		// The 12-byte block goes under field 0 with every call, next to the code in field 8.
		msg.put(
				0,
				info);
		sequence = sendRequest(146, 20, msg);

		return sequence;
	}

	// 当日委托:[146][3]
	@Override
	public int queryTodayOrders(int exchange, int stockType) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// Here 11 and 12 carry the exchange and stock type; queryOrders reuses the same numbers
		// for offset and count.
		msg.put(11, exchange);
		msg.put(12, stockType);

		sequence = sendRequest(146, 3, msg);

		return sequence;
	}

	// 查询对账单:[146][4]
	@Override
	public int queryStockTransfer(int begin, int end, String amount,
			String password) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// The range bounds go in as ints, while amount and password are passed through as strings
		// without any checking here.
		msg.put(11, begin);
		msg.put(12, end);
		msg.put(31, amount);
		msg.put(32, password);

		sequence = sendRequest(146, 4,
				msg);

		return sequence;
	}

	// 查询现有持仓:[146][10]
	@Override
	public int queryHoldings(int start, int count) {

		int sequence = -1;

		AppLog.info("-------------[146,10] 股票持仓查询-----------");

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// The market field is fixed at 0 instead of taken from a parameter, and no branch field is
		// sent.
		msg.put(7, 0);
		// start and count page the holdings list; for example start 20, count 10 asks for the
		// third page of ten.
		msg.put(11, start);
		msg.put(12, count);

		sequence = sendRequest(146, 10, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 最大可买/可卖数量 [146][26] (21 = 1 buy, 2 sell)
	 * @param account
	 *            股东代码
	 * @param market
	 *            市场
	 * @param stockCode
	 *            证券代码
	 * @param price
	 *            价格
	 * @param tradeType
	 *            买卖类别
	 * @param qhlx
	 *            货币代码
	 * @param qhjy_type
	 *            证券类别 (not sent)
	 * @param orderState
	 *            交易盘别
	 * @param quantity
	 *            交易单位
	 * @return 返回调用情况
	 */
	@Override
	public int queryMaxAmount(String account, int market, String stockCode,
			String price, int tradeType, int qhlx, int qhjy_type, int orderState, int quantity) {

		int sequence = -1;

		AppLog.debug("TAG",
				" ----- gdzh = " + account);
		AppLog.debug("TAG", " ----- market = " + market);
		AppLog.debug("TAG", " ----- zqdm = " + stockCode);
		AppLog.debug("TAG", " ----- wtjg = " + price);
		AppLog.debug("TAG", " ----- mmlb = " + tradeType);
		AppLog.debug("TAG", " ----- hbdm = " + qhlx);
		AppLog.debug("TAG", " ----- zqlb = " + qhjy_type);
		AppLog.debug("TAG", " ----- jypb = " + orderState);
		AppLog.debug("TAG", " ----- jydw = " + quantity);

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(5, account);
		msg.put(7, market);
		msg.put(8, stockCode);
		msg.put(20, price);
		msg.put(21, tradeType);
		// The trading unit goes in field 32; this is the only field queryAvailableAmount leaves
		// out of the same 146/26 request.
		msg.put(32, quantity);
		msg.put(6, qhlx);
		// -1 marks "no trade type": with orderState -1 field 30 is left out entirely, while 0 or
		// any other value is sent as is.
		if (orderState != -1) {
			msg.put(30, orderState);
		}

		sequence = sendRequest(146, 26, msg);

		return sequence;

	}

	/**
	 * 
	 * @功能描述 : 可卖数量 [146][26], as queryMaxAmount without the lot
	 * @param account
	 *            股东代码
	 * @param market
	 *            市场
	 * @param stockCode
	 *            证券代码
	 * @param price
	 *            价格
	 * @param tradeType
	 *            买卖类别
	 * @param qhlx
	 *            货币代码
	 * @return 返回调用情况
	 */
	@Override
	public int queryAvailableAmount(String account, int market,
			String stockCode, String price, int tradeType, int qhlx, int qhjy_type, int orderState) {
		int sequence = -1;

		AppLog.debug("TAG",
				" ----- gdzh = " + account);
		AppLog.debug("TAG", " ----- market = " + market);
		AppLog.debug("TAG", " ----- zqdm = " + stockCode);
		AppLog.debug("TAG", " ----- wtjg = " + price);
		AppLog.debug("TAG", " ----- mmlb = " + tradeType);
		AppLog.debug("TAG", " ----- hbdm = " + qhlx);
		AppLog.debug("TAG", " ----- zqlb = " + qhjy_type);
		AppLog.debug("TAG", " ----- jypb = " + orderState);
		
		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(5, account);
		msg.put(7, market);
		msg.put(8, stockCode);
		msg.put(20, price);
		msg.put(21, tradeType);
		// Same layout as queryMaxAmount up to here, but with no field 32 for the trading unit.
		msg.put(6, qhlx);
		// Same -1 rule as queryMaxAmount: field 30 is sent only for other values.
		if (orderState != -1) {
			msg.put(30, orderState);
		}
		
		sequence = sendRequest(146, 26, msg);

		return sequence;

	}

	/**
	 * 
	 * @功能描述 : 委托下单 [146][32]: the side (20: 1 buy, 2 sell), the stock code (8), the price (22),
	 *       the quantity (21), the market (7, and its shareholder account in 5), the trade type (23,
	 *       交易盘别), the lot (26), the currency (6), the usable quantity (25). The reply's field 10
	 *       is the order number.
	 */
	@Override
	public int sendEntrust(int side, String stockCode,
			String price, int quantity, int market,
			int tradeType, int lot, int currency, long availableQuantity) {

		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// Field 5 is looked up from the same market value that goes into field 7, so the
		// shareholder account always matches the market sent with it.
		msg.put(5,
				mobile.tradeSessionHelper.getShareholderAccount(market));
		msg.put(20, side);
		msg.put(8, stockCode);
		msg.put(21, quantity);
		msg.put(22, price);
		msg.put(7, market);
		msg.put(23, tradeType);
		msg.put(26, lot);
		msg.put(6, currency);
		// The usable quantity is put as a long, unlike the int quantity in field 21.
		msg.put(25, availableQuantity);

		// Each device value is added only when non-empty, so city, IP, MAC and client tag may each
		// be missing; here they occupy fields 27 to 31.
		if (!TextUtils.isEmpty(mobile.cityName))
			msg.put(28, mobile.cityName);

		String addr = mobile.getLocalIp();
		if (!TextUtils.isEmpty(addr))
			msg.put(29, addr);

		if (!TextUtils.isEmpty(mobile.macAddress))
			msg.put(27, mobile.macAddress);

		if (!TextUtils.isEmpty(mobile.clientTag))
			msg.put(31, mobile.clientTag);

		sequence = sendRequest(146, 32,
				msg);

		return sequence;
	}

	// 当日委托，按页: [146][7]: 11 the first order's index, 12 how many; the reply's rows are
	// the orders, each with the number of all of today's orders in field 99
	@Override
	public int queryOrders(int offset, int count) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(11, offset);
		msg.put(12, count);

		sequence = sendRequest(146, 7, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 撤单 [146][28]: 5 the shareholder account, 10 the order number, 8 the stock code, 7
	 *       the market, 25 the side, 22 the quantity, 23 the price, 24 the trade type; date is not sent
	 * @param shareholderAccount
	 *            股东帐号
	 */
	@Override
	public int cancelOrder(String shareholderAccount, String orderNo, String date,
			String stockCode, int market, int side, int quantity, String price,
			int tradeType) {

		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// Field numbers differ from sendEntrust: here 22 is the quantity and 23 the price, while
		// an order puts the quantity in 21 and the price in 22.
		msg.put(7, market);
		msg.put(5, shareholderAccount); // 股东帐号
		msg.put(10, orderNo); // 委托编号
		msg.put(8, stockCode);
		msg.put(25, side);

		msg.put(22, quantity);
		msg.put(23, price);
		msg.put(24, tradeType);

		sequence = sendRequest(146, 28, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 取消银证转账
	 */
	@Override
	public int submitTransferBack(String shareholderAccount, String orderNo, String date,
			String stockCode, int market, int side, int quantity, String price,
			int tradeType) {

		int sequence = -1;

		ResponseData msg = new ResponseData();

		// Fills exactly the same fields as cancelOrder and sends the same 146/28 command, so the
		// server receives the same request from either method.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(7, market);
		msg.put(5, shareholderAccount);
		msg.put(10, orderNo);
		msg.put(8, stockCode);
		msg.put(25, side);

		msg.put(22, quantity);
		msg.put(23, price);
		msg.put(24, tradeType);

		sequence = sendRequest(146, 28,
				msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 改单 [146][31]: the order number (10), the stock code (8), the new price (22), the
	 *       new quantity (21), the side (20) and the market (7).
	 * @param orderNo
	 *            委托编号
	 */
	@Override
	public int modifyOrder(String orderNo, String stockCode, String price,
			int quantity, int side, int market) {
		int sequence = -1;
		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// The market goes in 7 and the side in 20, matching sendEntrust's numbering for those two.
		msg.put(7, market);
		msg.put(10, orderNo);
		msg.put(8, stockCode);
		msg.put(22, price);

		msg.put(21, quantity);
		msg.put(20, side);
		sequence = sendRequest(146, 31, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 改单
	 * @param orderNo
	 *            委托编号
	 * @param modifyQuantity
	 *            改单数量
	 */
	@Override
	public int modifyOrderPrice(String orderNo, String clientID,
			String stockCode, int modifyPrice, int modifyQuantity,
			int exchangeCode, int modifyType, int priceType) {
		int sequence = -1;
		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(10, orderNo);
		msg.put(8, clientID);
		msg.put(22, stockCode);
		msg.put(21, modifyPrice);
		msg.put(20, modifyQuantity); // 改单总数量
		msg.put(7, exchangeCode);
		msg.put(60, modifyType);
		msg.put(6, priceType);

		// Shares the 146/31 command with modifyOrder but also sends fields 60 and 6.
		sequence = sendRequest(146, 31, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 撤单
	 * 
	 */
	@Override
	public int withdrawOrder(int orderNo, int object2, String stockCode,
			String orderType) {

		int sequence = -1;
		ResponseData msg = new ResponseData();

		// No branch field is sent, only the account and session type.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(11, orderNo);
		msg.put(12, object2);
		msg.put(31, stockCode);
		msg.put(32, orderType);

		// Uses sub-command 11, distinct from the 146/28 request of cancelOrder.
		sequence = sendRequest(146, 11, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : 查询委托状态
	 * 
	 */
	@Override
	public int queryOrderStatus(int orderNo, int limitTime, String market,
			String stock) {

		int sequence = -1;
		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// queryDealRecords builds this same layout; only the sub-command, 12 here and 13 there,
		// tells them apart.
		msg.put(11, orderNo);
		msg.put(12, limitTime);
		// Market and stock are strings here, put in 20 and 21 rather than the 7 and 8 the order
		// requests use.
		msg.put(20, market);
		msg.put(21, stock);

		sequence = sendRequest(146, 12, msg);

		return sequence;
	}

	/**
	 * 
	 * @功能描述 : [146][13]成交记录
	 * 
	 */
	@Override
	public int queryDealRecords(int orderNo, int limitTime, String market,
			String stock) {

		int sequence = -1;
		ResponseData msg = new ResponseData();
		// Field layout matches queryOrderStatus: order number 11, time limit 12, market 20, stock
		// 21.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(11, orderNo);
		msg.put(12, limitTime);
		msg.put(20, market);
		msg.put(21, stock);

		sequence = sendRequest(146, 13, msg);

		return sequence;
	}

	/**
	 * [146][30]修改密码: passwordCount is 1 to change one password and 2 to change both (field 24),
	 * whichPassword 1 for the login password and 0 for the trade password (field 25); then the old and
	 * new login passwords (fields 20, 21) and the old and new trade passwords (fields 22, 23).
	 */
	@Override
	public int changePassword(int passwordCount, int whichPassword,
			String oldLoginPassword, String newLoginPassword, String oldTradePassword,
			String newTradePassword) {

		int sequence = -1;
		ResponseData msg = new ResponseData();

		// Only the account is sent as header, with no branch or session type.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(24, passwordCount);
		msg.put(25, whichPassword);
		// All four password fields are always put, whichever passwordCount says; for example
		// changing just the trade password is passwordCount 1, whichPassword 0, with the login
		// values still sent as given.
		msg.put(20, oldLoginPassword);
		msg.put(21, newLoginPassword);
		msg.put(22, oldTradePassword);
		msg.put(23, newTradePassword);

		sequence = sendRequest(146, 30, msg);

		return sequence;
	}

	/**
	 * [146][25]修改密码 (SH market): the old and new password of the given password type (field 25).
	 */
	@Override
	public int modifyPassword(String oldPassword, String newPassword, int type) {

		int sequence = -1;
		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		msg.put(20, oldPassword);
		msg.put(21, newPassword);
		// The password type goes in field 25, the same number changePassword uses for which
		// password.
		msg.put(25, type);

		sequence = sendRequest(146, 25, msg);

		return sequence;
	}

	/**
	 * [146][40]权证发行查询,ETF申赎,etf申赎查询
	 */
	@Override
	public int queryIpo(String type) {
		int sequence = -1;
		ResponseData msg = new ResponseData();
		// No session type field is sent for this query.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);

		// A null or empty type leaves field 20 out, so the server receives just account and
		// branch.
		if (type != null && type.length() > 0)
			msg.put(20, type);

		sequence = sendRequest(146, 40, msg);
		return sequence;
	}

	/**
	 * [146][41]权证发行委托,ETF申赎委托
	 */
	@Override
	public int submitSubscription(String gdzh, String gddm_jgmh,
			int amount, String market, int code, String eType, String sh_sz_price) {
		int sequence = -1;

		ResponseData msg = new ResponseData();
		// Starts empty so the fallback below applies when no entry matches.
		String new_gdzh = new String();

		// use the account bound to this shareholder code, if any
		for (StockEntry entry : mobile.tradeSessionHelper.stockEntries) {
			if (entry.shareholderAccount.compareToIgnoreCase(gdzh) == 0) {
				new_gdzh = entry.fundAccount;
				break;
			}
		}
		
		// Falls back to the session account when no entry matched or the matched fund account is
		// empty; for example entries (A1, F9) and (B2, "") with gdzh "b2" match B2, and its empty
		// fund account sends the session account.
		if (new_gdzh == null || new_gdzh.length() <= 0)
			new_gdzh = mobile.tradeSessionHelper.sessionAccount;
		
		// Field 1 carries the resolved fund account rather than always the session account, as
		// other requests do.
		msg.put(1, new_gdzh);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(20, gdzh);
		msg.put(22, gddm_jgmh);
		msg.put(6, amount);
		msg.put(33, market);
		msg.put(34, code);
		
		// Optional fields 13 and 14 are sent only when non-null and non-empty.
		if (eType != null && !"".equals(eType)) {
			msg.put(13, eType);
		}
		if (sh_sz_price != null && !"".equals(sh_sz_price)) {
			msg.put(14, sh_sz_price);
		}

		sequence = sendRequest(146, 41,
				msg);

		return sequence;
	}

	/**
	 * [146][45]可申购额度查询
	 */
	@Override
	public int queryNewShareQuota(int market) {
		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		// The market goes in field 6 and no session type is sent.
		msg.put(6, market);

		sequence = sendRequest(146, 45,
				msg);

		return sequence;
	}

	/**
	 * [146][34]资金划转查询
	 */
	@Override
	public int queryDeliveryList() {
		int sequence = -1;

		ResponseData msg = new ResponseData();

		// Only account and session type are sent, with no other arguments.
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		sequence = sendRequest(146, 34, msg);

		return sequence;
	}

	/**
	 * [146][160]账户转账
	 */
	@Override
	public int transferFunds(String infoLotteryConfigure,
			String informationTicketAuthority) {
		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Both strings are passed through unchanged into fields 20 and 21.
		msg.put(20, infoLotteryConfigure);
		msg.put(21, informationTicketAuthority);
		sequence = sendRequest(146, 160, msg);

		return sequence;
	}
	
	/**
	 * [146][161]银行账号查询
	 */
	@Override
	public int queryBankAccount(String info) {
		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Sub-commands 161 to 164 share this layout, account, session type and one string in field
		// 8, and differ only in the command number.
		msg.put(8, info);
		sequence = sendRequest(146, 161, msg);

		return sequence;
	}

	/**
	 * [146][162]转账结果查询
	 */
	@Override
	public int queryTransferResult(String info) {
		int sequence = -1;

		ResponseData msg = new ResponseData();

		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// Same layout as queryBankAccount; only sub-command 162 differs.
		msg.put(8, info);

		sequence = sendRequest(146, 162,
				msg);

		return sequence;
	}

	/**
	 * [146][163]资金流水查询
	 */
	@Override
	public int queryFundFlow(String info) {
		int sequence = -1;
		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Same single-string layout, under sub-command 163.
		msg.put(8, info);

		sequence = sendRequest(146, 163, msg);

		return sequence;
	}

	/**
	 * [146][164]银行信息查询
	 */
	@Override
	public int queryBankInfo(String info) {
		int sequence = -1;
		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Same single-string layout, under sub-command 164.
		msg.put(8, info);

		sequence = sendRequest(146, 164, msg);

		return sequence;
	}

	/**
	 * [146][165]国债预约
	 */
	@Override
	public int submitBondBid(String stockAccount, int priceType,
			String stockCode, String type, String amount, String bidPrice,
			String statementPrice, String transactionPrice) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);
		// The stock account goes in 8, and the bond fields run from 40 to 45 with the transaction
		// price in 63.
		msg.put(8, stockAccount);

		msg.put(40, priceType);
		msg.put(41, stockCode);

		msg.put(42, type);

		msg.put(43, amount);

		msg.put(44, bidPrice);

		msg.put(45, statementPrice);
		msg.put(63, transactionPrice);

		// Device values are added only when non-empty and use fields 65 to 68 under this command.
		if (!TextUtils.isEmpty(mobile.cityName)) {
			msg.put(66, mobile.cityName);
		}

		String addr = mobile.getLocalIp();
		if (!TextUtils.isEmpty(addr)) {
			msg.put(67, addr);
		}

		if (!TextUtils.isEmpty(mobile.macAddress)) {
			msg.put(65, mobile.macAddress);
		}

		if (!TextUtils.isEmpty(mobile.clientTag)) {
			msg.put(68, mobile.clientTag);
		}

		sequence = sendRequest(146, 165, msg);

		return sequence;
	}

	/**
	 * [146][166]国债回购
	 */
	@Override
	public int submitBondRepurchase(String tradeAccount, String stockAccount,
			int priceType, String stockCode, String type, String amount,
			String bidPrice, String statementPrice, String transactionPrice) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// The trade account in field 10 is the only header addition over submitBondBid; unlike it,
		// no device fields are sent.
		msg.put(10, tradeAccount);
		msg.put(8, stockAccount);
		msg.put(40, priceType);
		msg.put(41, stockCode);

		msg.put(42, type);
		msg.put(43, amount);

		msg.put(44, bidPrice);
		msg.put(45, statementPrice);
		msg.put(63, transactionPrice);

		sequence = sendRequest(146, 166, msg);

		return sequence;
	}

	/**
	 * [146][167]国债预约撤单
	 */
	@Override
	public int cancelBondBid(String tradeAccount, String stockAccount,
			int priceType, String stockCode, String type, String amount,
			String bidPrice, String statementPrice, String transactionPrice) {

		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Same layout as submitBondRepurchase; only sub-command 167 tells them apart.
		msg.put(10, tradeAccount);
		msg.put(8, stockAccount);
		msg.put(40, priceType);
		msg.put(41, stockCode);

		msg.put(42, type);
		msg.put(43, amount);

		msg.put(44, bidPrice);
		msg.put(45, statementPrice);
		msg.put(63, transactionPrice);

		sequence = sendRequest(146, 167, msg);

		return sequence;
	}

	/**
	 * [146][35]历史K线
	 */
	@Override
	public int queryStockHistory(int secType, String startTime,
			String isTime, int startTime1, int endTime) {

		int sequence = -1;
		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// The string arguments go in 8 and 22 and the int arguments in 20, 21 and 7.
		msg.put(20, secType);
		msg.put(8, startTime);
		msg.put(21, startTime1);
		msg.put(22, isTime);
		msg.put(7, endTime);

		// Device values use fields 31 to 34 under this command and are each skipped when empty.
		if (!TextUtils.isEmpty(mobile.cityName)) {
			msg.put(32, mobile.cityName);
		}

		String addr = mobile.getLocalIp();
		if (!TextUtils.isEmpty(addr)) {
			msg.put(33, addr);
		}

		if (!TextUtils.isEmpty(mobile.macAddress)) {
			msg.put(31, mobile.macAddress);
		}

		if (!TextUtils.isEmpty(mobile.clientTag)) {
			msg.put(34, mobile.clientTag);
		}

		sequence = sendRequest(146, 35,
				msg);
		return sequence;
	}

	/**
	 * [146][171]实时K线
	 */
	@Override
	public int queryMarketData(int secType, String startTime, String isTime,
			int startTime1, int endTime, int dataCount, int dataNode,
			long type) {

		int sequence = -1;
		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		// The session account is sent twice, in field 1 and again in field 5.
		msg.put(5, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		msg.put(6, dataCount);
		msg.put(8, startTime);
		msg.put(7, endTime);
		msg.put(21, secType);
		msg.put(23, startTime1);
		msg.put(20, isTime);
		msg.put(25, dataNode);
		// The long type argument goes in field 26.
		msg.put(26, type);

		// Device values use fields 27 to 30 here, each skipped when empty.
		if (!TextUtils.isEmpty(mobile.cityName)) {
			msg.put(28, mobile.cityName);
		}

		String addr = mobile.getLocalIp();
		if (!TextUtils.isEmpty(addr)) {
			msg.put(29, addr);
		}

		if (!TextUtils.isEmpty(mobile.macAddress)) {
			msg.put(27, mobile.macAddress);
		}

		if (!TextUtils.isEmpty(mobile.clientTag)) {
			msg.put(30, mobile.clientTag);
		}

		sequence = sendRequest(146, 171, msg);

		return sequence;
	}

	/**
	 * [3][0]
	 */
	@Override
	public int queryFundHoldings(int year, String stockCode, String string1,
			int beginDate, int yearDate, int secType, int dataCount,
			long startTime) {
		int sequence = -1;
		// Uses LargeRequestPacket and a separate numbering: the account is 148, session type 29
		// and branch 2.
		LargeRequestPacket msg = new LargeRequestPacket();
		msg.put(148, mobile.tradeSessionHelper.sessionAccount);
		msg.put(29, mobile.tradeSessionHelper.sessionType);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		// Numeric arguments are turned into decimal strings first; for example yearDate 5 is sent
		// as "5".
		msg.put(22, String.valueOf(yearDate));
		msg.put(183, stockCode);
		msg.put(219, String.valueOf(year));
		msg.put(185, string1);
		msg.put(360, String.valueOf(beginDate));

		// Device values use fields 1994 to 1997 in this numbering, each added only when non-empty.
		if (!TextUtils.isEmpty(mobile.cityName)) {
			msg.put(1995, mobile.cityName);
		}

		String addr = mobile.getLocalIp();
		if (!TextUtils.isEmpty(addr)) {
			msg.put(1997, addr);
		}

		if (!TextUtils.isEmpty(mobile.macAddress)) {
			msg.put(1994, mobile.macAddress);
		}

		if (!TextUtils.isEmpty(mobile.clientTag)) {
			msg.put(1996, mobile.clientTag);
		}

		// Goes to command [3][0] rather than the 146 group.
		sequence = sendRequest(3, 0, msg);
		return sequence;
	}

	/**
	 * [146][36] 费用估算: the fees of an order (reply rows: 25 name, 26 amount). Sent: the side (20),
	 * the stock code (8), the price (22), the quantity (21), the market (7), the currency (6), the
	 * trade type (23), the date yyyyMMdd (24).
	 */
	@Override
	public int queryEntrustFee(int side, String stockCode, String price,
			int quantity, int market, int currency, int tradeType, String date) {
		int sequence = -1;

		ResponseData msg = new ResponseData();
		msg.put(1, mobile.tradeSessionHelper.sessionAccount);
		msg.put(2, mobile.tradeSessionHelper.sessionBranch);
		msg.put(16, mobile.tradeSessionHelper.sessionType);

		// Side, code, quantity, price, market, currency and trade type use sendEntrust's
		// numbering, but 24 holds the date and no shareholder account, lot or device fields are
		// sent.
		msg.put(20, side);
		msg.put(8, stockCode);
		msg.put(21, quantity);
		msg.put(22, price);
		msg.put(7, market);
		msg.put(6, currency);
		msg.put(23, tradeType);
		msg.put(24, date);

		sequence = sendRequest(146, 36,
				msg);

		return sequence;
	}

	/**
	 * 对应146 80 融资融券账号信息查询
	 * 
	 * @param ZhuHao
	 *            主账号 Type：1为对应信用账号，2为融资账号
	 */
	@Override
	public int queryFinancing(int ZhuHao, String Type) {
		int sequence = -1;
		ResponseData req = new ResponseData();
		req.put(1, mobile.tradeSessionHelper.sessionAccount);
		req.put(2, mobile.tradeSessionHelper.sessionBranch);
		req.put(16, mobile.tradeSessionHelper.sessionType);
		req.put(51, ZhuHao); // 主账号Type：1为对应信用账号，2为融资账号
		// The Type string goes in field 20.
		req.put(20, Type);

		sequence = sendRequest(146, 80, req);

		return sequence;
	}

	/**
	 * 对应146 81 融资委托
	 */
	@Override
	public int submitFinancingOrder(int ZhuHao, String WeiTuoPrice,
			int WeiTuoCount, String BiaoShi, String ZhengQuanDaiMa,
			String WeiTuoType, String WeiTuoCount1, String ExtraInfo) {
		int sequence = -1;
		ResponseData req = new ResponseData();
		req.put(1, mobile.tradeSessionHelper.sessionAccount);
		req.put(2, mobile.tradeSessionHelper.sessionBranch);
		req.put(16, mobile.tradeSessionHelper.sessionType);
		// The main account flag sits in field 51, as in queryFinancing.
		req.put(51, ZhuHao);
		req.put(50, WeiTuoPrice);
		req.put(6, WeiTuoCount);
		req.put(33, BiaoShi);
		req.put(20, ZhengQuanDaiMa);
		req.put(22, WeiTuoType);
		req.put(52, WeiTuoCount1);
		req.put(66, ExtraInfo);
		sequence = sendRequest(146, 81, req);
		return sequence;
	}

	/**
	 * 对应146 82 融资融券账号信息查询
	 */
	@Override
	public int queryCollateral(int ZhuHao, String Type, String StockCode) {
		int sequence = -1;
		ResponseData req = new ResponseData();
		req.put(1, mobile.tradeSessionHelper.sessionAccount);
		req.put(2, mobile.tradeSessionHelper.sessionBranch);
		req.put(16, mobile.tradeSessionHelper.sessionType);
		// Here the main account flag goes in field 6, not 51 as under sub-commands 80 and 81.
		req.put(6, ZhuHao);
		req.put(53, Type);
		req.put(54, StockCode);
		sequence = sendRequest(146, 82, req);
		return sequence;
	}

	/**
	 * 对应146 83 融资融券账户信息查询
	 */
	@Override
	public int queryRepaymentList(int ZhuHao) {
		int sequence = -1;
		ResponseData req = new ResponseData();
		req.put(1, mobile.tradeSessionHelper.sessionAccount);
		req.put(2, mobile.tradeSessionHelper.sessionBranch);
		req.put(16, mobile.tradeSessionHelper.sessionType);
		// Same header plus the flag in field 6, as in queryCollateral.
		req.put(6, ZhuHao);
		sequence = sendRequest(146, 83, req);
		return sequence;
	}
	
	/**
	 * 获取融资合同编号 146 84 融资融券账户信息查询
	 */
	@Override
	public int queryContractInfo(String DLXX_RZHTBH) {
		int sequence = -1;
		ResponseData req = new ResponseData();
		req.put(1, mobile.tradeSessionHelper.sessionAccount);
		req.put(2, mobile.tradeSessionHelper.sessionBranch);
		req.put(16, mobile.tradeSessionHelper.sessionType);
		// The single argument goes in field 35 with the usual three header fields.
		req.put(35, DLXX_RZHTBH);
		sequence = sendRequest(146, 84, req);
		return sequence;
	}
}
