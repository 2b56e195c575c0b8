/*
 * Records the device screen to an MP4 file from a foreground service that is driven entirely by
 * intent actions. A start intent promotes the service to the foreground and builds a MediaRecorder
 * sized from the real display. It then opens the output, which is a pending MediaStore entry on
 * Android 10+ and a file under the public Movies directory before that, and points a
 * MediaProjection virtual display at the recorder's input surface. Pause-toggle and stop intents
 * act on the same instance fields, while the static volatile fields let other code poll status,
 * elapsed time, the saved location and the last error without binding. Stopping tears everything
 * down in a fixed order and then publishes the file to the gallery.
 */
package site.dradevan.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gameplay screen recorder running as a foreground service.
 * Encodes H.264 video through MediaRecorder fed by a MediaProjection virtual display.
 * Writes MP4 files into Movies/Dradevan, through MediaStore on Android 10+
 * or as a plain file in the public Movies directory on older versions.
 */
public final class ScreenRecorderService extends Service {
    /**
     * Action strings that onStartCommand dispatches on; any other action does nothing and the
     * service still returns START_NOT_STICKY.
     */
    public static final String ACTION_START = "site.dradevan.launcher.REC_START";
    public static final String ACTION_STOP = "site.dradevan.launcher.REC_STOP";
    public static final String ACTION_PAUSE_TOGGLE = "site.dradevan.launcher.REC_PAUSE_TOGGLE";

    /**
     * Extra keys read only for ACTION_START; the result code and data are handed straight to
     * MediaProjectionManager.getMediaProjection, so they must be the pair returned by the
     * screen-capture consent request.
     */
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_RESULT_DATA = "resultData";
    public static final String EXTRA_RES_HEIGHT = "resHeight";
    public static final String EXTRA_FPS = "fps";
    public static final String EXTRA_BITRATE = "bitrate";
    public static final String EXTRA_RECORD_MIC = "recordMic";

    private static final String CHANNEL_ID = "dradevan_screen_recorder";
    /**
     * Foreground notification id; startForeground requires it to be non-zero.
     */
    private static final int NOTIF_ID = 44091;

    // ── Recording state ───────────────────────────────────────────────────────
    public static volatile boolean isRecording = false;
    /**
     * isPaused, pauseStartedMs and pausedAccumMs together let getElapsedSeconds leave out paused
     * time: pauseStartedMs holds the wall-clock start of the current pause (0 when not paused) and
     * pausedAccumMs the total of finished pauses.
     */
    public static volatile boolean isPaused = false;
    public static volatile long startedAtMs = 0L;
    public static volatile long pauseStartedMs = 0L;
    public static volatile long pausedAccumMs = 0L;
    /**
     * Set as soon as the output is opened, before prepare, and not cleared if the start then
     * fails, so readers should check it together with isRecording or lastError.
     */
    public static volatile String lastSavedDisplay = "";
    /**
     * Cleared at the beginning of each start attempt and filled only by a failed start; pause
     * errors are logged but not stored here.
     */
    public static volatile String lastError = "";

    /**
     * Per-run resources owned by this instance; startRecordingInternal creates them and
     * stopRecordingInternal releases and nulls them. Depending on the API level, either outputPfd
     * with mediaStoreUri or legacyOutputFile is set, never both.
     */
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private ParcelFileDescriptor outputPfd;
    private File legacyOutputFile;
    private Uri mediaStoreUri;

    /**
     * Wall time since the start minus finished pauses; while paused the clock freezes at the pause
     * start. Example: started at 10 000 ms, 3 000 ms of finished pauses, now 25 500 ms gives (25
     * 500 − 10 000 − 3 000) / 1000 = 12 s.
     */
    public static int getElapsedSeconds() {
        if (!isRecording || startedAtMs <= 0L) return 0;
        long now = (isPaused && pauseStartedMs > 0L) ? pauseStartedMs : System.currentTimeMillis();
        // Clamped so that a negative difference, such as after the system clock was set backwards,
        // reports 0.
        long accumulated = Math.max(0L, (now - startedAtMs) - pausedAccumMs);
        return (int) (accumulated / 1000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no action to dispatch.
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            // Foreground promotion comes first because recent Android versions require the
            // media-projection foreground service to be running before getMediaProjection is
            // called.
            startForegroundNotification();
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
            Intent data = intent.getParcelableExtra(EXTRA_RESULT_DATA);
            // Defaults when extras are absent: 720 px height, 30 fps, 5 Mbit/s and microphone on;
            // startRecordingInternal clamps these values further.
            int resHeight = intent.getIntExtra(EXTRA_RES_HEIGHT, 720);
            int fps = intent.getIntExtra(EXTRA_FPS, 30);
            int bitrate = intent.getIntExtra(EXTRA_BITRATE, 5000000);
            boolean recordMic = intent.getBooleanExtra(EXTRA_RECORD_MIC, true);
            startRecordingInternal(resultCode, data, resHeight, fps, bitrate, recordMic);
        } else if (ACTION_PAUSE_TOGGLE.equals(action)) {
            togglePauseInternal();
        } else if (ACTION_STOP.equals(action)) {
            // Stopping releases the recorder first, which finalizes the file, and then ends the
            // service; onDestroy then skips its own cleanup because isRecording is already false.
            stopRecordingInternal();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Android 8+ needs a channel before a notification can be posted, so the low-importance
     * channel is created on every start before the ongoing notification goes to startForeground.
     */
    private void startForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm != null) {
                NotificationChannel ch = new NotificationChannel(
                        CHANNEL_ID, "Dradevan Screen Recorder", NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(ch);
            }
        }
        Notification.Builder n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);

