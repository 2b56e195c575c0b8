/*
 * Formats timestamped log lines and sends each one both to logcat and to one of two files under
 * launcher in the files directory: latest.log for launcher events and launcher_game.log for game
 * events. Every line carries the time, a process label, the pid, the thread name and the event.
 * File output goes through `write`, which keeps each file under 512 KiB by dropping its older
 * half; LOCK serialises `write` within this process. A context given to setContext is remembered
 * so later calls without one can still reach disk. Failures are reported to logcat under a
 * separate tag and are never thrown.
 */
package site.dradevan.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LauncherLog {
    private static final String LOGCAT_TAG = "DradevanLauncher";
    private static final String WRITE_LOGCAT_TAG = "DradevanLauncherWrite";
    private static final String GAME_LOGCAT_TAG = "DradevanLauncherGame";
    private static final long MAX_FILE_BYTES = 512L * 1024L;
    private static final Object LOCK = new Object();
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep a screen alive.
     */
    private static Context appContext;
    /**
     * Label written into each launcher line; appendGame always uses "game" instead.
     */
    private static String processName = "app";

    private LauncherLog() {
    }

    public static void setContext(Context context) {
        setContext(context, "app");
    }

    public static void setContext(Context context, String process) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // A null or empty name keeps the previous label.
        if (process != null && process.length() > 0) {
            processName = process;
        }
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "launcher");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File file(Context context) {
        return new File(dir(context), "latest.log");
    }

    public static File gameFile(Context context) {
        return new File(dir(context), "launcher_game.log");
    }

    private static boolean isCapturedText(String event, String message) {
        // Native-error lines are kept out of logcat but still written to the file; GameLogCapture
        // drops the same markers when copying logcat, so such lines do not appear twice in the
        // game log.
        if ("NATIVE_ERROR".equals(event)) {
            return true;
        }
        if (message == null) {
            return false;
        }
        return message.contains("nativeError=") || message.contains("[NATIVE_ERROR]");
    }

    private static void write(File f, String line) {
        try {
            synchronized (LOCK) {
                File parent = f.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                byte[] data = line.getBytes("UTF-8");
                // Same trimming as GameLogCapture: a 524,000-byte file plus a 500-byte line
                // exceeds 524,288, so about the first half, up to the next newline, is discarded
                // before appending.
                if (f.length() + data.length > MAX_FILE_BYTES) {
                    // keep the newest half, starting at a line boundary
                    byte[] existing = readAll(f);
                    if (existing.length > 0) {
                        int start = existing.length / 2;
                        while (start < existing.length && existing[start] != '\n') start++;
                        // Skips the newline so the kept part starts on a whole line; if no newline
                        // is found, the file is emptied.
                        if (start < existing.length) start++;
                        FileOutputStream trim = new FileOutputStream(f, false);
                        try {
                            trim.write(existing, start, existing.length - start);
                        } finally {
                            trim.close();
                        }
                    }
                }
                FileOutputStream out = new FileOutputStream(f, true);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            // Failures go to logcat, never back through `write`, which avoids recursion.
            reportWriteFailure(e);
        }
    }

    private static void reportWriteFailure(Throwable t) {
        try {
            Log.e(WRITE_LOGCAT_TAG, "log write failed: " + (t != null ? t.getClass().getName() : "unknown"));
        } catch (Throwable ignored) {
        }
    }

    private static byte[] readAll(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
                return bos.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            reportWriteFailure(e);
            return new byte[0];
        }
    }

    private static String stamp() {
        // Builds a new formatter on every call, because SimpleDateFormat is not thread-safe and
        // logging happens on many threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private static String prefix(String proc, String event, String message) {
        // Produces lines like "<time> [app] [pid=1234] [thread=main] [EVENT] message"; the thread
        // part is what GameLogCapture matches to skip its own lines.
        return stamp()
                + " [" + proc + "]"
                + " [pid=" + android.os.Process.myPid() + "]"
                + " [thread=" + Thread.currentThread().getName() + "]"
                + " [" + event + "] " + message;
    }

    public static void append(Context context, String event, String message) {
        try {
            String line = prefix(processName, event, message) + "\n";
            if (!isCapturedText(event, message)) {
                // trim drops the trailing newline that is only needed for the file.
                Log.i(LOGCAT_TAG, line.trim());
            }
            // An explicit context wins; otherwise the one from setContext is used, and with
            // neither the line reaches only logcat.
            Context ctx = context != null ? context : appContext;
            if (ctx == null) {
                return;
            }
            write(file(ctx), line);
        } catch (Exception e) {
            reportWriteFailure(e);
        }
    }

    public static void appendGame(Context context, String event, String message) {
        try {
            String line = prefix("game", event, message) + "\n";
            if (!isCapturedText(event, message)) {
                Log.i(GAME_LOGCAT_TAG, line.trim());
            }
            Context ctx = context != null ? context : appContext;
            if (ctx == null) {
                return;
            }
            write(gameFile(ctx), line);
        } catch (Exception e) {
            reportWriteFailure(e);
        }
    }

    public static void appendStage(Context context, String event, long startNs, String message) {
        // Converts nanoseconds to whole milliseconds, clamped at zero: a start 7,800,000 ns ago
        // gives "elapsedMs=7".
        long elapsed = Math.max(0L, (System.nanoTime() - startNs) / 1000000L);
        append(context, event, message + " elapsedMs=" + elapsed);
    }

    public static String memoryInfo(Context context) {
        Context ctx = context != null ? context : appContext;
        // With no context at all the result is "unknown"; an exception from the service gives
        // "unavailable: " followed by that exception.
        if (ctx == null) {
            return "unknown";
        }
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return "total=" + Formatter.formatFileSize(ctx, info.totalMem)
                    + " avail=" + Formatter.formatFileSize(ctx, info.availMem)
                    + " low=" + info.lowMemory;
        } catch (Exception e) {
            return "unavailable: " + e.toString();
        }
    }
}
