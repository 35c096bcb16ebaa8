/*
 * Opens the app's SQLite database under a fixed name, with the schema version supplied by the
 * caller. onCreate and onUpgrade do nothing, so a new version number is only recorded.
 */
package obnonia.qlmobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database, versioned by the app's versionCode. This code keeps no tables in it yet. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "qlmobile.db";

    /**
     * SQLiteOpenHelper rejects a version below 1, so versionCode must be at least 1.
     */
    public DatabaseHelper(Context context, int versionCode) {
        super(context, NAME, null, versionCode);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
