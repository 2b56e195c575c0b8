package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store, its mirror, the cross-process flags, the launcher log and every import. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndImportTest {

    private Context ctx;
    private LauncherStore store;
    private File profile;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        store = new LauncherStore(ctx);
        // profile is resolved once here, so a test that switches the active profile, as the
        // profile zip import does, must call store.getActiveProfile again instead of using this
        // field.
        profile = store.getProfileDir(store.getActiveProfile());
    }

    @Test
    public void storeDefaultsAndRestoreFromMirror() {
        // These are the defaults of a new store: the active profile id, three profiles with the
        // third named Clean Vanilla, and a default account; the state file checked below already
        // exists after construction.
        assertEquals("pvp-1-21-11", store.getActiveProfile().id);
        assertEquals(3, store.getProfiles().size());
        assertEquals("Clean Vanilla", store.getProfiles().get(2).name);
        assertEquals("DradevanPlayer", store.getActiveAccount().username);
        assertTrue(new File(store.getMinecraftDir(), "dradevan_launcher_state.json").isFile());

        store.addOfflineAccount("Alex");
        store.setActiveProfile("vanilla-1-21-11");
        // With the launcher preferences cleared, the new LauncherStore can only get the profile
        // switch and the added account back from the dradevan_launcher_state.json mirror.
        ctx.getSharedPreferences("dradevan_launcher_v1", Context.MODE_PRIVATE).edit().clear().commit();
        LauncherStore restored = new LauncherStore(ctx);
        assertEquals("vanilla-1-21-11", restored.getActiveProfile().id);
        assertEquals("Alex", restored.getActiveAccount().username);
        // Offline accounts get a name-based UUID built from "OfflinePlayer:" plus the name, so
        // Alex always maps to the same id.
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString(),
                restored.getActiveAccount().uuid);
    }

    @Test
    public void orphanProfileFolderIsAdopted() throws Exception {
        // The foo folder exists only on disk and is not in the store; the jar holds just the four
        // zip header bytes.
        File orphan = new File(store.getMinecraftDir(), "profiles/foo/mods/x.jar");
        orphan.getParentFile().mkdirs();
        Files.write(orphan.toPath(), new byte[] {'P', 'K', 3, 4});
        boolean found = false;
        // A store built afterwards must list foo as a profile, with 1.21.11 as its Minecraft
        // version.
        for (LauncherStore.Profile p : new LauncherStore(ctx).getProfiles()) found |= p.id.equals("foo") && "1.21.11".equals(p.mcVersion);
        assertTrue(found);
    }

    @Test
    public void crossProcessFlagsAndLauncherLog() throws Exception {
        CrossProcessFlags.setInt(ctx, "cursor_size", 150);
        // The default of 100 is ignored because 150 was stored, and the value is also persisted as
        // a key in cross_process_flags.json.
        assertEquals(150, CrossProcessFlags.getInt(ctx, "cursor_size", 100));
        assertEquals(150, new JSONObject(read(new File(ctx.getFilesDir(), "cross_process_flags.json"))).getInt("cursor_size"));
        CrossProcessFlags.setBoolean(ctx, "safe_mode", true);
        // isSafeMode reflects the safe_mode flag written through CrossProcessFlags, so the store
        // reads the same shared flags.
        assertTrue(store.isSafeMode());
        assertEquals("x", CrossProcessFlags.getString(ctx, "missing", "x"));

        LauncherLog.append(ctx, "EVT", "hi");
        // append and appendGame write to two separate files, and each line carries its tag in
        // brackets before the message.
        assertTrue(read(LauncherLog.file(ctx)).contains("[EVT] hi"));
        LauncherLog.appendGame(ctx, "GAME", "started");
        assertTrue(read(LauncherLog.gameFile(ctx)).contains("[GAME] started"));
    }

    @Test
    public void modJarImportAndRefusal() throws Exception {
        byte[] jar = zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
        // Any valid zip archive passes as a jar, and sizeBytes equals the number of bytes read.
        ImportManager.ImportedFileResult r = ImportManager.importModJar(ctx, store, uri("a.jar", jar));
        assertEquals(jar.length, r.sizeBytes);
        assertTrue(new File(profile, "mods/a.jar").isFile());

        // Plain text with a .jar name is refused, and no mods/b.jar is left behind.
        expectError("not a valid .JAR", () -> ImportManager.importModJar(ctx, store, uri("b.jar", "hello, this is not a jar file".getBytes())));
        assertFalse(new File(profile, "mods/b.jar").exists());
        // A .txt name is refused even with valid jar bytes; the empty text only requires the error
        // to have a non-null message.
        expectError("", () -> ImportManager.importModJar(ctx, store, uri("c.txt", jar)));
    }

    @Test
    public void modsZipResourcePackAndSchematics() throws Exception {
        byte[] inner = zip("fabric.mod.json", "{\"id\":\"sodium\",\"version\":\"0.6.0\",\"padding\":\"........................\"}");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("pack/sodium.jar"));
            z.write(inner);
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("read me".getBytes());
        }
        // The outer zip holds one nested jar under pack/ and one text entry: the jar lands as
        // mods/sodium.jar without its pack/ folder, and the text counts as one skipped entry.
        ImportManager.ModsZipImportResult mods = ImportManager.importModsZip(ctx, store, uri("m.zip", bos.toByteArray()));
        assertEquals(1, mods.jarsExtracted);
        assertEquals(1, mods.skippedEntries);
        assertTrue(new File(profile, "mods/sodium.jar").isFile());
        // A zip with no jar inside is refused as a whole.
        expectError("No valid .jar", () -> ImportManager.importModsZip(ctx, store, uri("n.zip", zip("readme.txt", "only text"))));

        ImportManager.importResourcePackZip(ctx, store, uri("p.zip", zip("pack.mcmeta", "{}")));
        assertTrue(new File(profile, "resourcepacks/p.zip").isFile());
        // Only the .rar name differs from the accepted case, so the extension alone decides the
        // refusal.
        expectError("Only .zip files can be imported as Texture Packs", () -> ImportManager.importResourcePackZip(ctx, store, uri("p.rar", zip("a", "b"))));

        // With true, the file goes both to schematics/ and to config/worldedit/schematics/; count
        // 1 is the single file imported.
        ImportManager.SchematicImportResult s = ImportManager.importSchematicFile(ctx, store, uri("h.schem", new byte[] {10, 0, 0, 1, 2, 3}), true);
        assertEquals(1, s.count);
        assertTrue(new File(profile, "schematics/h.schem").isFile());
        assertTrue(new File(profile, "config/worldedit/schematics/h.schem").isFile());
        // a read that fails partway keeps the schematic already there and leaves no partial file
        Uri broken = Uri.parse("content://test/broken/h.schem");
        // This stream yields two bytes and then throws, so the import fails partway through the
        // copy.
        shadowOf(ctx.getContentResolver()).registerInputStream(broken, new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[] {9, 9}), new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("read failed");
            }
        }));
        expectError("read failed", () -> ImportManager.importSchematicFile(ctx, store, broken, false));
        // 6 is the length of the first import's bytes; a partial write would have left 2.
        assertEquals(6, new File(profile, "schematics/h.schem").length());
        assertFalse(new File(profile, "schematics/h.schem.tmp").exists());
        // A .txt name is refused as a schematic.
        expectError("Unsupported schematic file", () -> ImportManager.importSchematicFile(ctx, store, uri("h.txt", new byte[] {1}), false));
    }

    @Test
    public void profileZipBecomesActiveProfile() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            // The entries sit under a MyPack/ root; the jar below overrides/mods is the only one
            // that counts toward modsCount, which is therefore 1.
            z.putNextEntry(new ZipEntry("MyPack/overrides/mods/a.jar"));
            z.write(zip("fabric.mod.json", "{\"id\":\"a\"}"));
            z.putNextEntry(new ZipEntry("MyPack/config/x.txt"));
            z.write("x".getBytes());
        }
        ImportManager.ProfileImportResult r = ImportManager.importProfileZip(ctx, store, uri("My_Pack.zip", bos.toByteArray()));
        assertEquals(1, r.modsCount);
        LauncherStore.Profile active = store.getActiveProfile();
        // The name comes from the file name: My_Pack.zip loses its extension and its underscore
        // becomes a space, while the MyPack folder inside is not used; the id gets a zip- prefix.
        assertEquals("My Pack", active.name);
        assertTrue(active.id.startsWith("zip-"));
        assertTrue(new File(store.getProfileDir(active), "mods/a.jar").isFile());
        // Plain text with a .zip name is refused.
        expectError("Invalid file: only valid .zip archives", () -> ImportManager.importProfileZip(ctx, store, uri("Fake.zip", "not a zip at all".getBytes())));
    }

    @Test
    public void worldZipImportAndRefusal() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("Castle/level.dat"));
            z.write(new byte[] {1, 2, 3});
            z.putNextEntry(new ZipEntry("Castle/region/r.0.0.mca"));
            z.write(new byte[] {4, 5});
        }
        byte[] world = bos.toByteArray();
        // The world name is the top-level folder that holds level.dat; importing the same archive
        // again gives "Castle (2)" and leaves saves/Castle as it is.
        assertEquals("Castle", ImportManager.importWorldZip(ctx, store, uri("w.zip", world)).worldName);
        assertTrue(new File(profile, "saves/Castle/region/r.0.0.mca").isFile());
        assertEquals("Castle (2)", ImportManager.importWorldZip(ctx, store, uri("w2.zip", world)).worldName);
        // An archive whose folder has no level.dat is refused.
        expectError("level.dat", () -> ImportManager.importWorldZip(ctx, store, uri("e.zip", zip("Empty/readme.txt", "no level"))));
    }

    @Test
    public void controlsLayoutBecomesControlProfile() throws Exception {
        // A layout in the launcher's own format with one control 300 dp wide; the profile name
        // Layout comes from the file name.
        byte[] json = "{\"controls\":[{\"name\":\"Jump\",\"wDp\":300}]}".getBytes();
        ImportManager.ControlsImportResult r = ImportManager.importControlsJson(ctx, uri("Layout.json", json));
        assertEquals("Dradevan", r.sourceFormat);
        assertEquals(1, r.controlCount);
        assertEquals("Layout", r.profileName);
        SharedPreferences prefs = ctx.getSharedPreferences("dradevan_keybinds_v1", Context.MODE_PRIVATE);
        // The import also turns on the mvx_pri_passthrough_v1 flag in the keybind preferences.
        assertTrue(prefs.getBoolean("mvx_pri_passthrough_v1", false));
        JSONObject saved = new JSONObject(prefs.getString(ControlEditor.PROFILES_KEY, "{}"));
        JSONObject first = saved.getJSONArray("profiles").getJSONObject(0);
        // The imported profile becomes the active one, so activeId equals its id.
        assertEquals(first.getString("id"), saved.getString("activeId"));
        // The 300 dp width is stored as 140, so imported sizes are not always kept as given.
        assertEquals(140, first.getJSONArray("controls").getJSONObject(0).getInt("wDp"));

        // the same file again gets its own name, and the saved profiles read back as an import
        assertEquals("Layout (2)", ImportManager.importControlsJson(ctx, uri("Layout.json", json)).profileName);
        byte[] export = saved.toString().getBytes();
        assertEquals("Dradevan Control Profiles", ImportManager.importControlsJson(ctx, uri("export.json", export)).sourceFormat);
        // JSON in neither known shape is refused.
        expectError("Unrecognized", () -> ImportManager.importControlsJson(ctx, uri("x.json", "{\"foo\":1}".getBytes())));
    }

    @Test
    public void modAssetImporters() throws Exception {
        new File(profile, "mods").mkdirs();
        // A jar named litematica-x.jar holding only four bytes is enough for detectModImporters to
        // report the litematica importer.
        Files.write(new File(profile, "mods/litematica-x.jar").toPath(), new byte[] {'P', 'K', 3, 4});
        boolean litematica = false;
        for (ImportManager.ModImporterInfo info : ImportManager.detectModImporters(profile)) litematica |= info.id.equals("litematica");
        assertTrue(litematica);
        // The axiom importer copies the file into config/axiom/blueprints/ and returns a "name ->
        // folder" summary.
        assertEquals("b.bp -> config/axiom/blueprints/",
                ImportManager.importModAssetDirect(ctx, store, "axiom", uri("b.bp", new byte[] {1, 2, 3})));
        assertTrue(new File(profile, "config/axiom/blueprints/b.bp").isFile());
        // An importer id that is not known fails, and the message names the id.
        expectError("Unknown mod importer: nope", () -> ImportManager.importModAssetDirect(ctx, store, "nope", uri("c.bp", new byte[] {1})));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Each call registers a new stream for the name, so the same name can be imported twice, as
     * Layout.json is; each registered stream can only be read once.
     */
    static Uri uri(String name, byte[] bytes) {
        Uri u = Uri.parse("content://test/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(u, new java.io.ByteArrayInputStream(bytes));
        return u;
    }

    /**
     * The archive has one entry holding the text as UTF-8.
     */
    static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    /**
     * Works like Runnable but may throw checked exceptions, so importer calls can be passed as
     * lambdas.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so the catch does not
     * swallow it and a call that succeeds still fails the test; any Exception must carry a
     * non-null message containing text.
     */
    static void expectError(String text, Call call) {
        try {
            call.run();
            fail("expected an error containing " + text);
        } catch (Exception e) {
            assertNotNull(e.getMessage());
            assertTrue(e.getMessage(), e.getMessage().contains(text));
        }
    }
}
