/*
 * Checks the mods folder of a Fabric profile for known conflicts and can rename the offending jars
 * out of the way. scan lists the enabled jars once, matches lowercase substrings of their file
 * names, and reads each jar's fabric.mod.json to find duplicate mod ids, returning Issue records
 * in detection order. Each Issue carries the bare file names that applyFixes later renames to
 * "<name>.disabled", so a rescan no longer sees them. isModInstalled reuses the same name
 * normalising and mod id reading to answer whether a given mod is already present.
 */
package site.dradevan.launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

final class ModPreflight {

    /**
     * Every issue id that scan can produce, in a fixed order that differs from the order scan adds
     * them in.
     */
    static final String[] ALL_IDS = {
            "duplicate-mods",
            "vulkan-meteor",
            "vulkan-shader-mods",
            "vulkan-sodium",
            "vulkan-android",
            "optifine-sodium",
            "ixeris-android",
            "c2me-android",
            "newer-minecraft-mods",
            "fabric-api-missing"
    };

    private ModPreflight() { }

    /**
     * One detected problem; critical separates blocking problems from warnings, and disableFiles
     * holds names relative to the mods folder, not paths.
     */
    static final class Issue {
        String id;
        boolean critical;
        String title;
        String message;
        String fixLabel;
        List<String> suggestions = new ArrayList<>();
        List<String> disableFiles = new ArrayList<>();
    }

    /**
     * Builds a per-issue key from the id, for example "c2me-android" gives
     * "preflight_ignore_c2me-android".
     */
    static String ignoreKey(String id) {
        return "preflight_ignore_" + id;
    }

    /**
     * A null folder, or listFiles returning null for a missing or unreadable folder, yields an
     * empty list rather than an error.
     */
    private static List<String> enabledJars(File modsDir) {
        List<String> names = new ArrayList<>();
        File[] entries = modsDir == null ? null : modsDir.listFiles();
        if (entries == null) {
            return names;
        }
        for (int i = 0; i < entries.length; i++) {
            String name = entries[i].getName();
            // The suffix test ignores case, so "Mod.JAR" counts, while renamed "x.jar.disabled"
            // files are left out; that is what makes a jar count as enabled here.
            if (entries[i].isFile() && name.toLowerCase(Locale.ROOT).endsWith(".jar")) {
                names.add(name);
            }
        }
        // Sorting gives a stable order (natural String order, uppercase before lowercase), which
        // later decides the order of duplicate groups and which copy wins a tie.
        sortNames(names);
        return names;
    }

    private static void sortNames(List<String> names) {
        Collections.sort(names);
    }

