/*
 * Collects one launch or crash log plus device and game details and sends them as a single JSON
 * POST, then reports the outcome through a callback. uploadAsync checks its input and trims the
 * log to its tail. It reads device facts from Build on the caller's thread and packs everything
 * into an immutable UploadTask that runs on a fresh daemon thread. The task builds the body, sends
 * it, and reads the response or error stream. Every outcome goes through postResult, which moves
 * the callback onto the main looper. Nothing is shared between uploads except the constants.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * On-device uploader that ships the latest Minecraft launch / crash log to
 * the server side log store at {@code POST /api/client/mobile/logs}.
 *
 * <p>The upload runs on a daemon worker thread, treats failures as soft
 * warnings reported through the callback, and never throws on the
 * caller's thread.
 */
public final class MobileLogUploader {

    public static final String ENDPOINT = "https://launcher.example/api/client/mobile/logs";
    /**
     * Hard cap on the log text we serialise; only the tail is kept.
     */
    private static final int MAX_LOG_CHARS = 110_000;
    /**
     * The same value is used as both the connect timeout and the read timeout, so a slow server
     * can take longer than this in total before the call fails.
     */
    private static final int TIMEOUT_MS = 12_000;

    /**
     * On success the error argument is null. When the worker reports a failure, id is the
     * generated session id. When uploadAsync rejects empty input, id is an empty string.
     */
    public interface UploadCallback {
        /**
         * Called on the main (UI) thread. On failure {@code ok} is false,
         * {@code viewUrl} is empty and {@code error} describes the problem.
         */
        void onUploaded(boolean ok, String id, String viewUrl, String error);
    }

    private MobileLogUploader() {}

