/*
 * Runs logcat on a background thread and copies its output, line by line, into the launcher's game
 * log file. When that file would grow past 512 KiB, its older half is discarded. Only one capture
 * runs at a time: `start` creates a task and thread only if none is running, and `stop` flags the
 * task, kills the logcat process and forgets it. The task also clears the shared reference itself
 * when its loop ends. Lines marked as native errors, or written from the log-capture threads, are
 * dropped.
 */
package site.dradevan.launcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public final class GameLogCapture {
    private static final long MAX_CAPTURE_BYTES = 512L * 1024L;
    private static final Object LOCK = new Object();
    private static CaptureTask running;
    // When the last capture was stopped; a later capture asks logcat for lines from then on, so
    // the lines already copied are not appended again.
    private static volatile long lastStopMs;

    private GameLogCapture() {
    }

    public static void start(Context context) {
        synchronized (LOCK) {
            if (running != null) {
                return;
            }
            running = new CaptureTask(context.getApplicationContext());
            new Thread(running, "DradevanGameLogCapture").start();
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (running == null) {
                return;
            }
            running.stop = true;
            lastStopMs = System.currentTimeMillis();
            // Killing the process closes its output, which ends the blocking readLine in `run`;
            // the flag alone would only be seen after the next line arrived.
            running.destroyProcess();
            // Cleared right away so that `start` can launch a fresh task while the old thread is
            // still finishing.
            running = null;
        }
    }

    private static final class CaptureTask implements Runnable {
        private final Context ctx;
        private volatile boolean stop = false;
        private volatile Process proc;

        CaptureTask(Context ctx) {
            this.ctx = ctx;
        }

        void destroyProcess() {
            Process p = proc;
            if (p != null) {
                p.destroy();
            }
        }

        @Override
        public void run() {
            try {
                long since = lastStopMs;
                proc = Runtime.getRuntime().exec("logcat -v threadtime" + (since > 0L ? String.format(Locale.US, " -T %d.%03d", since / 1000L, since % 1000L) : ""));
                // `stop` may have run before proc was set, when destroyProcess had nothing to
                // kill; this check exits, and the finally block then kills the new process.
                if (stop) {
                    return;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line;
                while (!stop && (line = reader.readLine()) != null) {
                    if (shouldSkip(line)) {
                        continue;
                    }
                    appendVerbatim(line);
                }
            } catch (Throwable t) {
                reportFailure(t);
            } finally {
                destroyProcess();
                synchronized (LOCK) {
                    // Clears the reference only if it still points here, so a newer task started
                    // after `stop` is not forgotten.
                    if (running == this) {
                        running = null;
                    }
                }
            }
        }

        private static boolean shouldSkip(String line) {
            if (line.contains("[NATIVE_ERROR]") || line.contains("nativeError=")) {
                return true;
            }
            // Lines logged from the capture threads themselves are dropped, so their own messages
            // are not copied back into the file.
            if (line.contains("[thread=DradevanLogcatCapture]") || line.contains("[thread=DradevanGameLogCapture]")) {
                return true;
            }
            return false;
        }

        private void appendVerbatim(String line) {
            try {
                writeBounded(LauncherLog.gameFile(ctx), (line + "\n").getBytes("UTF-8"));
            } catch (Throwable t) {
                reportFailure(t);
            }
        }

        private static void writeBounded(File f, byte[] data) throws Exception {
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Example: with 524,000 bytes on disk and a 400-byte line, the 524,288 limit is
            // exceeded. The file is cut to the bytes after the first newline at or past offset
            // 262,000, and then the line is appended.
            if (f.length() + data.length > MAX_CAPTURE_BYTES) {
                // keep the newest half, starting at a line boundary
                byte[] existing = readAll(f);
                if (existing.length > 0) {
                    int start = existing.length / 2;
                    while (start < existing.length && existing[start] != '\n') start++;
                    // Steps past the newline itself; if the second half holds no newline, start
                    // equals the length and the file is emptied.
                    if (start < existing.length) start++;
                    FileOutputStream out = new FileOutputStream(f, false);
                    try {
                        out.write(existing, start, existing.length - start);
                    } finally {
                        out.close();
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

        private static byte[] readAll(File f) {
            try {
                FileInputStream in = new FileInputStream(f);
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
                    return bos.toByteArray();
                } finally {
                    in.close();
                }
            } catch (Throwable ignored) {
                // A failed read returns no bytes, so the trim is skipped and the new data is still
                // appended.
                return new byte[0];
            }
        }

        private void reportFailure(Throwable t) {
            try {
                File f = LauncherLog.gameFile(ctx);
                String report = "DradevanGameLogCapture internal error: "
                        + (t != null ? t.getClass().getName() : "unknown") + "\n";
                writeBounded(f, report.getBytes("UTF-8"));
            } catch (Throwable ignored) {
            }
        }
    }
}
