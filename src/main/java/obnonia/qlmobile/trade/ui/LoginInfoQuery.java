/*
 * Builds a message from the client's non-empty details, one labelled line each, and shows it in a
 * one-button dialog on the host activity. One shared instance serves every caller and keeps no
 * state between calls.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import obnonia.qlmobile.app.QLMobile;

/**
 * Shows the logged-in trade client's details: after an SH login (TradeLoginActivity) and from
 * the settings menu (TradeSettingPreference, entry 123).
 */
public class LoginInfoQuery {
    private static LoginInfoQuery instance;

    /**
     * Synchronized so two first calls still make one instance; the app and activity arguments are
     * not used.
     */
    public static synchronized LoginInfoQuery getInstance(QLMobile app, Activity activity) {
        if (instance == null) {
            instance = new LoginInfoQuery();
        }
        return instance;
    }

    /**
     * Shows the details that are not empty. With none, nothing is shown after login
     * (showEmpty false); asked for from the menu (showEmpty true), the dialog says so.
     */
    public void query(Activity host, String account, String accountId, String branchCode,
            String branchName, String fundAccount, String clientName, boolean showEmpty) {
        // Lines follow the fixed order below: with only account and clientName set, the text is
        // the 登录帐号 line, a newline, then the 客户姓名 line.
        StringBuilder text = new StringBuilder();
        appendLine(text, "登录帐号", account);
        appendLine(text, "客户号", accountId);
        appendLine(text, "营业部代码", branchCode);
        appendLine(text, "营业部", branchName);
        appendLine(text, "资金帐号", fundAccount);
        appendLine(text, "客户姓名", clientName);
        if (text.length() == 0) {
            if (!showEmpty) {
                return;
            }
            text.append("无登录信息");
        }
        new AlertDialog.Builder(host).setTitle("登录信息").setMessage(text.toString())
                .setPositiveButton("确定", null).show();
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The newline goes before every line but the first, so the text neither starts nor
            // ends with one; a null value counts as empty.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(label).append("：").append(value);
        }
    }
}
