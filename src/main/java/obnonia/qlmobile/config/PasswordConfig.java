/*
 * Holds the password-change accounts and the lock timeout choices. reset creates both, and the
 * constructor calls it, so neither is null.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.trade.request.RequestPassword;

/** Accounts whose passwords can be changed ([f_3020]) and lock timeout options ([f_3021]). */
public class PasswordConfig {
    public RequestPasswords requestPasswords;
    public PasswordTypeList.Timeout timeout;

    /**
     * Wrapper around a list of RequestPassword that starts empty.
     */
    public static class RequestPasswords {
        public ArrayList<RequestPassword> items = new ArrayList<>();
    }

    public PasswordConfig() {
        reset();
    }

    /**
     * Replaces both holders, so references taken earlier keep their old contents.
     */
    public void reset() {
        this.requestPasswords = new RequestPasswords();
        this.timeout = new PasswordTypeList.Timeout();
    }
}