        n.setContentTitle("Dradevan Screen Recorder")
                .setContentText("Recording gameplay to Movies/Dradevan...")
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setOngoing(true);

        // From Android 10 the foreground type is passed in the call, and it must be the
        // media-projection type for screen capture to be permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, n.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIF_ID, n.build());
        }
    }

    /**
     * Builds the capture pipeline in a strict order: get the projection, measure, configure the
     * recorder, set the output, prepare, create the virtual display on the recorder surface, then
     * start. MediaRecorder needs its sources set before the output format, and encoders and sizes
     * after it, so reordering those setters throws IllegalStateException. Any failure is caught as
     * Throwable, stored in lastError and logged, and the partly built pipeline is torn down by the
     * same stop path used for a normal stop.
     */
    private void startRecordingInternal(int resultCode, Intent data, int targetH, int fps, int bitrate, boolean recordMic) {
        lastError = "";
        try {
            MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // Both null cases become a message that the catch block below copies into lastError.
            if (mpm == null || data == null) throw new Exception("MediaProjection unavailable.");

            mediaProjection = mpm.getMediaProjection(resultCode, data);
            if (mediaProjection == null) throw new Exception("Screen capture permission denied.");

            // 1. Measure screen resolution and density
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // getRealMetrics includes the system bars, so the capture size matches the full
            // physical screen; the resource metrics are only a fallback.
            if (wm != null && wm.getDefaultDisplay() != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            } else {
                metrics = getResources().getDisplayMetrics();
            }
            // Floors of 640×360 and 160 dpi keep the sizes and density positive even if the
            // metrics come back as zero.
            int screenW = Math.max(640, metrics.widthPixels);
            int screenH = Math.max(360, metrics.heightPixels);
            int density = Math.max(160, metrics.densityDpi);

            // 2. Scale to candidate bound
            int candidateH = Math.min(screenH, Math.max(480, targetH));
            // The target height is clamped to at least 480 and at most the screen height, and the
            // width follows the screen's aspect ratio. Example: a 2400×1080 screen asked for 720
            // gives height 720, ratio ≈2.222 and width round(1600.0) = 1600.
            float ratio = (float) screenW / (float) screenH;
            int candidateW = Math.round(candidateH * ratio);

            // Round both dimensions down to even values for the encoder
            candidateW = (candidateW / 2) * 2;
            // The height is odd only when the screen height is odd and smaller than the target,
            // e.g. 1081 → 1080.
            candidateH = (candidateH / 2) * 2;

            // 3. Formulate dynamic Dradevan file name
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
            // Locale.US keeps the timestamp digits ASCII whatever the device locale.
            String fileName = "Dradevan_" + timestamp + ".mp4";

            mediaRecorder = new MediaRecorder();
            // Like the video source, the audio source must be set before setOutputFormat, which is
            // why the microphone choice is checked here and again after the format for the encoder
            // settings.
            if (recordMic) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            // With the SURFACE source, frames come from getSurface(), which only exists after
            // prepare().
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (recordMic) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(128000);
                mediaRecorder.setAudioSamplingRate(44100);
            }

            mediaRecorder.setVideoSize(candidateW, candidateH);
            // Frame rate is clamped to 24–60 and the video bitrate has a floor of 1.5 Mbit/s; e.g.
            // fps 90 becomes 60 and bitrate 800 000 becomes 1 500 000.
            mediaRecorder.setVideoFrameRate(Math.max(24, Math.min(60, fps)));
            mediaRecorder.setVideoEncodingBitRate(Math.max(1_500_000, bitrate));

            // 4. Open output stream file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                cv.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Dradevan");
                // IS_PENDING = 1 keeps the entry hidden from other apps while it is being written;
                // stopRecordingInternal sets it back to 0 to publish it.
                cv.put(MediaStore.Video.Media.IS_PENDING, 1);

                mediaStoreUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                if (mediaStoreUri == null) throw new Exception("Could not create video entry in Gallery.");
                outputPfd = resolver.openFileDescriptor(mediaStoreUri, "w");
                if (outputPfd == null) throw new Exception("Could not open MediaStore video stream.");

                // The recorder writes through this descriptor, so outputPfd stays open until the
                // recorder has been stopped.
                mediaRecorder.setOutputFile(outputPfd.getFileDescriptor());
                lastSavedDisplay = "Movies/Dradevan/" + fileName;
            } else {
                File moviesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Dradevan");
                if (!moviesDir.exists()) moviesDir.mkdirs();
                legacyOutputFile = new File(moviesDir, fileName);
                mediaRecorder.setOutputFile(legacyOutputFile.getAbsolutePath());
                lastSavedDisplay = legacyOutputFile.getAbsolutePath();
            }

            // prepare() checks the configuration and opens the output; it must come before
            // getSurface() below.
            mediaRecorder.prepare();

            // 5. Bind VirtualDisplay mirroring primary screen surface to encoder surface. From
            // Android 14 a callback must be registered first; it also ends the recording when the
            // system stops the projection.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (!isRecording) return;
                    stopRecordingInternal();
                    stopSelf();
                }
            }, new Handler(Looper.getMainLooper()));
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "DradevanRecorder",
                    candidateW, candidateH, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(),
                    null, null
            );

            // The virtual display uses the same size as the recorder's video, so frames are not
            // scaled, and start() runs only after the display is bound to the recorder surface.
            mediaRecorder.start();
            startedAtMs = System.currentTimeMillis();
            pausedAccumMs = 0L;
            pauseStartedMs = 0L;
            isPaused = false;
            // isRecording is set last, after the timing fields are reset, so pollers never see a
            // running recording with stale timing.
            isRecording = true;

        } catch (Throwable e) {
            // Some throwables have no message, so toString supplies at least the class name.
            lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            LauncherLog.append(this, "RECORDER", "Start failed: " + lastError);
            // Every release in the stop path is null-checked, so it handles a pipeline that failed
            // partway through building. The gallery entry is taken out first so the stop path does
            // not publish it, and is then deleted, as nothing was recorded into it.
            Uri failedEntry = mediaStoreUri;
            mediaStoreUri = null;
            stopRecordingInternal();
            if (failedEntry != null) try { getContentResolver().delete(failedEntry, null, null); } catch (Throwable ignored) {}
            stopSelf();
        }
    }

    /**
     * Ignored unless a recording is active; the pause span is added to pausedAccumMs on resume, so
     * getElapsedSeconds skips it. Example: pausing at 20 000 ms and resuming at 26 000 ms adds 6
     * 000 ms.
     */
    private void togglePauseInternal() {
        if (!isRecording || mediaRecorder == null) return;
        try {
            if (!isPaused) {
                mediaRecorder.pause();
                pauseStartedMs = System.currentTimeMillis();
                isPaused = true;
            } else {
                mediaRecorder.resume();
                if (pauseStartedMs > 0L) pausedAccumMs += Math.max(0L, System.currentTimeMillis() - pauseStartedMs);
                pauseStartedMs = 0L;
                isPaused = false;
            }
        } catch (Throwable e) {
            // The flags are set only after the recorder call returns, so a failed pause or resume
            // leaves them unchanged.
            LauncherLog.append(this, "RECORDER", "Pause toggle error: " + e.getMessage());
        }
    }

    /**
     * Tears down in dependency order: stopping the recorder finalizes the MP4, then the display,
     * projection and file descriptor are released, then the file is published. Each step has its
     * own try so one failure does not skip the rest. The flags are cleared first so pollers and
     * onDestroy stop treating the run as active.
     */
    private void stopRecordingInternal() {
        isRecording = false;
        isPaused = false;

        try {
            if (mediaRecorder != null) {
                // stop() throws if the recorder never started or captured no data; ignoring that
                // still lets reset and release run.
                try { mediaRecorder.stop(); } catch (Throwable ignored) {}
                try { mediaRecorder.reset(); } catch (Throwable ignored) {}
                try { mediaRecorder.release(); } catch (Throwable ignored) {}
                mediaRecorder = null;
            }
        } catch (Throwable ignored) {}

        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        } catch (Throwable ignored) {}

        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Throwable ignored) {}

        try {
            if (outputPfd != null) {
                // Closed only after the recorder has stopped writing through it.
                outputPfd.close();
                outputPfd = null;
            }
        } catch (Throwable ignored) {}

        // Update MediaStore entry and publish to Gallery scanner
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaStoreUri != null) {
            // Clearing IS_PENDING makes the finished video visible to the gallery and other apps.
            try {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Video.Media.IS_PENDING, 0);
                getContentResolver().update(mediaStoreUri, cv, null, null);
            } catch (Throwable ignored) {}
            mediaStoreUri = null;
        } else if (legacyOutputFile != null && legacyOutputFile.exists()) {
            try {
                // Before Android 10 the file joins the media index only through this explicit
                // scan.
                MediaScannerConnection.scanFile(this, new String[]{legacyOutputFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            } catch (Throwable ignored) {}
            legacyOutputFile = null;
        }

        // true removes the ongoing notification along with the foreground status.
        try { stopForeground(true); } catch (Throwable ignored) {}
    }

    @Override
    public void onDestroy() {
        // Covers a service destroyed without a stop action, so the recorder and projection are
        // still released.
        if (isRecording) stopRecordingInternal();
        super.onDestroy();
    }

    /**
     * Binding is not supported; clients send start intents and read the static fields.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
