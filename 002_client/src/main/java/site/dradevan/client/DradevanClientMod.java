/*
 * The mod's client entrypoint. It creates and loads the shared config, starts the presence,
 * Discord and native-boost jobs, registers the key bindings, and hooks the game's ticks, HUD and
 * world pass: the HUD modules are drawn here, the counters they show (clicks, hits, session,
 * stopwatch) are kept here from input and ticks, and zoom, freelook, toggle sprint and sneak,
 * hitboxes, Dynamic FPS and the RAM cleaner act here.
 */
package site.dradevan.client;

import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_642;
import net.minecraft.class_742;

/**
 * All state here is static, so the single instance the loader creates, the mixins and the screens
 * that call the public static methods all share the same fields. CONFIG stays null until
 * onInitializeClient runs, which is why isZoomHeld, isFreelookActive and renderHudModules check it
 * before use.
 */
public final class DradevanClientMod implements ClientModInitializer {

    /** The one shared config, created and loaded first thing at start. */
    public static DradevanHudConfig CONFIG;
    /** True while the lightmap is being updated (set by LightmapTextureManagerMixin). */
    public static volatile boolean IN_LIGHTMAP_UPDATE;

    /**
     * The key bindings are null until onInitializeClient registers them. onEndTick polls them each
     * tick, and isZoomHeld reads zoomKey.
     */
    static class_304 zoomKey;
    static class_304 freelookKey;
    static class_304 hudEditorKey;
    static class_304 toolsKey;
    static class_304 stopwatchKey;

