/*
 * These JUnit tests drive the mod through the TestGame harness. Each test starts and resets it,
 * then taps key codes, clicks fixed points on an 854 by 480 screen, ticks, renders frames and
 * searches the drawn texts. They cover a config save and load, the tools, settings, HUD editor,
 * wardrobe and account screens, zoom and freelook, every HUD text module, and the inventory
 * viewer. Expected values are worked out from DradevanClientMod's layout and formulas.
 */
package site.dradevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.dradevan.client.TestGame.click;
import static site.dradevan.client.TestGame.drag;
import static site.dradevan.client.TestGame.frameText;
import static site.dradevan.client.TestGame.mc;
import static site.dradevan.client.TestGame.savedConfig;
import static site.dradevan.client.TestGame.tap;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_5498;
import net.minecraft.class_742;

import org.junit.Before;
import org.junit.Test;

/** The mod's jobs through its own classes, with DradevanClientMod joined as the entrypoint. */
public class ClientModTest {

    /**
     * Taken from DradevanClientMod.CONFIG after each reset, so changes made through the UI show up
     * on this same object.
     */
    private DradevanHudConfig config;

    /**
     * Running start and then reset before every test keeps static state and saved files from one
     * test out of the next.
     */
    @Before
    public void setUp() throws Exception {
        TestGame.start();
        TestGame.reset();
        config = DradevanClientMod.CONFIG;
    }

    /**
     * The saved JSON and a fresh load are both checked. A potionsMaxRows of 20 comes back as 12,
     * and fps and server come back enabled whatever was saved.
     */
    @Test
    public void configSavedAndLoaded() throws Exception {
        config.noWeather = true;
        config.modules.get("coords").enabled = true;
        config.modules.get("coords").x = 40f;
        config.toolSettings.potionsMaxRows = 20;
        config.save();
        assertTrue(savedConfig().getAsJsonObject("settings").get("noWeather").getAsBoolean());
        DradevanHudConfig loaded = new DradevanHudConfig();
        loaded.load();
        assertTrue(loaded.noWeather);
        assertEquals(40f, loaded.modules.get("coords").x, 0.01f);
        assertEquals(12, loaded.toolSettings.potionsMaxRows);
        // every load turns the FPS and server modules on
        assertTrue(loaded.modules.get("fps").enabled && loaded.modules.get("server").enabled);
    }

    /**
     * Clicking the card toggles noWeather and saves the change. The tab click swaps card sets. A
     * scroll of -2 moves the "174,147 FPS" card out of view, and the bottom buttons toggle, open
     * the HUD editor and close the screen.
     */
    @Test
    public void toolsScreenOpensByKeyAndItsCardsTabsScrollAndButtonsWork() throws Exception {
        tap(77);
        assertTrue(mc.field_1755 instanceof DradevanToolsScreen);
        click(500, 240, 0);
        assertTrue(config.noWeather);
        assertTrue(savedConfig().getAsJsonObject("settings").get("noWeather").getAsBoolean());
        assertTrue(frameText().contains("Clear Weather"));

        click(236, 124, 0);
        String hudTab = frameText();
        assertTrue(hudTab, hudTab.contains("174,147 FPS"));
        assertFalse(hudTab.contains("Clear Weather"));
        mc.field_1755.method_25401(400, 300, 0, -2);
        assertFalse(frameText().contains("174,147 FPS"));

        click(420, 400, 0);
        assertFalse(config.noWeather);
        click(250, 400, 0);
        assertTrue(mc.field_1755 instanceof DradevanHudScreen);
        // The screen is reopened because the click before it replaced it with the HUD editor.
        mc.method_1507(new DradevanToolsScreen(config, null));
        click(600, 400, 0);
        assertNull(mc.field_1755);
    }

