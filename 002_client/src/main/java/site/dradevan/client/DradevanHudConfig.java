/*
 * Holds the client's persisted settings: HUD element entries keyed by id, a ToolSettings group of
 * per-tool numbers and switches, and many top-level feature flags and cosmetic ids, all kept in
 * one JSON file in the Fabric config directory. The constructor fills every field with defaults,
 * and load then overlays whatever keys the file has, clamping numbers into range and keeping the
 * current value for any missing or unreadable key. After reading, load forces some HUD entries on
 * and mirrors tool flags onto their entries. save writes the whole state back as pretty-printed
 * JSON, and load also accepts older layouts with modules keyed by id, renamed ids and top-level
 * flags. Any exception in either method is swallowed, so a failed load keeps whatever fields were
 * already read.
 */
package site.dradevan.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class DradevanHudConfig {
    /**
     * Used only by save to turn the hand-built JsonObject into indented text; load parses with
     * JsonParser and maps fields by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class is initialised, so FabricLoader must already be available by
     * then.
     */
    public static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("dradevan-hud.json");

    /**
     * One HUD element's stored layout and look; instances live only in the modules map under the
     * same id.
     */
    public static class HudModule {
        public String id;
        public String label;
        public boolean enabled;
        public float x;
        public float y;
        /**
         * Packed ARGB text color, for example 0xFFF8FAFC; load and save both replace 0 with
         * 0xFFF8FAFC, so a stored text color is never fully transparent.
         */
        public int color;
        /** HUD text/panel scale (0.5–2.0). */
        public float scale = 1.0f;
        /** HUD panel/text opacity (0.25–1.0). */
        public float opacity = 1.0f;
        /** Background ARGB when {@link #boxed}; 0 = transparent. */
        public int bgColor = 0;
        /** Optional colored backing panel behind the HUD element. */
        public boolean boxed = false;

        /**
         * Same as the full constructor with scale 1.0.
         */
        public HudModule(String id, String label, boolean enabled, float x, float y, int color) {
            this(id, label, enabled, x, y, color, 1.0f);
        }

        public HudModule(String id, String label, boolean enabled, float x, float y, int color, float scale) {
            this.id = id;
            this.label = label;
            this.enabled = enabled;
            this.x = x;
            this.y = y;
            this.color = color;
            // Goes through clampScale, so a NaN scale becomes 1.0 and 3.0 becomes 2.0; opacity,
            // bgColor and boxed keep their field defaults.
            this.scale = clampScale(scale);
        }
    }

    /** Per-tool behavior flags stored in dradevan-hud.json. */
    public static class ToolSettings {
        /**
         * 0 is the default and also the lower bound kept by clamp.
         */
        public int hitboxMaxDistance = 0;
        public float freelookSensitivity = 1.0f;
        public float fullbrightStrength = 1.0f;
        public boolean sprintShowChip = true;
        public int potionsMaxRows = 8;
        public boolean stopwatchShowHours = false;
        public boolean sessionShowDistance = true;
        public int crosshairLength = 7;
        public boolean inventoryShowCount = true;
        public boolean fpsShowLabel = true;
        public int cpsWindowMs = 1000;
        public boolean serverShowPing = true;
        public boolean coordsShowFacing = true;
        public boolean keystrokesShowMouse = true;
        public boolean armorShowDurability = true;
        public float menuBackgroundOpacity = 1.0f;

        /**
         * Pulls the numeric fields back into range after load has copied raw file values in;
         * fields not named here, the booleans, need no bounds. Example: potionsMaxRows 20 becomes
         * 12, cpsWindowMs 100 becomes 250.
         */
        public void clamp() {
            hitboxMaxDistance = clampInt(hitboxMaxDistance, 0, 256);
            freelookSensitivity = clampFloat(freelookSensitivity, 0.1f, 5.0f, 1.0f);
            fullbrightStrength = clampFloat(fullbrightStrength, 0.0f, 1.0f, 1.0f);
            potionsMaxRows = clampInt(potionsMaxRows, 1, 12);
            crosshairLength = clampInt(crosshairLength, 2, 12);
            cpsWindowMs = clampInt(cpsWindowMs, 250, 5000);
            menuBackgroundOpacity = clampFloat(menuBackgroundOpacity, 0.0f, 1.0f, 1.0f);
        }

        private static int clampInt(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Unlike clampInt, this needs a fallback because NaN fails every comparison and
         * Math.min/Math.max would pass it through instead of bounding it.
         */
        private static float clampFloat(float value, float min, float max, float fallback) {
            if (Float.isNaN(value)) {
                return fallback;
            }
            return Math.max(min, Math.min(max, value));
        }
    }

    /**
     * LinkedHashMap keeps the order in which resetDefaults added the entries, and save writes the
     * modules array in that same order.
     */
    public final Map<String, HudModule> modules = new LinkedHashMap<>();
    /**
     * Replaced with a fresh instance by resetClientSettings, so callers should not keep their own
     * reference to an old one.
     */
    public ToolSettings toolSettings = new ToolSettings();

    public boolean toggleSprint = false;
    public boolean fullbright = false;
    public boolean unfocusedFpsThrottle = false;
    public boolean dradevanBackground = true;
    public boolean dradevanGuiTheme = true;
    public boolean inventoryTheme = true;
    public boolean customTitleScreen = true;
    public boolean inventoryShowArmor = true;
    public boolean inventoryShowDurabilityNumbers = true;

    public boolean hitboxes = false;
    public boolean freelook = false;
    public boolean zoom = false;
    /**
     * Bounded to 10 through 90 on load, with NaN read as 30.
     */
    public float zoomFov = 30.0f;
    /**
     * Bounded to 0 through 1000 on load.
     */
    public int zoomDurationMs = 250;
    public boolean showCrosshair = false;
    public boolean sessionStats = false;
    public boolean potions = false;
    public boolean stopwatch = false;
    public boolean rustNativeBoost = false;
    public boolean dynamicFps = false;
    public boolean lowFire = false;
    public boolean noHurtCam = false;
    public boolean reduceParticles = false;
    public boolean noViewBob = false;
    public boolean autoMemoryTrim = false;
    public boolean toggleSneak = false;
    public boolean lowShield = false;
    public boolean noPumpkinBlur = false;
    public boolean cleanOverlays = false;
    public boolean noFog = false;
    public boolean noWeather = false;
    public boolean noClouds = false;
    public boolean noBlockParticles = false;
    public boolean clientTabBadge = true;
    public boolean discordRpc = true;
    public boolean hitboxEyeLevel = true;
    public boolean hitboxLookVector = true;
    /** Equipped cosmetic id; "none" when nothing is equipped. */
    public String equippedCape = "none";
    /**
     * Same "none" convention as equippedCape; save also writes "none" for a null value.
     */
    public String equippedAura = "none";
    public String equippedTag = "none";
    public String customSkinName = "";

    /**
     * Only modules needs filling here; every other field already starts at its declared default.
     */
    public DradevanHudConfig() {
        resetDefaults();
    }

    /**
     * Clears and rebuilds every HUD entry, all disabled, throwing away positions, colors, opacity
     * and panel settings; the flags and toolSettings are left alone. Any id load should recognise
     * must be added here, because load only updates entries that already exist.
     */
    public void resetDefaults() {
        modules.clear();
        add("fps", "FPS Counter", false, 1.5f, 2f, 0xFFF8FAFC);
        add("cps", "CPS Counter", false, 1.5f, 8f, 0xFFF8FAFC);
        add("server", "Server IP & Ping", false, 1.5f, 14f, 0xFFF8FAFC);
        add("coords", "Coordinates", false, 1.5f, 22f, 0xFFF8FAFC);
        add("keystrokes", "Keystrokes", false, 84f, 2f, 0xFFCBD5E1);
        add("armor", "Armor HUD", false, 84f, 74f, 0xFFF8FAFC);
        // The only entry whose default scale is not 1.0; resetClientSettings restores this same
        // 0.75.
        add("inventory", "Inventory Viewer", false, 1.5f, 52f, 0xFFF8FAFC, 0.75f);
        add("toggle-sprint", "Toggle Sprint", false, 1.5f, 92f, 0xFFF8FAFC);
        add("potions", "Potion Status", false, 24f, 2f, 0xFFF8FAFC);
        add("stopwatch", "Stopwatch", false, 24f, 16f, 0xFFF8FAFC);
        add("session-stats", "Session Stats", false, 24f, 28f, 0xFFF8FAFC);
        add("crosshair", "Crosshair", false, 49f, 49f, 0xFFF8FAFC);
        add("health-indicator", "Health Indicator", false, 38f, 74f, 0xFF34D399);
        add("reach", "Reach Display", false, 38f, 86f, 0xFFFBBF24);
        add("combo", "Combo Counter", false, 56f, 86f, 0xFFFB7185);
        add("totems", "Totem Counter", false, 84f, 56f, 0xFFFBBF24);
        add("compass", "Compass", false, 40f, 2f, 0xFF38BDF8);
        add("arrows", "Arrow Counter", false, 84f, 44f, 0xFFE2E8F0);
        add("pearls", "Pearl & Gap HUD", false, 84f, 32f, 0xFFA855F7);
        add("speed", "Speedometer", false, 1.5f, 30f, 0xFF38BDF8);
        add("ram", "Memory Usage", false, 1.5f, 38f, 0xFF34D399);
        add("attack-cooldown", "Attack Charge", false, 44f, 54f, 0xFF34D399);
        add("crystals", "Crystal PvP HUD", false, 84f, 20f, 0xFFC084FC);
        add("biome", "Biome Display", false, 1.5f, 46f, 0xFF38BDF8);
        add("clock", "Real-Time Clock", false, 84f, 92f, 0xFFA855F7);
        add("nether-coords", "Nether Coords", false, 1.5f, 26f, 0xFFFB7185);
    }

    /**
     * Restores the feature flags and tool settings but not HUD positions or colors, and leaves
     * rustNativeBoost, dynamicFps, clientTabBadge, discordRpc, the hitbox view flags and the
     * cosmetic ids as they are. HUD entries keep their enabled state even where the matching flag
     * is turned off here.
     */
    public void resetClientSettings() {
        dradevanBackground = true;
        dradevanGuiTheme = true;
        inventoryTheme = true;
        customTitleScreen = true;
        inventoryShowArmor = true;
        inventoryShowDurabilityNumbers = true;
        toggleSprint = false;
        fullbright = false;
        hitboxes = false;
        freelook = false;
        zoom = false;
        zoomFov = 30.0f;
        zoomDurationMs = 250;
        showCrosshair = false;
        sessionStats = false;
        potions = false;
        stopwatch = false;
        lowFire = false;
        noHurtCam = false;
        reduceParticles = false;
        noViewBob = false;
        autoMemoryTrim = false;
        toggleSneak = false;
        lowShield = false;
        noPumpkinBlur = false;
        cleanOverlays = false;
        noFog = false;
        noWeather = false;
        noClouds = false;
        noBlockParticles = false;
        toolSettings = new ToolSettings();
        // Puts back only the inventory scale; the other entries keep their current scale.
        HudModule inv = modules.get("inventory");
        if (inv != null) {
            inv.scale = 0.75f;
        }
    }

    private void add(String id, String label, boolean enabled, float x, float y, int color) {
        add(id, label, enabled, x, y, color, 1.0f);
    }

    /**
     * put replaces any entry that already has this id, so calling add again resets that element to
     * the given values.
     */
    private void add(String id, String label, boolean enabled, float x, float y, int color, float scale) {
        modules.put(id, new HudModule(id, label, enabled, x, y, color, scale));
    }

    /**
     * Keeps HUD scale within 0.5 through 2.0; NaN becomes 1.0 because it would otherwise pass
     * through Math.max and Math.min, for example 0.2 becomes 0.5.
     */
    private static float clampScale(float value) {
        if (Float.isNaN(value)) {
            return 1.0f;
        }
        return Math.max(0.5f, Math.min(2.0f, value));
    }

    /**
     * Returns the fallback when the key is absent, holds an object or array, or cannot be read as
     * a boolean, so one bad value never stops the rest of the load.
     */
    private static boolean readBool(JsonObject obj, String key, boolean fallback) {
        try {
            JsonElement el = obj.get(key);
            return el != null && el.isJsonPrimitive() ? el.getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rules as readBool; a primitive that does not parse as a float, such as the
     * string "abc", throws and returns the fallback.
     */
    private static float readFloat(JsonObject obj, String key, float fallback) {
        try {
            JsonElement el = obj.get(key);
            return el != null && el.isJsonPrimitive() ? el.getAsFloat() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rules; callers clamp the result afterwards because any int in the file is
     * accepted here.
     */
    private static int readInt(JsonObject obj, String key, int fallback) {
        try {
            JsonElement el = obj.get(key);
            return el != null && el.isJsonPrimitive() ? el.getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Accepts a raw number, used as-is as ARGB, or a string of six or eight hex digits with an
     * optional leading '#'; an empty string or "transparent" means 0, and any other shape returns
     * the fallback.
     */
    private static int readColor(JsonObject obj, String key, int fallback) {
        try {
            JsonElement el = obj.get(key);
            if (el == null || !el.isJsonPrimitive()) {
                return fallback;
            }
            if (el.getAsJsonPrimitive().isNumber()) {
                return el.getAsInt();
            }
            // Only string primitives reach here, since numbers returned above; a boolean primitive
            // yields "true" or "false", which later fails parsing and returns the fallback.
            String s = el.getAsString().trim();
            if (s.startsWith("#")) {
                s = s.substring(1);
            }
            if (s.isEmpty() || s.equalsIgnoreCase("transparent")) {
                return 0;
            }
            // Six digits are RGB, so full alpha is added: "#34D399" gives 0xFF000000 | 0x34D399 =
            // 0xFF34D399.
            if (s.length() == 6) {
                return 0xFF000000 | Integer.parseUnsignedInt(s, 16);
            }
            if (s.length() != 8) {
                return fallback;
            }
            // Unsigned parsing is needed because eight digits with a high first digit, such as
            // "80FF0000", exceed Integer.MAX_VALUE and Integer.parseInt would throw; this gives
            // 0x80FF0000.
            return Integer.parseUnsignedInt(s, 16);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * An opaque colour is written as six digits, for example 0xFF34D399 becomes "#34D399"; any
     * other alpha keeps all eight, so 0x80FF0000 becomes "#80FF0000" and reads back unchanged.
     */
    private static String hexColor(int argb) {
        if ((argb >>> 24) != 0xFF) return String.format(Locale.ROOT, "#%08X", argb);
        return String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
    }

    /**
     * Keeps opacity within 0.25 through 1.0, with NaN as 1.0, for example 0.1 becomes 0.25.
     */
    private static float hudOpacity(float value) {
        if (Float.isNaN(value)) {
            return 1.0f;
        }
        return Math.max(0.25f, Math.min(1.0f, value));
    }

    /**
     * Called at the end of load so that HUD entries follow their flags from the settings object.
     */
    public void syncToolFlags() {
        sync("potions", potions);
        sync("stopwatch", stopwatch);
        sync("session-stats", sessionStats);
        sync("crosshair", showCrosshair);
    }

    /**
     * Only ever turns an entry on: a false flag leaves an already enabled entry enabled, and an
     * unknown id is ignored.
     */
    private void sync(String id, boolean enabled) {
        HudModule m = modules.get(id);
        if (m != null && enabled) {
            m.enabled = true;
        }
    }

    /**
     * Unknown ids are ignored entirely, so no flag changes for them either.
     */
    public void setModuleEnabled(String id, boolean enabled) {
        HudModule m = modules.get(id);
        if (m == null) {
            return;
        }
        m.enabled = enabled;
        // Keeps the flag that syncToolFlags reads in step with the entry, so a later load cannot
        // turn the entry back on from a stale flag; ids not listed only change the entry.
        switch (id) {
            case "potions" -> potions = enabled;
            case "stopwatch" -> stopwatch = enabled;
            case "session-stats" -> sessionStats = enabled;
            case "crosshair" -> showCrosshair = enabled;
            case "toggle-sprint" -> toggleSprint = enabled;
            case "inventory" -> {}
            default -> {}
        }
    }

    /**
     * Overlays the file onto the current state rather than starting from defaults, so call it on a
     * freshly built or reset instance; order matters because later sections overwrite earlier ones
     * for the same flag.
     */
    public void load() {
        // With no file yet, the current state, normally the defaults, is written out, and nothing
        // else in this method runs.
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }
        try {
            String raw = Files.readString(CONFIG_PATH);
            // getAsJsonObject throws if the top level is not an object; the outer catch then
            // leaves every field untouched.
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();

            // Puts back the coordinates entry, enabled, if it has been removed from the map.
            if (!modules.containsKey("coords")) {
                add("coords", "Coordinates", true, 1.5f, 22f, 0xFFF8FAFC);
            }

            // Array layout, the one save writes: each element is an object carrying its own "id".
            if (root.has("modules") && root.get("modules").isJsonArray()) {
                JsonArray arr = root.getAsJsonArray("modules");
                // An explicit "server" entry takes priority over an older "ping" entry, so the
                // whole array is scanned first to see whether one exists.
                boolean sawExplicitServer = false;
                for (JsonElement el : arr) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("id")
                        && "server".equals(el.getAsJsonObject().get("id").getAsString())) {
                        sawExplicitServer = true;
                        break;
                    }
                }
                for (JsonElement el : arr) {
                    if (!el.isJsonObject()) {
                        continue;
                    }
                    JsonObject obj = el.getAsJsonObject();
                    String id = obj.has("id") ? obj.get("id").getAsString() : "";
                    // Treated as the "server" entry only when no real "server" entry is present;
                    // otherwise skipped so it cannot overwrite the newer values.
                    if (id.equals("ping")) {
                        if (sawExplicitServer) {
                            continue;
                        }
                        id = "server";
                    }
                    HudModule m = modules.get(id);
                    if (m != null) {
                        m.enabled = readBool(obj, "enabled", m.enabled);
                        // Positions are bounded to 0 through 95, for example x 120 becomes 95 and
                        // -3 becomes 0.
                        m.x = Math.max(0, Math.min(95, readFloat(obj, "x", m.x)));
                        m.y = Math.max(0, Math.min(95, readFloat(obj, "y", m.y)));
                        m.scale = clampScale(readFloat(obj, "scale", m.scale));
                        m.color = readColor(obj, "color", m.color);
                        // 0 can come from "transparent" or an empty string; text falls back to the
                        // default light color instead of becoming invisible.
                        if (m.color == 0) {
                            m.color = 0xFFF8FAFC;
                        }
                        m.opacity = hudOpacity(readFloat(obj, "opacity", m.opacity));
                        int bg = readColor(obj, "bgColor", m.bgColor);
                        m.bgColor = bg;
                        // When "boxed" is absent, the panel counts as boxed only if the element
                        // had a non-transparent bgColor key, so "#1E293B" gives true and
                        // "transparent" gives false.
                        m.boxed = readBool(obj, "boxed", obj.has("bgColor") && bg != 0);
                    }
                    // Matches the extra "fullbright" element that save appends; it has no HUD
                    // entry, so only the flag is read from it.
                    if (id.equals("fullbright")) {
                        fullbright = readBool(obj, "enabled", fullbright);
                    }
                    if (id.equals("toggle-sprint")) {
                        toggleSprint = readBool(obj, "enabled", toggleSprint);
                    }
                }
            } else if (root.has("modules") && root.get("modules").isJsonObject()) {
                // Object layout keyed by id, with older ids mapped onto current ones; unlike the
                // array branch, ping is renamed without checking for an explicit server key.
                JsonObject map = root.getAsJsonObject("modules");
                for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                    if (!entry.getValue().isJsonObject()) {
                        continue;
                    }
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    String id = entry.getKey();
                    if ("ping".equals(id)) {
                        id = "server";
                    }
                    if ("potion-hud".equals(id)) {
                        id = "potions";
                    }
                    HudModule m = modules.get(id);
                    if (m != null) {
                        m.enabled = readBool(obj, "enabled", m.enabled);
                        m.x = Math.max(0, Math.min(95, readFloat(obj, "x", m.x)));
                        m.y = Math.max(0, Math.min(95, readFloat(obj, "y", m.y)));
                        m.scale = clampScale(readFloat(obj, "scale", m.scale));
                        m.color = readColor(obj, "color", m.color);
                        if (m.color == 0) {
                            m.color = 0xFFF8FAFC;
                        }
                        m.opacity = hudOpacity(readFloat(obj, "opacity", m.opacity));
                        int bg = readColor(obj, "bgColor", m.bgColor);
                        m.bgColor = bg;
                        m.boxed = readBool(obj, "boxed", obj.has("bgColor") && bg != 0);
                    }
                    if ("fullbright".equals(id)) {
                        fullbright = readBool(obj, "enabled", fullbright);
                    }
                    if ("toggle-sprint".equals(id)) {
                        toggleSprint = readBool(obj, "enabled", toggleSprint);
                    }
                    // zoom and freelook appear as flags only in this layout; no entry with these
                    // ids exists in the map, so only the flag changes.
                    if ("zoom".equals(id)) {
                        zoom = readBool(obj, "enabled", zoom);
                    }
                    if ("freelook".equals(id)) {
                        freelook = readBool(obj, "enabled", freelook);
                    }
                }
            }

            // Older top-level flags are used only when there is no settings object, which would
            // overwrite them anyway.
            if (root.has("fullbright") && !root.has("settings")) {
                fullbright = readBool(root, "fullbright", fullbright);
            }
            if (root.has("toggleSprint") && !root.has("settings")) {
                toggleSprint = readBool(root, "toggleSprint", toggleSprint);
            }

            // Read after the modules section, so a value here wins over the same flag read from a
            // fullbright or toggle-sprint module entry.
            if (root.has("settings") && root.get("settings").isJsonObject()) {
                JsonObject s = root.getAsJsonObject("settings");
                dradevanBackground = readBool(s, "dradevanBackground", dradevanBackground);
                dradevanGuiTheme = readBool(s, "dradevanGuiTheme", dradevanGuiTheme);
                inventoryTheme = readBool(s, "inventoryTheme", inventoryTheme);
                customTitleScreen = readBool(s, "customTitleScreen", customTitleScreen);
                inventoryShowArmor = readBool(s, "inventoryShowArmor", inventoryShowArmor);
                inventoryShowDurabilityNumbers = readBool(s, "inventoryShowDurabilityNumbers", inventoryShowDurabilityNumbers);
                toggleSprint = readBool(s, "toggleSprint", toggleSprint);
                fullbright = readBool(s, "fullbright", fullbright);
                hitboxes = readBool(s, "hitboxes", hitboxes);
                freelook = readBool(s, "freelook", freelook);
                zoom = readBool(s, "zoom", zoom);
                float fov = readFloat(s, "zoomFov", zoomFov);
                // NaN fails every comparison, so it is caught first and set to 30; otherwise the
                // value is bounded to 10 through 90, for example 120 becomes 90.
                zoomFov = Float.isNaN(fov) ? 30f : Math.max(10f, Math.min(90f, fov));
                zoomDurationMs = Math.max(0, Math.min(1000, readInt(s, "zoomDurationMs", zoomDurationMs)));
                showCrosshair = readBool(s, "showCrosshair", showCrosshair);
                sessionStats = readBool(s, "sessionStats", sessionStats);
                potions = readBool(s, "potions", potions);
                stopwatch = readBool(s, "stopwatch", stopwatch);
                rustNativeBoost = readBool(s, "rustNativeBoost", rustNativeBoost);
                dynamicFps = readBool(s, "dynamicFps", dynamicFps);
                lowFire = readBool(s, "lowFire", lowFire);
                noHurtCam = readBool(s, "noHurtCam", noHurtCam);
                reduceParticles = readBool(s, "reduceParticles", reduceParticles);
                noViewBob = readBool(s, "noViewBob", noViewBob);
                autoMemoryTrim = readBool(s, "autoMemoryTrim", autoMemoryTrim);
                toggleSneak = readBool(s, "toggleSneak", toggleSneak);
                lowShield = readBool(s, "lowShield", lowShield);
                noPumpkinBlur = readBool(s, "noPumpkinBlur", noPumpkinBlur);
                cleanOverlays = readBool(s, "cleanOverlays", cleanOverlays);
                noFog = readBool(s, "noFog", noFog);
                noWeather = readBool(s, "noWeather", noWeather);
                noClouds = readBool(s, "noClouds", noClouds);
                noBlockParticles = readBool(s, "noBlockParticles", noBlockParticles);
                clientTabBadge = readBool(s, "clientTabBadge", clientTabBadge);
                discordRpc = readBool(s, "discordRpc", discordRpc);
                hitboxEyeLevel = readBool(s, "hitboxEyeLevel", hitboxEyeLevel);
                hitboxLookVector = readBool(s, "hitboxLookVector", hitboxLookVector);
                // Cosmetic ids are copied as-is with no check against known values.
                if (s.has("equippedCape")) {
                    equippedCape = s.get("equippedCape").getAsString();
                }
                if (s.has("equippedAura")) {
                    equippedAura = s.get("equippedAura").getAsString();
                }
                if (s.has("equippedTag")) {
                    equippedTag = s.get("equippedTag").getAsString();
                }
                if (s.has("customSkinName")) {
                    customSkinName = s.get("customSkinName").getAsString();
                }
            }

            // Values are copied raw here and bounded only later by clamp.
            if (root.has("toolSettings") && root.get("toolSettings").isJsonObject()) {
                JsonObject ts = root.getAsJsonObject("toolSettings");
                ToolSettings t = toolSettings;
                t.hitboxMaxDistance = readInt(ts, "hitboxMaxDistance", t.hitboxMaxDistance);
                t.freelookSensitivity = readFloat(ts, "freelookSensitivity", t.freelookSensitivity);
                t.fullbrightStrength = readFloat(ts, "fullbrightStrength", t.fullbrightStrength);
                t.sprintShowChip = readBool(ts, "sprintShowChip", t.sprintShowChip);
                t.potionsMaxRows = readInt(ts, "potionsMaxRows", t.potionsMaxRows);
                t.stopwatchShowHours = readBool(ts, "stopwatchShowHours", t.stopwatchShowHours);
                t.sessionShowDistance = readBool(ts, "sessionShowDistance", t.sessionShowDistance);
                t.crosshairLength = readInt(ts, "crosshairLength", t.crosshairLength);
                t.inventoryShowCount = readBool(ts, "inventoryShowCount", t.inventoryShowCount);
                t.fpsShowLabel = readBool(ts, "fpsShowLabel", t.fpsShowLabel);
                t.cpsWindowMs = readInt(ts, "cpsWindowMs", t.cpsWindowMs);
                t.serverShowPing = readBool(ts, "serverShowPing", t.serverShowPing);
                t.coordsShowFacing = readBool(ts, "coordsShowFacing", t.coordsShowFacing);
                t.keystrokesShowMouse = readBool(ts, "keystrokesShowMouse", t.keystrokesShowMouse);
                t.armorShowDurability = readBool(ts, "armorShowDurability", t.armorShowDurability);
                t.menuBackgroundOpacity = readFloat(ts, "menuBackgroundOpacity", t.menuBackgroundOpacity);
            }

            // The FPS and server entries are always turned on after a load, whatever enabled value
            // the file had.
            HudModule fps = modules.get("fps");
            if (fps != null) {
                fps.enabled = true;
            }
            HudModule server = modules.get("server");
            if (server != null) {
                server.enabled = true;
            }

            // Must run after the toolSettings section so raw file values are bounded, and it runs
            // even when that section is absent.
            toolSettings.clamp();
            // Applied last so flags from the settings object can turn on their HUD entries.
            syncToolFlags();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the whole document from memory and overwrites the file, so any key in the file that
     * this method does not write is lost.
     */
    public void save() {
        try {
            // Creates the config directory if it is missing so the write below does not fail.
            Files.createDirectories(CONFIG_PATH.getParent());
            JsonObject root = new JsonObject();
            // Always "custom"; load never reads this key.
            root.addProperty("preset", "custom");

            JsonArray arr = new JsonArray();
            // label is written for each entry but load ignores it, so labels always come from
            // resetDefaults.
            for (HudModule m : modules.values()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", m.id);
                obj.addProperty("label", m.label);
                obj.addProperty("enabled", m.enabled);
                obj.addProperty("x", m.x);
                obj.addProperty("y", m.y);
                obj.addProperty("scale", m.scale);
                // Six hex digits when opaque, else eight, so alpha survives a save and load.
                obj.addProperty("color", hexColor(m.color == 0 ? 0xFFF8FAFC : m.color));
                obj.addProperty("opacity", hudOpacity(m.opacity));
                // 0 is written as "transparent", which readColor reads back as 0.
                obj.addProperty("bgColor", m.bgColor == 0 ? "transparent" : hexColor(m.bgColor));
                obj.addProperty("boxed", m.boxed);
                arr.add(obj);
            }
            // A pseudo entry carrying the fullbright flag inside the modules array; load reads it
            // by id, since no HUD entry has this id.
            JsonObject fb = new JsonObject();
            fb.addProperty("id", "fullbright");
            fb.addProperty("label", "Fullbright");
            fb.addProperty("enabled", fullbright);
            fb.addProperty("x", 0);
            fb.addProperty("y", 0);
            fb.addProperty("scale", 1f);
            arr.add(fb);
            root.add("modules", arr);

            // Everything is written here, so on the next load the top-level legacy fullbright and
            // toggleSprint keys are ignored.
            JsonObject s = new JsonObject();
            s.addProperty("dradevanBackground", dradevanBackground);
            s.addProperty("dradevanGuiTheme", dradevanGuiTheme);
            s.addProperty("inventoryTheme", inventoryTheme);
            s.addProperty("customTitleScreen", customTitleScreen);
            s.addProperty("inventoryShowArmor", inventoryShowArmor);
            s.addProperty("inventoryShowDurabilityNumbers", inventoryShowDurabilityNumbers);
            s.addProperty("rustNativeBoost", rustNativeBoost);
            s.addProperty("dynamicFps", dynamicFps);
            s.addProperty("lowFire", lowFire);
            s.addProperty("noHurtCam", noHurtCam);
            s.addProperty("reduceParticles", reduceParticles);
            s.addProperty("noViewBob", noViewBob);
            s.addProperty("autoMemoryTrim", autoMemoryTrim);
            s.addProperty("toggleSneak", toggleSneak);
            s.addProperty("lowShield", lowShield);
            s.addProperty("noPumpkinBlur", noPumpkinBlur);
            s.addProperty("cleanOverlays", cleanOverlays);
            s.addProperty("noFog", noFog);
            s.addProperty("noWeather", noWeather);
            s.addProperty("noClouds", noClouds);
            s.addProperty("noBlockParticles", noBlockParticles);
            s.addProperty("clientTabBadge", clientTabBadge);
            s.addProperty("discordRpc", discordRpc);
            s.addProperty("hitboxEyeLevel", hitboxEyeLevel);
            s.addProperty("hitboxLookVector", hitboxLookVector);
            s.addProperty("equippedCape", equippedCape != null ? equippedCape : "none");
            s.addProperty("equippedAura", equippedAura != null ? equippedAura : "none");
            s.addProperty("equippedTag", equippedTag != null ? equippedTag : "none");
            s.addProperty("customSkinName", customSkinName != null ? customSkinName : "");
            // These flags duplicate values in the modules array (toggle-sprint, fullbright); load
            // reads this object later, so these copies win.
            s.addProperty("toggleSprint", toggleSprint);
            s.addProperty("fullbright", fullbright);
            s.addProperty("hitboxes", hitboxes);
            s.addProperty("freelook", freelook);
            s.addProperty("zoom", zoom);
            s.addProperty("zoomFov", zoomFov);
            s.addProperty("zoomDurationMs", zoomDurationMs);
            s.addProperty("showCrosshair", showCrosshair);
            s.addProperty("sessionStats", sessionStats);
            s.addProperty("potions", potions);
            s.addProperty("stopwatch", stopwatch);
            root.add("settings", s);

            // Values come from memory as they are; clamp runs on load, not here.
            JsonObject ts = new JsonObject();
            ToolSettings t = toolSettings;
            ts.addProperty("hitboxMaxDistance", t.hitboxMaxDistance);
            ts.addProperty("freelookSensitivity", t.freelookSensitivity);
            ts.addProperty("fullbrightStrength", t.fullbrightStrength);
            ts.addProperty("sprintShowChip", t.sprintShowChip);
            ts.addProperty("potionsMaxRows", t.potionsMaxRows);
            ts.addProperty("stopwatchShowHours", t.stopwatchShowHours);
            ts.addProperty("sessionShowDistance", t.sessionShowDistance);
            ts.addProperty("crosshairLength", t.crosshairLength);
            ts.addProperty("inventoryShowCount", t.inventoryShowCount);
            ts.addProperty("fpsShowLabel", t.fpsShowLabel);
            ts.addProperty("cpsWindowMs", t.cpsWindowMs);
            ts.addProperty("serverShowPing", t.serverShowPing);
            ts.addProperty("coordsShowFacing", t.coordsShowFacing);
            ts.addProperty("keystrokesShowMouse", t.keystrokesShowMouse);
            ts.addProperty("armorShowDurability", t.armorShowDurability);
            ts.addProperty("menuBackgroundOpacity", t.menuBackgroundOpacity);
            root.add("toolSettings", ts);

            // Writes the whole file in one call; a failure is swallowed, so the caller gets no
            // sign that saving did not happen.
            Files.writeString(CONFIG_PATH, GSON.toJson(root));
        } catch (Exception ignored) {
        }
    }
}
