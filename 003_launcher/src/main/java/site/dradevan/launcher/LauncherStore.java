/*
 * Keeps the launcher's settings in a private SharedPreferences file and mirrors the key values to
 * JSON state files. The JSON copies sit in the external .minecraft folder and in internal storage.
 * The constructor runs four startup passes in a fixed order: restore from the JSON mirrors, seed
 * defaults and one-time migrations, re-adopt profile folders that hold user data, then keep at
 * least one profile on a supported game version. Most setters commit to the preferences and then
 * call persistStateToDisk, so the mirrors track every saved change. Mouse, cursor,
 * capture-surface, renderer and safe-mode values also live in CrossProcessFlags, whose copy wins
 * when read.
 */
package site.dradevan.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Persists launcher profiles, accounts, memory, HUD preferences, and JVM flags.
 */
public final class LauncherStore {
    /**
     * Name of the SharedPreferences file. The static helpers open it by name, so they work without
     * a LauncherStore instance.
     */
    private static final String PREFS = "dradevan_launcher_v1";
    /**
     * File name used in both mirror folders; readStateFile accepts it only if it parses as JSON
     * and has a "profiles" or "accounts_v2" key.
     */
    private static final String STATE_FILE = "dradevan_launcher_state.json";
    /** Launcher release version. */
    public static final String APP_VERSION = "2.2.107";
    /**
     * Holds the state file's previous contents, copied before each overwrite, so a write that
     * fails partway still leaves an older readable copy.
     */
    private static final String STATE_BAK = STATE_FILE + ".bak";
    /**
     * JVM flags stored under "jvm_args" when that key is absent, and the fallback whenever the
     * stored value is missing.
     */
    public static final String JVM_UNIVERSAL =
            "-XX:+UnlockExperimentalVMOptions -XX:+UseG1GC -XX:+ParallelRefProcEnabled "
            + "-XX:MaxGCPauseMillis=40 -XX:+DisableExplicitGC -XX:G1NewSizePercent=30 "
            + "-XX:G1MaxNewSizePercent=40 -XX:G1ReservePercent=15 -XX:InitiatingHeapOccupancyPercent=25 "
            + "-XX:G1MixedGCCountTarget=4 -XX:G1HeapWastePercent=5 -XX:SurvivorRatio=32 "
            + "-XX:MaxTenuringThreshold=1 -XX:+PerfDisableSharedMem -XX:G1HeapRegionSize=8M "
            + "-Djava.net.preferIPv4Stack=true";

    /**
     * A lighter G1 flag set with an 80 ms pause target and heap free-ratio bounds instead of the
     * new-generation sizing used in JVM_UNIVERSAL.
     */
    public static final String JVM_LOW_END =
            "-XX:+UseG1GC -XX:+ParallelRefProcEnabled -XX:MaxGCPauseMillis=80 "
            + "-XX:+DisableExplicitGC -XX:G1ReservePercent=10 -XX:InitiatingHeapOccupancyPercent=35 "
            + "-XX:G1MixedGCCountTarget=4 -XX:G1HeapWastePercent=5 -XX:+PerfDisableSharedMem "
            + "-XX:MinHeapFreeRatio=20 -XX:MaxHeapFreeRatio=40 -Djava.net.preferIPv4Stack=true";

    /** Renderer selection values. */
    public static final String RENDERER_AUTO       = "auto";
    /**
     * These strings, plus RENDERER_AUTO, are the only values setRendererMode stores; anything else
     * is replaced with RENDERER_AUTO.
     */
    public static final String RENDERER_LTW        = "opengles3_ltw";
    public static final String RENDERER_GL4ES      = "opengles2";
    public static final String RENDERER_MOBILEGLUES = "mobileglues";
    public static final String RENDERER_ZINK        = "vulkan_zink";
    /**
     * Always the application context, so a store held past an Activity's life does not keep that
     * Activity alive.
     */
    private final Context ctx;
    private final SharedPreferences prefs;

    /**
     * Builds the store and runs the startup passes in order: restore from disk, seed defaults,
     * re-adopt orphan folders, enforce supported versions.
     */
    public LauncherStore(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        this.prefs = this.ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Must run before ensureDefaults: once defaults are seeded, "profiles" and "accounts_v2"
        // are no longer empty, and a backup would never be restored over them.
        restoreStateFromDiskIfNeeded();
        ensureDefaults();
        reattachOrphanedProfileDirs();
        enforceSupportedMcVersion();
    }

    /**
     * Exact string match against the two accepted versions; null or any other spelling gives
     * false.
     */
    public static boolean isSupportedMcVersion(String version) {
        return "1.21.11".equals(version) || "26.3".equals(version);
    }

    /**
     * Fills in missing preferences and applies one-time migrations, each guarded by a marker key
     * so it runs once per install. The JSON mirror is rewritten only when a pass changed something
     * (stateDirty).
     */
    private void ensureDefaults() {
        boolean stateDirty = false;

        // Seed default profiles when none are stored.
        boolean profilesEmpty = !prefs.contains("profiles")
                || "[]".equals(prefs.getString("profiles", "[]").trim());
        // A missing key and a stored "[]" are treated the same, so an emptied list is reseeded
        // with three default profiles.
        if (profilesEmpty) {
            List<Profile> defaults = new ArrayList<>();
            defaults.add(new Profile("pvp-1-21-11", "Dradevan PvP", "1.21.11", "fabric", "competitive", "sword"));
            defaults.add(new Profile("pvp-26-3",    "Dradevan 26.3",   "26.3",   "fabric", "competitive", "sword"));
            defaults.add(new Profile("vanilla-1-21-11", "Clean Vanilla", "1.21.11", "vanilla", "balanced", "command"));
            saveProfiles(defaults);
            // Points the active profile at the first seeded entry so getActiveProfile has a
            // matching id.
            prefs.edit().putString("active_profile", "pvp-1-21-11").commit();
            stateDirty = true;
        }
        boolean accountsEmpty = !prefs.contains("accounts_v2")
                || "[]".equals(prefs.getString("accounts_v2", "[]").trim());
        // The seeded offline account takes the older "username" preference when present, so a name
        // stored before accounts existed carries over.
        if (accountsEmpty) {
            String legacyName = prefs.getString("username", "DradevanPlayer");
            List<Account> defaults = new ArrayList<>();
            defaults.add(new Account("offline_default", legacyName, "offline",
                    getOfflineUuid(legacyName), "0"));
            saveAccounts(defaults);
            prefs.edit().putString("active_account_id", "offline_default").commit();
            stateDirty = true;
        }
        // Keeps the older "username" key present; setActiveAccount and restore both read and write
        // it.
        if (!prefs.contains("username")) {
            prefs.edit().putString("username", "DradevanPlayer").commit();
            stateDirty = true;
        }
        HardwareInfo hw = getHardwareInfo();
        // A fresh install gets the hardware tier's recommended heap. Otherwise a device with at
        // least 6000 MB whose heap is still 1024 MB or less is raised once; "heap_upgraded_v2"
        // stops a later user choice from being overridden.
        if (!prefs.contains("heap_mb")) {
            prefs.edit().putInt("heap_mb", hw.recommendedHeapMb).commit();
            stateDirty = true;
        } else if (hw.totalRamMb >= 6000L
                && prefs.getInt("heap_mb", 1024) <= 1024
                && !prefs.getBoolean("heap_upgraded_v2", false)) {
            // Example: a device with 6500 MB of RAM has maxSafeHeapMb 2560, so the heap becomes
            // min(1536, 2560) = 1536 MB.
            prefs.edit().putInt("heap_mb", Math.min(1536, hw.maxSafeHeapMb)).putBoolean("heap_upgraded_v2", true).commit();
            stateDirty = true;
        }
        // Only seeds when absent, so flags the user edited are never replaced here.
        if (!prefs.contains("jvm_args")) {
            prefs.edit().putString("jvm_args", JVM_UNIVERSAL).commit();
            stateDirty = true;
        }
        // One-time migration: enable the capture surface.
        if (!prefs.contains("capture_surface_migrated_v75")) {
            // Turns the capture surface on once. It writes both the older prefs key and the
            // cross-process flag, because isCaptureSurface prefers the flag.
            prefs.edit()
                    .putBoolean("async_surface_v2", true)
                    .putBoolean("capture_surface_migrated_v75", true)
                    .commit();
            // The cross-process flag is the value readers use, so it is set here as well as in the
            // preferences.
            CrossProcessFlags.setBoolean(ctx, CrossProcessFlags.KEY_CAPTURE_SURFACE, true);
            stateDirty = true;
        }
        // One-time migration: cap render scale at 65%.
        if (!prefs.contains("render_scale_perf_migrated_v81")) {
            // Lowers render scale to at most 65 and never raises it: a stored 80 becomes 65, while
            // 50 stays 50.
            int cur = prefs.getInt("render_scale_v4", 80);
            prefs.edit()
                    .putInt("render_scale_v4", Math.min(cur, 65))
                    .putBoolean("render_scale_perf_migrated_v81", true)
                    .commit();
            stateDirty = true;
        }
        // One-time marker; saved mouse settings are left untouched.
        if (!prefs.contains("mouse_scale_default_v85")) {
            // This marker changes no stored setting and leaves stateDirty alone, so it never
            // forces a disk mirror write.
            prefs.edit()
                    .putBoolean("mouse_scale_default_v85", true)
                    .commit();
        }
        // All commits above are synchronous, so the mirror reads the values just written.
        if (stateDirty) {
            persistStateToDisk();
        }
    }

