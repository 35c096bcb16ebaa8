/*
 * Replaces LocalActivityManager for tests. startActivity works in order: it pauses the current
 * activity when the id changes; closes an existing one if the intent has FLAG_ACTIVITY_CLEAR_TOP;
 * resumes an existing one whose intent matches by filterEquals and that isn't current; and
 * otherwise builds a new one. Both maps are keyed by id and always updated together, so
 * getCurrentActivity and getActivity read from them. For example, with "A" shown, starting "B"
 * pauses A and creates B. Starting "A" again with the same intent pauses B and resumes A, and
 * repeating "A" does nothing but return its window.
 */
package obnonia.qlmobile;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for tab hosts (ActivityGroup): Robolectric's ActivityThread can't start an
 * embedded activity on SDK 35, so this starts it as Robolectric starts any activity, with the
 * group as its parent, and keeps one activity per id as LocalActivityManager does: the one shown
 * is resumed, the one it replaces paused; an intent with FLAG_ACTIVITY_CLEAR_TOP starts it anew.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager realObject;
    private final Map<String, Activity> activities = new HashMap<>();
    private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity activity = activities.get(id);
        // Starting the id that is already current pauses nothing.
        if (currentId != null && !currentId.equals(id)) {
            controllers.get(currentId).pause();
        }
        if (activity != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // as Android does: the one there is destroyed and started again
            controllers.get(id).close();
            activity = null;
        }
        // An activity that is already current is not resumed a second time.
        if (activity != null && activity.getIntent().filterEquals(intent) && !id.equals(currentId)) {
            controllers.get(id).resume();
        }
        // A different intent under the same id builds a new activity, which takes the id's place
        // in both maps.
        if (activity == null || !activity.getIntent().filterEquals(intent)) {
            // mParent is the group activity that owns this manager; it is read by reflection.
            Activity parent = ReflectionHelpers.getField(realObject, "mParent");
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // the group is its parent, as for an embedded activity
            Shadows.shadowOf(controller.get()).setParent(parent);
            // A null bundle makes postCreate a fresh start with no saved state.
            activity = controller.create().start().postCreate(null).resume().get();
            activities.put(id, activity);
            controllers.put(id, controller);
        }
        // currentId is set only after a possible pause of the previous one, so the next call
        // pauses this activity.
        currentId = id;
        return activity.getWindow();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return activities.get(currentId);
    }

    @Implementation
    protected Activity getActivity(String id) {
        return activities.get(id);
    }
}
