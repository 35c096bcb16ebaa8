/*
 * current always holds the activity started last. start builds an activity through Robolectric's
 * full setup, and runUntil uses it again whenever the current activity starts another one. Each
 * step of runUntil advances the main looper by 100 ms, takes over at most one started intent, then
 * tests the condition. 150 steps give 15 s of looper time, with 20 ms of real time between steps.
 * screen gives the class name followed by every visible text in tree order, then the title and
 * message of the open alert dialog.
 */
package obnonia.qlmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the start command and the tests: starts the activities the app asks
 * for, and runs the main looper while the stand-in servers' replies come in.
 */
public class Host {
    public Activity current;

    /** Creates and shows the activity that the intent names, as Android would. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component; its class is resolved on the test classpath.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, postCreate and resume, then makes it
        // visible.
        current = Robolectric.buildActivity(type, intent).setup().get();
        return current;
    }

    /** Runs the main looper (100 ms of clock a step) until the condition holds, for at most 15 s. */
    public boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the current activity's started intents are checked, one per step. Once that
            // intent starts, the new activity becomes current.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                try {
                    start(next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            // The real-time pause lets other threads, such as the stub servers, deliver replies
            // before the next step.
            Thread.sleep(20);
        }
        // Reached after 150 steps without the condition holding.
        return false;
    }

    /** The activity's name and every text it shows, with the open dialog's. */
    public String screen() {
        StringBuilder out = new StringBuilder(current.getClass().getSimpleName()).append(':');
        texts(current.getWindow().getDecorView(), out);
        // This is the latest alert dialog built anywhere, not only one that belongs to current.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" [dialog] ").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage());
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so views with no text add no extra spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
