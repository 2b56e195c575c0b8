/*
 * Keeps a small persistent queue of anonymous usage events and delivers them one at a time by
 * HTTPS POST, while the user's opt-in flag is set. start() must run first: it binds both
 * preference files, creates a lasting client id, and schedules a self-repeating main-thread tick
 * once. fire() adds an event and starts a drain. The tick starts a drain every minute while events
 * are pending. A drain runs on one daemon thread at a time, guarded by the sending flag under
 * LOCK. It peeks at the head event, posts it, and removes it only after a 2xx reply, so events
 * survive failures and restarts and are delivered at least once.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Anonymous mobile launcher telemetry (client_download / client_use). Events stay in a
 * persistent queue until POST to /api/client/telemetry succeeds.
 */
public final class MobileTelemetry {

    public static final String EVENT_CLIENT_DOWNLOAD = "client_download";
    public static final String EVENT_CLIENT_USE = "client_use";

    /**
     * Used both to build ENDPOINT and as the allowed host in isAllowedEndpoint.
     */
    private static final String TELEMETRY_HOST = "launcher.example";
    private static final String ENDPOINT = "https://" + TELEMETRY_HOST + "/api/client/telemetry";
    private static final int TIMEOUT_MS = 10_000;
    private static final long RETRY_INTERVAL_MS = 60_000L;
    private static final String PREFS = "dradevan_telemetry_v1";
    /**
     * The settings file is only read here, for the opt-in flag, which defaults to false when
     * absent.
     */
    private static final String PREFS_SETTINGS = "dradevan_settings_v1";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_QUEUE = "pending_events";
    private static final String KEY_ANON_TELEMETRY = "anonymous_telemetry";
    /**
     * Once the queue is full, each new event evicts the oldest one.
     */
    private static final int MAX_QUEUE = 50;

    /**
     * Guards every read-modify-write of the stored queue and the sending flag. start()
     * synchronizes on the class instead, which is a separate monitor.
     */
    private static final Object LOCK = new Object();
    /**
     * Created when the class is first loaded, so the main looper must already exist at that time.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * prefs is bound once and never replaced. settings is re-read on every start() call.
     */
    private static volatile SharedPreferences prefs;
    private static volatile SharedPreferences settings;
    private static volatile boolean started;
    /**
     * Ensures at most one drain thread exists at any time.
     */
    private static volatile boolean sending;

    /**
     * Reschedules itself every minute on the main thread whatever the outcome, even while
     * telemetry is disabled. Only the HTTP work moves to a worker thread.
     */
    private static final Runnable RETRY_TICK = new Runnable() {
        @Override
        public void run() {
            if (isTelemetryEnabled() && hasPending()) {
                dispatchDrain();
            }
            MAIN.postDelayed(this, RETRY_INTERVAL_MS);
        }
    };

    private MobileTelemetry() {}

    /**
     * Until this has run, settings is null, so isTelemetryEnabled() returns false and fire() does
     * nothing. Later calls refresh settings and the client id but never add a second tick.
     */
    public static synchronized void start(Context ctx) {
        if (ctx == null) return;
        Context app = ctx.getApplicationContext();
        if (app != null) ctx = app;
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        settings = ctx.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        ensureClientId();
        if (started) return;
        started = true;
        if (isTelemetryEnabled() && hasPending()) {
            dispatchDrain();
        }
        // Clears any pending tick before scheduling, so only one tick chain runs.
        MAIN.removeCallbacks(RETRY_TICK);
        MAIN.postDelayed(RETRY_TICK, RETRY_INTERVAL_MS);
    }

    public static void fire(String eventName) {
        if (!isTelemetryEnabled()) return;
        // Any other event name is dropped silently. Events fired while telemetry is disabled are
        // never stored.
        if (!EVENT_CLIENT_USE.equals(eventName) && !EVENT_CLIENT_DOWNLOAD.equals(eventName)) return;
        if (prefs == null) return;
        enqueue(eventName);
        dispatchDrain();
    }

    public static boolean isTelemetryEnabled() {
        SharedPreferences s = settings;
        return s != null && s.getBoolean(KEY_ANON_TELEMETRY, false);
    }

    private static void enqueue(String eventName) {
        synchronized (LOCK) {
            JSONArray q = readQueueLocked();
            JSONObject item = new JSONObject();
            try { item.put("event", eventName); } catch (Exception ignored) { return; }
            q.put(item);
            // A full queue of 50 that gains one more reaches 51, and removing index 0 drops the
            // oldest entry; while a drain runs the head may be in flight (removeFirst takes it off
            // after its post), so the next oldest goes instead. apply() updates memory right away
            // and writes to disk in the background.
            while (q.length() > MAX_QUEUE) {
                q.remove(sending ? 1 : 0);
            }
            prefs.edit().putString(KEY_QUEUE, q.toString()).apply();
        }
    }

