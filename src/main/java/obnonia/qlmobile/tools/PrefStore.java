/*
 * Wraps one private SharedPreferences file with typed getters and setters.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** One named SharedPreferences file. */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString that
        // follows already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The stored text, or null when the key is absent. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }
}
