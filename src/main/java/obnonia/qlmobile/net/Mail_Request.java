/*
 * Holds only the Handler set by setHandler, replacing any earlier one; the constructor stores
 * nothing.
 */
package obnonia.qlmobile.net;

import android.os.Handler;

import obnonia.qlmobile.app.QLMobile;

/**
 * Client of the mail server (QLMobile.mailAddrs). The code in this tree only gives it the
 * handler that its replies go to.
 */
public class Mail_Request {

    private Handler handler;

    public Mail_Request(QLMobile app) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
