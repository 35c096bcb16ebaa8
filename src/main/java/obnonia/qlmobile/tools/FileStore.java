/*
 * Reads and writes whole files in the app's private files folder by name. A caller can size a
 * buffer with getSize, fill it with read, and store data back with write.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The app's private files (Context.getFilesDir()), read and written whole. */
public class FileStore {
    private static final String TAG = "FileStore";
    private final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    /** The file's length in bytes, 0 when it doesn't exist. */
    public int getSize(String name) {
        // File.length() is 0 for a missing file, so no exception is thrown here.
        return (int) new File(context.getFilesDir(), name).length();
    }

    /** Reads the file into buf. Returns the number of bytes read, or -1 when it can't be read. */
    public int read(String name, byte[] buf) {
        try (FileInputStream in = context.openFileInput(name)) {
            int total = 0;
            int n;
            // Loops because one read may return fewer bytes than asked for. It stops at end of
            // file or when buf is full, so a file larger than buf is cut to buf.length.
            while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            AppLog.warn(TAG, "read--->" + name + ": " + e);
            return -1;
        }
    }

    /** Replaces the file with the first len bytes of data. */
    public void write(String name, byte[] data, int len) throws IOException {
        // MODE_PRIVATE replaces any earlier contents. Unlike read, an IOException here goes to the
        // caller.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data, 0, len);
        }
    }
}
