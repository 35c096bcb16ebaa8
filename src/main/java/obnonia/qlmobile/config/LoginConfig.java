/*
 * Holds the login screen's labels, switches and choice lists. The constructor calls reset, so the
 * strings start empty and the lists empty, never null. Calling reset later returns the object to
 * that state.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.trade.request.FundAccount;
import obnonia.qlmobile.trade.request.SafeTypeOption;
import obnonia.qlmobile.trade.request.TradeAccount;

/** The [login] section of trade_server.ini. */
public class LoginConfig {
    /**
     * All three flags start false after reset.
     */
    public boolean showAccountAttr;
    public boolean showAccountType;
    public boolean showDynamicPassword;
    public String modeName;
    public String typeName;
    public String accountNo; // account field label
    public String accountHint;
    public String tradePassword; // password field label
    public String tradePasswordHint;
    public String buttonName; // open-account button
    public String confirmTip;
    public String url;
    /**
     * reset replaces these lists rather than clearing them, so a reference kept from before a
     * reset still holds its old entries.
     */
    public ArrayList<TradeAccount> accountAttrs;
    public ArrayList<FundAccount> accountTypes;
    public ArrayList<SafeTypeOption> safeTypes;

    public LoginConfig() {
        reset();
    }

    public void reset() {
        this.showAccountAttr = false;
        this.showAccountType = false;
        this.showDynamicPassword = false;
        this.modeName = "";
        this.typeName = "";
        this.accountNo = "";
        this.accountHint = "";
        this.tradePassword = "";
        this.tradePasswordHint = "";
        this.buttonName = "";
        this.confirmTip = "";
        this.url = "";
        this.accountAttrs = new ArrayList<>();
        this.accountTypes = new ArrayList<>();
        this.safeTypes = new ArrayList<>();
    }
}