    /**
     * Returns the jars whose lowercased name contains any needle, keeping jar order; needles must
     * already be lowercase to match.
     */
    private static List<String> matching(List<String> jars, String... needles) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < jars.size(); i++) {
            String lower = jars.get(i).toLowerCase(Locale.ROOT);
            for (int n = 0; n < needles.length; n++) {
                if (lower.contains(needles[n])) {
                    out.add(jars.get(i));
                    // Stops at the first hit so a jar matching several needles is added only once.
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Comma-separated list for messages; an empty list gives an empty string.
     */
    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * The disable list may be null, which leaves disableFiles empty, as for the missing Fabric API
     * warning.
     */
    private static Issue issue(String id, boolean critical, String title, String message,
                               String fixLabel, List<String> disable, String... suggestions) {
        Issue r = new Issue();
        r.id = id;
        r.critical = critical;
        r.title = title;
        r.message = message;
        r.fixLabel = fixLabel;
        if (disable != null) {
            r.disableFiles.addAll(disable);
        }
        for (int i = 0; i < suggestions.length; i++) {
            r.suggestions.add(suggestions[i]);
        }
        return r;
    }

    static List<Issue> scan(File modsDir, String gameVersion, String loader) {
        List<Issue> found = new ArrayList<>();
        // Only Fabric profiles are checked; a null or other loader always returns an empty list.
        if (loader == null || !"fabric".equalsIgnoreCase(loader)) {
            return found;
        }
        List<String> jars = enabledJars(modsDir);
        if (jars.isEmpty()) {
            return found;
        }

        // The disable list also takes companion jars such as "notenoughvulkan", but hasVulkan
        // needs "vulkanmod" itself, so a folder holding only the companion raises no Vulkan issue.
        List<String> vulkan = matching(jars, "vulkanmod", "not-enough-vulkan", "notenoughvulkan");
        boolean hasVulkan = !matching(jars, "vulkanmod").isEmpty();
        List<String> meteor = matching(jars, "meteor-client");
        List<String> shaders = matching(jars, "iris", "oculus");
        boolean hasSodium = false;
        // Names containing "vulkan" are excluded so a Vulkan build that mentions sodium is not
        // taken for Sodium; "sodium-extra-x.jar" does count.
        for (int i = 0; i < jars.size(); i++) {
            String lower = jars.get(i).toLowerCase(Locale.ROOT);
            if (lower.contains("sodium") && !lower.contains("vulkan")) {
                hasSodium = true;
                break;
            }
        }

        // Set by any of the three specific Vulkan conflicts so the generic Vulkan issue below is
        // added only when none of them applied.
        boolean vulkanHandled = false;

        if (hasVulkan && !meteor.isEmpty()) {
            vulkanHandled = true;
            found.add(issue("vulkan-meteor", true,
                    "VulkanMod will not work with Meteor Client",
                    "VulkanMod replaces Minecraft's renderer and cannot compile Meteor Client's shaders. "
                            + "The game usually shows a blank red window or crashes while loading resources.",
                    "Continue without Vulkan",
                    vulkan,
                    "Continue without VulkanMod (it is only renamed to .disabled, not deleted).",
                    "Or remove Meteor Client from the profile if you want to keep VulkanMod.",
                    "For more FPS without Vulkan, use Sodium + Lithium + FerriteCore."));
        }

        // Several Vulkan issues can be raised together with the same file list; applyFixes skips
        // names already renamed by an earlier issue.
        if (hasVulkan && !shaders.isEmpty()) {
            vulkanHandled = true;
            found.add(issue("vulkan-shader-mods", false,
                    "Shader mods do not work with VulkanMod",
                    "Iris/Oculus shader packs need the OpenGL renderer. "
                            + "With VulkanMod installed they will not load and can crash the game on start.",
                    "Continue without Vulkan",
                    vulkan,
                    "Continue without VulkanMod to use shaders.",
                    "Or remove Iris/Oculus if you prefer VulkanMod."));
        }

        if (hasVulkan && hasSodium) {
            vulkanHandled = true;
            found.add(issue("vulkan-sodium", true,
                    "VulkanMod and Sodium cannot run together",
                    "Both mods replace the renderer. Installing both causes mixin conflicts and startup crashes.",
                    "Continue without Vulkan",
                    vulkan,
                    "Continue without VulkanMod and keep Sodium (most compatible).",
                    "Or remove Sodium and Sodium Extra to use VulkanMod only."));
        }

        // Fallback when VulkanMod is present without Meteor, shader mods or Sodium.
        if (hasVulkan && !vulkanHandled) {
            found.add(issue("vulkan-android", true,
                    "VulkanMod is not supported on Android",
                    "Dradevan on Android renders through an OpenGL ES layer (MobileGlues/Zink). "
                            + "VulkanMod needs a real desktop Vulkan device, so the game fails during startup.",
                    "Continue without Vulkan",
                    vulkan,
                    "Continue without VulkanMod. Use Sodium + Lithium for FPS instead.",
                    "Pick a different renderer in Settings if the game still does not start."));
        }

        // Needs both sides: OptiFine or OptiFabric alone raises nothing here.
        List<String> optifine = matching(jars, "optifine", "optifabric");
        if (!optifine.isEmpty() && hasSodium) {
            found.add(issue("optifine-sodium", true,
                    "OptiFine and Sodium are incompatible",
                    "OptiFine and Sodium both rewrite rendering code, so Fabric stops with a mixin error.",
                    "Continue without OptiFine",
                    optifine,
                    "Continue without OptiFine/OptiFabric and use Sodium + Iris instead."));
        }

        // Raised whenever Ixeris is present, regardless of the other mods.
        List<String> ixeris = matching(jars, "ixeris");
        if (!ixeris.isEmpty()) {
            found.add(issue("ixeris-android", true,
                    "Ixeris is incompatible with Android GLFW",
                    "Ixeris moves GLFW event polling off the main render thread, which causes native "
                            + "SIGSEGV crashes inside the Android graphics bridge once you join a world or server.",
                    "Disable Ixeris",
                    ixeris,
                    "Disable Ixeris (renamed to .disabled) to prevent in-world native crashes."));
        }

        List<String> c2me = matching(jars, "c2me");
        if (!c2me.isEmpty()) {
            found.add(issue("c2me-android", false,
                    "C2ME can cause high memory crashes on Android",
                    "C2ME spawns aggressive multi-threaded chunk workers that frequently exceed mobile RAM "
                            + "limits and trigger native crashes when loading worlds or busy servers.",
                    "Disable C2ME",
                    c2me,
                    "Disable C2ME on Android and keep Lithium + Sodium + FerriteCore for smooth FPS."));
        }

        // Profiles on a 26.x or 1.26.x version skip the check, since such jars fit them.
        boolean profile26 = gameVersion != null
                && (gameVersion.startsWith("26.") || gameVersion.startsWith("1.26."));
        if (!profile26) {
            List<String> newerMods = new ArrayList<>();
            for (int i = 0; i < jars.size(); i++) {
                String lower = jars.get(i).toLowerCase(Locale.ROOT);
                // File name markers only: "sodium-0.6+mc26.1.jar" matches through "mc26", and
                // "lithium-26.1.jar" through "-26.".
                if (lower.contains("+26.") || lower.contains("-26.") || lower.contains("_26.") || lower.contains("mc26")) {
                    newerMods.add(jars.get(i));
                }
            }
            if (!newerMods.isEmpty()) {
                found.add(issue("newer-minecraft-mods", true,
                        "Mods built for a newer Minecraft version",
                        "These files look like Minecraft 26.x builds and will crash on "
                                + gameVersion + ": " + join(newerMods) + ".",
                        "Continue without these mods",
                        newerMods,
                        "Continue without them, or reinstall a " + gameVersion + " build from the Mods tab."));
            }
        }

        // Groups jars by the id inside fabric.mod.json; jars without a readable id are skipped,
        // and the LinkedHashMap keeps groups in sorted-name order.
        Map<String, List<File>> byModId = new LinkedHashMap<>();
        for (int i = 0; i < jars.size(); i++) {
            File jar = new File(modsDir, jars.get(i));
            String modId = readFabricModId(jar);
            if (modId == null || modId.length() == 0) {
                continue;
            }
            List<File> files = byModId.get(modId);
            if (files == null) {
                files = new ArrayList<>();
                byModId.put(modId, files);
            }
            files.add(jar);
        }
        // For every mod id with several jars, keep the most recently modified one and disable the rest.
        List<String> duplicateDisable = new ArrayList<>();
        List<String> duplicateIds = new ArrayList<>();
        for (Map.Entry<String, List<File>> entry : byModId.entrySet()) {
            List<File> files = entry.getValue();
            if (files.size() <= 1) {
                continue;
            }
            duplicateIds.add(entry.getKey());
            // The comparison is strict, so when modification times are equal the earliest name in
            // sorted order is kept.
            File newest = files.get(0);
            for (int i = 1; i < files.size(); i++) {
                if (files.get(i).lastModified() > newest.lastModified()) {
                    newest = files.get(i);
                }
            }
            // Example: "a-1.0.jar" modified at 100 and "a-1.1.jar" at 200 share id "a"; only
            // "a-1.0.jar" is put in the disable list.
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) != newest) {
                    duplicateDisable.add(files.get(i).getName());
                }
            }
        }
        if (!duplicateDisable.isEmpty()) {
            found.add(issue("duplicate-mods", true,
                    "Duplicate mods detected (" + join(duplicateIds) + ")",
                    "Multiple copies of the same mod are installed (" + join(duplicateDisable) + "). "
                            + "Fabric Loader will crash on startup when duplicate mod IDs exist.",
                    "Disable duplicate mods",
                    duplicateDisable,
                    "Tap 'Disable duplicate mods' to keep the newest copy and rename older duplicates to .disabled."));
        }

        // A single jar never triggers this warning, since jars.size() must exceed one.
        boolean hasFabricApi = !matching(jars, "fabric-api").isEmpty();
        if (!hasFabricApi && jars.size() > 1) {
            found.add(issue("fabric-api-missing", false,
                    "Fabric API is missing",
                    "Most Fabric mods need Fabric API. Without it the game can stop on startup "
                            + "with a missing class error.",
                    null,
                    null,
                    "Open the Mods tab, search \"Fabric API\" and install it for " + gameVersion + ".",
                    "Ignore this warning if none of your mods require it."));
        }

        return found;
    }

    /**
     * Lowercases and drops every non-alphanumeric character, so "Fabric API" becomes "fabricapi";
     * null becomes "".
     */
    static String normalizeToken(String value) {
        if (value == null) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Returns the trimmed, lowercased "id" of the jar's fabric.mod.json, or null if the file is
     * missing, is not a zip, lacks the entry, or holds invalid JSON or an empty id.
     */
    static String readFabricModId(File jarFile) {
        if (jarFile == null || !jarFile.isFile()) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(jarFile);
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            // The whole entry is buffered in memory and decoded as UTF-8 before parsing.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            String json = out.toString("UTF-8");
            JSONObject obj = new JSONObject(json);
            String id = obj.optString("id", "").trim();
            return id.length() == 0 ? null : id.toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return null;
        } finally {
            // Closing in finally releases the zip on every return path, including the early null
            // return.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Throwable ignored) { }
            }
        }
    }

    /**
     * Matches the wanted mod against enabled jars first by file name and then by the id inside the
     * jar.
     */
    static boolean isModInstalled(File modsDir, String slug, String title) {
        if (modsDir == null || !modsDir.isDirectory()) {
            return false;
        }
        File[] entries = modsDir.listFiles();
        if (entries == null || entries.length == 0) {
            return false;
        }
        String wantedId = normalizeToken(slug);
        String wantedTitle = normalizeToken(title);
        // Tokens shorter than three characters would match too many names, so with neither slug
        // nor title long enough the answer is false.
        if (wantedId.length() < 3 && wantedTitle.length() < 3) {
            return false;
        }
        for (int i = 0; i < entries.length; i++) {
            File file = entries[i];
            if (!file.isFile()) {
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!name.endsWith(".jar")) {
                continue;
            }
            // Drops the four-character ".jar" suffix before normalising, so "fabric-api-0.92.jar"
            // gives "fabricapi092", which contains slug "fabric-api".
            String stem = normalizeToken(name.substring(0, name.length() - 4));
            if (wantedId.length() >= 3 && stem.contains(wantedId)) {
                return true;
            }
            // Titles need at least four characters to be used, stricter than the slug's three.
            if (wantedTitle.length() >= 4 && stem.contains(wantedTitle)) {
                return true;
            }
            // Opening the jar is done only after the cheaper name checks fail for this file.
            String modId = readFabricModId(file);
            if (modId != null) {
                // Normalising lets id "mod_menu" equal slug "mod-menu", as both become "modmenu".
                String normalizedModId = normalizeToken(modId);
                if (wantedId.length() >= 3
                        && (normalizedModId.equals(wantedId) || wantedId.equals(normalizedModId))) {
                    return true;
                }
                if (wantedTitle.length() >= 4 && normalizedModId.equals(wantedTitle)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns how many jars were actually renamed, not how many names were listed.
     */
    static int applyFixes(File modsDir, List<Issue> issues) {
        int changed = 0;
        for (int i = 0; i < issues.size(); i++) {
            Issue item = issues.get(i);
            for (int f = 0; f < item.disableFiles.size(); f++) {
                File src = new File(modsDir, item.disableFiles.get(f));
                File dst = new File(modsDir, item.disableFiles.get(f) + ".disabled");
                // Names already renamed by an earlier issue, or removed meanwhile, are skipped
                // without counting.
                if (!src.isFile()) {
                    continue;
                }
                // A failed rename, for example when the ".disabled" target already exists, is not
                // counted and leaves the jar enabled.
                if (src.renameTo(dst)) {
                    changed++;
                }
            }
        }
        return changed;
    }
}
