/*
 * These tests exercise the HK order form's local rules: price stepping, input checks, code entry
 * and the confirmation dialog's back handling. The buy activity is built bare, after a
 * MainTabHost, with no trade connection, and the form view is reached through R.id.order_view.
 * `step` and `commit` fill the code and price, press one control, and return the resulting price
 * or the latest toast.
 */
package obnonia.qlmobile.trade.ui.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.ui.MainTabHost;

/** The HK order form's rules, on the buy page with no trade connection. */
@RunWith(RobolectricTestRunner.class)
public class HkOrderRulesTest {
    private TradeBuySell_SendOrder_Base order;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainTabHost.class).setup();
        // The buy activity is built with an empty Intent.
        order = Robolectric.buildActivity(TradeBuySellActivity.class, new Intent()).setup().get().findViewById(R.id.order_view);
    }

    private String step(String code, String price, View button) {
        order.codeEdit.setText(code);
        order.priceEdit.setText(price);
        button.performClick();
        // Returns the price after one press, so each assertion traces a single tick.
        return order.priceEdit.getText().toString();
    }

    private String commit(String code, String price, String amount) {
        order.codeEdit.setText(code);
        order.priceEdit.setText(price);
        order.amountEdit.setText(amount);
        order.commitButton.performClick();
        // Returns the latest toast, which holds the refusal text when a check fails.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void priceMovesByTheHkexTickAndByFiveCentsForRegisteredCodes() {
        // 380.200 lies in the HKEX band with a 0.2 tick; 10.000 starts the 0.02 band; 0.285 lies
        // in the 0.005 band.
        assertEquals("380.400", step("00700", "380.200", order.pricePlusButton));
        assertEquals("10.020", step("00700", "10.000", order.pricePlusButton));
        assertEquals("10.000", step("00700", "10.020", order.priceMinusButton));
        assertEquals("0.290", step("00700", "0.285", order.pricePlusButton));
        // SpecialCodeRegistry codes: 0.05 whatever the price
        assertEquals("1.050", step("01012", "1.000", order.pricePlusButton));
        assertEquals("380.150", step("01012", "380.200", order.priceMinusButton));
    }

    @Test
    public void minusFromABandsUpperEdgeStepsByTheLowerBandsTick() {
        // At a band's lower edge, the minus step uses the tick below it: 20.000 falls by 0.02, and
        // 10.000 by 0.01.
        assertEquals("19.980", step("02800", "20.000", order.priceMinusButton));
        assertEquals("9.990", step("00700", "10.000", order.priceMinusButton));
    }

    @Test
    public void checksRefuseShortCodeZeroPriceAndZeroQuantity() {
        // A four-digit code, a zero price and a zero quantity are each refused with their own
        // toast.
        assertEquals("证券代码不正确！", commit("0070", "380.200", "100"));
        assertEquals("价格不正确！", commit("00700", "0", "100"));
        assertEquals("数量不正确！", commit("00700", "380.200", "0"));
    }

    @Test
    public void aSixthCharacterIsDropped() {
        order.codeEdit.setText("00700");
        order.codeEdit.setSelection(5);
        // Appending a sixth character to a five-character code leaves the text unchanged.
        order.codeEdit.getText().append("1");
        assertEquals("00700", order.codeEdit.getText().toString());
    }

    @Test
    public void aShortCodeOfLettersIsLeftAsTypedOnEnter() {
        order.codeEdit.setText("AAPL");
        // Letters are not zero-padded on Enter, unlike a numeric code such as 700.
        order.codeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("AAPL", order.codeEdit.getText().toString());
    }

    @Test
    public void backOnTheConfirmationLeavesTheNextOrderPossible() {
        // With the fee display off, the confirmation opens straight from the commit.
        order.tradeConfig.showHkFee = false;
        commit("00700", "380.200", "100");
        order.confirmDialog.onBackPressed();
        // Back does not dismiss the confirmation; only its buttons do.
        assertTrue(order.confirmDialog.isShowing());
        order.confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clearing the field ensures the dialog checked next is the one made by the second commit.
        order.confirmDialog = null;
        order.commitButton.performClick();
        assertTrue(order.confirmDialog.isShowing());
    }
}