    /**
     * Fire-and-forget upload. {@code cb} is posted to the main thread once
     * the upload finishes; if there is nothing to upload it is called
     * directly on the caller's thread.
     */
    public static void uploadAsync(Context ctx,
                                   String mcVersion,
                                   String loader,
                                   String renderer,
                                   String stage,
                                   int exitCode,
                                   String rawLog,
                                   UploadCallback cb) {
        // A log that is only whitespace counts as empty. In that case, and for a null context, the
        // callback runs synchronously on the caller's thread rather than the main thread, and no
        // worker thread is started.
        if (ctx == null || rawLog == null || rawLog.trim().isEmpty()) {
            if (cb != null) cb.onUploaded(false, "", "", "No log content to upload");
            return;
        }

        // Keeps the first 10 chars of a random UUID: eight hex digits, the hyphen, and one more
        // hex digit. It is short and fairly random, but nothing here ensures it is unique.
        final String sessionId = UUID.randomUUID().toString().substring(0, 10);
        final String log = rawLog.length() > MAX_LOG_CHARS
                ? rawLog.substring(rawLog.length() - MAX_LOG_CHARS)
                : rawLog;
        final String version = LauncherStore.APP_VERSION;
        final String device = Build.MANUFACTURER + " " + Build.MODEL;
        final String android = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        final String abi = (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0)
                ? Build.SUPPORTED_ABIS[0]
                : "unknown";

        // Null text arguments become empty strings, so the JSON body always carries these keys
        // with string values.
        Thread t = new Thread(new UploadTask(sessionId, version, device, android,
                abi,
                mcVersion != null ? mcVersion : "",
                loader != null ? loader : "",
                renderer != null ? renderer : "",
                stage != null ? stage : "",
                exitCode,
                log, cb), "DradevanLogUpload");
        // Daemon status means the worker does not hold the process open. An upload still running
        // when the process ends is dropped, and its callback never runs.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Holds a fixed snapshot of every value taken on the caller's thread, so run() reads no shared
     * state while it builds and sends the request.
     */
    private static final class UploadTask implements Runnable {
        private final String sessionId;
        private final String version;
        private final String device;
        private final String androidVer;
        private final String abi;
        private final String mcVersion;
        private final String loader;
        private final String renderer;
        private final String stage;
        private final int exitCode;
        private final String log;
        private final UploadCallback cb;

        UploadTask(String sessionId, String version, String device, String androidVer, String abi,
                   String mcVersion, String loader, String renderer, String stage, int exitCode,
                   String log, UploadCallback cb) {
            this.sessionId = sessionId;
            this.version = version;
            this.device = device;
            this.androidVer = androidVer;
            this.abi = abi;
            this.mcVersion = mcVersion;
            this.loader = loader;
            this.renderer = renderer;
            this.stage = stage;
            this.exitCode = exitCode;
            this.log = log;
            this.cb = cb;
        }

        @Override
        public void run() {
            HttpURLConnection c = null;
            try {
                JSONObject body = new JSONObject();
                body.put("sessionId", sessionId);
                body.put("version", version);
                body.put("device", device);
                body.put("android", androidVer);
                body.put("abi", abi);
                body.put("mcVersion", mcVersion);
                body.put("loader", loader);
                body.put("renderer", renderer);
                body.put("stage", stage);
                body.put("exitCode", exitCode);
                body.put("log", log);
                // The body is encoded to bytes before the connection opens, because fixed-length
                // streaming needs the exact byte count in advance.
                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);

                URL url = new URL(ENDPOINT);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                c.setDoOutput(true);
                c.setUseCaches(false);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.setRequestProperty("Accept", "application/json");
                c.setRequestProperty("User-Agent", "Dradevan-Launcher-Android/" + version);
                // Sends a Content-Length header and streams the body without buffering it. The
                // bytes written below must match payload.length exactly.
                c.setFixedLengthStreamingMode(payload.length);
                OutputStream out = c.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }

                // getResponseCode blocks until the status line arrives. Bodies of 2xx responses
                // come from the input stream and all others from the error stream, which can be
                // null when the server sends no body.
                int code = c.getResponseCode();
                InputStream errs = (code >= 200 && code < 300) ? c.getInputStream() : c.getErrorStream();
                StringBuilder resp = new StringBuilder();
                if (errs != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(errs, StandardCharsets.UTF_8));
                    String line;
                    while ((line = r.readLine()) != null) resp.append(line);
                    r.close();
                }

                if (code >= 200 && code < 300) {
                    // A 2xx body that does not parse as JSON throws here, and the outer catch
                    // reports it as a failure. Missing fields fall back: id becomes the session
                    // id, and viewUrl is built from that id.
                    JSONObject json = new JSONObject(resp.toString());
                    String id = json.optString("id", sessionId);
                    String viewUrl = json.optString("viewUrl",
                            "https://launcher.example/api/client/mobile/logs?id=" + id);
                    postResult(cb, true, id, viewUrl, null);
                } else {
                    // With a 413 status and a body of {"error":"too large"}, the message becomes
                    // "HTTP 413: too large". If the body is not JSON or has no error field, it
                    // stays "HTTP 413".
                    String err = "HTTP " + code;
                    try {
                        JSONObject j = new JSONObject(resp.toString());
                        String servErr = j.optString("error", "");
                        if (!servErr.isEmpty()) err = "HTTP " + code + ": " + servErr;
                    } catch (Throwable ignored) {
                        // body was not a JSON envelope - keep HTTP code.
                    }
                    postResult(cb, false, sessionId, "", err);
                }
            } catch (Throwable t) {
                // Catches every Throwable, timeouts and I/O errors included, so the worker never
                // dies silently. When a throwable has no message, its toString() is used instead.
                postResult(cb, false, sessionId, "", t.getMessage() != null ? t.getMessage() : t.toString());
            } finally {
                // Runs on every path, so the connection is released whether the upload succeeded,
                // failed, or threw.
                if (c != null) c.disconnect();
            }
        }
    }

    /**
     * A null callback makes the upload fire-and-forget. A new main-looper Handler is made for each
     * call, and the callback runs only after the main thread handles the posted message.
     */
    private static void postResult(UploadCallback cb, boolean ok, String id, String url, String err) {
        if (cb == null) return;
        // Hop to the main thread so the callback implementer can safely
        // touch the view tree.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new CallbackPostRunnable(cb, ok, id, url, err));
    }

    /**
     * Carries one result from the worker thread to the main thread as final fields.
     */
    private static final class CallbackPostRunnable implements Runnable {
        private final UploadCallback cb;
        private final boolean ok;
        private final String id;
        private final String url;
        private final String err;

        CallbackPostRunnable(UploadCallback cb, boolean ok, String id, String url, String err) {
            this.cb = cb;
            this.ok = ok;
            this.id = id;
            this.url = url;
            this.err = err;
        }

        @Override
        public void run() {
            cb.onUploaded(ok, id, url, err);
        }
    }
}