    /**
     * This is the inner margin of text modules. With LINE_H, a module with n lines is n * 10 + 6 -
     * 1 pixels high, so one line gives 15.
     */
    private static final int PAD = 3;
    private static final int LINE_H = 10;
    /**
     * The interval is 1200 ticks. The counter starts at 1, so the first trim falls on tick 1200
     * and one follows every 1200 ticks after that.
     */
    private static final int TRIM_INTERVAL_TICKS = 20 * 60;
    /**
     * applyDynamicFps sets this frame cap while throttling, and restores the saved value
     * afterwards.
     */
    private static final int UNFOCUSED_FPS = 15;
    /** Feet, legs, chest, head: the inventory's armour slots 36 to 39. */
    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};
    /**
     * The layer is built once when the class loads. renderHitboxes submits to it, and line() feeds
     * it two vertices per segment.
     */
    private static final class_1921 HITBOX_LAYER = class_1921.method_75940("dradevan_hitboxes",
            class_12247.method_75927(class_10799.field_56825).method_75937());

    // freelook
    private static boolean freelookHeld;
    /**
     * Set by the first initFreelookRotation of a freelook and cleared by endFreelook, so each new
     * freelook copies the camera rotation again.
     */
    private static boolean freelookSeeded;
    private static float freelookYaw;
    private static float freelookPitch;
    /**
     * The perspective saved when the freelook key goes down and put back when it goes up. It is
     * null whenever no freelook is in progress.
     */
    private static class_5498 perspectiveBeforeFreelook;

    // counters the modules show
    private static final ArrayDeque<Long> LEFT_CLICKS = new ArrayDeque<>();
    /**
     * Press times in milliseconds, oldest first, as are those in LEFT_CLICKS. They are pruned only
     * when lines builds the cps text, which happens on each sizing and drawing of that module.
     */
    private static final ArrayDeque<Long> RIGHT_CLICKS = new ArrayDeque<>();
    /**
     * These hold the previous tick's pressed state. A click is counted only on a tick where the
     * key is down and was up before, so holding a key counts once.
     */
    private static boolean attackWasDown;
    private static boolean useWasDown;
    /**
     * A value of -1 means no hit has landed yet, and the reach module then shows "Reach --".
     */
    private static float lastReach = -1f;
    private static int combo;
    private static long lastHitMs;
    private static long sessionStartMs;
    private static double sessionDistance;
    private static double speedBlocksPerSecond;
    /**
     * NaN means no previous position. The first tick with a player only records the position, so a
     * world join or rejoin never counts the jump as distance.
     */
    private static double lastX = Double.NaN;
    private static double lastZ;
    /**
     * The stopwatch time is stopwatchAccumMs plus, while running, the time since stopwatchStartMs.
     * See stopwatchMs.
     */
    private static boolean stopwatchRunning;
    private static long stopwatchStartMs;
    private static long stopwatchAccumMs;

    // toggles and throttles
    private static boolean sprintToggled;
    private static boolean sneakToggled;
    /**
     * A value of -1 means not throttled. Otherwise it holds the max FPS that was set before
     * throttling began, so it can be restored.
     */
    private static int savedMaxFps = -1;
    private static int ticks;
    /** Times the RAM cleaner has trimmed memory this session. */
    static int memoryTrims;

    /**
     * CONFIG is created and loaded before anything that reads it: the native boost flag, the
     * Discord setting and every tick and render callback registered below. The keys are registered
     * before the tick handler that polls them.
     */
    @Override
    public void onInitializeClient() {
        CONFIG = new DradevanHudConfig();
        CONFIG.load();
        sessionStartMs = System.currentTimeMillis();
        // The native engine starts only when the config asks for it. DradevanDiscordRpc.start gets
        // the Discord flag instead of the whole config.
        if (CONFIG.rustNativeBoost) DradevanNativeEngine.initAndApply(true);
        DradevanDiscordRpc.start(CONFIG.discordRpc);
        DradevanClientPresence.start();

        // the key bindings' group in the controls, titled by the lang key key.category.dradevan-client.main
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("dradevan-client", "main"));
        // Each binding is kept in a static field so onEndTick, updateFreelookKey and isZoomHeld
        // can poll it later.
        zoomKey = KeyBindingHelper.registerKeyBinding(new class_304("key.dradevan-client.zoom", 67, category));
        freelookKey = KeyBindingHelper.registerKeyBinding(new class_304("key.dradevan-client.freelook", 342, category));
        hudEditorKey = KeyBindingHelper.registerKeyBinding(new class_304("key.dradevan-client.hud_editor", 344, category));
        toolsKey = KeyBindingHelper.registerKeyBinding(new class_304("key.dradevan-client.tools", 77, category));
        stopwatchKey = KeyBindingHelper.registerKeyBinding(new class_304("key.dradevan-client.stopwatch", 74, category));

        // onEndTick runs after every client tick, including ticks with no world or player.
        ClientTickEvents.END_CLIENT_TICK.register(DradevanClientMod::onEndTick);
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> {
            class_310 mc = class_310.method_1551();
            // The HUD editor draws the modules itself.
            if (mc.field_1755 instanceof DradevanHudScreen || mc.field_1690.field_1842) return;
            // With editor false, keystrokes shows the live pressed state of the keys.
            renderHudModules(ctx, mc, false);
        });
        // The aura is drawn before the hitbox lines in the same after-entities pass.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            DradevanAuraRenderer.render(context);
            renderHitboxes(context, class_310.method_1551());
        });
    }

    /**
     * The order matters here. Presence and aura jobs, key-driven screens, freelook, the FPS
     * throttle and memory trimming run on every tick. Click, distance and toggle handling need a
     * player and come after the early return.
     */
    private static void onEndTick(class_310 mc) {
        DradevanDiscordRpc.onClientTick(mc);
        DradevanClientPresence.onClientTick(mc);
        DradevanAuraRenderer.tickAuraParticles(mc);
        ticks++;

        while (hudEditorKey.method_1436()) mc.method_1507(new DradevanHudScreen(CONFIG));
        while (toolsKey.method_1436()) mc.method_1507(new DradevanToolsScreen(CONFIG, null));
        while (stopwatchKey.method_1436()) cycleStopwatch();
        // Freelook and the FPS throttle are updated even with no player. Releasing freelook in a
        // menu therefore still restores the perspective.
        updateFreelookKey(mc);
        applyDynamicFps(mc);
        if (CONFIG.autoMemoryTrim && ticks % TRIM_INTERVAL_TICKS == 0) trimMemory();

        class_742 player = mc.field_1724;
        // Without a player, the position memory is cleared and the counters and toggles are left
        // untouched until one exists again.
        if (player == null) {
            lastX = Double.NaN;
            return;
        }
        class_315 o = mc.field_1690;
        long now = System.currentTimeMillis();
        boolean attackDown = o.field_1886.method_1434();
        boolean useDown = o.field_1904.method_1434();
        // Only the tick where attack goes from up to down records a click and tries a hit.
        if (attackDown && !attackWasDown) {
            LEFT_CLICKS.addLast(now);
            onAttack(mc, player, now);
        }
        if (useDown && !useWasDown) RIGHT_CLICKS.addLast(now);
        attackWasDown = attackDown;
        useWasDown = useDown;
        // The combo lapses once 3000 ms pass without a hit. For example, a hit at t=1000 followed
        // by a tick at t=4001 resets it to 0.
        if (now - lastHitMs > 3000) combo = 0;

        // Only horizontal movement counts. The speed assumes 20 ticks a second, so 0.5 blocks in
        // one tick gives 10 m/s.
        if (!Double.isNaN(lastX)) {
            double step = Math.hypot(player.method_23317() - lastX, player.method_23321() - lastZ);
            sessionDistance += step;
            speedBlocksPerSecond = step * 20.0;
        }
        lastX = player.method_23317();
        lastZ = player.method_23321();

        // Toggle sprint and sneak: the key flips a state the tick holds, instead of being held.
        boolean sprintPressed = o.field_1867.method_1436();
        // The sprint key press is read before the config check, so the read happens whether
        // toggling is on or off.
        if (CONFIG.toggleSprint) {
            if (sprintPressed) sprintToggled = !sprintToggled;
            // Sprint is forced every tick. It stays on only while toggled, while the forward key
            // (the one keystrokes draws as W) is held, and while method_5715 is false.
            player.method_5728(sprintToggled && o.field_1894.method_1434() && !player.method_5715());
        } else {
            // Turning the option off clears the state, so turning it back on starts with sprint
            // off.
            sprintToggled = false;
        }
        boolean sneakPressed = o.field_1832.method_1436();
        if (CONFIG.toggleSneak) {
            if (sneakPressed) sneakToggled = !sneakToggled;
            // The sneak state is set every tick from the toggle alone, whatever keys are held.
            player.method_5660(sneakToggled);
        } else {
            // As with sprint, turning the option off clears the toggle so a later re-enable starts
            // unsneaked.
            sneakToggled = false;
        }
    }

    /** A hit on the entity under the crosshair: its distance and the combo of hits within 3 s. */
    private static void onAttack(class_310 mc, class_742 player, long now) {
        // With nothing under the crosshair, the click still counts toward CPS, but reach and combo
        // are left alone.
        class_1297 target = mc.field_1692;
        if (target == null) return;
        // method_5858 gives the squared distance, so the square root is taken. Players at x 9 and
        // x 12 on the same line give a reach of 3.00.
        lastReach = (float) Math.sqrt(player.method_5858(target));
        // A hit within 3000 ms of the last one extends the combo. A later hit starts a new combo
        // at 1.
        combo = now - lastHitMs <= 3000 ? combo + 1 : 1;
        lastHitMs = now;
    }

    /** The stopwatch key starts it, stops it, then resets it. */
    private static void cycleStopwatch() {
        // Each press moves to the next state: running becomes stopped with time added, stopped
        // with time becomes zero, and zero becomes running. Starting at 10000 and pressing at
        // 12500 leaves 2500 ms, and the next press clears it.
        long now = System.currentTimeMillis();
        if (stopwatchRunning) {
            stopwatchAccumMs += now - stopwatchStartMs;
            stopwatchRunning = false;
        } else if (stopwatchAccumMs > 0) {
            stopwatchAccumMs = 0;
        } else {
            stopwatchStartMs = now;
            stopwatchRunning = true;
        }
    }

    /**
     * While running, the elapsed time of the current run is added live, so the display advances
     * between presses.
     */
    private static long stopwatchMs() {
        return stopwatchAccumMs + (stopwatchRunning ? System.currentTimeMillis() - stopwatchStartMs : 0);
    }

    /**
     * When throttling starts, the current max FPS is saved once and replaced with 15. When it
     * ends, the saved value is written back. savedMaxFps doubles as the throttling flag.
     */
    private static void applyDynamicFps(class_310 mc) {
        boolean throttle = CONFIG.dynamicFps && !mc.method_1569();
        if (throttle && savedMaxFps < 0) {
            savedMaxFps = mc.field_1690.method_42524().method_41753();
            mc.field_1690.method_42524().method_41748(UNFOCUSED_FPS);
        } else if (!throttle && savedMaxFps >= 0) {
            mc.field_1690.method_42524().method_41748(savedMaxFps);
            savedMaxFps = -1;
        }
        // The throttle state is copied into the config on every tick, so readers of
        // unfocusedFpsThrottle see the current state.
        CONFIG.unfocusedFpsThrottle = savedMaxFps >= 0;
    }

    /**
     * System.gc only asks the JVM to collect, so memoryTrims counts requests made, not memory
     * freed.
     */
    private static void trimMemory() {
        System.gc();
        memoryTrims++;
    }

    // ---- zoom and freelook ----

    public static boolean isZoomHeld() {
        // This can be called before initialisation, so both CONFIG and zoomKey are checked. Zoom
        // is held only while the option is on and the key is down.
        return CONFIG != null && CONFIG.zoom && zoomKey != null && zoomKey.method_1434();
    }

    /**
     * The key counts as held only while freelook is enabled in the config. On the press edge the
     * current perspective is saved and switched to field_26665, and on the release edge it is
     * restored.
     */
    private static void updateFreelookKey(class_310 mc) {
        boolean held = freelookKey.method_1434() && CONFIG.freelook;
        if (held && !freelookHeld) {
            perspectiveBeforeFreelook = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.field_26665);
        } else if (!held && freelookHeld) {
            endFreelook(mc);
        }
        freelookHeld = held;
    }

    /**
     * Clearing the seed makes the next freelook take the camera rotation again. Nulling the saved
     * perspective makes a second call do nothing to the options.
     */
    private static void endFreelook(class_310 mc) {
        freelookSeeded = false;
        if (perspectiveBeforeFreelook != null) mc.field_1690.method_31043(perspectiveBeforeFreelook);
        perspectiveBeforeFreelook = null;
    }

    /**
     * Freelook needs a world and no open screen. freelookHeld can stay true under a screen, so
     * closing the screen resumes freelook.
     */
    public static boolean isFreelookActive() {
        class_310 mc = class_310.method_1551();
        return CONFIG != null && CONFIG.freelook && freelookHeld && mc != null && mc.field_1687 != null && mc.field_1755 == null;
    }

    /** Seeds the freelook rotation from the camera once per freelook; later calls keep it. */
    public static void initFreelookRotation(float yaw, float pitch) {
        // The first call of a freelook wins. For example, seeding 90 then 0 keeps a yaw of 90.
        if (freelookSeeded) return;
        freelookYaw = yaw;
        freelookPitch = pitch;
        freelookSeeded = true;
    }

    /**
     * Each input unit turns the view 0.15 degrees times the sensitivity. Yaw is unbounded, but
     * pitch is clamped to ±90. With sensitivity 2, dx 100 adds 30 degrees, and dy 1000 would add
     * 300 but stops at 90.
     */
    public static void rotateFreelook(double dx, double dy) {
        float sensitivity = CONFIG.toolSettings.freelookSensitivity;
        freelookYaw += (float) (dx * 0.15 * sensitivity);
        freelookPitch = Math.max(-90f, Math.min(90f, freelookPitch + (float) (dy * 0.15 * sensitivity)));
    }

    public static float getFreelookYaw() {
        return freelookYaw;
    }

    public static float getFreelookPitch() {
        return freelookPitch;
    }

    /**
     * Turning freelook off ends it at once and restores the perspective. Because freelookHeld is
     * cleared here, the next updateFreelookKey sees no release edge and does not restore a second
     * time.
     */
    public static void setFreelook(boolean on, class_310 mc) {
        CONFIG.freelook = on;
        if (!on) {
            freelookHeld = false;
            endFreelook(mc);
        }
        sendClientNotice(mc, "Freelook " + (on ? "enabled" : "disabled"));
    }

    // ---- drawing helpers ----

    /** A 1-pixel outline on the outer ring of the w x h box. */
    public static void drawRectBorder(class_332 ctx, int x, int y, int w, int h, int argb) {
        // The top and bottom rows span the full width. The side columns leave out the corner
        // pixels those rows already cover, so no pixel is filled twice.
        ctx.method_25294(x, y, x + w, y + 1, argb);
        ctx.method_25294(x, y + h - 1, x + w, y + h, argb);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, argb);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public static void sendClientNotice(class_310 mc, String text) {
        // The notice is dropped when there is no player or no text. The § codes are the game's
        // colour formatting codes.
        if (mc == null || mc.field_1724 == null || text == null) return;
        mc.field_1724.method_7353(class_2561.method_43470("§d[Dradevan] §7" + text), false);
    }

    // ---- HUD modules ----

    public static void renderHudModules(class_332 ctx, class_310 mc, boolean editor) {
        // Modules are drawn in the map's order. A module's scale applies around its own top-left
        // corner.
        if (CONFIG == null) return;
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();
        for (DradevanHudConfig.HudModule m : CONFIG.modules.values()) {
            if (!m.enabled) continue;
            // The scaled size is used only to centre the crosshair. Every other module is placed
            // by its percentages.
            int[] size = getWidgetSize(mc, m.id, editor);
            // Positions are percentages of the scaled screen size. x 40 on a width of 854 gives
            // round(341.6) = 342.
            int px = "crosshair".equals(m.id) ? sw / 2 - size[0] / 2 : Math.round(m.x / 100f * sw);
            int py = "crosshair".equals(m.id) ? sh / 2 - size[1] / 2 : Math.round(m.y / 100f * sh);
            // A colour alpha of 0 counts as fully opaque, and the result is then multiplied by the
            // opacity. Colour 0x00FF0000 at opacity 0.5 gives alpha round(127.5) = 128.
            int alpha = Math.round(((m.color >>> 24) == 0 ? 255 : (m.color >>> 24)) * m.opacity);
            int color = (alpha << 24) | (m.color & 0xFFFFFF);
            // Translating first and then scaling lets drawModule work in unscaled coordinates from
            // 0,0. The push and pop keep each module's transform from leaking to the next.
            ctx.method_51448().pushMatrix();
            ctx.method_51448().translate(px, py);
            ctx.method_51448().scale(m.scale, m.scale);
            drawModule(ctx, mc, m, editor, color, m.opacity);
            ctx.method_51448().popMatrix();
        }
    }

    /**
     * Returns the scaled size, with at least 1 pixel on each side. A 54-pixel-wide text module at
     * scale 2 is 108 wide.
     */
    public static int[] getWidgetSize(class_310 mc, String id, boolean editor) {
        DradevanHudConfig.HudModule m = CONFIG != null ? CONFIG.modules.get(id) : null;
        float scale = m != null ? m.scale : 1f;
        int[] raw = rawSize(mc, id, editor);
        return new int[] {Math.max(1, Math.round(raw[0] * scale)), Math.max(1, Math.round(raw[1] * scale))};
    }

    private static int[] rawSize(class_310 mc, String id, boolean editor) {
        switch (id) {
            case "crosshair": {
                // The crosshair is two arms around a centre pixel. The default arm of 7 gives a 15
                // by 15 box.
                int arm = CONFIG != null ? CONFIG.toolSettings.crosshairLength : 7;
                return new int[] {arm * 2 + 1, arm * 2 + 1};
            }
            case "keystrokes":
                // Keys are 17-pixel cells: 16 drawn plus a 1-pixel gap. Three columns give 52
                // pixels of width, and two or three rows give 35 or 52 pixels of height.
                return new int[] {3 * 17 + 1, (CONFIG != null && CONFIG.toolSettings.keystrokesShowMouse ? 3 : 2) * 17 + 1};
            case "inventory":
                // The grid is 9 by 3 slots of 18 pixels plus a border, 164 by 56. The armour
                // column adds a tenth column and a 2-pixel gap, and a fourth row so all four
                // pieces fit, for 184 by 74.
                return CONFIG != null && CONFIG.inventoryShowArmor ? new int[] {10 * 18 + 4, 4 * 18 + 2} : new int[] {9 * 18 + 2, 3 * 18 + 2};
            default: {
                // Text modules are sized from their live lines, so the width follows the current
                // values. The widest line plus 3 pixels of margin on each side sets the width.
                List<String> lines = lines(mc, id, editor);
                int w = 0;
                for (String l : lines) w = Math.max(w, font(mc).method_1727(l));
                return new int[] {w + PAD * 2, lines.size() * LINE_H + PAD * 2 - 1};
            }
        }
    }

    private static class_327 font(class_310 mc) {
        return mc.field_1772;
    }

    private static void drawModule(class_332 ctx, class_310 mc, DradevanHudConfig.HudModule m, boolean editor, int color, float opacity) {
        int[] raw = rawSize(mc, m.id, editor);
        // The background fills the unscaled raw box, which the matrix then scales. A set bgColor
        // overrides the default 0x66000000, and its alpha is multiplied by the opacity.
        if (m.boxed || m.bgColor != 0) {
            int bg = m.bgColor != 0 ? m.bgColor : 0x66000000;
            int a = Math.round((bg >>> 24) * opacity);
            ctx.method_25294(0, 0, raw[0], raw[1], (a << 24) | (bg & 0xFFFFFF));
        }
        switch (m.id) {
            case "crosshair": {
                int arm = CONFIG.toolSettings.crosshairLength;
                // The horizontal bar sits on row arm and the vertical bar on column arm, so they
                // cross at the centre pixel.
                ctx.method_25294(0, arm, arm * 2 + 1, arm + 1, color);
                ctx.method_25294(arm, 0, arm + 1, arm * 2 + 1, color);
                return;
            }
            case "keystrokes": {
                class_315 o = mc.field_1690;
                // In the editor every key is drawn as released.
                keyCell(ctx, mc, 17, 0, "W", !editor && o.field_1894.method_1434(), color);
                keyCell(ctx, mc, 0, 17, "A", !editor && o.field_1913.method_1434(), color);
                keyCell(ctx, mc, 17, 17, "S", !editor && o.field_1881.method_1434(), color);
                keyCell(ctx, mc, 34, 17, "D", !editor && o.field_1849.method_1434(), color);
                if (CONFIG.toolSettings.keystrokesShowMouse) {
                    keyCell(ctx, mc, 0, 34, "L", !editor && o.field_1886.method_1434(), color);
                    keyCell(ctx, mc, 34, 34, "R", !editor && o.field_1904.method_1434(), color);
                }
                return;
            }
            case "inventory": {
                class_1661 inv = mc.field_1724 != null ? mc.field_1724.method_31548() : null;
                for (int i = 0; i < 27; i++) {
                    // The grid shows inventory slots 9 to 35, row by row. Hotbar slots 0 to 8 are
                    // never shown.
                    itemSlot(ctx, mc, inv != null ? inv.method_5438(9 + i) : class_1799.field_8037, 1 + (i % 9) * 18, 1 + (i / 9) * 18, color);
                }
                // the armour in a column beside the grid, helmet on top
                for (int r = 0; CONFIG.inventoryShowArmor && r < 4; r++) {
                    // The column sits at x 165, right of the grid. ARMOR_SLOTS[3 - r] puts the
                    // helmet on row 0 and the boots on row 3, at y 55.
                    itemSlot(ctx, mc, inv != null ? mc.field_1724.method_6118(ARMOR_SLOTS[3 - r]) : class_1799.field_8037, 9 * 18 + 3, 1 + r * 18, color);
                }
                return;
            }
            case "toggle-sprint":
                // The chip fills the whole module behind the text, green while toggled sprint is
                // active. The break then falls through to the text drawing below.
                if (CONFIG.toolSettings.sprintShowChip) {
                    ctx.method_25294(0, 0, raw[0], raw[1], sprintActive() ? 0x8822C55E : 0x55000000);
                }
                break;
            default:
                break;
        }
        // Text modules and toggle-sprint share this text path. Lines are spaced LINE_H apart
        // inside the margin.
        List<String> lines = lines(mc, m.id, editor);
        for (int i = 0; i < lines.size(); i++) ctx.method_25303(font(mc), lines.get(i), PAD, PAD + i * LINE_H, color);
    }

    /** A slot with its stack as the game draws items, the count overlay and the durability left in percent. */
    private static void itemSlot(class_332 ctx, class_310 mc, class_1799 stack, int x, int y, int color) {
        // Every slot gets its 17-pixel background. An empty stack stops there.
        ctx.method_25294(x, y, x + 17, y + 17, 0x55000000);
        if (stack.method_7960()) return;
        ctx.method_51427(stack, x, y);
        if (CONFIG.toolSettings.inventoryShowCount) ctx.method_51431(font(mc), stack, x, y);
        if (CONFIG.inventoryShowDurabilityNumbers && stack.method_7963()) {
            // The percentage is the remaining durability over the maximum, in integer arithmetic,
            // so it rounds down. A maximum of 100 with 33 damage shows 67%.
            ctx.method_25303(font(mc), (stack.method_7936() - stack.method_7919()) * 100 / stack.method_7936() + "%", x + 1, y + 1, color);
        }
    }

    private static void keyCell(class_332 ctx, class_310 mc, int x, int y, String key, boolean down, int color) {
        // A pressed key gets a light fill with black text, so it reads against the fill whatever
        // the module colour is.
        ctx.method_25294(x, y, x + 16, y + 16, down ? 0xCCF8FAFC : 0x66000000);
        ctx.method_25303(font(mc), key, x + 5, y + 4, down ? 0xFF000000 : color);
    }

    private static boolean sprintActive() {
        return CONFIG.toggleSprint && sprintToggled;
    }

    /** What a text module shows, sample values in the editor when there is no world. */
    static List<String> lines(class_310 mc, String id, boolean editor) {
        List<String> out = new ArrayList<>();
        class_742 p = mc != null ? mc.field_1724 : null;
        boolean sample = p == null;
        DradevanHudConfig.ToolSettings t = CONFIG.toolSettings;
        switch (id) {
            case "fps":
                out.add((t.fpsShowLabel ? "FPS " : "") + (sample ? 144 : mc.method_47599()));
                break;
            case "cps": {
                long now = System.currentTimeMillis();
                // Clicks older than the window are dropped before counting, and the count is
                // scaled to per second. A 500 ms window with 3 clicks shows 6.
                prune(LEFT_CLICKS, now - t.cpsWindowMs);
                prune(RIGHT_CLICKS, now - t.cpsWindowMs);
                double perSecond = 1000.0 / t.cpsWindowMs;
                long l = sample ? 12 : Math.round(LEFT_CLICKS.size() * perSecond);
                long r = sample ? 4 : Math.round(RIGHT_CLICKS.size() * perSecond);
                out.add(l + " | " + r + " CPS");
                break;
            }
            case "server": {
                class_642 s = mc != null ? mc.method_1558() : null;
                // The host is trimmed, lowercased and stripped of ":25565".
                // "Play.Example.net:25565" becomes "play.example.net". Ping is shown only for a
                // server entry or a sample.
                String host = s == null ? (sample ? "play.example.net" : "Singleplayer") : s.field_3761.trim().toLowerCase(Locale.ROOT).replace(":25565", "");
                long ping = s == null ? (sample ? 42 : 0) : s.field_3758;
                out.add(host + (t.serverShowPing && (s != null || sample) ? " · " + ping + " ms" : ""));
                break;
            }
            case "coords": {
                double x = sample ? 128 : p.method_23317();
                double y = sample ? 64 : p.method_23318();
                double z = sample ? -256 : p.method_23321();
                // Coordinates are floored before formatting, so negatives round down: -3.5 shows
                // as -4.
                out.add(String.format(Locale.US, "XYZ %.0f, %.0f, %.0f", Math.floor(x), Math.floor(y), Math.floor(z))
                        + (t.coordsShowFacing ? " " + facing(sample ? 0f : p.method_36454()) : ""));
                break;
            }
            case "nether-coords": {
                // In the nether, coordinates are multiplied by 8 to show Overworld values. Any
                // other dimension divides by 8. For example, x 8.5 and z -3.5 give Nether 1, -1.
                boolean nether = !sample && mc.field_1687 != null && mc.field_1687.method_27983() == class_1937.field_25180;
                double f = nether ? 8.0 : 1.0 / 8.0;
                double x = (sample ? 128 : p.method_23317()) * f;
                double z = (sample ? -256 : p.method_23321()) * f;
                out.add(String.format(Locale.US, "%s %.0f, %.0f", nether ? "Overworld" : "Nether", Math.floor(x), Math.floor(z)));
                break;
            }
            case "armor": {
                String[] names = {"Boots", "Leggings", "Chestplate", "Helmet"};
                // The loop runs from index 3 down so the helmet is listed first. Empty slots are
                // skipped, and durability is shown only for items with a maximum above zero. A
                // helmet of 363 with 13 damage shows 350/363.
                for (int i = 3; i >= 0; i--) {
                    class_1799 s = sample ? null : p.method_6118(ARMOR_SLOTS[i]);
                    if (sample) {
                        out.add(names[i] + (t.armorShowDurability ? " 363/363" : ""));
                    } else if (!s.method_7960()) {
                        out.add(names[i] + (t.armorShowDurability && s.method_7936() > 0
                                ? " " + (s.method_7936() - s.method_7919()) + "/" + s.method_7936() : ""));
                    }
                }
                if (out.isEmpty()) out.add("No armor");
                break;
            }
            case "toggle-sprint":
                // With toggle sprint on, the text reflects the toggle. Otherwise it reflects
                // whether method_5624 reports sprinting.
                out.add(sample ? "Sprint: Toggled" : CONFIG.toggleSprint
                        ? (sprintToggled ? "Sprint: Toggled" : "Sprint: Off") : (p.method_5624() ? "Sprint: Held" : "Sprint: Off"));
                break;
            case "potions": {
                if (sample) {
                    out.add("Speed II 1:30");
                    out.add("Strength 0:45");
                } else {
                    for (class_1293 e : p.method_6026()) {
                        // Rows stop at potionsMaxRows. The duration in ticks is divided by 20 to
                        // get seconds: 1900 ticks shows 1:35, and amplifier 1 adds "II" while
                        // amplifier 0 adds nothing.
                        if (out.size() >= t.potionsMaxRows) break;
                        int secs = e.method_5584() / 20;
                        out.add(e.method_5579().comp_349().method_5560().getString() + (e.method_5578() > 0 ? " " + roman(e.method_5578() + 1) : "")
                                + String.format(Locale.US, " %d:%02d", secs / 60, secs % 60));
                    }
                    if (out.isEmpty()) out.add("No effects");
                }
                break;
            }
            case "stopwatch":
                // The sample of 83_400 ms renders as "Stopwatch 01:23.4".
                out.add("Stopwatch " + clock(sample ? 83_400 : stopwatchMs(), t.stopwatchShowHours, true));
                break;
            case "session-stats": {
                // Session time always includes hours. The distance is rounded by %.0f.
                long ms = sample ? 754_000 : System.currentTimeMillis() - sessionStartMs;
                out.add("Session " + clock(ms, true, false)
                        + (t.sessionShowDistance ? String.format(Locale.US, " · %.0f m", sample ? 1280.0 : sessionDistance) : ""));
                break;
            }
            case "health-indicator":
                out.add(String.format(Locale.US, "Health %.1f / %.0f", sample ? 20f : p.method_6032(), sample ? 20f : p.method_6063()));
                break;
            case "reach":
                out.add(lastReach < 0 && !sample ? "Reach --" : String.format(Locale.US, "Reach %.2f m", sample ? 3.0f : lastReach));
                break;
            case "combo":
                out.add("Combo " + (sample ? 3 : combo));
                break;
            case "totems":
                // method_18861 gives the count of that item across the inventory, so stacks in
                // several slots add up.
                out.add("Totems " + (sample ? 2 : p.method_31548().method_18861(class_1802.field_8288)));
                break;
            case "arrows":
                out.add("Arrows " + (sample ? 64 : p.method_31548().method_18861(class_1802.field_8107)));
                break;
            case "pearls":
                out.add("Pearls " + (sample ? 16 : p.method_31548().method_18861(class_1802.field_8634))
                        + " · Gaps " + (sample ? 8 : p.method_31548().method_18861(class_1802.field_8463)));
                break;
            case "crystals":
                out.add("Crystals " + (sample ? 32 : p.method_31548().method_18861(class_1802.field_8301))
                        + " · Obby " + (sample ? 64 : p.method_31548().method_18861(class_1802.field_8281)));
                break;
            case "compass":
                out.add(compass(sample ? 0f : p.method_36454()));
                break;
            case "speed":
                out.add(String.format(Locale.US, "Speed %.2f m/s", sample ? 5.61 : speedBlocksPerSecond));
                break;
            case "ram": {
                Runtime rt = Runtime.getRuntime();
                // Shifting by 20 converts bytes to mebibytes. The percentage divides by at least
                // 1, so a maximum of 0 cannot divide by zero.
                long used = (rt.totalMemory() - rt.freeMemory()) >> 20;
                long max = rt.maxMemory() >> 20;
                out.add("RAM " + used + " / " + max + " MB (" + (used * 100 / Math.max(1, max)) + "%)");
                break;
            }
            case "attack-cooldown":
                // The attack charge is scaled to a whole percent. A charge of 0.5 shows as 50%.
                out.add("Charge " + Math.round((sample ? 1f : p.method_7261(0f)) * 100) + "%");
                break;
            case "biome": {
                // The namespace before the colon is dropped before prettifying. An id without a
                // colon is kept whole, because indexOf returns -1.
                String biome = sample ? "minecraft:plains" : mc.field_1687.method_23753(p.method_24515()).method_55840();
                out.add("Biome " + pretty(biome.substring(biome.indexOf(':') + 1)));
                break;
            }
            case "clock": {
                LocalTime now = LocalTime.now();
                // The time is the system's local time in 24-hour form. It ignores the sample flag,
                // so the editor shows the real time as well.
                out.add(String.format(Locale.US, "%02d:%02d", now.getHour(), now.getMinute()));
                break;
            }
            default: {
                DradevanHudConfig.HudModule m = CONFIG.modules.get(id);
                out.add(m != null ? m.label : id);
                break;
            }
        }
        return out;
    }

    /**
     * The deque is in time order, so pruning stops at the first click still inside the window.
     */
    private static void prune(ArrayDeque<Long> clicks, long oldest) {
        while (!clicks.isEmpty() && clicks.peekFirst() < oldest) clicks.pollFirst();
    }

    /**
     * Without hours, minutes run past 59, so an hour shows as "60:00". With hours, 754_000 ms
     * becomes "0:12:34". Tenths come from the hundreds digit: 83_400 adds ".4".
     */
    private static String clock(long ms, boolean hours, boolean tenths) {
        long s = ms / 1000;
        String base = hours ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
        return tenths ? base + "." + (ms / 100) % 10 : base;
    }

    /**
     * Indexed by yaw / 45, starting from south and turning through west.
     */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    /** Yaw 0 faces south, 90 west, 180 north, 270 east. */
    static String facing(float yaw) {
        // floorMod keeps negative yaws in range. A yaw of -90 rounds to -2, which maps to 6, "E".
        // A yaw of 180 maps to 4, "N".
        int index = Math.floorMod(Math.round(yaw / 45f), 8);
        return DIRECTIONS[index];
    }

    private static String compass(float yaw) {
        // Shows the neighbours either side of the facing. Index 4 gives "NW  [N]  NE", and index 0
        // wraps to "SE  [S]  SW".
        int index = Math.floorMod(Math.round(yaw / 45f), 8);
        return DIRECTIONS[Math.floorMod(index - 1, 8)] + "  [" + DIRECTIONS[index] + "]  " + DIRECTIONS[(index + 1) % 8];
    }

    /**
     * Numbers 1 to 10 become numerals. Numbers outside the table are printed as digits.
     */
    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n >= 0 && n < r.length ? r[n] : String.valueOf(n);
    }

    /**
     * Parts between underscores are capitalised and joined with spaces, so dark_forest becomes
     * Dark Forest. Empty parts from doubled underscores are skipped.
     */
    private static String pretty(String id) {
        StringBuilder sb = new StringBuilder();
        for (String part : id.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    // ---- hitboxes ----

    /**
     * Draws each other entity's box within toolSettings.hitboxMaxDistance (0: no limit) as its 12
     * edges, with the eye line and the look ray when those are on.
     */
    static void renderHitboxes(WorldRenderContext context, class_310 mc) {
        // Nothing is drawn unless hitboxes are on and both a world and a player exist.
        if (!CONFIG.hitboxes || mc.field_1687 == null || mc.field_1724 == null) return;
        int max = CONFIG.toolSettings.hitboxMaxDistance;
        // Translating by the negative camera position turns world coordinates into camera-relative
        // ones for the line vertices.
        class_243 cam = mc.field_1773.method_19418().method_71156();
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e == mc.field_1724 || e.method_5767()) continue;
            // Squared distances are compared, so a limit of 16 blocks tests against 256.
            if (max > 0 && mc.field_1724.method_5858(e) > (double) max * max) continue;
            class_238 b = e.method_5829();
            // A new matrix stack is made for each entity, so no transform carries over between
            // entities.
            class_4587 matrices = new class_4587();
            matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
            context.commandQueue().method_73483(matrices, HITBOX_LAYER, (entry, v) -> {
                double[][] c = new double[8][];
                for (int i = 0; i < 8; i++) {
                    // Corner index bits pick the box's bounds: bit 0 for x, bit 1 for y and bit 2
                    // for z. The 12 edges join corners that differ in one bit: four along x, four
                    // along y and four along z.
                    c[i] = new double[] {(i & 1) == 0 ? b.field_1323 : b.field_1320, (i & 2) == 0 ? b.field_1322 : b.field_1325,
                            (i & 4) == 0 ? b.field_1321 : b.field_1324};
                }
                int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
                for (int[] edge : edges) {
                    line(v, entry, c[edge[0]][0], c[edge[0]][1], c[edge[0]][2], c[edge[1]][0], c[edge[1]][1], c[edge[1]][2], 0xFFFFFFFF);
                }
                // The red eye line runs diagonally across the box at eye height. The blue ray runs
                // 2 blocks along the entity's look vector from its eyes.
                double eye = e.method_23318() + e.method_5751();
                if (CONFIG.hitboxEyeLevel) {
                    line(v, entry, b.field_1323, eye, b.field_1321, b.field_1320, eye, b.field_1324, 0xFFFF0000);
                }
                if (CONFIG.hitboxLookVector) {
                    class_243 look = e.method_5720();
                    line(v, entry, e.method_23317(), eye, e.method_23321(), e.method_23317() + look.field_1352 * 2,
                            eye + look.field_1351 * 2, e.method_23321() + look.field_1350 * 2, 0xFF0000FF);
                }
            });
        }
    }

    /**
     * The ARGB value is unpacked into channels, and each segment emits its two end vertices with
     * the same colour.
     */
    private static void line(net.minecraft.class_4588 v, class_4587.class_4665 entry, double x1, double y1, double z1,
                             double x2, double y2, double z2, int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int a = argb >>> 24;
        v.method_56824(entry, (float) x1, (float) y1, (float) z1).method_1336(r, g, b, a);
        v.method_56824(entry, (float) x2, (float) y2, (float) z2).method_1336(r, g, b, a);
    }
}
