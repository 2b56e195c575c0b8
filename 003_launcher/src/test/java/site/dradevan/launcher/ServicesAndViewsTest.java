/*
 * Checks launcher parts that need no network answer. These are the recorder service refusing to
 * start without a projection, skin file naming and storage, the image cache and its data URI
 * decoder, telemetry's opt-in queue, the log uploader's empty-input guard, and the cases where
 * token refresh returns null. Each test works directly on the application context and its shared
 * preferences and files.
 */
package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.dradevan.launcher.StoreAndImportTest.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder's intents, skins, the icon cache, telemetry's queue, the log upload and sign-in branches. */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndViewsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void recorderRefusesStartWithoutConsentAndIgnoresPauseWhileIdle() throws Exception {
        ScreenRecorderService service = Robolectric.setupService(ScreenRecorderService.class);
        // With no projection consent attached, start fails; the error is kept in a static field
        // and also written to the launcher log.
        service.onStartCommand(new Intent(ScreenRecorderService.ACTION_START), 0, 1);
        assertEquals("MediaProjection unavailable.", ScreenRecorderService.lastError);
        assertFalse(ScreenRecorderService.isRecording);
        assertTrue(read(LauncherLog.file(ctx)).contains("[RECORDER] Start failed: MediaProjection unavailable."));
        // A pause toggle while not recording changes nothing, and elapsed time stays 0.
        service.onStartCommand(new Intent(ScreenRecorderService.ACTION_PAUSE_TOGGLE), 0, 2);
        assertFalse(ScreenRecorderService.isPaused);
        assertEquals(0, ScreenRecorderService.getElapsedSeconds());
    }

    @Test
    public void customSkinFiles() throws Exception {
        // Skin file names are trimmed and lowercased, with the dot turned into an underscore: "
        // Alex.B " becomes alex_b.png under custom_skins.
        File f = SkinViewer3DView.getCustomSkinFile(ctx, " Alex.B ");
        assertEquals(new File(ctx.getFilesDir(), "custom_skins/alex_b.png"), f);
        SkinViewer3DView.saveCustomSkinBitmap(ctx, " Alex.B ", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertTrue(f.length() > 0);
        // Saved skin names are looked up case-insensitively: a name set under Alex.B is read back
        // under alex.b.
        SkinViewer3DView.setSavedSkinName(ctx, "Alex.B", "Steve");
        assertEquals("Steve", SkinViewer3DView.getSavedSkinName(ctx, "alex.b"));
        SkinViewer3DView.clearCustomSkin(ctx, " Alex.B ");
        assertFalse(f.exists());
    }

    @Test
    public void dataImageDecodedCachedAndFallback() {
        ImageView view = new ImageView(ctx);
        // With nothing cached, the view falls back to the given drawable resource.
        DataImageLoader.loadCached(ctx, view, R.drawable.dradevan_logo);
        assertNotNull(view.getDrawable());

        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // decode base64-decodes the part after the comma, so a string without a comma gives null.
        Bitmap decoded = DataImageLoader.decode("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals(4, decoded.getWidth());
        assertNull(DataImageLoader.decode("no comma here"));
        DataImageLoader.save(ctx, decoded);
        assertTrue(DataImageLoader.cacheFile(ctx).length() > 0);
    }

    @Test
    public void telemetryQueuesOnlyKnownEventsWhenOptedIn() throws Exception {
        // Telemetry queues events only when anonymous_telemetry is true, so the setting is written
        // before start.
        ctx.getSharedPreferences("dradevan_settings_v1", Context.MODE_PRIVATE).edit().putBoolean("anonymous_telemetry", true).commit();
        MobileTelemetry.start(ctx);
        // Event names outside the known set are dropped and never queued.
        MobileTelemetry.fire("other");
        assertEquals(0, queue().length());
        MobileTelemetry.fire(MobileTelemetry.EVENT_CLIENT_USE);
        // no server answers here, so the event stays queued
        assertEquals("client_use", queue().getJSONObject(0).getString("event"));
        // start also creates a client id in the telemetry preferences.
        assertFalse(ctx.getSharedPreferences("dradevan_telemetry_v1", Context.MODE_PRIVATE).getString("client_id", "").isEmpty());
    }

    @Test
    public void logUploadRefusesEmptyLog() {
        final String[] got = new String[1];
        // Whitespace-only content is refused before any upload: the callback runs before
        // uploadAsync returns, with empty id and address strings.
        MobileLogUploader.uploadAsync(ctx, "1.21.11", "fabric", "auto", "boot", 1, "   ",
                (ok, id, viewUrl, error) -> got[0] = ok + "|" + id + "|" + viewUrl + "|" + error);
        assertEquals("false|||No log content to upload", got[0]);
    }

    @Test
    public void tokenRefreshSkipsWhatNeedsNoRefresh() throws Exception {
        // ensureFreshAccount returns null when there is nothing to refresh: no account, an offline
        // account, a microsoft account with an empty refresh token, or one whose token is still
        // good for an hour.
        assertNull(MicrosoftAuthMobile.ensureFreshAccount(null));
        assertNull(MicrosoftAuthMobile.ensureFreshAccount(new LauncherStore.Account("offline_a", "A", "offline", "u", "0")));
        assertNull(MicrosoftAuthMobile.ensureFreshAccount(new LauncherStore.Account("ms_a", "A", "microsoft", "u", "token123", "", 0L)));
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        assertNull(MicrosoftAuthMobile.ensureFreshAccount(new LauncherStore.Account("ms_a", "A", "microsoft", "u", "token123", "refresh", inAnHour)));
    }

    private JSONArray queue() throws Exception {
        // Reads the queued events from pending_events; a missing key reads as an empty array.
        return new JSONArray(ctx.getSharedPreferences("dradevan_telemetry_v1", Context.MODE_PRIVATE).getString("pending_events", "[]"));
    }
}