    /**
     * A press and release at x 427, 17 pixels below the "Zoom FOV" label, set the slider to 50,
     * and the value is saved. The toggle is clicked once at x 627 and then 20 pixels left of the
     * row's right edge; after both clicks the setting is off.
     */
    @Test
    public void toolSettingsSliderAndToggle() throws Exception {
        mc.method_1507(new DradevanToolSettingsScreen(config, null));
        class_332.Drawn label = find(mc.render(0f), "Zoom FOV");
        mc.field_1755.method_25402(new net.minecraft.class_11909(427, label.y + 17, 0), false);
        mc.field_1755.method_25406(new net.minecraft.class_11909(427, label.y + 17, 0));
        assertEquals(50f, config.zoomFov, 0.5f);
        assertEquals(50.0, savedConfig().getAsJsonObject("settings").get("zoomFov").getAsDouble(), 0.5);

        mc.method_1507(new DradevanToolSettingsScreen(config, null, "fps"));
        class_332.Drawn toggleLabel = find(mc.render(0f), "Show \"FPS\" Label");
        assertTrue(config.toolSettings.fpsShowLabel);
        click(427 + 200, toggleLabel.y + 4, 0);
        int right = 0;
        // Finds the right edge of the widest item drawn on the row 2 pixels above the label.
        for (class_332.Drawn d : mc.render(0f).drawn) if (d.y == toggleLabel.y - 2) right = Math.max(right, d.x2);
        click(right - 20, toggleLabel.y + 4, 0);
        assertFalse(config.toolSettings.fpsShowLabel);
    }

    /**
     * Positions are worked out as the editor does. An x of 1.5% of 854 is round(12.81) = 13, and a
     * y of 20% of 480 is 96. The drag grabs 3 pixels inside the module.
     */
    @Test
    public void hudEditorDragResizeSnapAndReset() throws Exception {
        config.modules.get("fps").enabled = true;
        config.modules.get("fps").y = 20f;
        TestGame.join(null);
        tap(344);
        assertTrue(mc.field_1755 instanceof DradevanHudScreen);
        int[] size = DradevanClientMod.getWidgetSize(mc, "fps", true);
        int px = Math.round(1.5f / 100 * 854);
        int py = Math.round(20f / 100 * 480);
        drag(px + 3, py + 3, px + 303, py + 203);
        DradevanHudConfig.HudModule fps = config.modules.get("fps");
        assertEquals((px + 300) / 854f * 100, fps.x, 0.3f);
        assertEquals((py + 200) / 480f * 100, fps.y, 0.3f);
        assertEquals(fps.x, savedConfig().getAsJsonArray("modules").get(0).getAsJsonObject().get("x").getAsFloat(), 0.01f);

        // snap: within 6 px of the centre lands on it
        int nx = Math.round(fps.x / 100 * 854);
        int ny = Math.round(fps.y / 100 * 480);
        // The centred left edge is 427 minus half the widget width. The drag lands 4 pixels right
        // of it, within the 6-pixel snap.
        float centre = 854 * 0.5f - size[0] * 0.5f;
        drag(nx + 3, ny + 3, centre + 4 + 3, ny + 3);
        assertEquals(centre / 854f * 100, fps.x, 0.05f);

        // the grip scales by the drag's dominant axis, 120 px a unit
        int gx = Math.round(fps.x / 100 * 854) + size[0] + 2 - 5;
        int gy = Math.round(fps.y / 100 * 480) + size[1] + 2 - 5;
        drag(gx, gy, gx + 60, gy + 10);
        assertEquals(1.5f, fps.scale, 0.05f);
        assertEquals(Math.round(size[0] * 1.5f), DradevanClientMod.getWidgetSize(mc, "fps", true)[0], 1);

        // Reset disables the module and puts x back at 1.5.
        class_332.Drawn reset = find(mc.render(0f), "Reset");
        click(reset.x + 4, reset.y + 2, 0);
        assertFalse(config.modules.get("fps").enabled);
        assertEquals(1.5f, config.modules.get("fps").x, 0.01f);
    }

