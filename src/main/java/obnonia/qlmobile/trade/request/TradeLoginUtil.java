/*
 * getLoginParams copies the screen's choices and the session's account and password into a new
 * LoginParams, and it remembers the app. setAccount then overwrites that app's session account and
 * password. setAccount therefore depends on an earlier getLoginParams call; until then app is
 * null.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;

/**
 * The login parameters taken from the login screen's choices (QLMobile.accountAttribute,
 * tradeItemHolder, tradeRecordHolder) and the session account (QLMobile.tradeSessionHelper).
 */
public class TradeLoginUtil {
    /** The app whose parameters were last taken; setAccount writes to its session. */
    private static QLMobile app;

    public static LoginParams getLoginParams(QLMobile mobile) {
        // Kept in a static field so that setAccount, which takes no app, reaches the same session.
        app = mobile;
        LoginParams params = new LoginParams();
        params.accountAtt = mobile.accountAttribute.id;
        params.accountType = mobile.tradeItemHolder.type;
        params.market = mobile.tradeItemHolder.market;
        // 1: no safe type chosen
        params.safeType = mobile.tradeRecordHolder == null ? 1 : mobile.tradeRecordHolder.type;
        params.account = mobile.tradeSessionHelper.account;
        params.password = mobile.tradeSessionHelper.password;
        return params;
    }

    /** The account and password the login goes on with (a group login's sub-account). */
    public static void setAccount(String account, String password) {
        app.tradeSessionHelper.account = account;
        app.tradeSessionHelper.password = password;
    }
}
