/*
 * Drives MainActivity through Robolectric the way a user would: setUp builds a fresh activity for
 * each test, and each test finds views by their visible text, clicks them, then checks the store,
 * toasts, dialogs, files or started intents. The static helpers at the bottom walk the view tree:
 * find and findView search downward depth first, while findNear and clickFrameNear climb from an
 * anchor through its parents. Work posted to the main looper only runs when idle or waitFor drains
 * it, so tests call one of them after any action whose effect is posted or finishes on a worker
 * thread.
 */
package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.dradevan.launcher.StoreAndImportTest.read;
import static site.dradevan.launcher.StoreAndImportTest.uri;
import static site.dradevan.launcher.StoreAndImportTest.zip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.dradevan.game.GameHostService;

/** MainActivity as Robolectric starts it, with its three pages, dialogs, pickers, sign-in and launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity act;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so the pages are built and act.host
        // holds the first page's views before any test begins.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachPageShows() {
        // The first page shows both the profile list and the active profile's editor, so both
        // headings are found without any click.
        assertNotNull(find(act.host, "Play & Profiles"));
        assertNotNull(find(act.host, "Configure: Dradevan PvP"));
        // Tab buttons are searched from the window's decor view, so they are found whether or not
        // they sit inside act.host.
        click(find(act.getWindow().getDecorView(), "PvP HUD Studio"));
        assertNotNull(find(act.host, "Save HUD"));
        click(find(act.getWindow().getDecorView(), "Accounts"));
        assertNotNull(find(act.host, "Your Accounts"));
        // A fresh store already holds this default account, so the Accounts page lists it with no
        // setup.
        assertNotNull(find(act.host, "DradevanPlayer"));
    }

    @Test
    public void selectAndSaveProfile() {
        View cleanVanilla = find(act.host, "Clean Vanilla");
        // findNear climbs from the profile's title to the nearest ancestor that also holds a
        // Select button, which picks that profile's row and not the first Select on the page.
        click(findNear(cleanVanilla, "Select"));
        assertEquals("vanilla-1-21-11", act.store.getActiveProfile().id);
        assertNotNull(find(act.host, "Configure: Clean Vanilla"));
        // findView returns the first EditText in depth-first order, which here is the profile name
        // field.
        EditText name = findView(act.host, EditText.class);
        name.setText("Mine");
        click(find(act.host, "Fabric (Recommended)"));
        click(find(act.host, "Save Changes"));
        assertEquals("Mine", act.store.getActiveProfile().name);
        assertEquals("fabric", act.store.getActiveProfile().loader);
        assertEquals("Saved profile Mine", ShadowToast.getTextOfLatestToast());
        // The summary joins the name and the game version with a middle dot, so the window's text
        // dump must show the new name.
        assertTrue(text(act.getWindow().getDecorView()).contains("Mine · 1.21.11"));
    }

    @Test
    public void hudStudioSaveWritesProfileConfig() throws Exception {
        // Page indices start at 0: index 1 is the HUD studio and index 2 is the accounts page,
        // matching the tab order used in eachPageShows.
        act.showPage(1);
        click(find(act.host, "Competitive"));
        click(find(act.host, "Save HUD"));
        assertEquals("Saved PvP HUD to Dradevan PvP", ShadowToast.getTextOfLatestToast());
        // The HUD is written into the active profile's own folder, so the expected path is built
        // from getProfileDir rather than fixed.
        File config = new File(act.store.getProfileDir(act.store.getActiveProfile()), "config/dradevan-hud.json");
        JSONObject saved = new JSONObject(read(config));
        JSONArray modules = saved.getJSONArray("modules");
        // The Competitive preset is expected to save 42 modules with zoom turned on.
        assertEquals(42, modules.length());
        assertTrue(saved.getJSONObject("settings").getBoolean("zoom"));
    }

    @Test
    public void addSwitchAndRemoveAccounts() {
        act.showPage(2);
        // Two letters fall below the 3 to 16 character range, so Add only shows a toast and stores
        // nothing.
        findView(act.host, EditText.class).setText("ab");
        click(find(act.host, "Add"));
        assertEquals("Enter a username (3-16 characters)", ShadowToast.getTextOfLatestToast());
        findView(act.host, EditText.class).setText("Alex");
        click(find(act.host, "Add"));
        // A newly added offline account becomes the active one at once.
        assertEquals("Alex", act.store.getActiveAccount().username);
        assertTrue(text(act.getWindow().getDecorView()).contains("Alex (Offline)"));
        click(findNear(find(act.host, "DradevanPlayer"), "Use Account"));
        assertEquals("DradevanPlayer", act.store.getActiveAccount().username);
        assertEquals("Switched to DradevanPlayer", ShadowToast.getTextOfLatestToast());
        // Remove is an icon button, a clickable FrameLayout without text, so it is reached by
        // climbing from the name Alex. Alex is no longer active at this point, and removing it
        // leaves only the default account.
        clickFrameNear(find(act.host, "Alex"));
        assertEquals("Removed Alex", ShadowToast.getTextOfLatestToast());
        assertEquals(1, act.store.getAccounts().size());
    }

    @Test
    public void createProfileDialog() {
        click(find(act.host, "New Profile"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findView(dialog.getWindow().getDecorView(), EditText.class).setText("Speed");
        click(find(dialog.getWindow().getDecorView(), "Minecraft 26.3"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper must be drained before the store is
        // read.
        idle();
        LauncherStore.Profile p = act.store.getActiveProfile();
        assertEquals("Speed", p.name);
        assertEquals("26.3", p.mcVersion);
        assertNotNull(find(act.host, "Configure: Speed"));
    }

    @Test
    public void directoryBrowserOpensFoldersAndGoesBack() throws Exception {
        LauncherStore.Profile p = act.store.getActiveProfile();
        File dir = act.store.getProfileDir(p);
        new File(dir, "mods").mkdirs();
        // 2048 bytes gives 2048 / 1024 = 2.0, which the listing shows as 2.0 KB.
        Files.write(new File(dir, "mods/a.jar").toPath(), new byte[2048]);
        act.showProfileDirectoryBrowser(p, dir);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // At the profile root the browser offers no Back entry; the entry appears only inside a
        // subfolder.
        assertNull(find(root, "..  Back"));
        click(find(root, "mods/"));
        assertNotNull(find(root, "a.jar  ·  2.0 KB"));
        click(find(root, "..  Back"));
        // Going back reloads the root listing into the same dialog, so the same decor view is
        // searched again.
        assertNotNull(find(root, "mods/"));
        assertNull(find(root, "..  Back"));
    }

    @Test
    public void pickedProfileAndWorldZipsImported() throws Exception {
        click(find(act.host, "Upload Profile (.zip)"));
        // The upload button starts a document picker for a result, and the test answers that
        // intent directly.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            // The single entry sits under MyPack/overrides/mods, and its bytes are themselves a
            // zip holding fabric.mod.json, so the importer counts it as 1 file and 1 mod.
            z.putNextEntry(new ZipEntry("MyPack/overrides/mods/a.jar"));
            z.write(zip("fabric.mod.json", "{\"id\":\"a\"}"));
        }
        // The display name My_Pack.zip becomes the profile name My Pack: the extension is dropped
        // and the underscore becomes a space.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri("My_Pack.zip", bos.toByteArray())));
        // Import finishes off the main thread, so the toast is polled until it appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Imported profile"));
        assertEquals("Imported profile My Pack (1 files, 1 mods)", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(act.host, "Configure: My Pack"));

        act.launchWorldZipPicker();
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // The world zip's one top folder, Castle, lands as saves/Castle in the active profile,
        // which is now the imported one.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri("w.zip", zip("Castle/level.dat", "x"))));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Imported world"));
        assertTrue(new File(act.store.getProfileDir(act.store.getActiveProfile()), "saves/Castle/level.dat").isFile());

        act.launchWorldZipPicker();
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // A world zip with no level.dat is refused, and the toast names the missing file.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri("bad.zip", zip("Nope/readme.txt", "x"))));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("level.dat"));
    }

    @Test
    public void signInDialogHandsCaughtCodeToExchange() {
        act.showPage(2);
        click(find(act.host, "Continue with Microsoft"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = findView(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals(MicrosoftAuthMobile.AUTH_URL, shadowOf(web).getLastLoadedUrl());
        // A true result means the dialog catches the redirect carrying a code, instead of loading
        // it, and starts the code exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MicrosoftAuthMobile.REDIRECT_URI + "?code=M.abc"));
        TextView status = (TextView) find(dialog.getWindow().getDecorView(), "Signing in…");
        assertNotNull(status);
        // the exchange reports its stages, and here, with no sign-in server, its error
        waitFor(() -> status.getText().toString().startsWith("Sign-in failed: "));
        // A failed exchange leaves the dialog open with the error shown.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void launchReachesGameWithProfileFolderAndAccount() throws Exception {
        LauncherStore.Profile p = act.store.getActiveProfile();
        File dir = act.store.getProfileDir(p);
        new File(dir, "mods").mkdirs();
        // Once the launch prompt is confirmed, the first of these two jars is expected to be
        // renamed with a .disabled suffix, while the second stays as it is.
        Files.write(new File(dir, "mods/vulkanmod-0.4.jar").toPath(), zip("fabric.mod.json", "{\"id\":\"vulkanmod\"}"));
        Files.write(new File(dir, "mods/sodium-0.5.jar").toPath(), zip("fabric.mod.json", "{\"id\":\"sodium\"}"));
        click(find(act.host, "Launch"));
        // The prompt appears asynchronously, and confirming it with the positive button lets the
        // launch go on.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(dir, "mods/vulkanmod-0.4.jar.disabled").isFile());

        // Before the game starts, the session file records RUNNING with a nonzero timestamp.
        JSONObject session = CrossProcessFlags.read(act, CrossProcessFlags.SESSION_FILE);
        assertEquals("RUNNING", session.getString("status"));
        assertTrue(session.getLong("timestamp") > 0);
        // The launch ends by starting the game host service, and its extras carry the profile
        // folder, the username and JVM arguments beginning with a heap limit.
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MinecraftEngine.GAME_HOST, game.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), game.getStringExtra("gameDir"));
        assertEquals("DradevanPlayer", game.getStringExtra("username"));
        assertTrue(game.getStringExtra("jvmArgs").startsWith("-Xmx"));

        // the game's side, as its process would run it
        Robolectric.buildService(GameHostService.class, game).create().startCommand(0, 1);
        String log = read(new File(dir, "logs/latest.log"));
        assertTrue(log, log.contains("Setting user: DradevanPlayer (" + act.store.getActiveAccount().uuid));
        assertTrue(log, log.contains("Minecraft version: 1.21.11"));
        assertEquals("CLEAN_EXIT", CrossProcessFlags.read(act, CrossProcessFlags.SESSION_FILE).getString("status"));
        assertTrue(read(LauncherLog.file(act)).contains("[LAUNCH] Dradevan PvP (1.21.11, fabric) as DradevanPlayer"));
    }

    @Test
    public void updateNotificationOpensMainActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // 3,500,000 bytes shown as 3.3 MB implies megabytes of 1,048,576 bytes: 3,500,000 /
        // 1,048,576 ≈ 3.34, cut to one decimal.
        UpdateNotificationService.postUpdateNotification(act, "2.3.0", "Big", "notes", 3_500_000L, false);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(42056);
        assertEquals("Dradevan Launcher v2.3.0 Available!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big · 3.3 MB", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent reopens MainActivity, and an activity started with
        // that intent shows a toast naming the new version.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertNotNull(opened.host);
        assertEquals("Dradevan Launcher v2.3.0 is available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs every task already queued on the main looper; work queued later by other threads is not
     * covered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 400 times with 25 ms sleeps, about 10 seconds, draining the main looper after
     * each sleep so results posted from worker threads get delivered. The test fails if the
     * condition is still false at the end.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Depth-first search for the first non-editable TextView whose text equals the string exactly.
     * EditTexts are skipped so that typed input never matches. Returns null when nothing matches,
     * which tests use to assert absence.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under root, EditText content included, one per line in
     * depth-first order, for substring checks.
     */
    static String text(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(text(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Returns root itself when it has the type, otherwise the first match among its children in
     * order, or null.
     */
    static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with that text in the nearest ancestor of anchor that holds one. */
    static View findNear(View anchor, String text) {
        // Searches the anchor's own subtree first and then each wider ancestor's subtree, stopping
        // where the parent is no longer a View.
        for (View v = anchor; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = find(v, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * At each level from the anchor upward, clicks the first child FrameLayout that has a click
     * listener. The test fails if the top is reached without finding one.
     */
    static void clickFrameNear(View anchor) {
        for (View v = anchor; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    if (g.getChildAt(i) instanceof FrameLayout && g.getChildAt(i).hasOnClickListeners()) {
                        g.getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no icon button near " + anchor);
    }

    /**
     * A text label often sits inside a clickable row, so the click goes to the nearest view,
     * itself or an ancestor, that has a listener. performClick must report the click as handled.
     */
    static void click(View v) {
        assertNotNull(v);
        View target = v;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        assertTrue(target.performClick());
    }
}