    /**
     * The same point equips the cape, unequips it, then equips it again. The click at 540, 360
     * then clears both the cape and the aura set directly on the config.
     */
    @Test
    public void wardrobeEquipsAndUnequips() throws Exception {
        mc.method_1507(new DradevanCosmeticsScreen(config, null));
        click(250, 170, 0);
        assertEquals("obsidian_cape", config.equippedCape);
        assertEquals("obsidian_cape", savedConfig().getAsJsonObject("settings").get("equippedCape").getAsString());
        click(250, 170, 0);
        assertEquals("none", config.equippedCape);
        click(250, 170, 0);
        config.equippedAura = "frost_ring";
        click(540, 360, 0);
        assertEquals("none", config.equippedCape);
        assertEquals("none", config.equippedAura);
    }

    /**
     * Two letters are rejected with a message, and the session stays "Steve". After the two key
     * presses, typing "Alex_2" switches to an offline session. Its UUID is derived from
     * "OfflinePlayer:" plus the name, a notice is sent, and the screen closes.
     */
    @Test
    public void accountSwitchRefusesBadNameAndSwitchesSession() throws Exception {
        class_742 player = TestGame.join("play.example.net");
        mc.method_1507(new DradevanAccountScreen(null));
        class_342 field = null;
        class_4185 switchButton = null;
        for (class_364 c : mc.field_1755.method_25396()) {
            if (c instanceof class_342) field = (class_342) c;
            if (c instanceof class_4185 && "Switch".equals(((class_339) c).method_25369().getString())) switchButton = (class_4185) c;
        }
        click(field.method_46426() + 2, field.method_46427() + 2, 0);
        for (char ch : "ab".toCharArray()) mc.field_1755.method_25400(ch);
        click(switchButton.method_46426() + 2, switchButton.method_46427() + 2, 0);
        assertTrue(frameText().contains("Username must be 3-16 letters, numbers, or underscores."));
        assertEquals("Steve", mc.method_1548().method_1676());

        click(field.method_46426() + 2, field.method_46427() + 2, 0);
        mc.field_1755.method_25404(259);
        mc.field_1755.method_25404(259);
        for (char ch : "Alex_2".toCharArray()) mc.field_1755.method_25400(ch);
        click(switchButton.method_46426() + 2, switchButton.method_46427() + 2, 0);
        assertEquals("Alex_2", mc.method_1548().method_1676());
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Alex_2".getBytes()), mc.method_1548().method_44717());
        assertEquals("§d[Dradevan] §7Switched account to Alex_2", player.messages.get(player.messages.size() - 1));
        assertNull(mc.field_1755);
    }

    /**
     * Zoom needs both the key and the option. Freelook seeds once, so the second seed is ignored.
     * With sensitivity 2, dx 100 turns 30 degrees, and dy 1000 hits the 90 pitch clamp. Release
     * restores field_26664, and a new seed is then accepted.
     */
    @Test
    public void zoomAndFreelook() throws Exception {
        TestGame.join(null);
        class_304.method_1416(67, true);
        assertFalse("zoom is off in the config", DradevanClientMod.isZoomHeld());
        config.zoom = true;
        assertTrue(DradevanClientMod.isZoomHeld());
        class_304.method_1416(67, false);
        assertFalse(DradevanClientMod.isZoomHeld());

        DradevanClientMod.setFreelook(true, mc);
        assertTrue(config.freelook);
        class_304.method_1416(342, true);
        mc.tick();
        assertTrue(DradevanClientMod.isFreelookActive());
        assertEquals(class_5498.field_26665, mc.field_1690.method_31044());
        DradevanClientMod.initFreelookRotation(90f, 10f);
        DradevanClientMod.initFreelookRotation(0f, 0f);
        assertEquals(90f, DradevanClientMod.getFreelookYaw(), 0f);
        config.toolSettings.freelookSensitivity = 2f;
        DradevanClientMod.rotateFreelook(100, 1000);
        assertEquals(90f + 30f, DradevanClientMod.getFreelookYaw(), 0.01f);
        assertEquals(90f, DradevanClientMod.getFreelookPitch(), 0f);
        class_304.method_1416(342, false);
        mc.tick();
        assertFalse(DradevanClientMod.isFreelookActive());
        assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
        DradevanClientMod.initFreelookRotation(5f, 6f);
        assertEquals(5f, DradevanClientMod.getFreelookYaw(), 0f);
        DradevanClientMod.setFreelook(false, mc);
        assertFalse(config.freelook);
    }

