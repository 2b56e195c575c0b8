/*
 * Stores small JSON objects as files in the app's private files directory, and uses one of them as
 * a key-value flag store shared by the launcher's processes. `read` parses a whole file and
 * returns an empty object whenever the file is missing or cannot be read. `write` serialises an
 * object to a temp file unique to the writer, syncs it and renames it over the target. The typed
 * getters look in the JSON flag file first and fall back to the legacy SharedPreferences, while
 * the setters only ever write the JSON file. LOCK orders file access among threads of one process
 * only; separate processes rely on the rename.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class CrossProcessFlags {
    public static final String SESSION_FILE = "last_launch_session.json";
    public static final String KEY_RENDERER_MODE = "renderer_mode";
    public static final String KEY_CAPTURE_SURFACE = "capture_surface";
    public static final String KEY_CURSOR_SIZE = "cursor_size";
    public static final String KEY_SAFE_MODE = "safe_mode";
    public static final String KEY_MOUSE_MOVE_SCALE = "mouse_move_scale";

    private static final String FLAGS_FILE = "cross_process_flags.json";
    private static final String LEGACY_PREFS = "dradevan_launcher_v1";
    private static final Object LOCK = new Object();
    /**
     * Counter added to temp-file names so that repeated writes in one process never reuse a name.
     */
    private static final AtomicLong TMP_SEQ = new AtomicLong();

    private CrossProcessFlags() {
    }

    public static File file(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    public static JSONObject read(Context context, String fileName) {
        synchronized (LOCK) {
            File target = file(context, fileName);
            // A missing file gives an empty object, so callers can put into the result and write
            // it back without null checks.
            if (!target.isFile()) {
                return new JSONObject();
            }
            try {
                byte[] bytes = readAll(target);
                if (bytes.length == 0) {
                    return new JSONObject();
                }
                return new JSONObject(new String(bytes, "UTF-8"));
            } catch (Throwable ignored) {
                return new JSONObject();
            }
        }
    }

    public static void write(Context context, String fileName, JSONObject object) {
        if (object == null) {
            return;
        }
        synchronized (LOCK) {
            File target = file(context, fileName);
            // The name carries the pid and a sequence number, such as
            // "cross_process_flags.json.tmp.1234.7", so writers in different processes never share
            // a temp file.
            File tmp = new File(target.getParentFile(), fileName + ".tmp." + android.os.Process.myPid() + "." + TMP_SEQ.incrementAndGet());
            String text = object.toString();
            try {
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(text.getBytes("UTF-8"));
                    out.flush();
                    try {
                        // Forces the bytes to storage before the rename; a failure here is ignored
                        // and the rename still goes ahead.
                        out.getFD().sync();
                    } catch (Throwable ignored) {
                    }
                } finally {
                    out.close();
                }
                // A successful rename swaps in the whole new file at once, so readers see either
                // the old or the new full content.
                if (!tmp.renameTo(target)) {
                    // If the first rename fails, the target is removed and the rename retried; if
                    // that also fails, the text is written straight into the target.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!tmp.renameTo(target)) {
                        FileOutputStream fallback = new FileOutputStream(target);
                        try {
                            fallback.write(text.getBytes("UTF-8"));
                        } finally {
                            fallback.close();
                        }
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                // After a successful rename the temp file no longer exists, so this only clears a
                // leftover after a failure.
                tmp.delete();
            }
        }
    }

    public static void delete(Context context, String fileName) {
        synchronized (LOCK) {
            File target = file(context, fileName);
            if (target.exists()) {
                target.delete();
            }
            File tmp = new File(target.getParentFile(), fileName + ".tmp");
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        JSONObject object = read(context, FLAGS_FILE);
        // A key present in the JSON file wins even if its stored value has another type;
        // optBoolean then coerces it or returns fallback, and legacy prefs are not consulted.
        if (object.has(key)) {
            return object.optBoolean(key, fallback);
        }
        // Keys never written through the setters are read from SharedPreferences, so values saved
        // there stay visible until a setter overwrites them here.
        return legacyPrefs(context).getBoolean(key, fallback);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // Setters read the current file, change one key and write the whole object back, so the
        // other keys are kept.
        JSONObject object = read(context, FLAGS_FILE);
        try {
            object.put(key, value);
        } catch (Throwable ignored) {
            return;
        }
        write(context, FLAGS_FILE, object);
    }

    public static String getString(Context context, String key, String fallback) {
        JSONObject object = read(context, FLAGS_FILE);
        if (object.has(key)) {
            return object.optString(key, fallback);
        }
        return legacyPrefs(context).getString(key, fallback);
    }

    public static void setString(Context context, String key, String value) {
        JSONObject object = read(context, FLAGS_FILE);
        try {
            // null is stored as an empty string, so a later getString returns "" rather than its
            // fallback.
            object.put(key, value == null ? "" : value);
        } catch (Throwable ignored) {
            return;
        }
        write(context, FLAGS_FILE, object);
    }

    public static int getInt(Context context, String key, int fallback) {
        JSONObject object = read(context, FLAGS_FILE);
        if (object.has(key)) {
            return object.optInt(key, fallback);
        }
        return legacyPrefs(context).getInt(key, fallback);
    }

    public static void setInt(Context context, String key, int value) {
        JSONObject object = read(context, FLAGS_FILE);
        try {
            object.put(key, value);
        } catch (Throwable ignored) {
            return;
        }
        write(context, FLAGS_FILE, object);
    }

    private static SharedPreferences legacyPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
    }

    private static byte[] readAll(File file) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            if (length <= 0L) {
                return new byte[0];
            }
            byte[] bytes = new byte[(int)length];
            // readFully either fills the whole array or throws, and `read` turns that exception
            // into an empty object.
            raf.readFully(bytes);
            return bytes;
        } finally {
            raf.close();
        }
    }
}