    /**
     * Returns every file restore may read, external copies first: state then backup. If external
     * storage is unavailable, only the two internal-storage files are returned.
     */
    private File[] getStateMirrorFiles() {
        File externalRoot = ctx.getExternalFilesDir(null);
        if (externalRoot != null) {
            File mc = new File(externalRoot, ".minecraft");
            return new File[]{
                    new File(mc, STATE_FILE),
                    new File(mc, STATE_BAK),
                    new File(ctx.getFilesDir(), STATE_FILE),
                    new File(ctx.getFilesDir(), STATE_BAK)
            };
        }
        return new File[]{
                new File(ctx.getFilesDir(), STATE_FILE),
                new File(ctx.getFilesDir(), STATE_BAK)
        };
    }

    /**
     * Reads one candidate state file, or returns null. Files under 4 bytes or over 2 MiB
     * (2,097,152 bytes) are skipped without opening. Parse failures and files without either list
     * key also give null, so a bad mirror never stops the scan in restoreStateFromDiskIfNeeded.
     */
    private static JSONObject readStateFile(File stateFile) {
        if (stateFile == null || !stateFile.isFile() || stateFile.length() < 4L
                || stateFile.length() > 2_097_152L) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(stateFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read returns 0 or -1, collecting the whole file before decoding it as
            // UTF-8.
            while ((n = fis.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(
                    new String(bos.toByteArray(), StandardCharsets.UTF_8));
            // Requires at least one of the two list keys, so an unrelated JSON object with the
            // same name cannot win as a backup.
            if (root.has("profiles") || root.has("accounts_v2")) {
                return root;
            }
        } catch (Throwable ignored) {
            // Bad JSON or short read — intentionally ignored.
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable ignored) {
                    // Best-effort close.
                }
            }
        }
        return null;
    }

