/*
 * Decides whether a newer launcher release exists and posts a high-importance notification that
 * opens MainActivity with an updates flag. checkAndNotify fetches JSON over HTTP and treats a
 * release as new when the server says so or when its version compares higher than the built-in
 * one; it then passes the title, summary and size to postUpdateNotification. That method limits
 * repeats per version through SharedPreferences and records each post. The job entry point and the
 * broadcast receiver both run checkAndNotify on a worker thread, while scheduleBackgroundChecks
 * only makes sure the channel exists and cancels any pending job or alarm.
 */
package site.dradevan.launcher;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Native update reminder for Dradevan Launcher.
 * Checks the update API and posts a system notification when a newer release exists.
 */
public final class UpdateNotificationService extends JobService {
    /**
     * Boolean extra put on the tap intent, marking that the activity was opened from the update
     * notification.
     */
    public static final String EXTRA_OPEN_UPDATES = "dradevan_open_updates_tab";
    /**
     * Action of the alarm intent aimed at UpdateBootReceiver; scheduleBackgroundChecks must build
     * an identical intent for FLAG_NO_CREATE to find an existing PendingIntent.
     */
    public static final String ACTION_CHECK_UPDATES = "site.dradevan.launcher.ACTION_CHECK_UPDATES";

    /**
     * ensureChannel never recreates an existing channel, so the settings attached to this id apply
     * only when it is first created.
     */
    private static final String CHANNEL_ID = "dradevan_updates_v2";
    private static final int NOTIF_ID = 42056;
    /**
     * cancel only reaches an earlier registration if these ids match the ones it was made with.
     */
    private static final int JOB_ID = 42055;
    private static final int ALARM_REQ_CODE = 42057;
    private static final String PREFS_NAME = "dradevan_update_notif_v1";
    /**
     * 6 × 60 × 60 × 1000 = 21 600 000 ms, the shortest gap between repeat background notifications
     * for the same version.
     */
    private static final long BACKGROUND_RENOTIFY_MS = 6L * 60L * 60L * 1000L;

    /**
     * Written by onStopJob and read by the worker thread, hence volatile; it is checked only
     * before the network check begins, not during it.
     */
    private volatile boolean cancelled = false;

    /**
     * Returns true because the work continues on the thread; jobFinished in the finally block
     * reports completion without asking for a reschedule.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    if (!cancelled) checkAndNotify(getApplicationContext(), false);
                } catch (Throwable ignored) {
                } finally {
                    try { jobFinished(params, false); } catch (Throwable ignored) {}
                }
            }
        }, "DradevanBgUpdateCheck").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry the job later.
        cancelled = true;
        return true;
    }

    /** Ensures the notification channel and cancels any previously scheduled job or alarm. */
    public static void scheduleBackgroundChecks(Context ctx) {
        if (ctx == null) return;
        Context appCtx = ctx.getApplicationContext();
        ensureChannel(appCtx);

        try {
            JobScheduler js = (JobScheduler) appCtx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js != null) js.cancel(JOB_ID);
        } catch (Throwable ignored) {}