    /**
     * The player starts at x 8.5, z -3.5, a position that the coords, nether-coords and speed
     * expectations all rest on. Effects, items and a damaged helmet are added before one tick, and
     * then each module's text is checked against its formula.
     */
    @Test
    public void hudModulesShowPlayerState() throws Exception {
        class_742 p = TestGame.join("Play.Example.net:25565");
        mc.field_1687.biome = "minecraft:dark_forest";
        p.yaw = 180f;
        p.health = 13.5f;
        p.attackCooldown = 0.5f;
        p.method_6092(new class_1293(class_1294.field_5904, 20 * 95, 1));
        p.method_31548().method_5447(0, new class_1799(class_1802.field_8288, 2));
        p.method_31548().method_5447(1, new class_1799(class_1802.field_8107, 64));
        p.method_31548().method_5447(2, new class_1799(class_1802.field_8634, 16));
        p.method_31548().method_5447(3, new class_1799(class_1802.field_8463, 5));
        p.method_31548().method_5447(4, new class_1799(class_1802.field_8301, 3));
        class_1799 helmet = new class_1799(class_1802.field_8805, 1);
        helmet.method_7974(13);
        p.method_5673(class_1304.field_6169, helmet);
        mc.tick();
        assertEquals("[FPS 120]", text("fps"));
        assertEquals("[play.example.net · 0 ms]", text("server"));
        assertEquals("[XYZ 8, 64, -4 N]", text("coords"));
        assertEquals("[Nether 1, -1]", text("nether-coords"));
        assertEquals("[Helmet 350/363]", text("armor"));
        assertEquals("[Speed II 1:34]", text("potions"));
        assertEquals("[Health 13.5 / 20]", text("health-indicator"));
        assertEquals("[Totems 2]", text("totems"));
        assertEquals("[Arrows 64]", text("arrows"));
        assertEquals("[Pearls 16 · Gaps 5]", text("pearls"));
        assertEquals("[Crystals 3 · Obby 0]", text("crystals"));
        assertEquals("[Charge 50%]", text("attack-cooldown"));
        assertEquals("[Biome Dark Forest]", text("biome"));
        assertEquals("[NW  [N]  NE]", text("compass"));
        assertEquals("[Sprint: Off]", text("toggle-sprint"));
        assertEquals("[Stopwatch 00:00.0]", text("stopwatch"));
        assertEquals("[Reach --]", text("reach"));
        assertEquals("[Combo 0]", text("combo"));

        // moving 0.5 blocks in a tick is 10 m/s; the session counts the distance
        p.method_5814(9.0, 64, -3.5);
        mc.tick();
        assertEquals("[Speed 10.00 m/s]", text("speed"));
        assertTrue(text("session-stats"), text("session-stats").endsWith(" · 1 m]"));

        // two hits on the entity under the crosshair: reach and combo
        class_742 other = new class_742(new com.mojang.authlib.GameProfile(UUID.randomUUID(), "Alex"));
        // The target stands 3 blocks from the player at x 9, so reach shows 3.00. Two taps within
        // 3 s make a combo of 2 and two left clicks in the CPS window.
        other.method_5814(12.0, 64, -3.5);
        mc.field_1692 = other;
        tap(-100);
        tap(-100);
        assertEquals("[Reach 3.00 m]", text("reach"));
        assertEquals("[Combo 2]", text("combo"));
        assertTrue(text("cps"), text("cps").startsWith("[2 | 0 CPS"));
        mc.field_1692 = null;

        // the nether converts the other way
        mc.field_1687.dimension = class_1937.field_25180;
        // In the nether the factor is 8: 9 * 8 = 72 and -3.5 * 8 = -28.
        assertEquals("[Overworld 72, -28]", text("nether-coords"));

        // drawn at the module's place, scaled and in its colour
        config.modules.get("totems").enabled = true;
        config.modules.get("totems").scale = 2f;
        class_332 frame = mc.render(0f);
        class_332.Drawn totems = find(frame, "Totems 2");
        // Text sits at the module's place plus PAD times the scale, 3 * 2 = 6. The width check
        // implies 6 pixels per character in this font: "Totems 2" is 48, plus 6, times 2 gives
        // 108.
        assertEquals(Math.round(0.84f * 854) + 6, totems.x);
        assertEquals(Math.round(0.56f * 480) + 6, totems.y);
        assertEquals(0xFFFBBF24, totems.color);
        assertEquals(Math.round((6 * 8 + 6) * 2f), DradevanClientMod.getWidgetSize(mc, "totems", false)[0]);
    }