    /**
     * A missing, empty or whitespace-only id is replaced with a random UUID, which then stays the
     * same across launches. Needs prefs to be bound.
     */
    private static void ensureClientId() {
        synchronized (LOCK) {
            String existing = prefs.getString(KEY_CLIENT_ID, "");
            if (existing == null || existing.trim().length() == 0) {
                prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }

    private static String getClientId() {
        synchronized (LOCK) {
            ensureClientId();
            return prefs.getString(KEY_CLIENT_ID, "");
        }
    }

    /**
     * The caller must hold LOCK. A corrupt stored queue is read as empty, and the next write
     * replaces it.
     */
    private static JSONArray readQueueLocked() {
        String raw = prefs.getString(KEY_QUEUE, "[]");
        try {
            if (raw == null || raw.length() == 0) return new JSONArray();
            return new JSONArray(raw);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static boolean hasPending() {
        synchronized (LOCK) {
            if (prefs == null) return false;
            return readQueueLocked().length() > 0;
        }
    }

    /**
     * Drops head entries that have no usable event and saves the queue only if it changed. For
     * [{}, {"event":"client_use"}] it removes the first entry, saves, and returns "client_use".
     * The returned event stays queued.
     */
    private static String peekFirst() {
        synchronized (LOCK) {
            JSONArray q = readQueueLocked();
            boolean changed = false;
            while (q.length() > 0) {
                JSONObject item = q.optJSONObject(0);
                Object eventObj = item == null ? null : item.opt("event");
                String event = eventObj == null || JSONObject.NULL.equals(eventObj)
                        ? null : String.valueOf(eventObj);
                if (event == null || event.length() <= 0) {
                    q.remove(0);
                    changed = true;
                    continue;
                }
                if (changed) {
                    prefs.edit().putString(KEY_QUEUE, q.toString()).apply();
                }
                return event;
            }
            if (changed) {
                prefs.edit().putString(KEY_QUEUE, q.toString()).apply();
            }
            return null;
        }
    }

    private static void removeFirst() {
        synchronized (LOCK) {
            JSONArray q = readQueueLocked();
            if (q.length() == 0) return;
            q.remove(0);
            prefs.edit().putString(KEY_QUEUE, q.toString()).apply();
        }
    }

    /**
     * The check and the set happen together under LOCK, so two callers cannot both start a thread.
     * The finally block clears the flag even if draining throws.
     */
    private static void dispatchDrain() {
        synchronized (LOCK) {
            if (prefs == null || sending) return;
            sending = true;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    drainLoop();
                } finally {
                    synchronized (LOCK) { sending = false; }
                }
            }
        }, "DradevanTelemetry");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Checks the opt-in again before each event, so switching it off stops the drain partway. A
     * failed post stops the loop and leaves that event at the head for the next tick or fire.
     */
    private static void drainLoop() {
        while (isTelemetryEnabled()) {
            String event = peekFirst();
            if (event == null) break;
            if (!postEvent(event)) break;
            removeFirst();
        }
    }

    /**
     * Returns false, without throwing, for any exception or non-2xx status. The response body is
     * never read.
     */
    private static boolean postEvent(String eventName) {
        if (!isAllowedEndpoint(ENDPOINT)) return false;
        HttpURLConnection c = null;
        try {
            JSONObject body = new JSONObject();
            body.put("event", eventName);
            body.put("platform", "mobile");
            body.put("version", LauncherStore.APP_VERSION);
            body.put("clientId", getClientId());
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);

            c = (HttpURLConnection) new URL(ENDPOINT).openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "Dradevan-Launcher-Android/2.2.107");
            c.setFixedLengthStreamingMode(payload.length);
            OutputStream os = c.getOutputStream();
            try {
                os.write(payload);
            } finally {
                os.close();
            }
            int code = c.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception ignored) {
            return false;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /**
     * Requires https and a host equal to TELEMETRY_HOST or a subdomain of it.
     * "cdn.launcher.example" passes, but "xlauncher.example" fails because the suffix match needs
     * the leading dot. Any URI that fails to parse returns false.
     */
    private static boolean isAllowedEndpoint(String endpoint) {
        try {
            URI u = new URI(endpoint);
            if (!"https".equalsIgnoreCase(u.getScheme())) return false;
            String host = u.getHost();
            if (host == null) return false;
            host = host.toLowerCase(Locale.US);
            return TELEMETRY_HOST.equals(host) || host.endsWith("." + TELEMETRY_HOST);
        } catch (Exception e) {
            return false;
        }
    }
}
