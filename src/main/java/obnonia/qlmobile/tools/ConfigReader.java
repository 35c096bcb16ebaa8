/*
 * Parses ini text into sections, each a map of keys to values, and answers lookups with a
 * fallback. Text comes from an asset through the constructor and readFile, from an internal file
 * through load(Context, String), or directly through load(String). Every path ends in
 * load(String), which replaces whatever was parsed before. getString and getInt then read the map
 * and never throw.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini text ("[section]" lines and "key=value" lines, UTF-8) from an asset, from the
 * app's internal files, or from a string. A missing file, section or key gives the default.
 */
public class ConfigReader {
    private static final String TAG = "ConfigReader";
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public ConfigReader() {
    }

    /** Reads the asset of that name. */
    public ConfigReader(Context context, String assetName) {
        // readFile gives "" on failure, so an unreadable asset leaves the reader empty and every
        // lookup returns its default.
        load(readFile(context, assetName));
    }

    /** Reads the copy of that name in the app's internal files folder. */
    public void load(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            load(readAll(in));
        } catch (IOException e) {
            AppLog.warn(TAG, "load--->" + fileName + ": " + e);
        }
    }

    /** The text of an asset, or "" when it can't be read. */
    public String readFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readAll(in);
        } catch (IOException e) {
            AppLog.warn(TAG, "readFile--->" + assetName + ": " + e);
            return "";
        }
    }

    public void load(String text) {
        sections.clear();
        if (text == null) {
            return;
        }
        Map<String, String> current = null;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            // Blank lines and lines starting with ";" or "#" are comments. Key lines before the
            // first section header are dropped, since current is still null.
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // A repeated header gets a fresh map that replaces the earlier one, so only the
                // last block with a given section name survives.
                current = new HashMap<>();
                sections.put(line.substring(1, line.length() - 1).trim(), current);
            } else if (current != null && line.indexOf('=') > 0) {
                final int eq = line.indexOf('=');
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String getString(String section, String key, String def) {
        final Map<String, String> keys = sections.get(section);
        final String value = keys == null ? null : keys.get(key);
        return value == null ? def : value;
    }

    public int getInt(String section, String key, int def) {
        try {
            // An absent key becomes "", which fails to parse, so it also yields def; " 8 " is
            // trimmed and gives 8.
            return Integer.parseInt(getString(section, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
