/*
 * Imports user-picked content URIs into the active launcher profile: single mod jars and resource
 * packs, zips of mods, schematics, whole profile archives, world archives, raw mod assets and
 * touch-control layouts. Archive imports stream the URI through a ContentResolver and count bytes
 * as they go. Some check the leading zip signature, and some write to a ".tmp" file that is
 * renamed into place only after it passes. Whole-profile and world imports first copy the URI into
 * the cache dir so ZipFile can make two passes, one to detect layout and one to extract, and
 * always delete that copy in a finally. Control imports read the JSON, pick a converter by its
 * top-level keys, and turn every source control into the same flat definition built by
 * makeBaseDef. Positions and sizes are clamped to the current landscape screen before the result
 * goes to ControlEditor.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static utility that handles all "Upload X" import operations:
 *   - importModJar         : copies a single .jar into profile/mods
 *   - importResourcePackZip: copies a single .zip into profile/resourcepacks
 *   - importProfileZip     : extracts a whole profile .zip (Modrinth / Curseforge
 *   / MultiMC style) into a new launcher profile
 *   - importControlsJson   : reads a .json controls layout and stores it
 *   as a custom profile via ControlEditor.createImportedProfile.
 *
 * Uses java.util.zip for archive handling.
 */
public final class ImportManager {

    /**
     * Private so the class is never instantiated; every entry point is static and keeps no state
     * between calls.
     */
    private ImportManager() {}

    /* -----------------------------------------------------------------
     *  Result containers
     * ----------------------------------------------------------------- */
    public static final class ImportedFileResult {
        /**
         * Set from the sanitized name, which may differ from the picked name after character
         * replacement or an appended extension.
         */
        public String fileName;   // basename written into target folder
        /**
         * Number of bytes streamed from the source URI, counted during the copy rather than read
         * from the finished file.
         */
        public long sizeBytes;
        /**
         * Final location after the temp file was renamed; it already exists when the result is
         * returned.
         */
        public File destFile;
    }
    /**
     * Filled only after the new profile has been saved and made active, so profile is never null
     * in a returned result.
     */
    public static final class ProfileImportResult {
        public LauncherStore.Profile profile;
        /**
         * Counts written files only; directory entries, __MACOSX entries, .DS_Store files and
         * entries that resolve outside the profile folder are not counted.
         */
        public int filesExtracted;
        /**
         * Counted from the path after wrapper and "overrides/" stripping, so it reflects entries
         * that landed in mods/ and end in .jar.
         */
        public int modsCount;
        public int resourcePacksCount;
    }
    public static final class ControlsImportResult {
        /**
         * A display label chosen by whichever detection branch matched, not read from the file.
         */
        public String sourceFormat;
        public int controlCount;
        /**
         * Taken from ControlEditor's returned meta when present, otherwise the file-derived name
         * passed to it.
         */
        public String profileName;
    }

    /* -----------------------------------------------------------------
     *  Mods (.jar)
     * ----------------------------------------------------------------- */

    /** Single-file mod import: profileDir/mods/<name>.jar */
    public static ImportedFileResult importModJar(Context ctx, LauncherStore store, Uri uri) throws Exception {
        // The fallback already ends in ".jar", so when no name can be resolved the extension check
        // below passes and the copy uses that name.
        String displayName = resolveDisplayName(ctx, uri, "custom-mod.jar");
        if (!displayName.toLowerCase().endsWith(".jar")) {
            throw new Exception("Only .jar files can be imported as mods (selected: " + displayName + ").");
        }
        // Always targets the active profile; mkdirs failure is not checked here, so a missing
        // folder only surfaces when the temp file is opened for writing.
        LauncherStore.Profile profile = store.getActiveProfile();
        File modsDir = new File(store.getProfileDir(profile), "mods");
        if (!modsDir.exists()) modsDir.mkdirs();
        // Delegates naming, the 250 MB cap, the four-byte zip signature check and the
        // temp-then-rename step; a jar passes because it uses the same signature as a zip.
        return copyValidatedArchive(ctx, uri, modsDir, displayName, ".jar");
    }

    /* -----------------------------------------------------------------
     *  Mods (.zip) — Batches all mods inside an archive folder into mods/
     * ----------------------------------------------------------------- */

    public static final class ModsZipImportResult {
        /**
         * Number of jars renamed into mods/; a jar that overwrote a same-named earlier entry is
         * still counted again.
         */
        public int jarsExtracted;
        public String archiveName;
        /**
         * Incremented for entries rejected by path, extension, name length or signature;
         * directories and entries with a null name are skipped without counting.
         */
        public int skippedEntries;
        public List<String> fileNames = new ArrayList<>();
    }

    /**
     * Reads the archive sequentially with ZipInputStream, so the picked file is never copied to
     * disk as a whole. Each accepted entry is flattened to its base name, written to a ".tmp"
     * beside its target, signature-checked and then renamed. A too-large entry or a failed rename
     * aborts the whole call, and jars already moved into mods/ stay there.
     */
    public static ModsZipImportResult importModsZip(Context ctx, LauncherStore store, Uri uri) throws Exception {
        String displayName = resolveDisplayName(ctx, uri, "mods-pack.zip");
        if (!displayName.toLowerCase(Locale.US).endsWith(".zip")) {
            throw new Exception("Only .zip archives can be imported via Upload Mods (.zip) (selected: " + displayName + ").");
        }
        LauncherStore.Profile profile = store.getActiveProfile();
        File modsDir = new File(store.getProfileDir(profile), "mods");
        if (!modsDir.exists()) modsDir.mkdirs();

        ModsZipImportResult result = new ModsZipImportResult();
        result.archiveName = displayName;

        ZipInputStream zin = null;
        InputStream uin = null;
        try {
            uin = ctx.getContentResolver().openInputStream(uri);
            if (uin == null) throw new Exception("Could not open selected .zip file.");
            // The 32 KB buffered wrapper and the 32 KB copy buffer are reused for every entry in
            // the archive.
            zin = new ZipInputStream(new BufferedInputStream(uin, 32 * 1024));
            byte[] buf = new byte[32 * 1024];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                try {
                    // A continue inside this try still runs the finally below, so closeEntry
                    // advances the stream on every path.
                    if (entry.isDirectory()) continue;
                    String rawName = entry.getName();
                    if (rawName == null) continue;
                    
                    String name = rawName.replace('\\', '/');
                    // Tested on the full path before flattening, so only a dot at the archive root
                    // is caught here; an inner hidden file is caught below only if its base name
                    // starts with "._".
                    if (name.contains("__MACOSX/") || name.startsWith(".")) {
                        result.skippedEntries++;
                        continue;
                    }
                    
                    // Keep only the file name (flatten any inner archive subdirectories)
                    int slash = name.lastIndexOf('/');
                    // Example: "pack/sub/sodium.jar" becomes "sodium.jar". Two entries with the
                    // same base name in different folders resolve to one target, and the later one
                    // replaces the earlier.
                    if (slash >= 0) name = name.substring(slash + 1);
                    if (name.startsWith("._")) {
                        result.skippedEntries++;
                        continue;
                    }
                    
                    // Only import valid Java archives (.jar)
                    if (!name.toLowerCase(Locale.US).endsWith(".jar")) {
                        result.skippedEntries++;
                        continue;
                    }
                    
                    // Safe filesystem naming
                    String safeName = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
                    // A name of four characters or fewer can be at most ".jar" with nothing before
                    // it, e.g. " .jar" trims to ".jar" and is skipped.
                    if (safeName.length() <= 4) {
                        result.skippedEntries++;
                        continue;
                    }
                    
                    // The final target comes from SafetyGuard.safeResolveChild, while the temp
                    // file is built directly in modsDir from the same sanitized name.
                    File out = SafetyGuard.safeResolveChild(modsDir, safeName);
                    File tmp = new File(modsDir, safeName + ".tmp");
                    
                    // Writing to the temp file first means a rejected or truncated entry never
                    // replaces an existing mod of the same name.
                    FileOutputStream fos = new FileOutputStream(tmp);
                    long total = 0L;
                    byte[] magic = new byte[4];
                    int magicRead = 0;
                    try {
                        int n;
                        while ((n = zin.read(buf)) != -1) {
                            // Collects the first four bytes even when they arrive over several
                            // reads: a first read of 1 byte fills magic[0], the next read fills
                            // magic[1..3].
                            if (magicRead < 4) {
                                int need = Math.min(4 - magicRead, n);
                                System.arraycopy(buf, 0, magic, magicRead, need);
                                magicRead += need;
                            }
                            total += n;
                            // The cap is 157,286,400 bytes per entry; the exception leaves this
                            // loop and the outer one, so the rest of the archive is not processed.
                            if (total > 150L * 1024 * 1024) {
                                throw new Exception("Mod entry too large: " + safeName);
                            }
                            fos.write(buf, 0, n);
                        }
                    } catch (Exception e) {
                        // An entry over the cap or a failed read leaves no partial temp file.
                        try { fos.close(); } catch (Throwable ignored) {}
                        try { tmp.delete(); } catch (Throwable ignored) {}
                        throw e;
                    } finally {
                        // Closed before validation and rename so the temp file is complete on disk
                        // when it is moved.
                        try { fos.close(); } catch (Throwable ignored) {}
                    }

                    // Validate the zip signature (PK) and minimum length
                    boolean isJar = magicRead >= 2 && magic[0] == 'P' && magic[1] == 'K';
                    if (!isJar || total < 64L) {
                        try { tmp.delete(); } catch (Throwable ignored) {}
                        result.skippedEntries++;
                        continue;
                    }
                    
                    // The existing target is removed first so renameTo can replace it; if the
                    // rename still fails, the temp file is deleted and the whole import stops.
                    if (out.exists()) out.delete();
                    if (!tmp.renameTo(out)) {
                        try { tmp.delete(); } catch (Throwable ignored) {}
                        throw new Exception("Failed to write mod: " + safeName);
                    }
                    result.jarsExtracted += 1;
                    result.fileNames.add(safeName);
                } finally {
                    // Runs for every entry, including skipped ones, so the next getNextEntry
                    // starts at a clean boundary.
                    try { zin.closeEntry(); } catch (Throwable ignored) {}
                }
            }
        } finally {
            // The zip stream is closed before the raw URI stream; closing both is harmless even
            // though the zip stream wraps the other.
            if (zin != null) try { zin.close(); } catch (Throwable ignored) {}
            if (uin != null) try { uin.close(); } catch (Throwable ignored) {}
        }