    /**
     * At scale 0.75, slot 10 sits one 18-pixel step plus the 1-pixel border right of the grid's
     * origin, at 19. The boots sit at 165, 55. Widths are 184 or 164 times 0.75, with and without
     * armour.
     */
    @Test
    public void inventoryViewerDrawsItemsArmourAndDurability() throws Exception {
        class_742 p = TestGame.join(null);
        config.setModuleEnabled("inventory", true);
        class_1799 sword = new class_1799(class_1802.field_8802, 1);
        sword.method_7974(781);
        p.method_31548().method_5447(9, sword);
        p.method_31548().method_5447(10, new class_1799(class_1802.field_8107, 64));
        p.method_31548().method_5447(0, new class_1799(class_1802.field_8281, 5));
        p.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285, 1));
        String frame = frameText();
        int x = Math.round(config.modules.get("inventory").x / 100f * 854);
        int y = Math.round(config.modules.get("inventory").y / 100f * 480);
        // scale 0.75: slot 9 is the grid's first, slot 10 the next, the boots the armour column's last
        assertTrue(frame, frame.contains(x + 1 + "," + (y + 1) + " diamond_sword\n"));
        assertTrue(frame, frame.contains(Math.round(x + 0.75f * 19) + "," + (y + 1) + " arrow\n"));
        assertTrue(frame, frame.contains(" 64\n"));
        assertTrue(frame, frame.contains(" 49%\n"));
        assertTrue(frame, frame.contains(Math.round(x + 0.75f * 165) + "," + Math.round(y + 0.75f * 55) + " diamond_boots\n"));
        assertFalse("hotbar slots stay out", frame.contains("obsidian"));
        assertEquals(Math.round(184 * 0.75f), DradevanClientMod.getWidgetSize(mc, "inventory", false)[0]);

        config.inventoryShowArmor = false;
        config.inventoryShowDurabilityNumbers = false;
        frame = frameText();
        assertFalse(frame, frame.contains("diamond_boots") || frame.contains("%"));
        assertTrue(frame, frame.contains("diamond_sword"));
        assertEquals(Math.round(164 * 0.75f), DradevanClientMod.getWidgetSize(mc, "inventory", false)[0]);
    }

    /**
     * Arrays.toString wraps the lines in brackets and joins them with ", ", which the expected
     * strings match.
     */
    private String text(String id) {
        List<String> lines = DradevanClientMod.lines(mc, id, false);
        return Arrays.toString(lines.toArray());
    }

    /**
     * Returns the first drawn text that starts with the prefix. Otherwise it fails, listing
     * everything the frame drew.
     */
    static class_332.Drawn find(class_332 frame, String text) {
        for (class_332.Drawn d : frame.texts()) if (d.text.startsWith(text)) return d;
        throw new AssertionError("not drawn: " + text + " in " + frame.texts());
    }
}
