/*
 * These tests call the static helpers in VerifyHints against the app's string resources. They
 * split comma-separated contact lists, find a support number in the call-info text, and show the
 * send-way hint or error in two TextViews.
 */
package obnonia.qlmobile.verifyrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.gf.hk.R;

@RunWith(RobolectricTestRunner.class)
public class VerifyHintsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contactListsAreSplitWithoutSpacesEmptiesOrRepeats() {
        ArrayList<String> phones = VerifyHints.splitContacts(" 138 0000 0001,,13800000002, 13800000001");
        // Spaces inside and around numbers are removed, the empty item is dropped, and the repeat
        // of 13800000001 is kept once. Order is not checked, but the size of 2 rules out
        // duplicates.
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13800000002")), new HashSet<>(phones));
        assertEquals(2, phones.size());
        assertTrue(VerifyHints.splitContacts("").isEmpty());
    }

    @Test
    public void everySupportNumberIsFoundInTheCallInfoText() {
        String info = context.getString(R.string.fa_call_info);
        String phone11 = context.getString(R.string.fa_call_phone11);
        String phone33 = context.getString(R.string.fa_call_phone33);
        // The flag picks the first occurrence when true and the last when false; phone11 appears
        // at least twice in the text.
        int first = VerifyHints.indexOfContact(info, phone11, true);
        int last = VerifyHints.indexOfContact(info, phone11, false);
        assertTrue(first >= 0 && last > first);
        assertTrue(VerifyHints.indexOfContact(info, context.getString(R.string.fa_call_phone22), true) >= 0);
        // the link for phone33 runs to the end of the text
        assertEquals(info.length() - phone33.length(), VerifyHints.indexOfContact(info, phone33, true));
        // An empty contact and a number not in the text both give -1.
        assertEquals(-1, VerifyHints.indexOfContact(info, "", true));
        assertEquals(-1, VerifyHints.indexOfContact(info, "999", false));
    }

    @Test
    public void sendWayHintShowsTheRegisteredContactOrTheMissingOne() {
        TextView hint = new TextView(context);
        TextView error = new TextView(context);
        ArrayList<String> none = new ArrayList<>();
        // The phone way with one registered phone shows the register hint and hides the error.
        VerifyHints.showSendWayHint(VerifyHints.getSendWayPhone(), VerifyHints.splitContacts("13800000001"),
                none, hint, error, context);
        assertEquals(context.getString(R.string.fa_phone_register), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // The same views are reused, so the email call must also reset the visibility the phone
        // call set: with no email, the hint is hidden and the error is prefixed with "注意: ".
        VerifyHints.showSendWayHint(VerifyHints.getSendWayEmail(), none, none, hint, error, context);
        assertEquals("注意: " + context.getString(R.string.fa_email_empty), error.getText().toString());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
