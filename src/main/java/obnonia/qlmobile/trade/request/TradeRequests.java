/*
 * Builds the statement requests of func 146, subs 55 to 57, sends each through
 * TradeManager.sendRequest and returns its int. All three start from request(), which fills the
 * session fields and numbers the filters from 41. The dated ones then add the day range in 31 and
 * 32.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.protocol.ResponseData;

/**
 * The statement queries of the query pages (trade_server.ini f_ sections with func=146,55..57):
 * the session (1 account, 2 branch, 16 session id) and the filters in 41.., the days from..to
 * in 31/32 (yyyy/MM/dd).
 */
public class TradeRequests {

    /** [146][55] the statement, by four filters. */
    public static int queryStatement(TradeManager manager, TradeSessionHelper session, String a,
            String b, String c, String d) {
        return manager.sendRequest(146, 55, request(session, a, b, c, d));
    }

    /** [146][56] the statement of the days from..to, by four filters. */
    public static int queryStatementByDate(TradeManager manager, TradeSessionHelper session, String a,
            String b, String c, String d, String from, String to) {
        ResponseData data = request(session, a, b, c, d);
        data.put(31, from);
        data.put(32, to);
        return manager.sendRequest(146, 56, data);
    }

    /** [146][57] the statement of the days from..to, by three filters. */
    public static int queryStatementRange(TradeManager manager, TradeSessionHelper session, String a,
            String b, String c, String from, String to) {
        ResponseData data = request(session, a, b, c);
        data.put(31, from);
        data.put(32, to);
        return manager.sendRequest(146, 57, data);
    }

    /**
     * Filters take consecutive fields in the order given: four filters land in 41 to 44, three in
     * 41 to 43, and no filters add no filter field. Each value, null included, goes to put as
     * given.
     */
    private static ResponseData request(TradeSessionHelper session, String... filters) {
        ResponseData data = new ResponseData();
        data.put(1, session.sessionAccount);
        data.put(2, session.sessionBranch);
        data.put(16, session.sessionType);
        for (int i = 0; i < filters.length; i++) {
            data.put(41 + i, filters[i]);
        }
        return data;
    }
}
