/*
 * Robolectric tests that drive ModPreflight, SafetyGuard, LogcatCapture and the shared session
 * file through the application context's files directory. Each test writes its own inputs, several
 * of them small zips built by StoreAndImportTest.zip, then checks results through the public entry
 * points. Two tests seed last_launch_session.json through CrossProcessFlags with a RUNNING status
 * and a timestamp before the code under test updates it. The crash test swaps the default uncaught
 * exception handler and puts the old one back in a finally block.
 */
package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static site.dradevan.launcher.StoreAndImportTest.read;
import static site.dradevan.launcher.StoreAndImportTest.zip;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

/** ModPreflight, SafetyGuard's checks, diagnosis and crash capture, and the logcat watcher. */
@RunWith(RobolectricTestRunner.class)
public class GuardsAndLogsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void preflightScanAndFixes() throws Exception {
        File mods = new File(ctx.getFilesDir(), "mods");
        mods.mkdirs();
        // Each jar is a zip holding only a fabric.mod.json with an id.
        Files.write(new File(mods, "vulkanmod-0.4.jar").toPath(), zip("fabric.mod.json", "{\"id\":\"vulkanmod\"}"));
        Files.write(new File(mods, "sodium-0.5.jar").toPath(), zip("fabric.mod.json", "{\"id\":\"sodium\"}"));
        List<ModPreflight.Issue> issues = ModPreflight.scan(mods, "1.21.11", "fabric");
        List<String> ids = new ArrayList<>();
        for (ModPreflight.Issue i : issues) ids.add(i.id);
        // The ids are compared as joined text, so the order matters: the vulkanmod and sodium pair
        // comes before the missing Fabric API on a fabric profile.
        assertEquals("[vulkan-sodium, fabric-api-missing]", ids.toString());
        // Of the two issues, one fix is applied, and its visible result is vulkanmod renamed with
        // a .disabled suffix; a vanilla scan afterwards finds nothing.
        assertEquals(1, ModPreflight.applyFixes(mods, issues));
        assertTrue(new File(mods, "vulkanmod-0.4.jar.disabled").isFile());
        assertTrue(ModPreflight.scan(mods, "1.21.11", "vanilla").isEmpty());