    /**
     * Replaces stateFile with payload through a temporary file, after first saving the current
     * contents to bakFile. Missing parent folders are created. Every failure is swallowed, so a
     * failed mirror write never interrupts the preference save that triggered it.
     */
    private static void writeStateAtomic(File stateFile, File bakFile, byte[] payload) {
        // Payloads under 2 bytes are ignored, because nothing shorter than "{}" can be a JSON
        // object.
        if (stateFile == null || payload == null || payload.length < 2) {
            return;
        }
        try {
            File parent = stateFile.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // The backup copy is made only when the current file holds more than 4 bytes, so an
            // empty or truncated file never overwrites a good backup.
            if (stateFile.isFile() && stateFile.length() > 4L && bakFile != null) {
                File bakTmp = new File(parent, bakFile.getName() + ".tmp");
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new FileInputStream(stateFile);
                    out = new FileOutputStream(bakTmp);
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.flush();
                    try {
                        out.getFD().sync();
                    } catch (Throwable ignored) {
                        // fsync unsupported on this filesystem — keep going.
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Throwable ignored) {
                            // Best-effort close.
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Throwable ignored) {
                            // Best-effort close.
                        }
                    }
                }
                // The existing backup is removed first because File.renameTo does not replace an
                // existing file on all filesystems.
                if (bakFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    bakFile.delete();
                }
                bakTmp.renameTo(bakFile);
            }
            // The new contents go to a ".tmp" sibling and are synced before the rename, so
            // stateFile is never seen half-written.
            File tmp = new File(parent, stateFile.getName() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(payload);
                out.flush();
                try {
                    // A sync failure is ignored; the data has still been flushed to the stream,
                    // just not forced to storage.
                    out.getFD().sync();
                } catch (Throwable ignored) {
                    // fsync unsupported on this filesystem — keep going.
                }
            } finally {
                try {
                    out.close();
                } catch (Throwable ignored) {
                    // Best-effort close.
                }
            }
            // If the direct rename fails, the old file is deleted and the rename retried; between
            // those two steps only the backup holds a copy.
            if (!tmp.renameTo(stateFile)) {
                if (stateFile.exists()) stateFile.delete();
                tmp.renameTo(stateFile);
            }
        } catch (Throwable ignored) {
            // Atomic write is best-effort — never crash the launcher flow.
        }
    }

    /** Recovers profiles/accounts if SharedPreferences were wiped but state JSON survived. */
    private void restoreStateFromDiskIfNeeded() {
        // Each list counts as missing when its key is absent or holds "[]". The active profile
        // counts as missing when it is absent or blank.
        boolean needProfiles = !prefs.contains("profiles")
                || "[]".equals(prefs.getString("profiles", "[]").trim());
        boolean needAccounts = !prefs.contains("accounts_v2")
                || "[]".equals(prefs.getString("accounts_v2", "[]").trim());
        boolean needActive = !prefs.contains("active_profile")
                || prefs.getString("active_profile", "").trim().isEmpty();
        // With all three present nothing is read from disk, so restore costs nothing on a normal
        // start.
        if (!needProfiles && !needAccounts && !needActive) return;

        JSONObject best = null;
        long bestTs = -1L;
        // Picks the newest readable mirror across all candidates, not just the first that parses.
        for (File stateFile : getStateMirrorFiles()) {
            JSONObject root = readStateFile(stateFile);
            if (root == null) continue;
            // "updatedAt" is written by persistStateToDisk. A file without it falls back to its
            // modification time.
            long ts = root.optLong("updatedAt", stateFile.lastModified());
            // The strict greater-than keeps the earlier file on a tie, so an external copy wins
            // over an internal one with the same timestamp.
            if (best == null || ts > bestTs) {
                best = root;
                bestTs = ts;
            }
        }
        if (best == null) return;

        SharedPreferences.Editor ed = prefs.edit();
        if (needProfiles && best.has("profiles")) {
            String raw = best.optString("profiles", "");
            // Requires a JSON array longer than 4 characters, so a stored "[]" or similar
            // near-empty list is never restored over the seeding in ensureDefaults.
            if (raw.startsWith("[") && raw.length() > 4) {
                ed.putString("profiles", raw);
            }
        }
        if (needActive && best.has("active_profile")) {
            String active = best.optString("active_profile", "");
            if (!active.isEmpty()) ed.putString("active_profile", active);
        }
        if (needAccounts && best.has("accounts_v2")) {
            String raw = best.optString("accounts_v2", "");
            if (raw.startsWith("[") && raw.length() > 4) {
                ed.putString("accounts_v2", raw);
            }
        }
        // From here on, each setting is copied only when the key is missing locally; values the
        // device already has always win over the backup.
        if (!prefs.contains("active_account_id") && best.has("active_account_id")) {
            ed.putString("active_account_id", best.optString("active_account_id", "offline_default"));
        }
        if (!prefs.contains("username") && best.has("username")) {
            ed.putString("username", best.optString("username", "DradevanPlayer"));
        }
        if (!prefs.contains("heap_mb") && best.has("heap_mb")) {
            ed.putInt("heap_mb", best.optInt("heap_mb", 1024));
        }
        if (!prefs.contains("jvm_args") && best.has("jvm_args")) {
            ed.putString("jvm_args", best.optString("jvm_args", JVM_UNIVERSAL));
        }
        if (!prefs.contains("hud_opacity") && best.has("hud_opacity")) {
            ed.putInt("hud_opacity", best.optInt("hud_opacity", 80));
        }
        if (!prefs.contains("hud_scale") && best.has("hud_scale")) {
            ed.putInt("hud_scale", best.optInt("hud_scale", 100));
        }
        if (!prefs.contains("touch_sens") && best.has("touch_sens")) {
            ed.putInt("touch_sens", best.optInt("touch_sens", 115));
        }
        // The backup's mouse scale is clamped to 30–200 before use, matching saveMouseSettings.
        // Example: 250 in the file becomes 200.
        if (best.has("mouse_move_scale")) {
            int m = Math.max(30, Math.min(200, best.optInt("mouse_move_scale", 100)));
            if (!prefs.contains("mouse_move_scale")) {
                ed.putInt("mouse_move_scale", m);
            }
            // The cross-process copy is filled only when it reads as unset (-1 default), so a live
            // value from another process is kept.
            if (CrossProcessFlags.getInt(ctx, CrossProcessFlags.KEY_MOUSE_MOVE_SCALE, -1) < 0) {
                CrossProcessFlags.setInt(ctx, CrossProcessFlags.KEY_MOUSE_MOVE_SCALE, m);
            }
        }
        if (best.has("cursor_size")) {
            int c = Math.max(30, Math.min(200, best.optInt("cursor_size", 100)));
            if (!prefs.contains("cursor_size")) {
                ed.putInt("cursor_size", c);
            }
            if (CrossProcessFlags.getInt(ctx, CrossProcessFlags.KEY_CURSOR_SIZE, -1) < 0) {
                CrossProcessFlags.setInt(ctx, CrossProcessFlags.KEY_CURSOR_SIZE, c);
            }
        }
        if (!prefs.contains("render_scale_v4") && best.has("render_scale_v4")) {
            ed.putInt("render_scale_v4", best.optInt("render_scale_v4", 80));
        }
        if (!prefs.contains("async_surface_v2") && best.has("async_surface_v2")) {
            ed.putBoolean("async_surface_v2", best.optBoolean("async_surface_v2", true));
        }
        if (!prefs.contains("hud_show_hotbar_v2") && best.has("hud_show_hotbar_v2")) {
            ed.putBoolean("hud_show_hotbar_v2", best.optBoolean("hud_show_hotbar_v2", false));
        }
        if (!prefs.contains("hud_show_sprint_sneak") && best.has("hud_show_sprint_sneak")) {
            ed.putBoolean("hud_show_sprint_sneak", best.optBoolean("hud_show_sprint_sneak", true));
        }
        if (!prefs.contains("hud_show_debug") && best.has("hud_show_debug")) {
            ed.putBoolean("hud_show_debug", best.optBoolean("hud_show_debug", true));
        }
        // Committed synchronously so ensureDefaults, which runs next, sees the restored lists and
        // does not reseed them.
        ed.commit();
        LauncherLog.append(ctx, "STORE", "Restored launcher state from disk backup (ts=" + bestTs + ")");
    }

    /**
     * Walks .minecraft/profiles and re-adds any orphan profile folders that
     * still contain user data (servers.dat, mods/) but no longer appear in
     * the saved list.
     */
    private void reattachOrphanedProfileDirs() {
        // Runs after ensureDefaults, so the saved list is already seeded before orphan folders are
        // compared against it.
        try {
            File root = new File(getMinecraftDir(), "profiles");
            File[] kids = root.listFiles();
            if (kids == null || kids.length == 0) return;

            List<Profile> current = getProfiles();
            boolean changed = false;
            for (File kid : kids) {
                if (kid == null || !kid.isDirectory()) continue;
                String id = kid.getName();
                // Hidden folders such as ".tmp" and blank names are never treated as profile ids.
                if (id == null || id.trim().isEmpty() || id.startsWith(".")) continue;

                boolean alreadyKnown = false;
                for (int i = 0; i < current.size(); i++) {
                    if (id.equals(current.get(i).id)) { alreadyKnown = true; break; }
                }
                if (alreadyKnown) continue;

                // Only re-attach if there's actual user data so empty
                // folders don't end up in the list.
                File servers = new File(kid, "servers.dat");
                File mods    = new File(kid, "mods");
                // A folder counts as user data when servers.dat is larger than 16 bytes or the
                // mods folder has at least one entry.
                boolean hasUserData = (servers.isFile() && servers.length() > 16)
                        || (mods.isDirectory() && mods.list() != null && mods.list().length > 0);
                if (!hasUserData) continue;

                // The folder name becomes both id and display name. The version is fixed to one
                // that isSupportedMcVersion accepts, so enforceSupportedMcVersion keeps the
                // profile.
                Profile reattach = new Profile(id, id, "1.21.11", "fabric", "competitive", "grass");
                current.add(reattach);
                changed = true;
                LauncherLog.append(ctx, "STORE",
                        "Re-attached orphaned profile dir with user data: " + id);
            }
            // The list is saved once after the scan, even if several folders were re-added.
            if (changed) saveProfiles(current);
        } catch (Throwable ignored) {
            // Best-effort recovery only.
        }
    }

    /**
     * Drops two specific profile ids, makes sure at least one supported profile exists, and adds
     * the "26.3" profile once. It then re-points the active profile if it no longer matches a
     * supported entry. Example: [A on 1.20.1, "perf-1-21-4"] becomes [default 1.21.11 profile,
     * default 26.3 profile, A], and the active profile becomes the 1.21.11 default.
     */
    private void enforceSupportedMcVersion() {
        try {
            List<Profile> profiles = getProfiles();
            List<Profile> kept = new ArrayList<>();
            boolean keptSupported = false;
            boolean keptExactSupported = false;
            boolean changed = false;
            for (int i = 0; i < profiles.size(); i++) {
                Profile p = profiles.get(i);
                // Profiles with these two ids are always removed, whatever version they hold.
                if ("perf-1-21-4".equals(p.id) || "smp-1-20-1".equals(p.id)) {
                    changed = true;
                    continue;
                }
                if (isSupportedMcVersion(p.mcVersion)) keptSupported = true;
                if ("26.3".equals(p.mcVersion)) keptExactSupported = true;
                kept.add(p);
            }
            // The default profile is inserted at the front so it is also the first supported entry
            // for the fallback below.
            if (!keptSupported) {
                kept.add(0, new Profile("pvp-1-21-11", "Dradevan PvP", "1.21.11", "fabric", "competitive", "sword"));
                changed = true;
            }
            // Seed the 26.3 profile once if none exists.
            if (!keptExactSupported && !prefs.getBoolean("seeded_26_3", false)) {
                // Goes in second place when the list is not empty. The "seeded_26_3" flag means a
                // user who later deletes this profile will not see it re-added.
                kept.add(kept.isEmpty() ? 0 : 1,
                        new Profile("pvp-26-3", "Dradevan 26.3", "26.3", "fabric", "competitive", "sword"));
                prefs.edit().putBoolean("seeded_26_3", true).commit();
                changed = true;
            }
            if (changed) saveProfiles(kept);
            // The active profile counts as valid only if its id is in the kept list and its
            // version is supported; otherwise the first supported profile becomes active.
            String active = prefs.getString("active_profile", "");
            boolean activeOk = false;
            for (int i = 0; i < kept.size(); i++) {
                Profile p = kept.get(i);
                if (p.id.equals(active) && isSupportedMcVersion(p.mcVersion)) {
                    activeOk = true;
                    break;
                }
            }
            if (!activeOk) {
                for (int i = 0; i < kept.size(); i++) {
                    if (isSupportedMcVersion(kept.get(i).mcVersion)) {
                        setActiveProfile(kept.get(i).id);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // Best-effort
        }
    }

    /**
     * Writes a JSON snapshot of every mirrored setting to the external and internal state files.
     * It is synchronized so two setters on different threads cannot interleave the same temporary
     * files. "updatedAt" is what restore uses to pick the newest mirror.
     */
    private synchronized void persistStateToDisk() {
        try {
            JSONObject root = new JSONObject();
            root.put("updatedAt", System.currentTimeMillis());
            root.put("profiles", prefs.getString("profiles", "[]"));
            root.put("active_profile", prefs.getString("active_profile", ""));
            root.put("accounts_v2", prefs.getString("accounts_v2", "[]"));
            root.put("active_account_id", prefs.getString("active_account_id", ""));
            root.put("username", prefs.getString("username", "DradevanPlayer"));
            root.put("heap_mb", prefs.getInt("heap_mb", 1024));
            root.put("jvm_args", prefs.getString("jvm_args", JVM_UNIVERSAL));
            root.put("hud_opacity", prefs.getInt("hud_opacity", 80));
            root.put("hud_scale", prefs.getInt("hud_scale", 100));
            root.put("touch_sens", prefs.getInt("touch_sens", 115));
            // Mouse and cursor values are taken through their getters, so the snapshot holds the
            // clamped, cross-process-preferred values rather than the raw prefs entries.
            root.put("mouse_move_scale", getMouseMoveScalePct());
            root.put("cursor_size", getCursorSizePct());
            root.put("render_scale_v4", prefs.getInt("render_scale_v4", 80));
            root.put("async_surface_v2", prefs.getBoolean("async_surface_v2", true));
            root.put("hud_show_hotbar_v2", prefs.getBoolean("hud_show_hotbar_v2", false));
            root.put("hud_show_sprint_sneak", prefs.getBoolean("hud_show_sprint_sneak", true));
            root.put("hud_show_debug", prefs.getBoolean("hud_show_debug", true));

            byte[] data = root.toString().getBytes(StandardCharsets.UTF_8);
            // The external mirror is skipped when external storage is unavailable; the internal
            // one below is always attempted.
            File externalRoot = ctx.getExternalFilesDir(null);
            if (externalRoot != null) {
                File mc = new File(externalRoot, ".minecraft");
                writeStateAtomic(
                        new File(mc, STATE_FILE),
                        new File(mc, STATE_BAK),
                        data);
            }
            writeStateAtomic(
                    new File(ctx.getFilesDir(), STATE_FILE),
                    new File(ctx.getFilesDir(), STATE_BAK),
                    data);
        } catch (Throwable ignored) {
            // Disk mirror is best-effort backup only
        }
    }

    /**
     * Plain holder filled by getHardwareInfo; values are in MB except cpuCores, and the two heap
     * fields come from the RAM tier table.
     */
    public static final class HardwareInfo {
        public String deviceName;
        public String androidVersion;
        public int cpuCores;
        public long totalRamMb;
        public long availRamMb;
        public int recommendedHeapMb;
        public int maxSafeHeapMb;
    }

    /**
     * Reads device name, OS release, core count and memory from ActivityManager. It then maps
     * total RAM to a recommended and a maximum heap. Example: 4000 MB total falls in the second
     * tier, giving 1024 MB recommended and 1792 MB maximum.
     */
    public HardwareInfo getHardwareInfo() {
        HardwareInfo hw = new HardwareInfo();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Without an ActivityManager the MemoryInfo stays zeroed, and the floors below turn that
        // into 2048 MB total and 512 MB available.
        if (am != null) am.getMemoryInfo(mi);

        String brand = Build.MANUFACTURER != null && Build.MANUFACTURER.length() > 0
                ? Build.MANUFACTURER : "Android";
        String model = Build.MODEL != null ? Build.MODEL : "Device";
        // Capitalizes only the first letter of the brand; the brand is non-empty here because of
        // the fallback above.
        hw.deviceName = brand.substring(0, 1).toUpperCase() + brand.substring(1) + " " + model;
        hw.androidVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "14";
        hw.cpuCores = Runtime.getRuntime().availableProcessors();
        // Floors of 2048 MB total and 512 MB available keep the tier lookup and the callers away
        // from zero or tiny readings.
        hw.totalRamMb = Math.max(2048L, mi.totalMem / (1024 * 1024));
        hw.availRamMb = Math.max(512L, mi.availMem / (1024 * 1024));

        // Heap tiers by total device RAM.
        if (hw.totalRamMb <= 3400) {
            // Tier limits are checked from the smallest up, so a device reporting exactly 3400 MB
            // gets 768 MB recommended and 1280 MB maximum.
            hw.recommendedHeapMb = 768;
            hw.maxSafeHeapMb = 1280;
        } else if (hw.totalRamMb <= 4800) {
            hw.recommendedHeapMb = 1024;
            hw.maxSafeHeapMb = 1792;
        } else if (hw.totalRamMb <= 6800) {
            hw.recommendedHeapMb = 1536;
            hw.maxSafeHeapMb = 2560;
        } else {
            hw.recommendedHeapMb = 2048;
            hw.maxSafeHeapMb = 4096;
        }
        return hw;
    }

    public Context getContext() { return ctx; }

    /**
     * Returns the .minecraft folder and creates it if needed. External app storage is tried twice,
     * 60 ms apart; then the last writable external path saved in "last_ext_dir"; then internal
     * storage. Calling it may write "last_ext_dir" and create folders.
     */
    public File getMinecraftDir() {
        File root = ctx.getExternalFilesDir(null);
        if (root == null) {
            // Brief retry once before falling back.
            try { Thread.sleep(60); } catch (InterruptedException ignored) {}
            // A second attempt after the short wait, for when external storage is briefly
            // unavailable.
            root = ctx.getExternalFilesDir(null);
        }
        if (root == null) {
            // Fall back to the last known good external dir so the game
            // directory stays in one place.
            String lastKnown = prefs.getString("last_ext_dir", "");
            // The cached path is used only if it is still a writable directory.
            if (!lastKnown.isEmpty()) {
                File cached = new File(lastKnown);
                if (cached.isDirectory() && cached.canWrite()) root = cached;
            }
        } else {
            // Remember the resolved path for the fallback above.
            String current = root.getAbsolutePath();
            // Only writes when the path changed, so repeated calls do not commit on every lookup.
            if (!current.equals(prefs.getString("last_ext_dir", ""))) {
                prefs.edit().putString("last_ext_dir", current).commit();
            }
        }
        // Last resort; game data then lives under internal storage until external storage returns.
        if (root == null) root = ctx.getFilesDir();
        File mc = new File(root, ".minecraft");
        if (!mc.exists()) mc.mkdirs();
        return mc;
    }

    /**
     * Builds profiles/<id> under the game folder and creates it, so callers can write into the
     * result at once.
     */
    public File getProfileDir(Profile p) {
        File dir = new File(new File(getMinecraftDir(), "profiles"), p.id);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Only builds the path versions/<v>/<v>.jar; the jar and its folders are not created or
     * checked.
     */
    public File getVersionJar(String mcVersion) {
        File v = new File(new File(getMinecraftDir(), "versions"), mcVersion);
        return new File(v, mcVersion + ".jar");
    }

    // ==========================================================
    //  ACCOUNTS (multi-account, Microsoft + Offline)
    // ==========================================================

    public static final class Account {
        public String id;
        public String username;
        /** "microsoft" or "offline". */
        public String type;
        public String uuid;
        /** Microsoft Minecraft Services access token, or "0" for offline. */
        public String accessToken;
        public String refreshToken;
        /** Token expiry timestamp (epoch ms), 0 when unset. */
        public long tokenExpiresAt;
        /**
         * Short form for accounts without a refresh token; expiry is set to 0, meaning unset.
         */
        public Account(String id, String username, String type, String uuid, String accessToken) {
            this(id, username, type, uuid, accessToken, "", 0L);
        }
        public Account(String id, String username, String type, String uuid, String accessToken,
                       String refreshToken, long tokenExpiresAt) {
            this.id = id;
            this.username = username;
            // Any type other than "microsoft", including null, is stored as "offline", so the code
            // elsewhere only needs to test those two values.
            this.type = "microsoft".equals(type) ? "microsoft" : "offline";
            this.uuid = uuid;
            // A null access token becomes "0", the same value offline accounts use.
            this.accessToken = accessToken != null ? accessToken : "0";
            this.refreshToken = refreshToken != null ? refreshToken : "";
            this.tokenExpiresAt = tokenExpiresAt;
        }
    }

    /**
     * Parses "accounts_v2" into Account objects, filling missing fields with defaults. Parsing
     * stops at the first bad entry but keeps the entries read before it. The result is never
     * empty: a default offline account built from "username" is added if nothing parsed. That
     * fallback is returned but not saved.
     */
    public List<Account> getAccounts() {
        List<Account> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(prefs.getString("accounts_v2", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                out.add(new Account(
                        o.optString("id", "acc_" + i),
                        o.optString("username", "DradevanPlayer"),
                        o.optString("type", "offline"),
                        o.optString("uuid", getOfflineUuid("DradevanPlayer")),
                        o.optString("accessToken", "0"),
                        o.optString("refreshToken", ""),
                        o.optLong("tokenExpiresAt", 0L)));
            }
        } catch (Exception ignored) {}
        // Because of this fallback, getActiveAccount and removeAccount can index element 0 without
        // a size check.
        if (out.isEmpty()) {
            String legacy = prefs.getString("username", "DradevanPlayer");
            out.add(new Account("offline_default", legacy, "offline",
                    getOfflineUuid(legacy), "0"));
        }
        return out;
    }

    /**
     * Serializes the list back to "accounts_v2"; an entry that fails to serialize is dropped. The
     * commit is synchronous, then the disk mirror is updated.
     */
    public void saveAccounts(List<Account> accounts) {
        JSONArray arr = new JSONArray();
        for (Account a : accounts) {
            try {
                JSONObject o = new JSONObject();
                o.put("id", a.id);
                o.put("username", a.username);
                o.put("type", a.type);
                o.put("uuid", a.uuid);
                o.put("accessToken", a.accessToken);
                o.put("refreshToken", a.refreshToken != null ? a.refreshToken : "");
                o.put("tokenExpiresAt", a.tokenExpiresAt);
                arr.put(o);
            } catch (Exception ignored) {}
        }
        prefs.edit().putString("accounts_v2", arr.toString()).commit();
        persistStateToDisk();
    }

    /**
     * Returns the account whose id matches "active_account_id", or the first account when none
     * matches, including when the id is empty.
     */
    public Account getActiveAccount() {
        String activeId = prefs.getString("active_account_id", "");
        List<Account> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).id.equals(activeId)) return accounts.get(i);
        }
        return accounts.get(0);
    }

    /**
     * Stores the id, then resolves it through getActiveAccount, so an unknown id ends up selecting
     * the first account. The older "username" key is synced to the resolved account's name.
     */
    public void setActiveAccount(String id) {
        prefs.edit().putString("active_account_id", id).commit();
        Account active = getActiveAccount();
        prefs.edit().putString("username", active.username).commit();
        persistStateToDisk();
    }

    /**
     * Cleans the name and derives its offline UUID. An offline account whose name matches without
     * regard to case is reused; otherwise a new account goes to the front of the list. Either way
     * the account is saved and made active. Example: adding "steve" when "Steve" exists renames
     * that entry to "steve" and recomputes its UUID.
     */
    public Account addOfflineAccount(String rawUsername) {
        String username = sanitizeUsername(rawUsername);
        String uuid = getOfflineUuid(username);
        List<Account> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            if ("offline".equals(a.type)
                    && a.username.equalsIgnoreCase(username)) {
                a.username = username;
                a.uuid = uuid;
                saveAccounts(accounts);
                setActiveAccount(a.id);
                return a;
            }
        }
        // The id comes from the current time in milliseconds, so two adds in the same millisecond
        // would get the same id.
        Account account = new Account("offline_" + System.currentTimeMillis(),
                username, "offline", uuid, "0");
        accounts.add(0, account);
        saveAccounts(accounts);
        setActiveAccount(account.id);
        return account;
    }

    /** Rename only offline accounts (device-local). Microsoft rename returns false. */
    public boolean renameAccount(String accountId, String rawUsername) {
        // Returns false for unknown ids and for accounts of type "microsoft". Otherwise the name
        // is cleaned and the UUID recomputed from it, since offline UUIDs depend on the name.
        String username = sanitizeUsername(rawUsername);
        List<Account> accounts = getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            if (a.id.equals(accountId)) {
                if ("microsoft".equals(a.type)) return false;
                a.username = username;
                a.uuid = getOfflineUuid(username);
                saveAccounts(accounts);
                // The older "username" key is updated only when the renamed account is the active
                // one.
                if (accountId.equals(prefs.getString("active_account_id", "")))
                    prefs.edit().putString("username", username).apply();
                return true;
            }
        }
        return false;
    }

    /** Insert or replace a Microsoft account and make it active. */
    public void upsertMicrosoftAccount(Account msAcc) {
        // An account with the same id is replaced in place, keeping its position; a new one is put
        // at the front. It is then saved and made active.
        List<Account> accounts = getAccounts();
        boolean replaced = false;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).id.equals(msAcc.id)) {
                accounts.set(i, msAcc);
                replaced = true;
                break;
            }
        }
        if (!replaced) accounts.add(0, msAcc);
        saveAccounts(accounts);
        setActiveAccount(msAcc.id);
    }

    /**
     * Removes every account with this id, adds a default offline account if the list becomes
     * empty, and then always activates the first account, even when the removed one was not
     * active.
     */
    public void removeAccount(String accountId) {
        List<Account> accounts = getAccounts();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).id.equals(accountId)) accounts.remove(i);
        }
        if (accounts.isEmpty()) {
            accounts.add(new Account("offline_default", "DradevanPlayer", "offline",
                    getOfflineUuid("DradevanPlayer"), "0"));
        }
        saveAccounts(accounts);
        setActiveAccount(accounts.get(0).id);
    }

    /**
     * Removes spaces at the ends and every character outside letters, digits and underscore.
     * Results shorter than 3 fall back to the default name; longer than 16 are cut. Example: "
     * ab!c " becomes "abc"; "a b" becomes "ab", which is too short and falls back.
     */
    public String sanitizeUsername(String raw) {
        String name = raw != null ? raw.trim().replaceAll("[^a-zA-Z0-9_]", "") : "";
        if (name.length() < 3) name = "DradevanPlayer";
        if (name.length() > 16) name = name.substring(0, 16);
        return name;
    }

    /**
     * Reads the name from the active account, not from the older "username" key.
     */
    public String getUsername() {
        return getActiveAccount().username;
    }

    /**
     * Renames the active account when it is offline. When it is not, an offline account with that
     * name is added or reused and becomes active instead.
     */
    public void setUsername(String u) {
        Account active = getActiveAccount();
        if ("offline".equals(active.type)) {
            renameAccount(active.id, u);
        } else {
            addOfflineAccount(u);
        }
    }

    /**
     * Same name gives the same name-based (version 3) UUID every time; the match is
     * case-sensitive, so "Steve" and "steve" give different UUIDs.
     */
    public String getOfflineUuid(String username) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * 1024 MB when unset; this is the user's choice, before resolveLaunchHeapMb applies limits.
     */
    public int getHeapMb() { return prefs.getInt("heap_mb", 1024); }

    /**
     * Clamps to 512 MB up to the device's maxSafeHeapMb. Example: 3000 on a 4000 MB device is
     * stored as 1792.
     */
    public void setHeapMb(int mb) {
        HardwareInfo hw = getHardwareInfo();
        prefs.edit().putInt("heap_mb", Math.max(512, Math.min(hw.maxSafeHeapMb, mb))).commit();
        persistStateToDisk();
    }

    /**
     * Returns the stored flag string, or JVM_UNIVERSAL when none is stored.
     */
    public String getJvmArgs() {
        return prefs.getString("jvm_args", JVM_UNIVERSAL);
    }

    /**
     * Null resets to JVM_UNIVERSAL; other values are stored trimmed, so an empty string stores no
     * extra flags at all.
     */
    public void setJvmArgs(String flags) {
        prefs.edit().putString("jvm_args",
                flags != null ? flags.trim() : JVM_UNIVERSAL).commit();
        persistStateToDisk();
    }

    /**
     * Joins the stored heap (not the value from resolveLaunchHeapMb), a fixed 256 MB start heap
     * and the stored flags. Example: "-Xmx1024M -Xms256M " followed by the flags.
     */
    public String getFullStartupCommand() {
        int max = getHeapMb();
        return "-Xmx" + max + "M -Xms256M " + getJvmArgs();
    }

    /**
     * Caps the user-selected heap against the device's safe maximum and the
     * currently available Android memory.
     */
    public int resolveLaunchHeapMb() {
        int selected = getHeapMb();
        HardwareInfo hw = getHardwareInfo();
        // Absolute ceiling from model RAM — never boot above this.
        int modelCap = Math.min(selected, hw.maxSafeHeapMb);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Without memory information only the device maximum applies; the log line records why.
        if (am == null) {
            LauncherLog.append(ctx, "HEAP", "launch heap selected=" + selected
                    + "MB avail=unknown maxSafe=" + hw.maxSafeHeapMb + "MB effective=" + modelCap + "MB cap=none (MemoryInfo unavailable)");
            return modelCap;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            am.getMemoryInfo(mi);
        } catch (Throwable t) {
            LauncherLog.append(ctx, "HEAP", "launch heap selected=" + selected
                    + "MB avail=unknown maxSafe=" + hw.maxSafeHeapMb + "MB effective=" + modelCap + "MB cap=none (MemoryInfo read failed)");
            return modelCap;
        }
        // Available memory in MB picks one of three budgets below; the effective heap is the
        // smaller of that budget and modelCap.
        long availMb = mi.availMem / (1024 * 1024);
        long cap;
        String capReason;
        // Examples: 600 MB available gives max(512, 288) = 512. 900 MB available, not low, uses
        // the middle branch: max(640, 522) = 640. In both the floor wins.
        if (mi.lowMemory || availMb < 850) {
            // Low memory: ~48% of available, floor 512M.
            cap = Math.max(512, availMb * 48 / 100);
            capReason = "low-memory cap (48% of avail)";
        } else if (availMb < 1100) {
            // Mid memory: ~58% of available, floor 640M.
            cap = Math.max(640, (availMb * 58) / 100);
            capReason = "mid-memory cap (58% of avail)";
        } else {
            // Floor of 1024M on 5.5+ GB devices, 768M otherwise.
            cap = Math.max(Math.min(hw.totalRamMb >= 5500 ? 1024 : 768,
                    Math.max(512, availMb * 60 / 100)), availMb * 55 / 100);
            // Example for this branch: 2000 MB available on an 8000 MB device gives max(min(1024,
            // 1200), 1100) = 1100, so a 2048 MB selection launches with 1100 MB.
            capReason = "available-memory cap (55% of avail)";
        }
        // The log says "none" when the memory budget did not lower the heap, and otherwise names
        // the branch that did.
        int effective = (int) Math.min(modelCap, cap);
        String capDesc = effective >= modelCap
                ? "none (within available-memory budget)"
                : capReason;
        LauncherLog.append(ctx, "HEAP", "launch heap selected=" + selected
                + "MB avail=" + availMb + "MB lowMem=" + mi.lowMemory
                + " maxSafe=" + hw.maxSafeHeapMb + "MB effective=" + effective + "MB cap=" + capDesc);
        return effective;
    }

    /**
     * HUD opacity in percent, 80 by default; the setter clamps to 25–100.
     */
    public int getHudOpacityPct() { return prefs.getInt("hud_opacity", 80); }

    public void setHudOpacityPct(int pct) {
        prefs.edit().putInt("hud_opacity", Math.max(25, Math.min(100, pct))).commit();
        persistStateToDisk();
    }

    public int getHudScalePct() { return prefs.getInt("hud_scale", 100); }

    /**
     * HUD scale is clamped to 70–140 percent before saving.
     */
    public void setHudScalePct(int pct) {
        prefs.edit().putInt("hud_scale", Math.max(70, Math.min(140, pct))).commit();
        persistStateToDisk();
    }

    public int getTouchSensitivityPct() { return prefs.getInt("touch_sens", 115); }

    /**
     * Touch sensitivity is clamped to 40–220 percent before saving.
     */
    public void setTouchSensitivityPct(int pct) {
        prefs.edit().putInt("touch_sens", Math.max(40, Math.min(220, pct))).commit();
        persistStateToDisk();
    }

    // ── Mouse movement scale ─────────────────────────────────────
    // Global multiplier on cursor sensitivity (percent). The
    // CrossProcessFlags copy takes precedence over the prefs value.
    public int getMouseMoveScalePct() {
        // The cross-process value is read first, with the prefs value as its default, and the
        // result is clamped to 30–200 whichever source it came from.
        return Math.max(30, Math.min(200,
                CrossProcessFlags.getInt(ctx, CrossProcessFlags.KEY_MOUSE_MOVE_SCALE,
                        prefs.getInt("mouse_move_scale", 100))));
    }

    /**
     * Passes -1 for cursor size so saveMouseSettings leaves it alone.
     */
    public void setMouseMoveScalePct(int pct) {
        saveMouseSettings(ctx, pct, -1);
        persistStateToDisk();
    }

    // ── Cursor size ──────────────────────────────────────────────
    // Scale factor for the mouse cursor (percent).
    public int getCursorSizePct() {
        // Same lookup order and 30–200 clamp as the mouse scale.
        return Math.max(30, Math.min(200,
                CrossProcessFlags.getInt(ctx, CrossProcessFlags.KEY_CURSOR_SIZE,
                        prefs.getInt("cursor_size", 100))));
    }

    /**
     * Passes -1 for mouse scale so only the cursor size changes.
     */
    public void setCursorSizePct(int pct) {
        saveMouseSettings(ctx, -1, pct);
        persistStateToDisk();
    }

    /**
     * Single authoritative writer for mouse/cursor settings.
     * Pass -1 to leave that value unchanged.
     * Writes to the launcher prefs file AND pushes to CrossProcessFlags.
     */
    public static void saveMouseSettings(Context appCtx, int moveScalePct, int cursorSizePct) {
        // Static so callers without a LauncherStore can write these values; the prefs file is
        // opened by the same name the store uses.
        Context c = appCtx.getApplicationContext();
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Negative values mean "leave unchanged". Example: (250, -1) stores a move scale of 200
        // and does not touch the cursor size.
        if (moveScalePct >= 0) {
            int v = Math.max(30, Math.min(200, moveScalePct));
            ed.putInt("mouse_move_scale", v);
            CrossProcessFlags.setInt(c, CrossProcessFlags.KEY_MOUSE_MOVE_SCALE, v);
        }
        if (cursorSizePct >= 0) {
            int v = Math.max(30, Math.min(200, cursorSizePct));
            ed.putInt("cursor_size", v);
            CrossProcessFlags.setInt(c, CrossProcessFlags.KEY_CURSOR_SIZE, v);
        }
        // The prefs commit comes after the cross-process writes, so readers that prefer the
        // cross-process copy see the new value first.
        ed.commit();
    }

    /**
     * Render scale in percent, 80 when unset; ensureDefaults' migration may already have lowered
     * it.
     */
    public int getRenderScalePct() {
        return prefs.getInt("render_scale_v4", 80);
    }

    /**
     * Clamped to 40–100 percent, so the user can raise it again above the migration's 65 cap.
     */
    public void setRenderScalePct(int pct) {
        prefs.edit().putInt("render_scale_v4", Math.max(40, Math.min(100, pct))).commit();
        persistStateToDisk();
    }

    /**
     * Delegates to the static helper so this getter and other processes resolve the flag the same
     * way.
     */
    public boolean isAsyncSurfaceEnabled() {
        return isCaptureSurface(ctx);
    }

    /**
     * Writes both stores through setCaptureSurface, then updates the disk mirror, which records
     * the prefs copy.
     */
    public void setAsyncSurfaceEnabled(boolean enabled) {
        setCaptureSurface(ctx, enabled);
        persistStateToDisk();
    }

    /** Capture-surface flag; the cross-process value wins over the prefs value. */
    public static boolean isCaptureSurface(Context ctx) {
        Context app = ctx.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The older prefs key only supplies the default when the cross-process flag is unset.
        boolean legacy = prefs.getBoolean("async_surface_v2", true);
        return CrossProcessFlags.getBoolean(app, CrossProcessFlags.KEY_CAPTURE_SURFACE, legacy);
    }

    /**
     * Keeps both copies the same so every reader sees one answer whichever source it checks.
     */
    public static void setCaptureSurface(Context ctx, boolean on) {
        Context app = ctx.getApplicationContext();
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean("async_surface_v2", on).commit();
        CrossProcessFlags.setBoolean(app, CrossProcessFlags.KEY_CAPTURE_SURFACE, on);
    }

    // ── Renderer selection ────────────────────────────────────
    // Stored in CrossProcessFlags; unknown values fall back to auto.

    public String getRendererMode() {
        // Stored only in CrossProcessFlags, not in the preferences or the disk mirror; "auto" when
        // unset.
        return CrossProcessFlags.getString(ctx, CrossProcessFlags.KEY_RENDERER_MODE, RENDERER_AUTO);
    }

    public void setRendererMode(String mode) {
        if (mode == null) mode = RENDERER_AUTO;
        // Checks the value against the five renderer constants; null or anything unknown is stored
        // as "auto".
        if (!RENDERER_AUTO.equals(mode) && !RENDERER_MOBILEGLUES.equals(mode)
                && !RENDERER_LTW.equals(mode) && !RENDERER_GL4ES.equals(mode)
                && !RENDERER_ZINK.equals(mode)) {
            mode = RENDERER_AUTO;
        }
        CrossProcessFlags.setString(ctx, CrossProcessFlags.KEY_RENDERER_MODE, mode);
    }

    // ── Hotbar / HUD visibility ────────────────────────────────

    public boolean isShowHotbar() {
        // Hotbar overlay is hidden by default; sprint/sneak and debug keys below default to shown.
        return prefs.getBoolean("hud_show_hotbar_v2", false);
    }
    public void setShowHotbar(boolean show) {
        prefs.edit().putBoolean("hud_show_hotbar_v2", show).commit();
        persistStateToDisk();
    }
    public boolean isShowSprintSneak() {
        return prefs.getBoolean("hud_show_sprint_sneak", true);
    }
    public void setShowSprintSneak(boolean show) {
        prefs.edit().putBoolean("hud_show_sprint_sneak", show).commit();
        persistStateToDisk();
    }

    // Visibility of the debug keys HUD element (stored as hud_show_debug).
    public boolean isShowDebugKeys() {
        return prefs.getBoolean("hud_show_debug", true);
    }
    public void setShowDebugKeys(boolean show) {
        prefs.edit().putBoolean("hud_show_debug", show).commit();
        persistStateToDisk();
    }

    /**
     * Wipe saved keybind drag/position data so every HUD element returns to its
     * default anchor slot.
     */
    public void resetKeybindPositions() {
        // Clears a separate preferences file. apply() writes in the background, so the data may
        // still be on storage if the process ends right away.
        ctx.getSharedPreferences("dradevan_keybinds_v1", Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    /**
     * Stored only in CrossProcessFlags, so it is not part of the disk mirror or restore.
     */
    public boolean isSafeMode() {
        return CrossProcessFlags.getBoolean(ctx, CrossProcessFlags.KEY_SAFE_MODE, false);
    }

    public void setSafeMode(boolean on) {
        CrossProcessFlags.setBoolean(ctx, CrossProcessFlags.KEY_SAFE_MODE, on);
    }

    // ── Update dialog tracking ────────────────────────────────
    /** The version the user last chose "Skip this version" for. Empty = none. */
    public String getSkippedVersion() {
        // Empty string means no version has been skipped.
        return prefs.getString("skipped_version", "");
    }

    public void setSkippedVersion(String v) {
        // Null becomes an empty string; written with apply() and not mirrored to disk.
        prefs.edit().putString("skipped_version", v == null ? "" : v).apply();
    }

    /**
     * One launch profile; "id" also names its folder under profiles/ and is the key for lookups
     * and replacement.
     */
    public static final class Profile {
        public String id;
        public String name;
        public String mcVersion;
        public String loader;
        public String preset;
        public String icon;
        public Profile(String id, String name, String mcVersion, String loader, String preset) {
            this(id, name, mcVersion, loader, preset, "grass");
        }
        public Profile(String id, String name, String mcVersion, String loader, String preset, String icon) {
            this.id = id;
            this.name = name;
            this.mcVersion = mcVersion;
            this.loader = loader;
            this.preset = preset;
            // Null or empty icon becomes "grass", so saved JSON always has an icon value.
            this.icon = icon == null || icon.length() <= 0 ? "grass" : icon;
        }
    }

    /**
     * Parses "profiles" with a default for each missing field; a bad entry stops parsing but keeps
     * the earlier entries. An empty result gets one default profile, which is returned but not
     * saved.
     */
    public List<Profile> getProfiles() {
        List<Profile> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(prefs.getString("profiles", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // A missing icon defaults to "sword" for the first entry and "grass" for the rest.
                out.add(new Profile(
                        o.optString("id", "p-" + i),
                        o.optString("name", "Profile"),
                        o.optString("mcVersion", "1.21.11"),
                        o.optString("loader", "fabric"),
                        o.optString("preset", "competitive"),
                        o.optString("icon", i == 0 ? "sword" : "grass")));
            }
        } catch (Exception ignored) {}
        if (out.isEmpty()) {
            out.add(new Profile("pvp-1-21-11", "Dradevan PvP", "1.21.11", "fabric", "competitive", "sword"));
        }
        return out;
    }

    /**
     * Rewrites the whole list in order; an entry that fails to serialize is dropped. The commit is
     * synchronous, then the disk mirror is updated.
     */
    public void saveProfiles(List<Profile> profiles) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < profiles.size(); i++) {
            Profile p = profiles.get(i);
            try {
                JSONObject o = new JSONObject();
                o.put("id", p.id);
                o.put("name", p.name);
                o.put("mcVersion", p.mcVersion);
                o.put("loader", p.loader);
                o.put("preset", p.preset);
                o.put("icon", p.icon);
                arr.put(o);
            } catch (Exception ignored) {}
        }
        // The saved order is the display order: upserts and the default seeding put entries at the
        // front.
        prefs.edit().putString("profiles", arr.toString()).commit();
        persistStateToDisk();
    }

    /**
     * Returns the stored active profile only if its version is supported. Otherwise it returns the
     * first supported profile, and if none is supported, the first profile.
     */
    public Profile getActiveProfile() {
        String activeId = prefs.getString("active_profile", "");
        List<Profile> profiles = getProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id.equals(activeId)) {
                Profile p = profiles.get(i);
                if (isSupportedMcVersion(p.mcVersion)) return p;
            }
        }
        for (int i = 0; i < profiles.size(); i++) {
            if (isSupportedMcVersion(profiles.get(i).mcVersion)) return profiles.get(i);
        }
        // getProfiles never returns an empty list, so index 0 always exists.
        return profiles.get(0);
    }

    /**
     * Stores the id as given without checking it; getActiveProfile handles unknown ids when
     * reading.
     */
    public void setActiveProfile(String id) {
        prefs.edit().putString("active_profile", id).commit();
        persistStateToDisk();
    }

    /**
     * A profile with the same id is replaced in place, keeping its position; a new one goes to the
     * front. The active profile is not changed.
     */
    public void upsertProfile(Profile updated) {
        List<Profile> profiles = getProfiles();
        boolean replaced = false;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id.equals(updated.id)) {
                profiles.set(i, updated);
                replaced = true;
                break;
            }
        }
        if (!replaced) profiles.add(0, updated);
        saveProfiles(profiles);
    }
}
