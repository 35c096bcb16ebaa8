/*
 * Shared start for the order list tests: after the parent starts the servers and the main screen,
 * it logs in as 10003. password() handles the trade password prompt that order commits raise
 * before their result dialog.
 */
package obnonia.qlmobile.trade.ui;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;

import java.util.function.BooleanSupplier;

import obnonia.qlmobile.gf.hk.R;

/** The order list tests' start: trade login as 10003, whose today's orders trade_data.txt seeds. */
public abstract class OrderListTestBase extends TradePagesTestBase {

    @Before
    @Override
    public void setUp() throws Exception {
        // super.setUp must run first, because login clicks the main screen's trade tab, which only
        // exists once the parent has started it.
        super.setUp();
        login("10003", "555555");
    }

    /** Types the trade password into its prompt and presses OK; then waits for next. */
    protected boolean password(BooleanSupplier next) throws InterruptedException {
        assertTrue(host.runUntil(() -> dialog("输入交易密码") != null));
        ((EditText) dialog("输入交易密码").findViewById(R.id.edit_password)).setText("666666");
        return answer("输入交易密码", next);
    }
}