        // A second sodium jar with the same id should raise duplicate-mods; only its presence is
        // checked, not its position.
        Files.write(new File(mods, "sodium-0.6.jar").toPath(), zip("fabric.mod.json", "{\"id\":\"sodium\"}"));
        boolean duplicate = false;
        for (ModPreflight.Issue i : ModPreflight.scan(mods, "1.21.11", "fabric")) duplicate |= i.id.equals("duplicate-mods");
        assertTrue(duplicate);
        assertEquals("preflight_ignore_duplicate-mods", ModPreflight.ignoreKey("duplicate-mods"));
    }

    @Test
    public void safetyPathUrlAndHashChecks() throws Exception {
        File root = ctx.getFilesDir();
        assertEquals(new File(root, "a/b.txt").getCanonicalPath(), SafetyGuard.safeResolveChild(root, "a/b.txt").getCanonicalPath());
        // Parent escape, absolute path, drive letter prefix and an escape hidden behind a
        // subfolder must each throw SecurityException; fail(bad) names any case that returns.
        for (String bad : new String[] {"../x", "/x", "C:x", "a/../../x"}) {
            try {
                SafetyGuard.safeResolveChild(root, bad);
                fail(bad);
            } catch (SecurityException expected) {
            }
        }
        // Plain http on the same host and a host name that only ends in -github.com are both
        // refused.
        assertTrue(SafetyGuard.isTrustedDownloadUrl("https://cdn.modrinth.com/data/x.jar"));
        assertFalse(SafetyGuard.isTrustedDownloadUrl("http://cdn.modrinth.com/data/x.jar"));
        assertFalse(SafetyGuard.isTrustedDownloadUrl("https://evil-github.com/x.jar"));
        assertTrue(SafetyGuard.isTrustedDradevanApkUrl("https://launcher-home.example/downloads/app.apk"));
        // A .. segment in the path is refused even on the accepted host.
        assertFalse(SafetyGuard.isTrustedDradevanApkUrl("https://launcher-home.example/downloads/../app.apk"));

        File f = new File(root, "hash.txt");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The expected value is the SHA-1 digest of the three bytes "abc" in lowercase hex; a
        // short wrong value gives false, not an exception.
        assertTrue(SafetyGuard.verifyFileHash(f, "SHA-1", "a9993e364706816aba3e25717850c26c9cd0d89d"));
        assertFalse(SafetyGuard.verifyFileHash(f, "SHA-1", "0000"));
        assertEquals("x", SafetyGuard.stripBom("\uFEFFx"));
    }

    @Test
    public void diagnosisPicksCategories() throws Exception {
        // The three-argument form classifies from the stage, message and log text alone.
        assertEquals("Out of memory", SafetyGuard.diagnoseError("Launching", "crash", "java.lang.OutOfMemoryError: Java heap space").category);
        File empty = new File(ctx.getFilesDir(), "empty.zip");
        Files.write(empty.toPath(), new byte[0]);
        // An empty file passed as the archive is expected to count as corrupted.
        assertEquals("Corrupted archive", SafetyGuard.diagnoseError("Installing mod", "", "", empty, null).category);
        // All-empty input falls back to the undetermined category.
        assertEquals("Cause not determined", SafetyGuard.diagnoseError("", "", "").category);
        // a verified archive whose source line has a timestamp before the key is from a listed host
        File mod = new File(ctx.getFilesDir(), "mod.jar");
        Files.write(mod.toPath(), zip("fabric.mod.json", "{\"schemaVersion\":1,\"id\":\"m\",\"version\":\"1\"}"));
        String log = "12:00:01 [main] INFO download_source=https://cdn.modrinth.com/data/m.jar";
        assertEquals("Cause not determined", SafetyGuard.diagnoseError("Installing mod", "", log, mod, null).category);
        // Changing only the host in the download_source value turns the result into Unverified
        // download source.
        assertEquals("Unverified download source", SafetyGuard.diagnoseError("Installing mod", "", log.replace("cdn.modrinth.com", "mods.example"), mod, null).category);
    }

    @Test
    public void crashCapturedOnceAndChained() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] chained = new Throwable[1];
        // A recording handler is set first, so installCrashHandler sees it as the existing default
        // and the test can check the exception is passed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained[0] = e);
        try {
            SafetyGuard.installCrashHandler(ctx);
            RuntimeException boom = new RuntimeException("boom");
            // The exception is handed to the handler directly instead of being thrown, so the test
            // thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(boom, chained[0]);
            String report = SafetyGuard.consumeLastCrashReport(ctx);
            assertTrue(report, report.contains("Thread: " + Thread.currentThread().getName()) && report.contains("boom"));
            // A second read returns null: consuming the report removes it, so it is shown at most
            // once.
            assertNull(SafetyGuard.consumeLastCrashReport(ctx));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void logcatRecordsStagesAndFatalSignal() throws Exception {
        // A RUNNING session is written first; the test then waits for nativeError to appear in it.
        JSONObject session = new JSONObject().put("status", "RUNNING").put("timestamp", System.currentTimeMillis());
        CrossProcessFlags.write(ctx, "last_launch_session.json", session);
        // LOGCAT_INPUT must be set in the test environment, or new File gets null and throws;
        // LogcatCapture is expected to read the lines written there.
        File input = new File(System.getenv("LOGCAT_INPUT"));
        input.getParentFile().mkdirs();
        // The F libc line with its indented continuation forms the expected nativeError, the
        // DradevanGame STAGE line gives the last native stage, and the trailing other line must
        // still reach the capture file.
        Files.write(input.toPath(), ("--------- beginning of main\n"
                + "01-02 03:04:05.100 4321 4321 I DradevanGame: [STAGE] id=JLI_LAUNCH status=OK timestamp=5 message=boot\n"
                + "01-02 03:04:05.678 4321 4350 F libc: Fatal signal 11 (SIGSEGV), code 1 in tid 4350\n"
                + "    backtrace line\n"
                + "01-02 03:04:06.000 4321 4321 I other: after\n").getBytes(StandardCharsets.UTF_8));
        try {
            LogcatCapture.start(ctx);
            JSONObject now = new JSONObject();
            // Polls up to 100 times every 50 ms, about 5 seconds, because the capture updates the
            // session in the background.
            for (int i = 0; i < 100 && !now.has("nativeError"); i++) {
                Thread.sleep(50);
                now = CrossProcessFlags.read(ctx, "last_launch_session.json");
            }
            // Only the message after the tag is kept, joined to its continuation by a newline,
            // without timestamp or ids.
            assertEquals("Fatal signal 11 (SIGSEGV), code 1 in tid 4350\n    backtrace line", now.getString("nativeError"));
            assertEquals("id=JLI_LAUNCH status=OK timestamp=5 message=boot", LogcatCapture.lastNativeStageLine(ctx));
            assertTrue(read(LogcatCapture.file(ctx)).contains("I other: after"));
            assertTrue(read(LauncherLog.file(ctx)).contains("Fatal signal 11"));
        } finally {
            // Stopping in finally keeps the capture from outliving the test even when an assertion
            // fails.
            LogcatCapture.stop();
            input.delete();
        }
    }

    @Test
    public void gameExitClassifiedFromGameProcessRecord() throws Exception {
        long launch = System.currentTimeMillis();
        CrossProcessFlags.write(ctx, "last_launch_session.json", new JSONObject().put("status", "RUNNING").put("timestamp", launch));
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The :game record is signalled with status 11 and a timestamp just after the launch time.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(ctx.getPackageName() + ":game").setReason(ApplicationExitInfo.REASON_SIGNALED)
                .setStatus(11).setDescription("SIGSEGV").setTimestamp(launch + 1).build());
        // The launcher's own process ended later; its record comes first and is not the game's.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(ctx.getPackageName()).setReason(ApplicationExitInfo.REASON_USER_REQUESTED)
                .setTimestamp(launch + 2).build());
        // Although the launcher's later record is listed first, the expected status and stage come
        // from the :game record only.
        LogcatCapture.inspectGameExit(ctx, null, true);
        JSONObject session = CrossProcessFlags.read(ctx, "last_launch_session.json");
        assertEquals("EXIT_NATIVE_SIGNAL", session.getString("status"));
        assertTrue(session.getString("stage"), session.getString("stage").startsWith("exitReason=2; exitStatus=11; signal=SIGSEGV"));
    }
}
