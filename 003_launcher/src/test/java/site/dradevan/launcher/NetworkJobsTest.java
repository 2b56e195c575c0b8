/*
 * Runs the launcher's network jobs end to end against one StandInServer on port 443, shared by all
 * tests in the run. The jobs covered are sign-in through the dialog, token refresh before a
 * launch, the update check, log upload, and avatar and skin loading. Each test drives the real
 * code paths, then checks both the app's state and what the server recorded: requests, uploaded
 * logs and the release version it was told to report.
 */
package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.dradevan.launcher.MainActivityTest.click;
import static site.dradevan.launcher.MainActivityTest.find;
import static site.dradevan.launcher.MainActivityTest.findView;
import static site.dradevan.launcher.MainActivityTest.waitFor;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.dradevan.standin.StandInServer;

/** The launcher's network jobs, end to end against the stand-in servers (hosts file and trust store from the build). */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * Static and created lazily, so every test shares one server and one request log; tests
     * therefore check requests with contains rather than exact counts.
     */
    static StandInServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    static synchronized void startServer() throws Exception {
        // synchronized so the null check and the start happen only once; the keystore path is read
        // from the standin.keystore system property.
        if (server == null) server = StandInServer.start(System.getProperty("standin.keystore"), 443);
    }

    /** Signs in through the dialog: the stand-in's authorize page signs in as the hint and redirects with a code. */
    private MainActivity signIn(String user) throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.showPage(2);
        click(find(act.host, "Continue with Microsoft"));
        WebView web = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The page the dialog loaded is fetched directly rather than through the WebView, with a
        // login_hint naming the user to sign in as.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&login_hint=" + user).openConnection();
        // Redirects are not followed, so the Location header carrying the code can be read.
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith(MicrosoftAuthMobile.REDIRECT_URI + "?code="));
        // Handing that redirect to the dialog's client starts the real code exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        // The exchange completes on another thread, and sign-in counts as done once the active
        // account's type is microsoft.
        waitFor(() -> "microsoft".equals(act.store.getActiveAccount().type));
        return act;
    }

    @Test
    public void microsoftSignInStoresActiveAccountAndRefusesBadCode() throws Exception {
        MainActivity act = signIn("Alex");
        LauncherStore.Account acc = act.store.getActiveAccount();
        assertEquals("Alex", acc.username);
        // Signed-in accounts get an id prefixed ms_ and a token valid for more than an hour.
        assertTrue(acc.id.startsWith("ms_"));
        assertTrue(acc.tokenExpiresAt > System.currentTimeMillis() + 3_600_000L);
        assertFalse(acc.refreshToken.isEmpty());
        assertEquals("Signed in as Alex", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(act.host, "Alex"));

        click(find(act.host, "Continue with Microsoft"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = findView(dialog.getWindow().getDecorView(), WebView.class);
        // The server rejects a code it does not know with HTTP 400, which the dialog shows in its
        // status line while it stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MicrosoftAuthMobile.REDIRECT_URI + "?code=M.C0_bogus");
        // The status text is the first child of the WebView's parent layout.
        TextView status = (TextView) ((ViewGroup) web.getParent()).getChildAt(0);
        waitFor(() -> status.getText().toString().startsWith("Sign-in failed: "));
        assertTrue(status.getText().toString(), status.getText().toString().contains("HTTP 400"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void expiringTokenRefreshedBeforeLaunch() throws Exception {
        MainActivity act = signIn("Steve");
        LauncherStore.Account acc = act.store.getActiveAccount();
        String oldToken = acc.accessToken;
        // An expiry one minute away must count as needing a refresh, and the change is written
        // back through upsertMicrosoftAccount so that the launch reads it.
        acc.tokenExpiresAt = System.currentTimeMillis() + 60_000L;
        act.store.upsertMicrosoftAccount(acc);
        act.startStandaloneLaunch(null);
        // The launch refreshes first and only then starts the game service, so a started service
        // means the refresh has finished.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        LauncherStore.Account fresh = act.store.getActiveAccount();
        assertEquals(acc.id, fresh.id);
        assertNotEquals(oldToken, fresh.accessToken);
        assertTrue(fresh.tokenExpiresAt > System.currentTimeMillis() + 3_600_000L);
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The refreshed token, not the old one, is what the game receives.
        assertEquals(fresh.accessToken, game.getStringExtra("accessToken"));
        assertEquals("Steve", game.getStringExtra("username"));
    }

    @Test
    public void updateCheckNotifiesOnlyForNewerRelease() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.2.107 must not count as newer than the installed version, so no notification is
        // posted; 2.4.1 is newer and posts one.
        server.releaseVersion = "2.2.107";
        UpdateNotificationService.checkAndNotify(ctx, true);
        assertEquals(0, shadowOf(nm).size());
        server.releaseVersion = "2.4.1";
        UpdateNotificationService.checkAndNotify(ctx, true);
        assertEquals("Dradevan Launcher v2.4.1 Available!",
                shadowOf(nm).getNotification(42056).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertTrue(server.requests.contains("updates.example GET /api/client/mobile/updates"));
    }

    @Test
    public void logUploadReturnsIdAndViewAddress() {
        // A one-element array lets the lambda store the callback's result, and waitFor polls it
        // because the upload completes asynchronously.
        String[] got = new String[1];
        MobileLogUploader.uploadAsync(ctx, "1.21.11", "fabric", "auto", "boot", 1, "java.lang.RuntimeException: boom",
                (ok, id, viewUrl, error) -> got[0] = ok + " " + id + " " + viewUrl);
        waitFor(() -> got[0] != null);
        // The id is the second space-separated field, and the view address is the logs path
        // followed by that same id.
        String id = got[0].split(" ")[1];
        assertEquals("true " + id + " https://launcher.example/logs/" + id, got[0]);
        assertTrue(server.logs.get(id).toString().contains("boom"));
    }

    @Test
    public void avatarAndSkinFilledFromSkinHost() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.showPage(2);
        // The first ImageView on the accounts page is the default account's avatar, which is
        // loaded asynchronously.
        ImageView face = findView(act.host, ImageView.class);
        waitFor(() -> face.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests.contains("mc-heads.net GET /avatar/DradevanPlayer/64"));

        SkinViewer3DView viewer = new SkinViewer3DView(act);
        viewer.setUsername("Alex");
        // skinBitmap is private, so it is read by reflection; a bitmap 64 pixels wide shows the
        // skin was downloaded and decoded.
        Field skin = SkinViewer3DView.class.getDeclaredField("skinBitmap");
        skin.setAccessible(true);
        waitFor(() -> {
            try {
                Bitmap b = (Bitmap) skin.get(viewer);
                return b != null && b.getWidth() == 64 && server.requests.contains("minotar.net GET /skin/Alex");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