        // Cancel any previously registered alarm, if one exists.
        try {
            AlarmManager am = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Intent alarmIntent = new Intent(appCtx, UpdateBootReceiver.class);
                alarmIntent.setAction(ACTION_CHECK_UPDATES);
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
                // created just to be cancelled; Android 12+ requires a mutability flag such as
                // FLAG_IMMUTABLE.
                PendingIntent pi = PendingIntent.getBroadcast(appCtx, ALARM_REQ_CODE, alarmIntent,
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pi != null) {
                    am.cancel(pi);
                    // Cancelling the PendingIntent itself also removes it, so a later
                    // FLAG_NO_CREATE lookup returns null.
                    pi.cancel();
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Checks the update API and posts a system notification
     * when a newer launcher release exists. Runs on the caller's thread.
     */
    public static void checkAndNotify(Context ctx, boolean forceUi) {
        // Every failure, whether network, non-200 status or malformed JSON, ends silently with no
        // notification, and the finally block disconnects the connection in every case.
        if (ctx == null) return;
        Context appCtx = ctx.getApplicationContext();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://updates.example/api/client/mobile/updates?current=2.2.107");
            conn = (HttpURLConnection) url.openConnection();
            // 12 s each for connecting and reading limits how long a worker thread can block.
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setRequestProperty("User-Agent", "Dradevan-Launcher-Android/2.2.107");
            conn.setRequestProperty("Cache-Control", "no-cache");
            // Any status other than 200, including redirects, ends the check quietly.
            if (conn.getResponseCode() != 200) return;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) bo.write(buf, 0, n);
            in.close();
            // The whole body is read into memory and decoded as UTF-8 before parsing.
            JSONObject json = new JSONObject(new String(bo.toByteArray(), StandardCharsets.UTF_8));
            // A missing latestVersion defaults to the built-in version, so then only
            // updateAvailable can signal an update.
            String latestVersion = json.optString("latestVersion", LauncherStore.APP_VERSION);
            boolean hasUpdate = json.optBoolean("updateAvailable", false)
                    || isVersionNewer(latestVersion, LauncherStore.APP_VERSION);
            if (!hasUpdate) return;

            // When the details object is missing, the notification gets a default title, an empty
            // summary and size 0, which hides the size text.
            JSONObject latest = json.optJSONObject("latest");
            String title = latest != null ? latest.optString("title", "Dradevan Launcher Update") : "Dradevan Launcher Update";
            String summary = latest != null ? latest.optString("summary", "") : "";
            long size = latest != null ? latest.optLong("sizeBytes", 0L) : 0L;
            postUpdateNotification(appCtx, latestVersion, title, summary, size, forceUi);
        } catch (Throwable ignored) {
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Posts the update notification, rate-limited per version. */
    public static void postUpdateNotification(Context ctx, String latestVersion, String title, String summary, long sizeBytes, boolean forceForeground) {
        // An empty version cannot be tracked for rate limiting, so nothing is posted.
        if (ctx == null || latestVersion == null || latestVersion.length() == 0) return;
        Context appCtx = ctx.getApplicationContext();

        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant; without it the method
        // returns before recording anything, so a later grant still lets the same version notify.
        if (Build.VERSION.SDK_INT >= 33
                && appCtx.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        SharedPreferences prefs = appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastVersion = prefs.getString("last_notified_version", "");
        long lastAt = prefs.getLong("last_notified_at", 0L);
        long now = System.currentTimeMillis();
        // Background calls repeat the same version at most every six hours and forced calls at
        // most every two minutes, while a different version always posts. Example: if the same
        // version was notified 3 h ago, a background call skips and a forced call posts.
        if (!forceForeground && latestVersion.equals(lastVersion)
                && (now - lastAt) < BACKGROUND_RENOTIFY_MS) return;
        if (forceForeground && latestVersion.equals(lastVersion) && (now - lastAt) < 120000L) return;

        ensureChannel(appCtx);
        NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        Intent open = new Intent(appCtx, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        open.putExtra(EXTRA_OPEN_UPDATES, true);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code NOTIF_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras each time.
        PendingIntent pi = PendingIntent.getActivity(appCtx, NOTIF_ID, open, flags);

        // The size is shown only when positive, after a middle-dot separator.
        String sizePart = sizeBytes > 0 ? " · " + MinecraftEngine.formatFileSize(sizeBytes) : "";
        String heading = "Dradevan Launcher v" + latestVersion + " Available!";
        String body = (title != null && title.length() > 0 ? title : "New update ready to install")
                + sizePart + ". Tap to update now.";
        if (summary != null && summary.length() > 0) body += "\n" + summary;

        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(appCtx, CHANNEL_ID)
                : new Notification.Builder(appCtx);
        b.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(heading)
                .setContentText((title != null && title.length() > 0 ? title : "Tap to download v" + latestVersion) + sizePart)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setDefaults(Notification.DEFAULT_ALL);
        // Below API 26 the priority drives the heads-up display; from 26 the channel's
        // IMPORTANCE_HIGH does that.
        if (Build.VERSION.SDK_INT < 26) b.setPriority(Notification.PRIORITY_HIGH);

        nm.notify(NOTIF_ID, b.build());
        // Recorded only after notify, so the rate limit starts from an actual post; commit writes
        // synchronously on the calling thread.
        prefs.edit()
                .putString("last_notified_version", latestVersion)
                .putLong("last_notified_at", now)
                .commit();
    }

    /**
     * Does nothing below API 26 or when the channel already exists, so an existing channel keeps
     * its current settings.
     */
    public static void ensureChannel(Context ctx) {
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        NotificationChannel existing = nm.getNotificationChannel(CHANNEL_ID);
        if (existing != null) return;
        NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                "Dradevan Launcher Updates",
                NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("Alerts you immediately whenever a new Dradevan Launcher APK update is released.");
        ch.enableVibration(true);
        ch.setShowBadge(true);
        nm.createNotificationChannel(ch);
    }

    /**
     * Compares the dot-separated numeric parts from left to right, treating missing parts as 0.
     * Example: 1.10 against 1.9 finds 10 > 9 at index 1 and returns true; 1.2 against 1.2.0 is
     * equal throughout and returns false.
     */
    public static boolean isVersionNewer(String remote, String current) {
        if (remote == null || current == null) return false;
        String[] a = remote.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        int max = Math.max(a.length, b.length);
        for (int i = 0; i < max; i++) {
            int av = i < a.length ? parseIntSafe(a[i]) : 0;
            int bv = i < b.length ? parseIntSafe(b[i]) : 0;
            if (av != bv) return av > bv;
        }
        return false;
    }

    private static int parseIntSafe(String s) {
        // Non-digits are removed first, so "3-beta" reads as 3; an empty remainder or an overflow
        // lands in the catch and counts as 0.
        try { return Integer.parseInt(s.replaceAll("[^0-9]", "")); } catch (Throwable t) { return 0; }
    }
}