        // Raised even when the archive had many entries, as long as none became a jar in mods/.
        if (result.jarsExtracted == 0) {
            throw new Exception("No valid .jar mod files were found inside \"" + displayName + "\".");
        }
        return result;
    }

    /* -----------------------------------------------------------------
     *  Schematics (.litematic / .schem / .schematic / .nbt)
     *  Imported into:
     *    profile/schematics/                     (Dradevan-native schematic folder)
     *  and, when requested, .schem / .schematic files are also copied to
     *    profile/config/worldedit/schematics/    (FAWE/WorldEdit-compatible folder)
     * ----------------------------------------------------------------- */
    public static final class SchematicImportResult {
        /**
         * One for a single-file import, otherwise the number of matching zip entries written, with
         * repeats counted each time.
         */
        public int count;
        public List<String> fileNames = new ArrayList<String>();
        /**
         * Mirrors the caller's request flag; it stays true even when no .schem or .schematic file
         * was among the imported ones.
         */
        public boolean syncedToWorldEdit;
    }

    /**
     * Case-insensitive suffix test; null gives false, and a bare ".nbt" with nothing before it
     * still counts.
     */
    public static boolean isSchematicExtension(String name) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".litematic") || n.endsWith(".schem")
                || n.endsWith(".schematic") || n.endsWith(".nbt");
    }

    /**
     * Chooses between two paths by the picked name: a ".zip" is unpacked entry by entry into
     * schematics/, and anything else must carry a schematic extension and is copied as one file.
     * In both paths .schem and .schematic results are also copied into worldEditDir when
     * syncToFawe is true.
     */
    public static SchematicImportResult importSchematicFile(Context ctx, LauncherStore store, Uri uri, boolean syncToFawe) throws Exception {
        String displayName = resolveDisplayName(ctx, uri, "build.litematic");
        String lower = displayName.toLowerCase(Locale.US);
        LauncherStore.Profile profile = store.getActiveProfile();
        File profileRoot = store.getProfileDir(profile);

        File schemDir = new File(profileRoot, "schematics");
        if (!schemDir.exists()) schemDir.mkdirs();

        // Null when syncing is off; later steps test for null instead of re-reading the flag.
        File worldEditDir = null;
        if (syncToFawe) {
            File cfg = new File(profileRoot, "config");
            worldEditDir = new File(new File(cfg, "worldedit"), "schematics");
        }
        if (worldEditDir != null && !worldEditDir.exists()) worldEditDir.mkdirs();

        SchematicImportResult res = new SchematicImportResult();
        res.syncedToWorldEdit = syncToFawe;

        // The branch is chosen by the display name only; the archive content is not
        // signature-checked before ZipInputStream reads it.
        if (lower.endsWith(".zip")) {
            ZipInputStream zin = null;
            InputStream uin = null;
            try {
                uin = ctx.getContentResolver().openInputStream(uri);
                if (uin == null) throw new Exception("Could not open schematic .zip file.");
                zin = new ZipInputStream(new BufferedInputStream(uin, 32 * 1024));
                byte[] buf = new byte[32 * 1024];
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    try {
                        if (entry.isDirectory()) continue;
                        String name = entry.getName();
                        if (name == null) continue;
                        name = name.replace('\\', '/');
                        // Unlike the mods-zip import, filtered entries here are dropped silently
                        // and no skip count is kept.
                        if (name.contains("__MACOSX/")) continue;
                        int slash = name.lastIndexOf('/');
                        // Paths are flattened, so "builds/house.litematic" and
                        // "old/house.litematic" both land on "house.litematic" and the later entry
                        // wins.
                        if (slash >= 0) name = name.substring(slash + 1);
                        if (name.startsWith("._")) continue;
                        if (!isSchematicExtension(name)) continue;
                        String safeName = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
                        File out = SafetyGuard.safeResolveChild(schemDir, safeName);
                        // Entries are written straight to their final file with no temp step, so
                        // an existing schematic with the same name is overwritten at once.
                        FileOutputStream fos = new FileOutputStream(out);
                        try {
                            int n;
                            while ((n = zin.read(buf)) != -1) fos.write(buf, 0, n);
                        } finally {
                            try { fos.close(); } catch (Throwable ignored) {}
                        }
                        // Only .schem and .schematic go to the second folder; .litematic and .nbt
                        // files stay in schematics/ alone.
                        if (worldEditDir != null
                                && (safeName.toLowerCase(Locale.US).endsWith(".schem")
                                    || safeName.toLowerCase(Locale.US).endsWith(".schematic"))) {
                            File wOut = SafetyGuard.safeResolveChild(worldEditDir, safeName);
                            // Runs after fos is closed, so the copy reads the fully written file.
                            copyRawFile(out, wOut);
                        }
                        res.count += 1;
                        res.fileNames.add(safeName);
                    } finally {
                        try { zin.closeEntry(); } catch (Throwable ignored) {}
                    }
                }
            } finally {
                if (zin != null) try { zin.close(); } catch (Throwable ignored) {}
                if (uin != null) try { uin.close(); } catch (Throwable ignored) {}
            }
            // Zero means no entry passed the filters, so nothing was written for this archive.
            if (res.count == 0) {
                throw new Exception("No .litematic / .schem / .schematic / .nbt files found inside \"" + displayName + "\".");
            }
            return res;
        }

        // Reached only for non-zip names; the error text lists every accepted extension including
        // .zip.
        if (!isSchematicExtension(displayName)) {
            throw new Exception("Unsupported schematic file: " + displayName
                    + ". Supported: .litematic, .schem, .schematic, .nbt, or .zip.");
        }

        // Same character replacement as the zip path; the picked name is used as-is otherwise,
        // with no flattening needed since it has no entry path.
        String safeName = displayName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        File out = SafetyGuard.safeResolveChild(schemDir, safeName);
        // Written to a temp file first, so a failed or oversized copy never replaces an existing
        // schematic of the same name.
        File tmp = new File(out.getParentFile(), out.getName() + ".tmp");
        InputStream uin = null;
        FileOutputStream fos = null;
        try {
            uin = ctx.getContentResolver().openInputStream(uri);
            if (uin == null) throw new Exception("Could not open schematic file.");
            fos = new FileOutputStream(tmp);
            byte[] buf = new byte[32 * 1024];
            long total = 0L;
            int n;
            while ((n = uin.read(buf)) != -1) {
                total += n;
                // The limit is 125,829,120 bytes and is checked before the chunk that crosses it
                // is written.
                if (total > 120L * 1024 * 1024) {
                    throw new Exception("Schematic file exceeds 120 MB limit.");
                }
                fos.write(buf, 0, n);
            }
        } catch (Exception e) {
            if (fos != null) try { fos.close(); } catch (Throwable ignored) {}
            tmp.delete();
            throw e;
        } finally {
            if (fos != null) try { fos.close(); } catch (Throwable ignored) {}
            if (uin != null) try { uin.close(); } catch (Throwable ignored) {}
        }
        if (out.exists()) out.delete();
        if (!tmp.renameTo(out)) {
            tmp.delete();
            throw new Exception("Failed to write schematic: " + safeName);
        }
        // Done after both streams close so the mirrored copy sees the complete file.
        if (worldEditDir != null
                && (safeName.toLowerCase(Locale.US).endsWith(".schem")
                    || safeName.toLowerCase(Locale.US).endsWith(".schematic"))) {
            copyRawFile(out, SafetyGuard.safeResolveChild(worldEditDir, safeName));
        }
        // Set directly because exactly one file was written in this branch.
        res.count = 1;
        res.fileNames.add(safeName);
        return res;
    }

    /**
     * Byte-for-byte copy used for the second schematic folder; any failure is swallowed and the
     * caller is not told, and both streams are closed in the finally either way.
     */
    private static void copyRawFile(File src, File dst) {
        FileInputStream fIn = null;
        FileOutputStream fOut = null;
        try {
            fIn = new FileInputStream(src);
            fOut = new FileOutputStream(dst);
            byte[] buf = new byte[32 * 1024];
            int n;
            while ((n = fIn.read(buf)) != -1) fOut.write(buf, 0, n);
        } catch (Throwable ignored) {
        } finally {
            if (fOut != null) try { fOut.close(); } catch (Throwable ignored) {}
            if (fIn != null) try { fIn.close(); } catch (Throwable ignored) {}
        }
    }

    /* -----------------------------------------------------------------
     *  Resource Pack (.zip)
     * ----------------------------------------------------------------- */

    /** Single-file resource-pack zip: profileDir/resourcepacks/<name>.zip */
    public static ImportedFileResult importResourcePackZip(Context ctx, LauncherStore store, Uri uri) throws Exception {
        // As with mods, the fallback name already has the required extension, so an unnamed URI
        // still passes the check.
        String displayName = resolveDisplayName(ctx, uri, "texture-pack.zip");
        if (!displayName.toLowerCase().endsWith(".zip")) {
            throw new Exception("Only .zip files can be imported as Texture Packs (selected: " + displayName + ").");
        }
        LauncherStore.Profile profile = store.getActiveProfile();
        // Always the active profile's resourcepacks folder, created on demand.
        File packsDir = new File(store.getProfileDir(profile), "resourcepacks");
        if (!packsDir.exists()) packsDir.mkdirs();
        // The ".zip" argument makes copyValidatedArchive append ".zip" when missing and label
        // errors with ".ZIP".
        return copyValidatedArchive(ctx, uri, packsDir, displayName, ".zip");
    }

    /**
     * Streams a content-Uri into a destination file while counting bytes &
     * rejecting anything > 250 MB.
     */
    private static ImportedFileResult copyValidatedArchive(Context ctx, Uri uri, File targetDir, String rawName, String requiredExt) throws Exception {
        // Sanitization example: "my:pack|v2.zip" becomes "my_pack_v2.zip". A name that ends up
        // empty or starts with a dot is replaced by "imported_" plus the current millis plus the
        // extension.
        String safeName = rawName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (safeName.length() == 0 || safeName.startsWith(".")) {
            safeName = ("imported_" + System.currentTimeMillis() + requiredExt);
        }
        // Lowercase comparison, so "Mod.JAR" keeps its name; otherwise the extension is appended,
        // e.g. "pack" becomes "pack.zip".
        if (!safeName.toLowerCase().endsWith(requiredExt)) safeName += requiredExt;
        File out = SafetyGuard.safeResolveChild(targetDir, safeName);
        // The temp file sits in the target folder next to the final name so the later rename stays
        // within one directory.
        File tmp = new File(targetDir, safeName + ".tmp");

        InputStream in = null;
        FileOutputStream fos = null;
        long total = 0L;
        byte[] magic = new byte[4];
        int magicRead = 0;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) throw new Exception("Could not open selected file.");
            fos = new FileOutputStream(tmp);
            byte[] buf = new byte[32 * 1024];
            int n;
            // Bytes go to the temp file as they arrive while the first four are captured across
            // reads for the header check after the loop.
            while ((n = in.read(buf)) != -1) {
                if (magicRead < 4) {
                    int need = Math.min(4 - magicRead, n);
                    System.arraycopy(buf, 0, magic, magicRead, need);
                    magicRead += need;
                }
                total += n;
                // The limit is 262,144,000 bytes; the throw goes to the catch below, which deletes
                // the temp file before rethrowing.
                if (total > 250L * 1024 * 1024) {
                    throw new Exception("File exceeds 250 MB safety limit.");
                }
                fos.write(buf, 0, n);
            }
            fos.flush();
        } catch (Exception ex) {
            try { tmp.delete(); } catch (Throwable ignored) {}
            throw ex;
        } finally {
            if (fos != null) try { fos.close(); } catch (Throwable ignored) {}
            if (in != null) try { in.close(); } catch (Throwable ignored) {}
        }
        // Validate zip header: starts with PK\x03\x04
        boolean ok = total >= 22L && magicRead >= 4
                && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 0x03 && magic[3] == 0x04;
        // Requires at least 22 bytes and all four leading bytes equal to 'P', 'K', 0x03, 0x04; a
        // file that fails is deleted before the error is raised.
        if (!ok) {
            tmp.delete();
            throw new Exception("Invalid archive: file is not a valid " + requiredExt.toUpperCase() + " package.");
        }
        // The old file is removed first so renameTo can take its place; a failed rename deletes
        // the temp file and reports the target folder name.
        if (out.exists()) out.delete();
        if (!tmp.renameTo(out)) {
            tmp.delete();
            throw new Exception("Could not save imported file into " + targetDir.getName() + "/.");
        }
        // sizeBytes is the streamed count, which equals the renamed file's length because nothing
        // else writes to it.
        ImportedFileResult r = new ImportedFileResult();
        r.fileName = safeName;
        r.sizeBytes = total;
        r.destFile = out;
        return r;
    }

    /* -----------------------------------------------------------------
     *  Whole-profile zip (Modrinth / Curseforge / MultiMC style)
     *  Accepts archives that contain a "mods/", "config/", "resourcepacks/"
     *  "saves/" directory tree (and/or a modrinth.index.json exported by Modrinth).
     *  Everything is unpacked into a brand-new launcher profile.
     * ----------------------------------------------------------------- */

    /**
     * Reads the SAF display name (e.g. "foo.json") if available, otherwise
     * falls back to the URI's last path segment.
     */
    public static String resolveDisplayName(Context ctx, Uri uri, String fallback) {
        // Null context or URI skip both lookups and return the fallback unchanged.
        if (ctx == null || uri == null) return fallback;
        Cursor cur = null;
        try {
            // Asks the provider for its display-name column; a trimmed, non-blank value is
            // returned at once, and any query error falls through to the path segment.
            cur = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                String v = cur.getString(0);
                if (v != null && v.trim().length() > 0) return v.trim();
            }
        } catch (Throwable ignored) {
        } finally {
            if (cur != null) try { cur.close(); } catch (Throwable ignored) {}
        }
        // Falls back to the text after the last slash of the last path segment, e.g.
        // "docs/pack.zip" gives "pack.zip"; an empty result gives the fallback.
        String seg = uri.getLastPathSegment();
        if (seg != null && seg.length() > 0) {
            int slash = seg.lastIndexOf('/');
            if (slash >= 0) seg = seg.substring(slash + 1);
            if (seg.length() > 0) return seg;
        }
        return fallback;
    }

    /**
     * Builds a brand-new profile from a profile archive in two passes over a cached copy. The
     * first pass counts files, finds a common top folder, and reads a Minecraft version from an
     * index JSON. The second pass writes every entry under the new profile folder, removing a
     * wrapper folder and an "overrides/" prefix. The profile is saved and made active only after
     * extraction finishes, and the cached zip is always deleted.
     */
    public static ProfileImportResult importProfileZip(Context ctx, LauncherStore store, Uri uri) throws Exception {
        String displayName = resolveDisplayName(ctx, uri, "ImportedProfile.zip");
        if (!displayName.toLowerCase().endsWith(".zip")) {
            throw new Exception("Only .zip files are supported for Profile Upload (selected: " + displayName + ").");
        }

        // Step 1: copy the zip to a temp file (so we can open it via ZipFile which
        // needs a real File on disk).
        File tmpZip = new File(ctx.getCacheDir(), "import_profile_" + System.currentTimeMillis() + ".zip");
        // The copy below checks only the first two signature bytes and a 22-byte minimum, and it
        // applies no size cap.
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) throw new Exception("Could not open selected .zip file.");
            fos = new FileOutputStream(tmpZip);
            byte[] buf = new byte[32 * 1024];
            long total = 0L;
            int n;
            byte[] magic = new byte[4];
            int magicRead = 0;
            while ((n = in.read(buf)) != -1) {
                if (magicRead < 4) {
                    int need = Math.min(4 - magicRead, n);
                    System.arraycopy(buf, 0, magic, magicRead, need);
                    magicRead += need;
                }
                fos.write(buf, 0, n);
                total += n;
            }
            fos.flush();
            // Checked after the whole stream is copied, so a non-zip is rejected only once it has
            // been written into the cache dir.
            boolean ok = total >= 22L && magicRead >= 2 && magic[0] == 'P' && magic[1] == 'K';
            if (!ok) throw new Exception("Invalid file: only valid .zip archives are allowed.");
        } catch (Exception e) {
            // The block below, whose finally deletes the copy, is never reached.
            tmpZip.delete();
            throw e;
        } finally {
            if (fos != null) try { fos.close(); } catch (Throwable ignored) {}
            if (in != null) try { in.close(); } catch (Throwable ignored) {}
        }

        ZipFile zf = null;
        try {
            // ZipFile needs a real file and allows entries() to be walked twice, which the layout
            // detection and extraction rely on.
            zf = new ZipFile(tmpZip);

            // Step 2: detect whether entries are nested under a single top-level
            // folder (e.g. "MyPack/mods/...") — if so, we strip that prefix while
            // unpacking. Also pick up the Minecraft version from modrinth.index.json.
            String commonRoot = null;
            // Counts non-directory entries outside __MACOSX; zero means the archive holds no real
            // files.
            int fileCount = 0;
            // Stays true only while every entry with a folder shares the same first segment and no
            // file sits at the archive root.
            boolean homogeneousRoot = true;
            String mcVersion = "1.21.11";
            Enumeration<? extends ZipEntry> all = zf.entries();
            while (all.hasMoreElements()) {
                ZipEntry e = all.nextElement();
                // Backslashes and leading slashes are normalized so "/Pack/mods/a.jar" and
                // "Pack\mods\a.jar" both yield top segment "Pack".
                String n = e.getName().replace('\\', '/');
                while (n.startsWith("/")) n = n.substring(1);
                if (n.length() == 0) continue;
                if (n.startsWith("__MACOSX/")) continue;
                if (!e.isDirectory()) fileCount++;
                // Example: entries "Pack/mods/a.jar" and "Pack/config/b.txt" give commonRoot
                // "Pack" and keep homogeneousRoot true; adding "readme.txt" at the root turns it
                // false.
                int slash = n.indexOf('/');
                String top = slash > 0 ? n.substring(0, slash) : null;
                if (top == null) {
                    if (!e.isDirectory()) {
                        // Top-level file -> entire archive is NOT a neat dir bundle
                        homogeneousRoot = false;
                    }
                } else {
                    if (commonRoot == null) commonRoot = top;
                    else if (!commonRoot.equals(top)) homogeneousRoot = false;
                }
                // Matches the index file at any depth; when several exist, the last one that
                // passes the filter decides the version, and parse errors are ignored.
                if (n.endsWith("modrinth.index.json") && !e.isDirectory()) {
                    try {
                        JSONObject deps = new JSONObject(readZipEntryString(zf, e)).optJSONObject("dependencies");
                        if (deps != null) {
                            String mc = deps.optString("minecraft", "");
                            // Accept 26.3; ignore other 26.x and too-short values
                            if ("26.3".equals(mc) || (mc.length() >= 3 && !mc.startsWith("26."))) {
                                mcVersion = mc;
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
            // Empty here means only directories or __MACOSX entries were found.
            if (fileCount <= 0) {
                throw new Exception("The selected .zip archive is empty.");
            }
            // Treat root folder as "wrapper" only if ALL paths start with it AND
            // that root doesn't itself look like a Minecraft sub-folder name.
            String stripPrefix = "";
            // Example: all entries under "MyPack/" strip "MyPack/"; all entries under "mods/"
            // strip nothing, because that root is itself a profile folder name (compared
            // lowercase).
            if (homogeneousRoot && commonRoot != null) {
                String lc = commonRoot.toLowerCase();
                Set<String> known = new HashSet<String>();
                known.add("mods"); known.add("config"); known.add("resourcepacks");
                known.add("saves"); known.add("shaderpacks"); known.add("screenshots");
                known.add("overrides");
                if (!known.contains(lc)) {
                    stripPrefix = commonRoot + "/";
                }
            }

            // Step 3: build a new empty profile + extract every entry under
            // profile/<id>/, applying the strip-prefix and skipping macOS metadata.
            String baseName = displayName;
            // Example: "My_Cool-Pack.zip" becomes "My Cool Pack"; longer names are cut to 32
            // characters and trimmed again.
            if (baseName.toLowerCase().endsWith(".zip")) {
                baseName = baseName.substring(0, baseName.length() - 4);
            }
            String prettyName = baseName.replace('_', ' ').replace('-', ' ').trim();
            if (prettyName.length() == 0) prettyName = "Imported Profile";
            if (prettyName.length() > 32) prettyName = prettyName.substring(0, 32).trim();

            // The id is "zip-" plus the current millis; the other constructor arguments are fixed
            // values for every imported profile.
            LauncherStore.Profile np = new LauncherStore.Profile(
                    "zip-" + System.currentTimeMillis(),
                    prettyName,
                    mcVersion,
                    "fabric",
                    "balanced",
                    "chest"
            );
            // The folder is resolved from the new profile object before the store knows about it.
            File profileDir = store.getProfileDir(np);
            if (!profileDir.exists()) profileDir.mkdirs();

            int filesExtracted = 0;
            int modsCount = 0;
            int packsCount = 0;
            byte[] buf = new byte[32 * 1024];
            Enumeration<? extends ZipEntry> eit = zf.entries();
            // The trailing separator keeps a sibling such as "zip-123x" from passing a prefix test
            // meant for "zip-123".
            String canonicalRoot = profileDir.getCanonicalPath() + File.separator;
            while (eit.hasMoreElements()) {
                ZipEntry e = eit.nextElement();
                String name = e.getName().replace('\\', '/');
                while (name.startsWith("/")) name = name.substring(1);
                if (name.length() == 0) continue;
                if (name.startsWith("__MACOSX/")) continue;
                if (name.endsWith(".DS_Store")) continue;
                // The wrapper is removed first and then "overrides/", so
                // "Pack/overrides/mods/a.jar" ends as "mods/a.jar".
                if (stripPrefix.length() > 0 && name.startsWith(stripPrefix)) {
                    name = name.substring(stripPrefix.length());
                }
                if (name.startsWith("overrides/")) {
                    name = name.substring("overrides/".length());
                }
                if (name.length() == 0) continue;
                // Entries whose canonical path falls outside the profile folder are skipped
                // without being counted.
                File out = new File(profileDir, name);
                if (!out.getCanonicalPath().startsWith(canonicalRoot)) continue; // path traversal block
                // Directory entries only create folders and are not counted; files also create
                // their parent on demand, since archives often omit directory entries.
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                // One 32 KB buffer serves every entry; a repeated path overwrites the file written
                // earlier.
                InputStream zin = zf.getInputStream(e);
                FileOutputStream zfos = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buf)) != -1) zfos.write(buf, 0, n);
                    zfos.flush();
                } finally {
                    try { zfos.close(); } catch (Throwable ignored) {}
                    try { zin.close(); } catch (Throwable ignored) {}
                }
                // Counted after prefix stripping, so mods and packs reflect where files landed,
                // not their path inside the archive.
                filesExtracted += 1;
                String lower = name.toLowerCase();
                if (lower.startsWith("mods/") && lower.endsWith(".jar")) modsCount += 1;
                if (lower.startsWith("resourcepacks/") && lower.endsWith(".zip")) packsCount += 1;
            }

            // Registration happens only after every entry is written, so an exception part-way
            // leaves no profile entry in the store.
            store.upsertProfile(np);
            store.setActiveProfile(np.id);

            ProfileImportResult r = new ProfileImportResult();
            r.profile = np;
            r.filesExtracted = filesExtracted;
            r.modsCount = modsCount;
            r.resourcePacksCount = packsCount;
            return r;
        } finally {
            // Runs on success and failure, so the cached archive copy never outlives the call.
            if (zf != null) try { zf.close(); } catch (Throwable ignored) {}
            try { tmpZip.delete(); } catch (Throwable ignored) {}
        }
    }

    /* -----------------------------------------------------------------
     *  Controls JSON
     *
     *  Accepted: a top-level array, { "controls": [...] } / { "buttons": [...] },
     *  Dradevan control profiles, Pojav / Mojo / Zalith (v1), Zalith Launcher 2
     *  layers and external button lists.
     *
     *  Saved as a custom ControlEditor profile named after the file.
     * ----------------------------------------------------------------- */
    public static ControlsImportResult importControlsJson(Context ctx, Uri uri) throws Exception {
        // Reads the whole URI as UTF-8, with an 8 MB cap enforced inside readUriString.
        String json = readUriString(ctx, uri);
        if (json == null) throw new Exception("Selected JSON file is empty.");
        // strip UTF-8 BOM if present
        if (json.length() > 0 && json.charAt(0) == '\uFEFF') json = json.substring(1);
        // Trimming after removing the byte-order mark lets a file that starts with whitespace
        // still pass the bracket test below.
        json = json.trim();
        // Heuristic: must look like JSON object/array.
        if (json.length() < 2 || (!json.startsWith("{") && !json.startsWith("["))) {
            throw new Exception("Selected file is not a valid JSON controls layout.");
        }
        // Use the real screen metrics, falling back to the resource metrics.
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include system bars; the resource metrics are used when the window manager
        // or display is missing or the call throws.
        try {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                dm = ctx.getResources().getDisplayMetrics();
            }
        } catch (Throwable ignored) {
            dm = ctx.getResources().getDisplayMetrics();
        }
        // A zero-sized result from getRealMetrics also falls back to the resource metrics.
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            dm = ctx.getResources().getDisplayMetrics();
        }
        // Clamped to at least 1 so the many px-to-dp divisions never divide by zero and never
        // scale sizes up on low-density screens.
        final float density = Math.max(1f, dm.density);
        // Layouts are placed in landscape: long side is width, short side is height.
        final float screenW = Math.max(dm.widthPixels, dm.heightPixels);
        // Example: a 1080 x 2400 portrait reading gives screenW 2400 and screenH 1080, so layouts
        // are always fitted to landscape.
        final float screenH = Math.min(dm.widthPixels, dm.heightPixels);
        JSONArray out = new JSONArray();
        int controlCount = 0;
        String sourceFormat = "Dradevan";

        JSONObject root = null;

        // A top-level array is treated as a list of definitions in the launcher's own format;
        // non-object items are skipped.
        if (json.startsWith("[")) {
            // Direct array fallback
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                out.put(normalizeDradevanDef(o, i, screenW, screenH, density));
            }
            sourceFormat = "Dradevan";
        } else {
            root = new JSONObject(json);

            // 1. PojavLauncher / MojoLauncher / Zalith (v1) signatures
            if (root.has("mControlDataList") || root.has("mJoystickDataList") || root.has("mDrawerDataList")) {
                // The checks run in this order and the first match wins, so a file with both
                // "layers" and "controls" is converted as layers.
                convertPojavMojoZalithV1(root, out, screenW, screenH, density);
                sourceFormat = "Pojav / Mojo / Zalith (v1)";
            }
            // 2. Zalith Launcher 2 layers signature
            else if (root.has("layers") && root.optJSONArray("layers") != null) {
                convertZalithV2Layers(root, out, screenW, screenH, density);
                sourceFormat = "Zalith Launcher 2 (ZL2)";
            }
            // 3. External Button API (v2) signatures
            else if (root.has("styles") || root.has("viewData") || root.has("buttonList")) {
                convertExternalButtonList(root, out, screenW, screenH, density);
                sourceFormat = "Zalith / External Controls (v2)";
            }
            // 4. Multi-profile Dradevan style
            else if (root.has("profiles") && root.optJSONArray("profiles") != null) {
                // Picks the profile whose id equals activeId, or the first profile when none
                // matches or activeId is absent.
                JSONArray profiles = root.optJSONArray("profiles");
                String activeId = root.optString("activeId", "");
                JSONObject target = null;
                if (profiles.length() > 0) target = profiles.optJSONObject(0);
                for (int i = 0; i < profiles.length(); i++) {
                    JSONObject p = profiles.optJSONObject(i);
                    if (p != null && activeId.equals(p.optString("id", ""))) { target = p; break; }
                }
                // A chosen profile without a "controls" array contributes nothing, which ends in
                // the no-buttons error below.
                JSONArray srcArr = target != null ? target.optJSONArray("controls") : null;
                if (srcArr != null) {
                    for (int i = 0; i < srcArr.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                        JSONObject o = srcArr.optJSONObject(i);
                        if (o == null) continue;
                        out.put(normalizeDradevanDef(o, i, screenW, screenH, density));
                    }
                }
                sourceFormat = "Dradevan Control Profiles";
            }
            // 5. Dradevan or simple controls signatures
            else if (root.has("controls") || root.has("buttons")) {
                // "controls" wins over "buttons" whenever the key exists, even if its value is not
                // an array, in which case nothing is imported.
                JSONArray srcArr = null;
                if (root.has("controls")) srcArr = root.optJSONArray("controls");
                else srcArr = root.optJSONArray("buttons");
                if (srcArr != null) {
                    for (int i = 0; i < srcArr.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                        JSONObject o = srcArr.optJSONObject(i);
                        if (o == null) continue;
                        out.put(normalizeDradevanDef(o, i, screenW, screenH, density));
                    }
                }
                sourceFormat = "Dradevan";
            } else {
                throw new Exception("Unrecognized controls JSON format. Supported: Dradevan, PojavLauncher, MojoLauncher, and Zalith Launcher (v1 & v2).");
            }
        }

        // Counted after the cap, so it never exceeds MAX_IMPORTED_CONTROLS.
        controlCount = out.length();
        if (controlCount == 0) {
            throw new Exception("No touch buttons were found inside this JSON file.");
        }

        // Push everything into a fresh custom profile.
        SharedPreferences prefs = ctx.getSharedPreferences("dradevan_keybinds_v1", Context.MODE_PRIVATE);
        // Every ".json" or ".JSON" is removed, not only the suffix, e.g. "my.json.layout.json"
        // becomes "my.layout"; a mixed-case ".Json" stays.
        String safeName = resolveDisplayName(ctx, uri, "Imported Control.json");
        if (safeName != null) {
            safeName = safeName.replace(".json", "").replace(".JSON", "").trim();
        }
        if (safeName == null || safeName.length() == 0) {
            safeName = "Imported Control";
        }
        // The converted array goes to ControlEditor.createImportedProfile together with the
        // keybind preferences; a null meta makes the result report the file-derived name.
        ControlEditor.ControlProfileMeta meta =
                ControlEditor.createImportedProfile(ctx, prefs, safeName, out);

        // Enable passthrough for the imported layout.
        prefs.edit().putBoolean("mvx_pri_passthrough_v1", true).commit();

        // The reported count is from the converted array, not from the number of source entries.
        ControlsImportResult r = new ControlsImportResult();
        r.sourceFormat = sourceFormat;
        r.controlCount = controlCount;
        r.profileName = meta != null ? meta.name : safeName;
        return r;
    }

    // Helpers for converting control layouts (JSON extraction and coordinate alignments)
    private static String sanitizeControlName(String raw, String fallback) {
        // Keeps characters at or above space except DEL, stopping after 24 kept characters, then
        // trims. Example: "\tJump\n" gives "Jump"; input made only of control characters gives the
        // fallback.
        if (raw == null) return fallback;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length() && sb.length() < 24; i++) {
            char c = raw.charAt(i);
            if (c >= ' ' && c != 127) sb.append(c);
        }
        String s = sb.toString().trim();
        return s.length() > 0 ? s : fallback;
    }

    /**
     * Reads a size in one of three units. Values above 220 are pixels and are divided by density,
     * values up to 1 are a fraction of maxDim converted to dp, and values in between are dp scaled
     * when scale lies in (0.2, 4). Example: 300 at density 2.75 gives 109; 0.1 of 2400 px gives
     * 87; 50 at scale 1.5 gives 75. The result is clamped to [minDp, maxDp], but NaN, infinite or
     * non-positive input returns the fallback unclamped.
     */
    private static int safeButtonDp(double raw, float scale, float density, float maxDim, int minDp, int maxDp, int fallback) {
        if (Double.isNaN(raw) || Double.isInfinite(raw) || raw <= 0.0) return fallback;
        if (raw > 220.0) raw /= Math.max(1f, density);
        else if (raw <= 1.0) raw = raw * maxDim / Math.max(1f, density);
        else if (scale > 0.2f && scale < 4.0f) raw *= scale;
        return Math.max(minDp, Math.min(maxDp, (int) Math.round(raw)));
    }

    /**
     * Works on a copy made by reserializing src, so the caller's object is never changed. Unknown
     * keys pass through untouched, while id, name, type, size, opacity, stroke, corner radius and
     * any tx/ty are forced into range.
     */
    private static JSONObject normalizeDradevanDef(JSONObject src, int index, float sw, float sh, float density) throws Exception {
        JSONObject out = new JSONObject(src.toString());
        if (!out.has("id") || out.optString("id", "").length() == 0) {
            // The generated id combines the source position and the current millis, e.g.
            // "imp_3_..." for the fourth array slot, null slots included in the numbering.
            out.put("id", "imp_" + index + "_" + System.currentTimeMillis());
        }
        out.put("name", sanitizeControlName(out.optString("name", "KEY"), "KEY"));
        String type = out.optString("type", "button");
        // Any type other than the three known ones becomes "button", and the size range below
        // follows that corrected type.
        if (!"button".equals(type) && !"joystick".equals(type) && !"drawer".equals(type)) {
            type = "button";
        }
        out.put("type", type);
        
        // Joysticks get 72 to 180 dp and other controls 20 to 140 dp; a missing size defaults to
        // 48 and then clamps, so a joystick without one becomes 72.
        int maxDimDp = "joystick".equals(type) ? 180 : 140;
        int minDimDp = "joystick".equals(type) ? 72 : 20;
        
        int wDp = Math.max(minDimDp, Math.min(maxDimDp, out.optInt("wDp", 48)));
        int hDp = Math.max(minDimDp, Math.min(maxDimDp, out.optInt("hDp", 48)));
        out.put("wDp", wDp);
        out.put("hDp", hDp);
        out.put("opacity", Math.max(0.15, Math.min(1.0, out.optDouble("opacity", 1.0))));
        out.put("strokeWidthDp", Math.max(0.0, Math.min(10.0, out.optDouble("strokeWidthDp", 1.5))));
        out.put("cornerRadiusDp", Math.max(0.0, Math.min(40.0, out.optDouble("cornerRadiusDp", 10.0))));
        
        // Positions are clamped only when present. The limit is the screen width in dp minus the
        // control width, e.g. 2400 px at density 2.75 is 872.7 dp, so a 48 dp button gets a
        // maximum tx of 824.7.
        if (out.has("tx")) {
            double utx = out.optDouble("tx", 0);
            double maxTx = Math.max(0, (sw / density) - wDp);
            out.put("tx", Math.max(0, Math.min(maxTx, utx)));
        }
        if (out.has("ty")) {
            double uty = out.optDouble("ty", 0);
            double maxTy = Math.max(0, (sh / density) - hDp);
            out.put("ty", Math.max(0, Math.min(maxTy, uty)));
        }
        return out;
    }

    private static void convertPojavMojoZalithV1(JSONObject root, JSONArray out, float sw, float sh, float density) throws Exception {
        // scaledAt outside 25 to 300 falls back to 100; scale is the fraction, e.g. 150 gives 1.5
        // for safeButtonDp and 150 is passed to expressions as preferred_scale.
        double scaledAtRaw = root.optDouble("scaledAt", 100.0);
        float scaledAt = (scaledAtRaw >= 25 && scaledAtRaw <= 300) ? (float) scaledAtRaw : 100.0f;
        float scale = scaledAt / 100.0f;

        JSONArray buttons = root.optJSONArray("mControlDataList");
        if (buttons != null) {
            for (int i = 0; i < buttons.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                JSONObject b = buttons.optJSONObject(i);
                if (b == null) continue;
                // Buttons whose opacity is 0.01 or less are left out instead of being imported as
                // invisible controls.
                if (b.has("opacity") && b.optDouble("opacity", 1.0) <= 0.01) continue;
                // The -1 overrides mean "no drawer position", so the button's own x and y, or 0,
                // are used.
                out.put(convertPojavButtonObj(b, "ext_btn_" + i, sw, sh, density, scale, scaledAt, -1, -1));
            }
        }

        JSONArray drawers = root.optJSONArray("mDrawerDataList");
        if (drawers != null) {
            for (int i = 0; i < drawers.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                JSONObject d = drawers.optJSONObject(i);
                if (d == null) continue;
                // Without a properties object the drawer starts at 20 dp from the top-left with 48
                // dp children.
                JSONObject props = d.optJSONObject("properties");
                float baseX = 20 * density;
                float baseY = 20 * density;
                int dW = 48;
                int dH = 48;
                if (props != null) {
                    dW = safeButtonDp(props.optDouble("width", 48), scale, density, sw, 20, 180, 48);
                    dH = safeButtonDp(props.optDouble("height", 48), scale, density, sh, 20, 180, 48);
                    String dx = props.optString("dynamicX", "");
                    String dy = props.optString("dynamicY", "");
                    float xBase = (float) props.optDouble("x", baseX);
                    float yBase = (float) props.optDouble("y", baseY);
                    // Dynamic expressions see the drawer's size in pixels; an empty or failing
                    // expression keeps the plain x or y value.
                    baseX = evalDynamicPos(dx, xBase, sw, sh, dW * density, dH * density, density, scaledAt);
                    baseY = evalDynamicPos(dy, yBase, sw, sh, dW * density, dH * density, density, scaledAt);
                }
                // Any orientation other than LEFT, UP or DOWN lays children out to the right.
                String orient = d.optString("orientation", "RIGHT").toUpperCase();
                JSONArray subButtons = d.optJSONArray("buttonProperties");
                if (subButtons == null) continue;
                for (int j = 0; j < subButtons.length() && out.length() < MAX_IMPORTED_CONTROLS; j++) {
                    JSONObject sb = subButtons.optJSONObject(j);
                    if (sb == null) continue;
                    if (sb.has("opacity") && sb.optDouble("opacity", 1.0) <= 0.01) continue;
                    // Children step by their size plus 4 dp from the drawer base. Example: RIGHT,
                    // dW 48, density 2, index 2 gives baseX + 208 px.
                    float px = baseX, py = baseY;
                    float offset = j;
                    if ("LEFT".equals(orient)) {
                        px = baseX - (dW + 4) * density * offset;
                    } else if ("UP".equals(orient)) {
                        py = baseY - (dH + 4) * density * offset;
                    } else if ("DOWN".equals(orient)) {
                        py = baseY + (dH + 4) * density * offset;
                    } else {
                        // RIGHT and any unknown orientation
                        px = baseX + (dW + 4) * density * offset;
                    }
                    // The computed px and py are only fallbacks, so a child with its own x or y
                    // keeps that instead of its drawer slot.
                    out.put(convertPojavButtonObj(sb, "ext_drw_" + i + "_" + j, sw, sh, density, scale, scaledAt, px, py));
                }
            }
        }

        JSONArray joysticks = root.optJSONArray("mJoystickDataList");
        if (joysticks != null) {
            for (int i = 0; i < joysticks.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                JSONObject j = joysticks.optJSONObject(i);
                if (j == null) continue;
                // Joysticks take a square size read from "width" against the short side, with 72
                // to 180 dp and a 132 dp fallback.
                JSONObject adj = makeBaseDef("ext_joy_" + i, "JOYSTICK", "joystick");
                int size = safeButtonDp(j.optDouble("width", 132), scale, density, sh, 72, 180, 132);
                adj.put("wDp", size);
                adj.put("hDp", size);
                String dx = j.optString("dynamicX", "");
                String dy = j.optString("dynamicY", "");
                float xBase = (float) j.optDouble("x", 24 * density);
                // The default spot is the bottom-left corner with a 24 dp margin, measured in
                // pixels before the expression step.
                float yBase = (float) j.optDouble("y", sh - (size + 24) * density);
                float px = evalDynamicPos(dx, xBase, sw, sh, size * density, size * density, density, scaledAt);
                float py = evalDynamicPos(dy, yBase, sw, sh, size * density, size * density, density, scaledAt);
                // Clamped so the whole square stays on screen, then stored as dp with top-start
                // gravity and zero margins.
                px = Math.max(0, Math.min(Math.max(0, sw - size * density), px));
                py = Math.max(0, Math.min(Math.max(0, sh - size * density), py));
                adj.put("gravity", Gravity.TOP | Gravity.START);
                adj.put("marginHDp", 0);
                adj.put("marginVDp", 0);
                adj.put("tx", px / density);
                adj.put("ty", py / density);
                // Opacity is kept between 0.2 and 1 with 0.9 as the default.
                adj.put("opacity", Math.max(0.2f, Math.min(1.0f, (float) j.optDouble("opacity", 0.9))));
                out.put(adj);
            }
        }
    }

    private static JSONObject convertPojavButtonObj(JSONObject b, String fallbackId, float sw, float sh, float density, float scale, float preferredScalePct, float ovrX, float ovrY) throws Exception {
        // Converts one button of the mControlDataList format into a base definition, filling keys,
        // size, position, flags, colors and opacity.
        JSONObject out = makeBaseDef(fallbackId, sanitizeControlName(b.optString("name", "BTN"), "BTN"), "button");
        
        JSONArray keys = b.optJSONArray("keycodes");
        // Up to four mapped codes fill the slots in order, and unmapped codes leave no gap.
        // Example: [0, 32, -3] gives key1 32, key2 0, and key3 and key4 stay -1.
        int[] mappedKeys = {-1, -1, -1, -1};
        if (keys != null) {
            int count = 0;
            for (int k = 0; k < keys.length() && count < 4; k++) {
                int code = keys.optInt(k, 0);
                int mapped = mapPojavKeycode(code);
                if (mapped >= 0) {
                    mappedKeys[count++] = mapped;
                }
            }
        }
        out.put("key1", mappedKeys[0]);
        out.put("key2", mappedKeys[1]);
        out.put("key3", mappedKeys[2]);
        out.put("key4", mappedKeys[3]);
        
        // Width is interpreted against the long side and height against the short side, in an 18
        // to 180 dp range with 50 as the fallback.
        int wDp = safeButtonDp(b.optDouble("width", 50), scale, density, sw, 18, 180, 50);
        int hDp = safeButtonDp(b.optDouble("height", 50), scale, density, sh, 18, 180, 50);
        out.put("wDp", wDp);
        out.put("hDp", hDp);
        
        // The drawer slot from ovrX or ovrY is used only when the button lacks its own coordinate;
        // otherwise the default is 0.
        float rawX = (float) b.optDouble("x", ovrX >= 0 ? ovrX : 0);
        float rawY = (float) b.optDouble("y", ovrY >= 0 ? ovrY : 0);
        
        float xPx = rawX;
        float yPx = rawY;
        // A value in (0, 1] without an expression is read as a fraction of the screen, e.g. 0.25
        // of 2400 px is 600 px; 0 stays at the edge.
        if (rawX > 0.0f && rawX <= 1.0f && b.optString("dynamicX", "").length() == 0) {
            xPx = rawX * sw;
        }
        if (rawY > 0.0f && rawY <= 1.0f && b.optString("dynamicY", "").length() == 0) {
            yPx = rawY * sh;
        }
        
        String dx = b.optString("dynamicX", "");
        String dy = b.optString("dynamicY", "");
        // When an expression evaluates to a finite number it replaces the plain position;
        // otherwise the value above is kept.
        float resX = evalDynamicPos(dx, xPx, sw, sh, wDp * density, hDp * density, density, preferredScalePct);
        float resY = evalDynamicPos(dy, yPx, sw, sh, wDp * density, hDp * density, density, preferredScalePct);

        // Clamped so the button lies fully on screen, then converted to dp for tx and ty.
        resX = Math.max(0, Math.min(Math.max(0, sw - wDp * density), resX));
        resY = Math.max(0, Math.min(Math.max(0, sh - hDp * density), resY));
        
        out.put("gravity", Gravity.TOP | Gravity.START);
        out.put("marginHDp", 0);
        out.put("marginVDp", 0);
        out.put("tx", resX / density);
        out.put("ty", resY / density);
        
        out.put("toggleable", b.optBoolean("isToggle", false));
        // Either of the two source flags turns passthrough on.
        out.put("passthrough", b.optBoolean("passThruEnabled", false) || b.optBoolean("passThru", false));
        out.put("swipeable", b.optBoolean("isSwipeable", false));
        out.put("inGame", b.optBoolean("displayInGame", true));
        out.put("inMenu", b.optBoolean("displayInMenu", true));
        // Colors are copied as stored ints when present; absent keys keep the same defaults
        // makeBaseDef uses.
        out.put("bgColor", b.has("bgColor") ? b.optInt("bgColor", 0x8C151C2E) : 0x8C151C2E);
        out.put("strokeColor", b.has("strokeColor") ? b.optInt("strokeColor", 0x88334155) : 0x88334155);
        // Stroke width is clamped to 0 to 10 dp and corner radius to 0 to 40 dp, with the same
        // defaults as the base definition.
        out.put("strokeWidthDp", Math.max(0, Math.min(10, (float) b.optDouble("strokeWidth", 1.5))));
        out.put("cornerRadiusDp", Math.max(0, Math.min(40, (float) b.optDouble("cornerRadius", 10))));
        out.put("opacity", Math.max(0.15f, Math.min(1.0f, (float) b.optDouble("opacity", 1.0))));
        return out;
    }

    private static void convertZalithV2Layers(JSONObject root, JSONArray out, float sw, float sh, float density) throws Exception {
        // Style objects are indexed by id so buttons can look them up; a later style with the same
        // id replaces an earlier one, and styles without an id are ignored.
        HashMap<String, JSONObject> styles = new HashMap<String, JSONObject>();
        JSONArray styleArr = root.optJSONArray("styles");
        if (styleArr != null) {
            for (int i = 0; i < styleArr.length(); i++) {
                JSONObject s = styleArr.optJSONObject(i);
                if (s != null && s.optString("id", "").length() > 0) {
                    styles.put(s.optString("id", ""), s);
                }
            }
        }

        JSONArray layers = root.optJSONArray("layers");
        if (layers == null) return;
        // Button ids are numbered across all layers
        int btnCounter = 0;
        // Layers are walked in order and share the control cap, so late layers may contribute
        // nothing once the cap is reached.
        for (int l = 0; l < layers.length() && out.length() < MAX_IMPORTED_CONTROLS; l++) {
            JSONObject layer = layers.optJSONObject(l);
            if (layer == null) continue;
            // IN_MENU hides a layer in game, IN_GAME hides it in menus, and any other value,
            // including the default ALWAYS, shows it in both.
            String visType = layer.optString("visibilityType", "ALWAYS").toUpperCase();
            boolean inGame = !"IN_MENU".equals(visType);
            boolean inMenu = !"IN_GAME".equals(visType);

            // Layer Buttons
            JSONArray normalButtons = layer.optJSONArray("normalButtons");
            // Three array names are tried in turn so files that store buttons under different keys
            // still convert.
            if (normalButtons == null) normalButtons = layer.optJSONArray("buttons");
            if (normalButtons == null) normalButtons = layer.optJSONArray("controls");
            if (normalButtons != null) {
                for (int i = 0; i < normalButtons.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
                    JSONObject zb = normalButtons.optJSONObject(i);
                    if (zb == null) continue;

                    String btnName = extractLocalizedText(zb.opt("text"), zb.optString("name", "BTN"));
                    // btnCounter is not reset per layer, so ids stay unique across the whole file.
                    JSONObject oBtn = makeBaseDef("zl2_btn_" + (btnCounter++), sanitizeControlName(btnName, "BTN"), "button");

                    JSONObject posObj = zb.optJSONObject("position");
                    // A nested position object defaults to 5000 and a flat field to 0.5; both
                    // normalize to the screen center.
                    double posXVal = posObj != null ? posObj.optDouble("x", 5000) : zb.optDouble("x", 0.5);
                    double posYVal = posObj != null ? posObj.optDouble("y", 5000) : zb.optDouble("y", 0.5);
                    float npX = normalizeRatio(posXVal);
                    float npY = normalizeRatio(posYVal);

                    JSONObject sizeObj = zb.optJSONObject("size");
                    int zWDp, zHDp;
                    // Size comes from explicit dp values, then from a percentage of a chosen
                    // screen side, then from flat width and height, and finally 48 dp.
                    if (sizeObj != null && (sizeObj.has("widthDp") || sizeObj.has("heightDp"))) {
                        zWDp = safeButtonDp(sizeObj.optDouble("widthDp", 48), 1.0f, density, sw, 22, 140, 48);
                        zHDp = safeButtonDp(sizeObj.optDouble("heightDp", 48), 1.0f, density, sh, 22, 140, 48);
                    } else if (sizeObj != null) {
                        String wRef = sizeObj.optString("widthReference", "SCREEN_WIDTH");
                        String hRef = sizeObj.optString("heightReference", "SCREEN_HEIGHT");
                        float refW = "SCREEN_HEIGHT".equalsIgnoreCase(wRef) ? sh : sw;
                        float refH = "SCREEN_WIDTH".equalsIgnoreCase(hRef) ? sw : sh;
                        // Percentages go through normalizeRatio, whose scale guess depends on
                        // magnitude. Example: 1200 gives 0.12; times 2400 px at density 2 that is
                        // 144, clamped to 140 dp.
                        float wPercent = normalizeRatio(sizeObj.optDouble("widthPercentage", 800d));
                        float hPercent = normalizeRatio(sizeObj.optDouble("heightPercentage", 1400d));
                        zWDp = Math.max(22, Math.min(140, Math.round((wPercent * refW) / density)));
                        zHDp = Math.max(22, Math.min(140, Math.round((hPercent * refH) / density)));
                    } else {
                        zWDp = zb.has("width") ? safeButtonDp(zb.optDouble("width", 48), 1.0f, density, sw, 22, 140, 48) : 48;
                        zHDp = zb.has("height") ? safeButtonDp(zb.optDouble("height", 48), 1.0f, density, sh, 22, 140, 48) : 48;
                    }

                    oBtn.put("wDp", zWDp);
                    oBtn.put("hDp", zHDp);

                    float wPx = zWDp * density;
                    float hPx = zHDp * density;
                    // The normalized point marks the button center. Example: npX 0.5, sw 2400,
                    // width 120 px gives 1140 px, clamped so the button stays on screen.
                    float resX = Math.max(0, Math.min(Math.max(0, sw - wPx), (npX * sw) - (wPx * 0.5f)));
                    float resY = Math.max(0, Math.min(Math.max(0, sh - hPx), (npY * sh) - (hPx * 0.5f)));

                    oBtn.put("gravity", Gravity.TOP | Gravity.START);
                    oBtn.put("marginHDp", 0);
                    oBtn.put("marginVDp", 0);
                    oBtn.put("tx", resX / density);
                    oBtn.put("ty", resY / density);

                    // Keys come from click events first; each event yields at most one code and at
                    // most four are kept.
                    int[] mappedKeys = {-1, -1, -1, -1};
                    int kIdx = 0;
                    JSONArray clickEvents = zb.optJSONArray("clickEvents");
                    if (clickEvents == null) clickEvents = zb.optJSONArray("events");
                    if (clickEvents != null) {
                        for (int ei = 0; ei < clickEvents.length() && kIdx < 4; ei++) {
                            JSONObject ev = clickEvents.optJSONObject(ei);
                            if (ev == null) continue;
                            String keyType = ev.optString("type", "").toLowerCase();
                            String codeStr = ev.optString("key", ev.optString("keyCode", "")).trim();
                            
                            int foundCode = -1;
                            // The attempts run in order: an empty key on a keyboard-type event,
                            // then a named key string, then a numeric string through
                            // mapPojavKeycode, then a numeric "keycode" field.
                            if (keyType.contains("keyboard") && codeStr.length() == 0) {
                                foundCode = 10001;
                            } else if (codeStr.length() > 0) {
                                foundCode = mapMinecraftKeyString(codeStr);
                                if (foundCode < 0) {
                                    try {
                                        foundCode = mapPojavKeycode(Integer.parseInt(codeStr));
                                    } catch (NumberFormatException ignored) {
                                        // Not numeric: fall back to a "keycode" field
                                        if (ev.has("keycode")) {
                                            foundCode = mapPojavKeycode(ev.optInt("keycode", 0));
                                        }
                                    }
                                }
                            } else if (ev.has("keycode")) {
                                foundCode = mapPojavKeycode(ev.optInt("keycode", 0));
                            }
                            if (foundCode >= 0) {
                                mappedKeys[kIdx++] = foundCode;
                            }
                        }
                    }
                    JSONArray keys = zb.optJSONArray("keycodes");
                    // The plain keycodes array is consulted only when no event produced a mapped
                    // key.
                    if (kIdx == 0 && keys != null) {
                        for (int k = 0; k < keys.length() && kIdx < 4; k++) {
                            int code = keys.optInt(k, 0);
                            int mapped = mapPojavKeycode(code);
                            if (mapped >= 0) {
                                mappedKeys[kIdx++] = mapped;
                            }
                        }
                    }
                    oBtn.put("key1", mappedKeys[0]);
                    oBtn.put("key2", mappedKeys[1]);
                    oBtn.put("key3", mappedKeys[2]);
                    oBtn.put("key4", mappedKeys[3]);

                    // Each flag accepts two spellings, the first taking precedence when present.
                    oBtn.put("toggleable", zb.optBoolean("isToggleable", zb.optBoolean("isToggle", false)));
                    oBtn.put("passthrough", zb.optBoolean("isPassThrough", zb.optBoolean("passThruEnabled", false)));
                    oBtn.put("swipeable", zb.optBoolean("isSwipable", zb.optBoolean("isSwipeable", false)));
                    
                    // A button's own visibility can only narrow its layer's, never widen it.
                    String btnVis = zb.optString("visibilityType", visType).toUpperCase();
                    oBtn.put("inGame", inGame && !"IN_MENU".equals(btnVis));
                    oBtn.put("inMenu", inMenu && !"IN_GAME".equals(btnVis));

                    // The dark variant wins over the light one, and the style object itself is
                    // used when neither exists; only fields that are present overwrite the
                    // defaults.
                    String styleId = zb.optString("styleId", "");
                    JSONObject style = styles.get(styleId);
                    if (style != null) {
                        JSONObject styleDef = style.optJSONObject("lightStyle");
                        JSONObject darkDef = style.optJSONObject("darkStyle");
                        if (darkDef != null) styleDef = darkDef;
                        // Without light/dark variants the style object itself holds the values
                        if (styleDef == null) styleDef = style;
                        if (styleDef.has("backgroundColor")) oBtn.put("bgColor", styleDef.optInt("backgroundColor", 0x8C151C2E));
                        if (styleDef.has("borderColor")) oBtn.put("strokeColor", styleDef.optInt("borderColor", 0x88334155));
                        if (styleDef.has("borderWidth")) oBtn.put("strokeWidthDp", Math.max(0, Math.min(10, (float) styleDef.optDouble("borderWidth", 1.5))));
                        if (styleDef.has("borderRadius")) oBtn.put("cornerRadiusDp", Math.max(0, Math.min(40, (float) styleDef.optDouble("borderRadius", 10))));
                    }
                    
                    // Values above 1 are read as percentages, e.g. 80 gives 0.8, and the result is
                    // kept between 0.15 and 1.
                    if (zb.has("opacity")) {
                        double oVal = zb.optDouble("opacity", 1.0);
                        if (oVal > 1.0) oVal = oVal / 100.0;
                        oBtn.put("opacity", Math.max(0.15, Math.min(1.0, oVal)));
                    }

                    out.put(oBtn);
                }
            }

            // Layer Joysticks
            JSONArray joys = layer.optJSONArray("joysticks");
            if (joys != null) {
                for (int j = 0; j < joys.length() && out.length() < MAX_IMPORTED_CONTROLS; j++) {
                    JSONObject zj = joys.optJSONObject(j);
                    if (zj == null) continue;
                    // Joystick ids combine layer and index; every joystick gets a fixed 132 dp
                    // square regardless of source size.
                    JSONObject oJoy = makeBaseDef("zl2_joy_" + l + "_" + j, "JOYSTICK", "joystick");
                    int size = 132;
                    oJoy.put("wDp", size);
                    oJoy.put("hDp", size);

                    JSONObject posObj = zj.optJSONObject("position");
                    // The defaults 1500 and 7500 normalize to 0.15 and 0.75, so an unplaced
                    // joystick sits toward the lower left.
                    double posXVal = posObj != null ? posObj.optDouble("x", 1500) : zj.optDouble("x", 0.15);
                    double posYVal = posObj != null ? posObj.optDouble("y", 7500) : zj.optDouble("y", 0.75);
                    float npX = normalizeRatio(posXVal);
                    float npY = normalizeRatio(posYVal);

                    float wPx = size * density;
                    float hPx = size * density;
                    float resX = Math.max(0, Math.min(Math.max(0, sw - wPx), (npX * sw) - (wPx * 0.5f)));
                    float resY = Math.max(0, Math.min(Math.max(0, sh - hPx), (npY * sh) - (hPx * 0.5f)));

                    oJoy.put("gravity", Gravity.TOP | Gravity.START);
                    oJoy.put("marginHDp", 0);
                    oJoy.put("marginVDp", 0);
                    oJoy.put("tx", resX / density);
                    oJoy.put("ty", resY / density);
                    // Joysticks in this format always get opacity 0.9; any source opacity is not
                    // read.
                    oJoy.put("opacity", 0.9);

                    out.put(oJoy);
                }
            }
        }
    }

    /**
     * Guesses the unit from magnitude: values up to 1 are already fractions, up to 100 are
     * percent, up to 1000 per-mille, and larger values are per ten thousand capped at 1. Examples:
     * 0.3 gives 0.3, 45 gives 0.45, 450 gives 0.45, 4500 gives 0.45, 20000 gives 1. Negatives give
     * 0 and NaN or infinity give 0.5.
     */
    private static float normalizeRatio(double raw) {
        if (Double.isNaN(raw) || Double.isInfinite(raw)) return 0.5f;
        if (raw < 0) return 0f;
        if (raw <= 1.0) return (float) raw;
        if (raw <= 100.0) return (float) (raw / 100.0);
        if (raw <= 1000.0) return (float) (raw / 1000.0);
        return (float) Math.min(1.0, raw / 10000.0);
    }

    /**
     * Accepts a plain string or a map of translations; for a map the keys "default", "en_us" and
     * "en" are tried, then whichever key the iterator yields first, and an empty result falls
     * back.
     */
    private static String extractLocalizedText(Object textObj, String fallback) {
        if (textObj == null) return fallback;
        if (textObj instanceof String) return (String) textObj;
        if (textObj instanceof JSONObject) {
            JSONObject loc = (JSONObject) textObj;
            String res = loc.optString("default", "");
            if (res.length() == 0) res = loc.optString("en_us", "");
            if (res.length() == 0) res = loc.optString("en", "");
            if (res.length() == 0 && loc.keys().hasNext()) {
                Object firstKey = loc.keys().next();
                res = loc.optString((String) firstKey, "");
            }
            return res.length() > 0 ? res : fallback;
        }
        return fallback;
    }

    private static void convertExternalButtonList(JSONObject root, JSONArray out, float sw, float sh, float density) throws Exception {
        // The button list may sit at the top level or under "viewData"; without either, nothing is
        // added.
        JSONArray buttons = root.optJSONArray("buttonList");
        if (buttons == null && root.has("viewData")) {
            JSONObject vd = root.optJSONObject("viewData");
            if (vd != null) buttons = vd.optJSONArray("buttonList");
        }
        if (buttons == null) return;

        for (int i = 0; i < buttons.length() && out.length() < MAX_IMPORTED_CONTROLS; i++) {
            JSONObject b = buttons.optJSONObject(i);
            if (b == null) continue;
            
            String rawName = extractLocalizedText(b.opt("text"), b.optString("name", "BTN"));
            JSONObject adj = makeBaseDef("ext2_btn_" + i, sanitizeControlName(rawName, "BTN"), "button");
            
            // Positions are normalized and treated as the button center, as in the layer
            // converter.
            float npX = normalizeRatio(b.optDouble("x", 0.5));
            float npY = normalizeRatio(b.optDouble("y", 0.5));
            
            // "sizeX" and "sizeY" take precedence over "width" and "height", with a 22 to 140 dp
            // range and 50 dp fallback.
            int size = safeButtonDp(b.optDouble("sizeX", b.optDouble("width", 50)), 1.0f, density, sw, 22, 140, 50);
            int sizeY = safeButtonDp(b.optDouble("sizeY", b.optDouble("height", 50)), 1.0f, density, sh, 22, 140, 50);
            adj.put("wDp", size);
            adj.put("hDp", sizeY);
            
            adj.put("gravity", Gravity.TOP | Gravity.START);
            adj.put("marginHDp", 0);
            adj.put("marginVDp", 0);
            
            float wPx = size * density;
            float hPx = sizeY * density;
            float resX = Math.max(0, Math.min(Math.max(0, sw - wPx), (npX * sw) - (wPx * 0.5f)));
            float resY = Math.max(0, Math.min(Math.max(0, sh - hPx), (npY * sh) - (hPx * 0.5f)));
            
            adj.put("tx", resX / density);
            adj.put("ty", resY / density);
            
            // Keycodes
            JSONArray keys = b.optJSONArray("keycodes");
            // Keys come from a direct array or from the nested event's "outputKeycodes" when the
            // direct one is absent.
            if (keys == null && b.has("event")) {
                JSONObject evt = b.optJSONObject("event");
                if (evt != null) keys = evt.optJSONArray("outputKeycodes");
            }
            if (keys != null) {
                int count = 0;
                for (int k = 0; k < keys.length() && count < 4; k++) {
                    Object keyObj = keys.opt(k);
                    int mapped = -1;
                    // Strings are treated as key names; anything else is read as an int, and a
                    // non-numeric value reads as 0, which maps to nothing.
                    if (keyObj instanceof String) {
                        mapped = mapMinecraftKeyString((String) keyObj);
                    } else {
                        mapped = mapPojavKeycode(keys.optInt(k, 0));
                    }
                    // Only mapped keys fill slots, numbered from key1; slots never reached keep -1
                    // from makeBaseDef.
                    if (mapped >= 0) adj.put("key" + (++count), mapped);
                }
            }
            
            adj.put("inGame", b.optBoolean("displayInGame", true));
            adj.put("inMenu", b.optBoolean("displayInMenu", true));
            out.put(adj);
        }
    }

    /**
     * Builds the full default record every converter starts from, so each imported control carries
     * the same field set even when the source omits most values.
     */
    private static JSONObject makeBaseDef(String id, String name, String type) throws Exception {
        JSONObject out = new JSONObject();
        out.put("id", id);
        out.put("name", name == null || name.trim().length() == 0 ? "BTN" : name.trim());
        out.put("type", type);
        out.put("key1", -1);
        out.put("key2", -1);
        out.put("key3", -1);
        out.put("key4", -1);
        out.put("toggleable", false);
        out.put("passthrough", false);
        out.put("swipeable", false);
        out.put("bgColor", 0x8C151C2E);
        out.put("strokeColor", 0x88334155);
        out.put("strokeWidthDp", 1.5);
        out.put("cornerRadiusDp", 10.0);
        out.put("opacity", 1.0);
        out.put("inGame", true);
        out.put("inMenu", true);
        out.put("gravity", Gravity.TOP | Gravity.START);
        out.put("marginHDp", 0);
        out.put("marginVDp", 0);
        out.put("tx", 0);
        out.put("ty", 0);
        out.put("wDp", 48);
        out.put("hDp", 48);
        return out;
    }

    /**
     * Substitutes the known placeholders with pixel values and evaluates the result. Example:
     * "${screen_width} - ${width} - ${margin}" with sw 2400, btnW 132 and density 2 gives 2264. An
     * empty expression, a thrown parse error or a non-finite result returns the fallback.
     */
    private static float evalDynamicPos(String dynExpr, float fallbackPx, float sw, float sh, float btnW, float btnH, float density, float preferredScale) {
        if (dynExpr == null || dynExpr.trim().length() == 0) {
            return fallbackPx;
        }
        try {
            String math = dynExpr;
            math = math.replace("${screen_width}", Float.toString(sw));
            math = math.replace("$screen_width", Float.toString(sw));
            math = math.replace("${screen_height}", Float.toString(sh));
            math = math.replace("$screen_height", Float.toString(sh));
            math = math.replace("${width}", Float.toString(btnW));
            math = math.replace("$width", Float.toString(btnW));
            math = math.replace("${height}", Float.toString(btnH));
            math = math.replace("$height", Float.toString(btnH));
            math = math.replace("${preferred_scale}", Float.toString(preferredScale));
            math = math.replace("$preferred_scale", Float.toString(preferredScale));
            math = math.replace("${margin}", Float.toString(2 * density));
            math = math.replace("$margin", Float.toString(2 * density));
            math = math.replace("${dp}", Float.toString(density));
            math = math.replace("$dp", Float.toString(density));

            // These four placeholders exist only in braced form; right and bottom are the largest
            // positions that keep the button fully on screen.
            math = math.replace("${right}", Float.toString(sw - btnW));
            math = math.replace("${bottom}", Float.toString(sh - btnH));
            math = math.replace("${top}", "0");
            math = math.replace("${left}", "0");

            double evalRes = evalSimpleMath(math, density);
            if (!Double.isNaN(evalRes) && !Double.isInfinite(evalRes)) {
                return (float) evalRes;
            }
        } catch (Throwable ignored) {}
        return fallbackPx;
    }

    // Simple recursive descent parser for arithmetic strings
    private static double evalSimpleMath(final String s, final float density) {
        // The one-element array is a cursor shared by all the recursive calls, each advancing it
        // past what it consumed.
        return parseExpr(s, new int[]{0}, density);
    }

    /**
     * Handles + and - left to right above the term level; any other character, such as ',' or ')',
     * ends the expression and is left for the caller.
     */
    private static double parseExpr(final String s, final int[] pos, final float density) {
        double res = parseTerm(s, pos, density);
        while (true) {
            skipWs(s, pos);
            if (pos[0] >= s.length()) break;
            char c = s.charAt(pos[0]);
            if (c == '+') {
                pos[0]++;
                res += parseTerm(s, pos, density);
            } else if (c == '-') {
                pos[0]++;
                res -= parseTerm(s, pos, density);
            } else break;
        }
        return res;
    }

    /**
     * Handles * and / left to right; division by zero yields 0 instead of an infinite or NaN
     * value.
     */
    private static double parseTerm(final String s, final int[] pos, final float density) {
        double res = parseFactor(s, pos, density);
        while (true) {
            skipWs(s, pos);
            if (pos[0] >= s.length()) break;
            char c = s.charAt(pos[0]);
            if (c == '*') {
                pos[0]++;
                res *= parseFactor(s, pos, density);
            } else if (c == '/') {
                pos[0]++;
                double d = parseFactor(s, pos, density);
                res = (d == 0) ? 0 : res / d;
            } else break;
        }
        return res;
    }

    /**
     * Parses unary signs, parentheses, function calls and number literals; an empty remainder
     * gives 0, and a missing closing parenthesis is tolerated.
     */
    private static double parseFactor(final String s, final int[] pos, final float density) {
        skipWs(s, pos);
        if (pos[0] >= s.length()) return 0;
        char c = s.charAt(pos[0]);
        if (c == '+') {
            pos[0]++;
            return parseFactor(s, pos, density);
        }
        if (c == '-') {
            pos[0]++;
            return -parseFactor(s, pos, density);
        }
        if (c == '(') {
            pos[0]++;
            double val = parseExpr(s, pos, density);
            skipWs(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == ')') {
                pos[0]++;
            }
            return val;
        }
        // simple functions supporting dp(...), px(...), min(...), max(...), abs(...)
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            // The name is letters and digits, compared lowercase. dp and px both multiply by
            // density; min and max need two arguments, otherwise the first is returned, as it is
            // for unknown names; a name without '(' gives 0.
            int start = pos[0];
            while (pos[0] < s.length() && Character.isLetterOrDigit(s.charAt(pos[0]))) {
                pos[0]++;
            }
            String fn = s.substring(start, pos[0]).toLowerCase();
            skipWs(s, pos);
            if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
                pos[0]++;
                double a = parseExpr(s, pos, density);
                skipWs(s, pos);
                double b = 0;
                boolean hasB = false;
                if (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0]++;
                    b = parseExpr(s, pos, density);
                    hasB = true;
                }
                skipWs(s, pos);
                if (pos[0] < s.length() && s.charAt(pos[0]) == ')') {
                    pos[0]++;
                }
                if ("dp".equals(fn) || "px".equals(fn)) {
                    return a * density;
                }
                if ("abs".equals(fn)) return Math.abs(a);
                if ("min".equals(fn) && hasB) return Math.min(a, b);
                if ("max".equals(fn) && hasB) return Math.max(a, b);
                return a;
            }
            return 0;
        }
        // numeric literal
        int start = pos[0];
        // Accepts digits and dots only, with no exponent; a character that starts nothing valid
        // yields 0 without advancing, and "1.2.3" throws, which evalDynamicPos turns into its
        // fallback.
        while (pos[0] < s.length()) {
            char nc = s.charAt(pos[0]);
            if ((nc >= '0' && nc <= '9') || nc == '.') {
                pos[0]++;
            } else break;
        }
        if (pos[0] == start) return 0;
        return Double.parseDouble(s.substring(start, pos[0]));
    }

    /**
     * Every character at or below space, tabs and line breaks included, counts as whitespace.
     */
    private static void skipWs(final String s, final int[] pos) {
        while (pos[0] < s.length() && s.charAt(pos[0]) <= ' ') {
            pos[0]++;
        }
    }

    /**
     * Reads the entire entry into memory and decodes it as UTF-8; the entry stream is closed even
     * when reading fails.
     */
    private static String readZipEntryString(ZipFile zf, ZipEntry ze) throws Exception {
        InputStream in = zf.getInputStream(ze);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            try { in.close(); } catch (Throwable ignored) {}
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The size is checked after each chunk is appended, so up to one 8 KB chunk beyond the 8 MB
     * limit is buffered before the throw.
     */
    private static String readUriString(Context ctx, Uri uri) throws Exception {
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        if (in == null) throw new Exception("Could not open selected file.");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
                if (bos.size() > MAX_CONTROLS_JSON_BYTES) {
                    throw new Exception("Controls JSON file is too large (>8 MB).");
                }
            }
        } finally {
            try { in.close(); } catch (Throwable ignored) {}
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 0 and unlisted negative codes give -1 meaning unmapped; the listed negatives map to the
     * launcher's own codes, and positive codes pass through unchanged.
     */
    private static int mapPojavKeycode(int code) {
        if (code == 0) return -1;
        if (code == -1) return 10001; // keyboard
        if (code == -3) return 0; // left mouse
        if (code == -4) return 1; // right mouse
        if (code == -6) return 2; // middle mouse
        
        if (code == -9) return 256; // esc mapped to ESCAPE
        if (code < 0) return -1;
        return code; // usually >0 are GLFW keycodes
    }

    /**
     * Package-private so other launcher classes can map key names too. Input is trimmed and
     * lowercased, a mouse or launcher namespace is handled first, then the keyboard prefix is
     * stripped and the remainder matched; unknown names give -1.
     */
    static int mapMinecraftKeyString(String s) {
        if (s == null) return -1;
        s = s.trim().toLowerCase();
        
        // Dradevan namespace
        if (s.startsWith("key.dradevan.")) {
            String n = s.substring("key.dradevan.".length());
            // Names in this namespace that match neither group return -1 at once instead of
            // falling through to the keyboard table.
            if ("keyboard".equals(n) || "kbd".equals(n)) return 10001;
            if ("gui".equals(n) || "toggle_gui".equals(n) || "hide_hud".equals(n)) return 10002;
            return -1;
        }
        
        // Mouse buttons
        if (s.startsWith("key.mouse.")) {
            String n = s.substring("key.mouse.".length());
            if ("left".equals(n) || "0".equals(n)) return 0;
            if ("right".equals(n) || "1".equals(n)) return 1;
            if ("middle".equals(n) || "2".equals(n)) return 2;
            if ("4".equals(n) || ("3".equals(n) && s.endsWith(".4"))) return 3;
            if ("5".equals(n)) return 4;
            return -1;
        }
        
        // Strip keyboard namespace prefix if present
        if (s.startsWith("key.keyboard.")) {
            s = s.substring("key.keyboard.".length());
        }
        
        // Letters a-z and digits 0-9
        if (s.length() == 1) {
            char c = s.charAt(0);
            // Letters map from 65 to 90 and digits from 48 to 57, e.g. "key.keyboard.w" gives 87
            // and "5" gives 53.
            if (c >= 'a' && c <= 'z') return 65 + (c - 'a');
            if (c >= '0' && c <= '9') return 48 + (c - '0');
        }
        
        // Standard keys
        if ("space".equals(s)) return 32;
        if ("escape".equals(s) || "esc".equals(s)) return 256;
        if ("enter".equals(s) || "return".equals(s)) return 257;
        if ("tab".equals(s)) return 258;
        if ("backspace".equals(s)) return 259;
        if ("insert".equals(s)) return 260;
        if ("delete".equals(s)) return 261;
        // Bare "right" and "left" here are keyboard arrows, because mouse names already returned
        // under the mouse prefix.
        if ("right".equals(s)) return 262;
        if ("left".equals(s)) return 263;
        if ("down".equals(s)) return 264;
        if ("up".equals(s)) return 265;
        if ("page.up".equals(s) || "pageup".equals(s)) return 266;
        if ("page.down".equals(s) || "pagedown".equals(s)) return 267;
        if ("home".equals(s)) return 268;
        if ("end".equals(s)) return 269;
        if ("caps.lock".equals(s) || "capslock".equals(s)) return 280;
        if ("print.screen".equals(s) || "printscreen".equals(s)) return 283;
        if ("pause".equals(s)) return 284;
        
        // Modifiers
        if ("left.shift".equals(s) || "lshift".equals(s) || "shift".equals(s)) return 340;
        if ("left.control".equals(s) || "lctrl".equals(s) || "ctrl".equals(s)) return 341;
        if ("left.alt".equals(s) || "lalt".equals(s) || "alt".equals(s)) return 342;
        if ("right.shift".equals(s) || "rshift".equals(s)) return 344;
        if ("right.control".equals(s) || "rctrl".equals(s)) return 345;
        if ("right.alt".equals(s) || "ralt".equals(s)) return 346;
        
        // Symbols
        if ("grave.accent".equals(s) || "grave".equals(s)) return 96;
        if ("minus".equals(s)) return 45;
        if ("equal".equals(s)) return 61;
        if ("left.bracket".equals(s)) return 91;
        if ("right.bracket".equals(s)) return 93;
        if ("slash".equals(s)) return 47;
        if ("backslash".equals(s)) return 92;
        if ("comma".equals(s)) return 44;
        if ("period".equals(s)) return 46;
        if ("semicolon".equals(s)) return 59;
        if ("apostrophe".equals(s)) return 39;
        
        // Keypads
        if (s.startsWith("keypad.")) {
            String n = s.substring("keypad.".length());
            // Keypad digits map from 320 to 329; other keypad names not listed fall through and
            // end at -1.
            if (n.length() == 1 && n.charAt(0) >= '0' && n.charAt(0) <= '9') {
                return 320 + (n.charAt(0) - '0');
            }
            if ("decimal".equals(n)) return 330;
            if ("divide".equals(n)) return 331;
            if ("multiply".equals(n)) return 332;
            if ("subtract".equals(n)) return 333;
            if ("add".equals(n)) return 334;
            if ("enter".equals(n)) return 335;
        }
        
        // Compatibility strings
        if ("gui".equals(s) || "toggle_gui".equals(s)) return 10002;
        if ("keyboard".equals(s)) return 10001;
        
        // Function keys
        if (s.startsWith("f") && s.length() <= 3) {
            // "f1" to "f12" map to 290 to 301; "f0", "f13" and a bare "f" give -1, and longer
            // names never reach the parse.
            try {
                int num = Integer.parseInt(s.substring(1));
                if (num >= 1 && num <= 12) return 289 + num; // GLFW_KEY_F1 is 290!
            } catch (NumberFormatException ignored) {}
        }
        
        return -1;
    }

    /* -----------------------------------------------------------------
     *  Limits, world import and mod asset importers.
     * ----------------------------------------------------------------- */

    private static final int MAX_CONTROLS_JSON_BYTES = 8 * 1024 * 1024;
    /**
     * Checked against the output size in every converter loop, so the cap is shared by buttons,
     * drawers and joysticks, and later sources are dropped once 120 controls exist.
     */
    private static final int MAX_IMPORTED_CONTROLS = 120;

    /* ===== Universal World Import ===== */
    public static final class WorldImportResult {
        /**
         * The final folder name, including any " (n)" suffix added to avoid a collision.
         */
        public String worldName;
        public int filesCopied;
        /**
         * Counts bytes written to disk, not the archive's compressed size.
         */
        public long totalBytes;
        public String targetPath;
    }

    /**
     * Copies the picked archive into the cache dir and locates the first level.dat to find the
     * world root inside it. It extracts only that folder's contents into a new, uniquely named
     * folder under saves/, and always deletes the cached copy.
     */
    public static WorldImportResult importWorldZip(Context ctx, LauncherStore store, Uri uri) throws Exception {
        if (uri == null) throw new Exception("No world archive selected.");
        LauncherStore.Profile profile = store.getActiveProfile();
        File profileRoot = store.getProfileDir(profile);
        File savesDir = new File(profileRoot, "saves");
        if (!savesDir.exists()) savesDir.mkdirs();

        String displayName = resolveDisplayName(ctx, uri, "ImportedWorld.zip");
        // Guards the fallback path as well, so later string calls never see null or a blank name.
        if (displayName == null || displayName.trim().length() == 0) displayName = "ImportedWorld.zip";
        String lower = displayName.toLowerCase();
        // Accepted by name only; the content is checked below by looking for level.dat rather than
        // by signature.
        if (!(lower.endsWith(".zip") || lower.endsWith(".mcworld"))) {
            throw new Exception("Select a Minecraft world archive (.zip or .mcworld).");
        }

        File tmpZip = new File(ctx.getCacheDir(), "mvx_world_import_" + System.currentTimeMillis() + ".zip");
        InputStream ins = null;
        FileOutputStream fos = null;
        // One 256 KB buffer serves both the cache copy and every extracted entry.
        byte[] copyBuf = new byte[256 * 1024];
        try {
            ins = ctx.getContentResolver().openInputStream(uri);
            if (ins == null) throw new Exception("Unable to read selected world file.");
            fos = new FileOutputStream(tmpZip);
            int n;
            while ((n = ins.read(copyBuf)) != -1) {
                fos.write(copyBuf, 0, n);
            }
            fos.flush();
        } finally {
            try { if (fos != null) fos.close(); } catch (Throwable ignored) {}
            try { if (ins != null) ins.close(); } catch (Throwable ignored) {}
        }

        ZipFile zf = null;
        try {
            zf = new ZipFile(tmpZip);
            Enumeration<? extends ZipEntry> es = zf.entries();
            // The first match in entry order wins. "level.dat" at the root gives an empty prefix
            // and "MyWorld/level.dat" gives "MyWorld/"; the name match ignores case but the prefix
            // keeps the original casing.
            String detectedLevelPrefix = null;
            while (es.hasMoreElements()) {
                ZipEntry ze = es.nextElement();
                String nm = ze.getName().replace('\\', '/');
                while (nm.startsWith("/")) nm = nm.substring(1);
                if (nm.contains("__MACOSX/")) continue;
                if (ze.isDirectory()) continue;
                String n = nm.toLowerCase();
                if ("level.dat".equals(n)) {
                    detectedLevelPrefix = "";
                    break;
                }
                if (n.endsWith("/level.dat")) {
                    detectedLevelPrefix = nm.substring(0, nm.length() - "level.dat".length());
                    break;
                }
            }
            if (detectedLevelPrefix == null) {
                throw new Exception("Archive is not a valid Minecraft world (missing level.dat).");
            }

            // The picked name minus its extension is used unless the world root has a folder,
            // whose last segment wins, e.g. prefix "exports/Castle/" gives "Castle".
            String rawWorldName = displayName.replaceAll("(?i)\\.(zip|mcworld)$", "");
            if (detectedLevelPrefix.length() > 0) {
                String p = detectedLevelPrefix.substring(0, detectedLevelPrefix.length() - 1);
                int slash = p.lastIndexOf('/');
                if (slash >= 0) p = p.substring(slash + 1);
                if (p.trim().length() > 0) rawWorldName = p.trim();
            }
            // Characters outside letters, digits, space and "_().-" become underscores, e.g.
            // "My:World!" becomes "My_World_".
            String worldName = rawWorldName.replaceAll("[^A-Za-z0-9 _().-]", "_").trim();
            if (worldName.length() == 0) worldName = "Imported World";

            File worldDir = new File(savesDir, worldName);
            int suffix = 2;
            // Tries " (2)" up to " (999)" until a free name is found; if every candidate exists,
            // the last one tried is used.
            while (worldDir.exists() && suffix < 1000) {
                worldDir = new File(savesDir, worldName + " (" + suffix + ")");
                suffix++;
            }
            if (!worldDir.exists()) worldDir.mkdirs();
            // The separator suffix makes the prefix test reject sibling folders whose names merely
            // start with the world folder's name.
            String worldPrefix = worldDir.getCanonicalPath() + File.separator;

            int filesCopied = 0;
            long totalBytes = 0L;
            Enumeration<? extends ZipEntry> es2 = zf.entries();
            while (es2.hasMoreElements()) {
                ZipEntry ze = es2.nextElement();
                String rel = ze.getName().replace('\\', '/');
                while (rel.startsWith("/")) rel = rel.substring(1);
                if (rel.contains("__MACOSX/")) continue;
                // Entries outside the detected world root, such as other top-level folders, are
                // skipped, and the root is cut from the rest.
                if (detectedLevelPrefix.length() != 0) {
                    if (!rel.startsWith(detectedLevelPrefix)) continue;
                    rel = rel.substring(detectedLevelPrefix.length());
                }
                // Any path containing "..", even inside a file name, is skipped, and the
                // canonical-path test below also drops entries resolving outside the world folder.
                if (rel.length() == 0 || rel.contains("..")) continue;
                File dst = new File(worldDir, rel);
                String dstCanon = dst.getCanonicalPath();
                if (!dstCanon.startsWith(worldPrefix)) continue;
                if (ze.isDirectory()) {
                    dst.mkdirs();
                    continue;
                }
                File pd = dst.getParentFile();
                if (pd != null && !pd.exists()) pd.mkdirs();
                InputStream zin = zf.getInputStream(ze);
                FileOutputStream fo = new FileOutputStream(dst);
                try {
                    int n;
                    while ((n = zin.read(copyBuf)) != -1) {
                        fo.write(copyBuf, 0, n);
                        totalBytes += n;
                    }
                    fo.flush();
                } finally {
                    try { fo.close(); } catch (Throwable ignored) {}
                    try { zin.close(); } catch (Throwable ignored) {}
                }
                // Only files are counted; directory entries just create folders.
                filesCopied += 1;
            }

            WorldImportResult r = new WorldImportResult();
            // Read from the folder actually used, so it includes any collision suffix.
            r.worldName = worldDir.getName();
            r.filesCopied = filesCopied;
            r.totalBytes = totalBytes;
            r.targetPath = worldDir.getAbsolutePath();
            return r;
        } finally {
            if (zf != null) try { zf.close(); } catch (Throwable ignored) {}
            try { tmpZip.delete(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Describes one importer found for a profile; fileCount is a snapshot taken when detection
     * ran.
     */
    public static final class ModImporterInfo {
        public final String id;
        public final String modName;
        public final String relDir;
        public final String[] exts;
        public final int fileCount;
        public ModImporterInfo(String id, String modName, String relDir, String[] exts, int fileCount) {
            this.id = id; this.modName = modName; this.relDir = relDir; this.exts = exts; this.fileCount = fileCount;
        }
    }

    /**
     * Each row is an id, a display name, a folder relative to the profile, comma-separated
     * keywords matched against mod jar names, and comma-separated extensions without dots.
     */
    private static final String[][] MOD_IMPORTER_SPECS = new String[][]{
            {"litematica",  "Litematica / Schematics",  "schematics",                  "litematica,forgematica,syncmatica,schematica,create,structurize,effortless", "litematic,schem,schematic,nbt,zip"},
            {"worldedit",   "WorldEdit / FAWE",          "config/worldedit/schematics", "worldedit,fawe",                                                              "schem,schematic,litematic,zip"},
            {"axiom",       "Axiom Blueprints",          "config/axiom/blueprints",     "axiom",                                                                        "bp,litematic,schem,schematic,zip"},
            {"replaymod",   "ReplayMod",                 "replay_recordings",           "replaymod",                                                                    "mcpr,zip"},
            {"flashback",   "Flashback Replays",         "flashback/replays",           "flashback",                                                                    "zip"},
            {"emotecraft",  "Emotecraft",                "emotes",                      "emotecraft",                                                                  "emotecraft,json,zip"},
            {"voicechat",   "Voice / Audio",             "audio",                       "audioplayer,soundboard,voicechat,plasmovoice",                                 "mp3,wav,ogg,zip"},
            {"xaero",       "Xaero's Map",               "xaero",                       "xaero",                                                                        "zip"},
    };

    /**
     * For each spec row, checks whether any .jar in mods/ contains one of its keywords as a
     * substring of the lowercased file name, e.g. any jar name containing "create" matches the
     * first row. A matching row reports how many regular files sit directly in its folder, without
     * descending. A profile with no mods folder or an empty one yields an empty list.
     */
    public static List<ModImporterInfo> detectModImporters(File profileRoot) {
        ArrayList<ModImporterInfo> detected = new ArrayList<ModImporterInfo>();
        if (profileRoot == null) return detected;
        File modsDir = new File(profileRoot, "mods");
        File[] modFiles = modsDir.isDirectory() ? modsDir.listFiles() : null;
        if (modFiles == null || modFiles.length == 0) return detected;
        for (int i = 0; i < MOD_IMPORTER_SPECS.length; i++) {
            String[] spec = MOD_IMPORTER_SPECS[i];
            String[] matchKeywords = spec[3].split(",");
            boolean modFound = false;
            for (int m = 0; m < modFiles.length && !modFound; m++) {
                String name = modFiles[m].getName().toLowerCase();
                if (!name.endsWith(".jar")) continue;
                for (int k = 0; k < matchKeywords.length; k++) {
                    if (name.contains(matchKeywords[k])) { modFound = true; break; }
                }
            }
            if (!modFound) continue;
            File dir = new File(profileRoot, spec[2]);
            File[] children = dir.isDirectory() ? dir.listFiles() : null;
            int count = 0;
            if (children != null) {
                for (int c = 0; c < children.length; c++) {
                    if (children[c].isFile()) count++;
                }
            }
            // Extensions are handed over as split from the spec, without leading dots.
            detected.add(new ModImporterInfo(spec[0], spec[1], spec[2], spec[4].split(","), count));
        }
        return detected;
    }

    /**
     * Finds the spec by exact id and copies the picked file unchanged into that spec's folder
     * under the active profile. The result is a short summary such as "name.zip -> schematics/".
     */
    public static String importModAssetDirect(Context ctx, LauncherStore store, String importerId, Uri uri) throws Exception {
        if (uri == null) throw new Exception("No file selected.");
        String[] spec = null;
        for (int i = 0; i < MOD_IMPORTER_SPECS.length; i++) {
            if (MOD_IMPORTER_SPECS[i][0].equals(importerId)) { spec = MOD_IMPORTER_SPECS[i]; break; }
        }
        if (spec == null) throw new Exception("Unknown mod importer: " + importerId);
        LauncherStore.Profile profile = store.getActiveProfile();
        File profileRoot = store.getProfileDir(profile);
        File dstDir = new File(profileRoot, spec[2]);
        if (!dstDir.exists()) dstDir.mkdirs();
        String displayName = resolveDisplayName(ctx, uri, "ImportedWorld.zip");
        // The blank check guards against the fallback chain yielding nothing usable.
        if (displayName == null || displayName.trim().length() == 0) displayName = "imported_asset";
        // Only slashes are replaced, and the file is written directly, so an existing file with
        // the same name is overwritten.
        String safeName = displayName.replace('/', '_').replace('\\', '_').trim();
        File dst = new File(dstDir, safeName);
        byte[] buf = new byte[128 * 1024];
        InputStream ins = ctx.getContentResolver().openInputStream(uri);
        if (ins == null) throw new Exception("Cannot open selected file.");
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            int n;
            while ((n = ins.read(buf)) != -1) fos.write(buf, 0, n);
            fos.flush();
        } finally {
            try { fos.close(); } catch (Throwable ignored) {}
            try { ins.close(); } catch (Throwable ignored) {}
        }
        // The returned text joins the stored file name and the spec's relative folder for display.
        return safeName + " -> " + spec[2] + "/";
    }

}
