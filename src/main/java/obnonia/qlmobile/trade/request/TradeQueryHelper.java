/*
 * Builds one [146][10] holdings request from the session's account (field 1) and session id (16)
 * plus the caller's filters. It hands the request to TradeRequest.sendRequest and returns that
 * call's int.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.protocol.ResponseData;

/** Queries that ask for a whole list at once, with filters, rather than a page of it. */
public class TradeQueryHelper {

    /**
     * [146][10] all the session's holdings (no 11/12 paging) of a stock (8), shareholder account
     * (5) and currency (15), "" for any, in a market (7, 0 for all).
     */
    public static int queryHoldings(TradeRequest request, TradeSessionHelper session, String code,
            String holder, String currency, int market) {
        // A fresh ResponseData each call, so no filter from an earlier query carries over.
        ResponseData data = new ResponseData();
        data.put(1, session.sessionAccount);
        data.put(16, session.sessionType);
        data.put(8, code);
        data.put(5, holder);
        data.put(15, currency);
        data.put(7, market);
        return request.sendRequest(146, 10, data);
    }
}
