/*
 * Runs a background reader over the device logcat stream, mirrors every line into a size-capped
 * file under the app's files directory, and groups lines into records that each begin with a
 * threadtime header. Each finished record first refreshes a table of native startup stage markers.
 * Unless its tag is one of the launcher's own, it then drives exit inspection and fatal-error
 * classification. Findings go into the shared launch-session JSON and are appended to the launcher
 * and game logs. start begins capture and stop ends it, while LOCK guards both the active-reader
 * slot and every file append.
 */
package site.dradevan.launcher;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class LogcatCapture {

    /**
     * Also listed in SELF_TAGS, so records carrying this tag are never treated as game failures.
     */
    private static final String CAPTURE_THREAD_NAME = "DradevanLogcatCapture";
    /**
     * 512 KiB is 524288 bytes; on overflow appendOwnFile keeps only the last 262144 bytes before
     * appending.
     */
    private static final long MAX_OWN_FILE_BYTES = 512 * 1024;
    /**
     * Only the mirrored copy is cut to 400 characters; parsing and classification still see the
     * full line.
     */
    private static final int STREAM_LINE_LIMIT = 400;
    private static final String EXIT_HISTORY_UNAVAILABLE = "Process exit history unavailable";

    /**
     * Records with these tags still update stages, but classify and process never turn them into
     * exit checks or fatal reports.
     */
    private static final Set<String> SELF_TAGS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            CAPTURE_THREAD_NAME, "LogcatCapture", "DradevanLauncher", "DradevanGame")));

    /**
     * Guards `running` and serializes every appendOwnFile write across all threads.
     */
    private static final Object LOCK = new Object();
    /**
     * At most one reader at a time; the reader clears this itself when it ends, so a later start
     * can spawn a fresh one.
     */
    private static ReaderTask running;
    /**
     * Message of the last fatal record written, used to drop immediate repeats.
     */
    private static volatile String lastRecordedError;

    private LogcatCapture() {
    }

    /**
     * The mkdirs result is ignored; if it fails, later appends fail quietly inside appendOwnFile.
     */
    public static File file(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "launcher");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "logcat.txt");
    }

    /**
     * Exit inspection runs first with a forced history scan, so a previous game process is
     * classified even when a reader is already active; the check and assignment under LOCK keep
     * concurrent calls from starting two readers.
     */
    public static void start(Context ctx) {
        Context app = ctx.getApplicationContext();
        inspectGameExit(app, null, true);
        synchronized (LOCK) {
            if (running != null) return;
            ReaderTask task = new ReaderTask(app);
            running = task;
            new Thread(task, CAPTURE_THREAD_NAME).start();
        }
    }

    /**
     * The task is read under LOCK but signalled outside it; `running` is cleared later by the
     * task's own finally block, not here.
     */
    public static void stop() {
        ReaderTask task;
        synchronized (LOCK) {
            task = running;
        }
        if (task != null) {
            task.requestStop();
        }
    }

    /**
     * The game log is parsed before the capture file, so for the same stage id the capture file's
     * entry replaces it and gets the higher seq. The result reports the most recently parsed
     * stage, not the latest timestamp, and falls back to "Unknown" when nothing matched or
     * anything threw.
     */
    public static String lastNativeStageLine(Context ctx) {
        try {
            if (ctx != null) {
                updateStages(new String(readTail(LauncherLog.gameFile(ctx), 32 * 1024), "UTF-8"));
                updateStages(new String(readTail(file(ctx), 32 * 1024), "UTF-8"));
            }
            synchronized (STAGES) {
                Stage newest = null;
                for (Stage s : STAGES.values()) {
                    if (newest == null || s.seq > newest.seq) newest = s;
                }
                return newest != null ? newest.report() : "Unknown";
            }
        } catch (Throwable ignored) {
            return "Unknown";
        }
    }

    // Classifies how the last launched game process ended, using the system exit history
    // or an observed fatal log record, and stores the result in the launch session.
    static void inspectGameExit(Context ctx, LogRecord observedRecord, boolean scanHistory) {
        if (ctx == null) return;
        long now = System.currentTimeMillis();
        // Per-record calls pass scanHistory=false and run at most once per 1.5 s; for example,
        // after a check at 1000 ms, a record at 2000 ms is skipped and one at 2600 ms proceeds.
        if (!scanHistory && now - lastExitCheckMs < 1500) return;
        lastExitCheckMs = now;

        try {
            JSONObject session = CrossProcessFlags.read(ctx, CrossProcessFlags.SESSION_FILE);
            // An empty session means no launch was recorded, so there is nothing to classify.
            if (session.length() == 0) return;
            String status = session.optString("status", "");
            // These statuses are final; once written below, later calls leave the session alone.
            if ("INSPECTED".equals(status) || "EXIT_NATIVE_SIGNAL".equals(status)
                    || "EXIT_NO_FIRST_FRAME".equals(status)) return;

            // Exit records older than this launch belong to earlier runs and are skipped in the
            // loop.
            long launchTimestamp = session.optLong("timestamp", 0L);
            if (launchTimestamp <= 0L) return;

            int reason = -1;
            int exitStatus = -1;
            boolean fatalSignal = false;
            String signal = null;
            boolean exitRecordFound = false;
            boolean historyUnavailable = false;

            // Exit history needs API 30; on older devices exitRecordFound stays false and only
            // logcat evidence can classify the exit.
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks for up to 10 records of the app's package and takes the first one of the
                    // ":game" process at or after the launch time.
                    List<ApplicationExitInfo> records = am != null
                            ? am.getHistoricalProcessExitReasons(ctx.getPackageName(), 0, 10)
                            : null;
                    if (records != null) {
                        for (int i = 0; i < records.size(); i++) {
                            ApplicationExitInfo info = records.get(i);
                            if (info == null || !(ctx.getPackageName() + ":game").equals(info.getProcessName())
                                    || info.getTimestamp() < launchTimestamp) continue;
                            exitRecordFound = true;
                            reason = info.getReason();
                            exitStatus = info.getStatus();
                            String desc = info.getDescription();
                            fatalSignal = reason == ApplicationExitInfo.REASON_SIGNALED
                                    || reason == ApplicationExitInfo.REASON_CRASH
                                    || (desc != null && desc.contains("SIG"));
                            signal = desc != null && desc.length() > 0 ? desc : null;
                            break;
                        }
                    }
                } catch (SecurityException e) {
                    historyUnavailable = true;
                } catch (Throwable ignored) {
                    historyUnavailable = true;
                }
            }

            // Lack of history is logged but does not stop classification from logcat evidence.
            if (historyUnavailable) {
                recordDiagnostic(ctx, EXIT_HISTORY_UNAVAILABLE);
            }
            // Without an exit record, only a fatal signal or tombstone seen in logcat counts.
            if (!exitRecordFound) {
                Kind k = observedRecord != null ? classify(observedRecord) : null;
                if (k != Kind.FATAL_SIGNAL && k != Kind.DEBUGGERD_TOMBSTONE) return;
                // observedRecord is non-null here, because classify returned a kind for it.
                signal = observedRecord.message;
                fatalSignal = true;
            }
            // A non-fatal exit is only reported when the session was still RUNNING or
            // NATIVE_BOOTING; a normal exit record after CLEAN_EXIT returns here.
            if (!fatalSignal && !"RUNNING".equals(status) && !"NATIVE_BOOTING".equals(status)) return;

            String lastStage = lastNativeStageLine(ctx);
            String newStatus = fatalSignal ? "EXIT_NATIVE_SIGNAL" : "EXIT_NO_FIRST_FRAME";
            // When the verdict comes only from logcat, reason and exitStatus stay -1, giving
            // "exitReason=-1; exitStatus=-1; signal=Fatal signal 11 (SIGSEGV)...".
            String stageReport = "exitReason=" + reason
                    + "; exitStatus=" + exitStatus
                    + "; signal=" + (signal != null ? signal : "unavailable")
                    + "; firstFrameRendered=" + "CLEAN_EXIT".equals(status)
                    + "; lastNativeStage=" + lastStage
                    + "; exitHistory="
                    + (!historyUnavailable ? "available" : EXIT_HISTORY_UNAVAILABLE);
            session.put("status", newStatus);
            session.put("stage", stageReport);
            session.put("signal", signal != null ? signal : "");
            session.put("lastNativeStage", lastStage);
            CrossProcessFlags.write(ctx, CrossProcessFlags.SESSION_FILE, session);
            String diagnostic = newStatus + "; " + stageReport;
            recordDiagnostic(ctx, diagnostic);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Owns one logcat child process and the record being assembled from its output.
     */
    private static final class ReaderTask implements Runnable {
        private final Context ctx;
        /**
         * Volatile so that requestStop, called on another thread, is seen by the read loop.
         */
        private volatile boolean stop;
        private volatile Process proc;

        ReaderTask(Context ctx) {
            this.ctx = ctx;
        }

        void requestStop() {
            stop = true;
            Process p = proc;
            if (p != null) p.destroy();
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            LogRecord pending = null;
            try {
                // The threadtime format is the layout the RECORD pattern expects.
                proc = Runtime.getRuntime().exec("logcat -v threadtime");
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line;
                // stop is only checked between lines; a blocked readLine returns once requestStop
                // destroys the process.
                while (!stop && (line = reader.readLine()) != null) {
                    append(line.length() > STREAM_LINE_LIMIT
                            ? line.substring(0, STREAM_LINE_LIMIT) : line);
                    LogRecord rec = parseRecord(line);
                    if (rec != null) {
                        // A record is handled only when the next header arrives, so its
                        // continuation lines are attached before classification.
                        if (pending != null) process(pending);
                        pending = rec;
                    } else if (pending != null) {
                        // Continuation line of a multi-line record
                        pending.message = pending.message + "\n" + line;
                    }
                }
                // Flushes the last buffered record, which has no following header to trigger it.
                if (pending != null) process(pending);
            } catch (Throwable ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable ignored) {
                    }
                }
                Process p = proc;
                if (p != null) p.destroy();
                synchronized (LOCK) {
                    // Clears the slot only if it still points at this task, leaving any newer
                    // reader registered.
                    if (running == this) running = null;
                }
            }
        }

        /**
         * Stage markers are taken from every record, including the launcher's own; only non-self
         * records reach exit inspection and classification.
         */
        private void process(LogRecord rec) {
            updateStages(rec.message);
            if (SELF_TAGS.contains(rec.tag)) return;
            inspectGameExit(ctx, rec, false);
            Kind kind = classify(rec);
            if (kind != null) recordFatal(ctx, rec, kind);
        }

        /**
         * Each mirrored line opens and closes the capture file under LOCK.
         */
        private void append(String line) {
            LogcatCapture.appendOwnFile(file(ctx), line);
        }
    }

    /**
     * message is mutable so continuation lines can be joined onto it with newlines.
     */
    private static final class LogRecord {
        final String timestamp;
        final int pid;
        final int tid;
        final char priority;
        final String tag;
        String message;

        LogRecord(String timestamp, int pid, int tid, char priority,
                  String tag, String message) {
            this.timestamp = timestamp;
            this.pid = pid;
            this.tid = tid;
            this.priority = priority;
            this.tag = tag;
            this.message = message;
        }
    }

    private enum Kind {
        LINKER_ERROR,
        DLERROR,
        FATAL_SIGNAL,
        DEBUGGERD_TOMBSTONE,
        JVM_FATAL
    }

    /**
     * For "[DRADEVAN_STAGE] id=JLI_LAUNCH status=OK timestamp=123 message=starting" this yields id
     * JLI_LAUNCH, status OK, timestamp 123 and message "starting"; the trimmed line must match in
     * full.
     */
    private static final Pattern STAGE_EVENT = Pattern.compile(
            "\\[(?:MINEVEX_STAGE|STAGE)\\]\\s+id=([A-Z0-9_]+)\\s+status=([A-Za-z0-9_]+)"
                    + "\\s+timestamp=(\\S+)\\s+message=(.*)");

    /**
     * Stage ids outside this set are ignored even when the line matches the pattern.
     */
    private static final Set<String> STAGE_IDS = Collections.unmodifiableSet(new LinkedHashSet<>(
            Arrays.asList("JVM_LIBRARY_LOAD", "JVM_ENVIRONMENT_SETUP", "JLI_LAUNCH",
                    "JLI_INVOCATION_STARTED", "JLI_INVOCATION_RETURNED", "JLI_INVOCATION_FAILED",
                    "JNI_INITIALIZATION", "FABRIC_INITIALIZATION", "MINECRAFT_BOOT",
                    "RENDERER_INITIALIZATION")));

    /**
     * Keyed by stage id, so a newer event for the same id replaces the older one.
     */
    private static final Map<String, Stage> STAGES =
            Collections.synchronizedMap(new LinkedHashMap<String, Stage>());

    /**
     * Only incremented inside a block synchronized on STAGES, which orders seq values across
     * threads.
     */
    private static long stageSeq = 0L;

    private static final class Stage {
        final String id;
        final String timestamp;
        final String status;
        final String message;
        long seq;

        Stage(String id, String timestamp, String status, String message) {
            this.id = id;
            this.timestamp = timestamp;
            this.status = status;
            this.message = message;
        }

        /**
         * The message is flattened to one line and cut to 300 characters.
         */
        String report() {
            return "id=" + id + " status=" + status + " timestamp=" + timestamp
                    + " message=" + trimForReport(message);
        }
    }

    /**
     * Time of the last exit inspection that passed the throttle in inspectGameExit.
     */
    private static volatile long lastExitCheckMs;

    /**
     * For "01-02 03:04:05.678 1234 1250 E linker: dlopen failed" the groups are the timestamp, pid
     * 1234, tid 1250, priority E, tag "linker" and message "dlopen failed".
     */
    private static final Pattern RECORD = Pattern.compile(
            "^(\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\s+(\\d+)\\s+(\\d+)"
                    + "\\s+([VDIWEAF])\\s+(.+?):\\s?(.*)$");

    /**
     * Null when the line is not a threadtime record, which the caller takes as a continuation.
     */
    private static LogRecord parseRecord(String line) {
        Matcher m = RECORD.matcher(line);
        if (!m.matches()) return null;
        return new LogRecord(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                m.group(4).charAt(0), m.group(5).trim(), m.group(6));
    }

    /**
     * Only SEGV, ABRT, BUS and ILL count, and only at the very start of the message.
     */
    private static final Pattern FATAL_SIGNAL = Pattern.compile(
            "(?i)^Fatal signal \\d+ \\(SIG(?:SEGV|ABRT|BUS|ILL)\\)");

    private static final Pattern DLERROR = Pattern.compile("(?i)^dlerror\\s*[:\\(]");

    private static final Pattern LINKER_FAILURE = Pattern.compile(
            "(?i)(dlopen failed|cannot locate symbol|cannot find [\"']?[^\\s]+"
                    + "|symbol not found|version [`'\"][^\\s]+ not found|failed to load)");

    private static final Pattern TOMBSTONE = Pattern.compile(
            "(?i)(tombstone|building tombstone|pid: \\d+)");

    private static final Pattern JVM_FATAL = Pattern.compile(
            "(?i)(FATAL EXCEPTION|JNI DETECTED ERROR|JNI Abort|VM aborting|Aborting|Fatal error)");

    /**
     * Checks run in a fixed order: a fatal signal from any tag wins first; debuggerd and
     * tombstoned tags yield either a tombstone or null and never reach later checks; every
     * remaining kind needs E or F priority.
     */
    private static Kind classify(LogRecord r) {
        if (r == null || r.message == null) return null;
        if (SELF_TAGS.contains(r.tag)) return null;
        String msg = r.message;
        boolean errorLevel = r.priority == 'E' || r.priority == 'F';
        if (errorLevel && FATAL_SIGNAL.matcher(msg).find()) return Kind.FATAL_SIGNAL;
        String ltag = r.tag.toLowerCase(Locale.US);
        if ("debuggerd".equals(ltag) || "tombstoned".equals(ltag)) {
            if (TOMBSTONE.matcher(msg).find()) return Kind.DEBUGGERD_TOMBSTONE;
            return null;
        }
        if (errorLevel && ("linker".equals(ltag) || "linker64".equals(ltag))
                && LINKER_FAILURE.matcher(msg).find()) return Kind.LINKER_ERROR;
        if (errorLevel && DLERROR.matcher(msg).find()) return Kind.DLERROR;
        if (errorLevel && ("androidruntime".equals(ltag) || "art".equals(ltag)
                || "dalvikvm".equals(ltag)) && JVM_FATAL.matcher(msg).find()) return Kind.JVM_FATAL;
        return null;
    }

    /**
     * Only the immediately previous message is compared, so A, A writes once while A, B, A writes
     * three times.
     */
    private static void recordFatal(Context ctx, LogRecord r, Kind kind) {
        if (ctx == null || r == null || r.message == null || r.message.length() == 0) return;
        String error = r.message;
        if (error.equals(lastRecordedError)) return;
        lastRecordedError = error;

        appendOwnFile(LauncherLog.file(ctx), error);
        appendOwnFile(LauncherLog.gameFile(ctx), error);
        try {
            JSONObject session = CrossProcessFlags.read(ctx, CrossProcessFlags.SESSION_FILE);
            // The native error is stored only when a launch session already exists; the logs get
            // it either way.
            if (session.length() > 0) {
                session.put("nativeError", error);
                session.put("lastNativeStage", lastNativeStageLine(ctx));
                CrossProcessFlags.write(ctx, CrossProcessFlags.SESSION_FILE, session);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void recordDiagnostic(Context ctx, String text) {
        if (ctx == null || text == null) return;
        appendOwnFile(LauncherLog.file(ctx), text);
        appendOwnFile(LauncherLog.gameFile(ctx), text);
    }

    /**
     * Each matching line gets the next seq number, so later lines in the same text rank as newer.
     */
    private static void updateStages(String text) {
        if (text == null) return;
        for (String line : text.split("\n")) {
            Stage s = parseStageEvent(line);
            if (s == null) continue;
            synchronized (STAGES) {
                s.seq = ++stageSeq;
                STAGES.put(s.id, s);
            }
        }
    }

    private static Stage parseStageEvent(String line) {
        if (line == null) return null;
        Matcher m = STAGE_EVENT.matcher(line.trim());
        if (!m.matches()) return null;
        String id = m.group(1);
        if (!STAGE_IDS.contains(id)) return null;
        String status = m.group(2);
        String timestamp = m.group(3);
        if (status.length() == 0 || timestamp.length() == 0) return null;
        return new Stage(id, timestamp, status, m.group(4));
    }

    /**
     * Trims first, then turns CR and LF into spaces, so inner line breaks become single spaces.
     */
    private static String trimForReport(String s) {
        if (s == null) return "";
        s = s.trim().replace('\r', ' ').replace('\n', ' ');
        return s.length() > 300 ? s.substring(0, 300) : s;
    }

    // Appends a line; when the file would exceed the size cap, it is first cut down to its last half.
    private static void appendOwnFile(File f, String text) {
        if (f == null || text == null) return;
        try {
            synchronized (LOCK) {
                File parent = f.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                byte[] add = (text + "\n").getBytes("UTF-8");
                // For example, a 524000-byte file plus a 500-byte line gives 524500, over 524288,
                // so the file is rewritten to its last 262144 bytes before the line is appended.
                if (f.length() + add.length > MAX_OWN_FILE_BYTES) {
                    byte[] tail = readTail(f, (int) (MAX_OWN_FILE_BYTES / 2));
                    FileOutputStream fos = new FileOutputStream(f, false);
                    try {
                        fos.write(tail);
                    } finally {
                        fos.close();
                    }
                }
                FileOutputStream fos2 = new FileOutputStream(f, true);
                try {
                    fos2.write(add);
                } finally {
                    fos2.close();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the last maxBytes bytes, or the whole file when it is smaller; a missing or
     * unreadable file gives an empty array, for example for a file of 102400 bytes and maxBytes
     * 32768 it seeks to 69632.
     */
    private static byte[] readTail(File f, int maxBytes) {
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try {
                long len = raf.length();
                long start = (int) Math.max(0, len - maxBytes);
                raf.seek(start);
                byte[] buf = new byte[(int) (len - start)];
                raf.readFully(buf);
                return buf;
            } finally {
                raf.close();
            }
        } catch (Throwable ignored) {
            return new byte[0];
        }
    }
}
