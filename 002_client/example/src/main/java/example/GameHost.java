/*
 * Does the loader's and the game's part for the client mod, and no more: creates the stand-in
 * client, reads fabric.mod.json, loads the mod's language and calls its client entrypoints, joins
 * a world with a local player, then runs a client tick and a frame for each line of standard input
 * and prints what the frame drew. Arguments: game folder, player name, server address ("-" for
 * singleplayer). Type "help" for the commands.
 */
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_6880;
import net.minecraft.class_742;

import site.dradevan.client.DradevanClientPresence;
import site.dradevan.client.mixin.MinecraftClientSessionAccessor;

public final class GameHost {

    /**
     * Maps command key names to the integer codes passed on to the screen or the bindings. attack
     * and use get negative codes; click falls back on them when no screen is open.
     */
    static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("w", 87), Map.entry("a", 65), Map.entry("s", 83), Map.entry("d", 68), Map.entry("space", 32),
            Map.entry("shift", 340), Map.entry("ctrl", 341), Map.entry("alt", 342), Map.entry("c", 67),
            Map.entry("rshift", 344), Map.entry("m", 77), Map.entry("j", 74), Map.entry("esc", 256),
            Map.entry("backspace", 259), Map.entry("attack", -100), Map.entry("use", -99));

    /** What the item command can give, by the game's item ids. */
    static final Map<String, class_1792> ITEMS = Map.ofEntries(
            Map.entry("totem_of_undying", class_1802.field_8288), Map.entry("arrow", class_1802.field_8107),
            Map.entry("ender_pearl", class_1802.field_8634), Map.entry("golden_apple", class_1802.field_8463),
            Map.entry("end_crystal", class_1802.field_8301), Map.entry("obsidian", class_1802.field_8281),
            Map.entry("shield", class_1802.field_8255), Map.entry("diamond_sword", class_1802.field_8802),
            Map.entry("diamond_helmet", class_1802.field_8805), Map.entry("diamond_chestplate", class_1802.field_8058),
            Map.entry("diamond_leggings", class_1802.field_8348), Map.entry("diamond_boots", class_1802.field_8285));

    /**
     * Effect names accepted by the effect command; lookups are exact, so names must be lowercase.
     */
    static final Map<String, class_6880<class_1291>> EFFECTS = Map.of("speed", class_1294.field_5904, "strength", class_1294.field_5910,
            "night_vision", class_1294.field_5925);

    /** The client as the loader leaves it: the session accessor mixin applied to class_310. */
    static final class Client extends class_310 implements MinecraftClientSessionAccessor {
        Client(File runDirectory, int width, int height, String username) {
            super(runDirectory, width, height, username);
        }

        /**
         * The accessor's setter writes the session into the inherited field_1726 directly.
         */
        @Override
        public void dradevan$setSession(class_320 session) {
            field_1726 = session;
        }
    }

    private GameHost() {
    }

    public static void main(String[] args) throws Exception {
        File gameDir = new File(args.length > 0 ? args[0] : "run").getAbsoluteFile();
        String user = args.length > 1 ? args[1] : "Steve";
        // A missing third argument or "-" leaves the server null, which join turns into
        // singleplayer.
        String server = args.length > 2 && !"-".equals(args[2]) ? args[2] : null;
        // The game folder is created before start hands it to the loader and the client.
        gameDir.mkdirs();
        // start must run before join, because join reads the player name from mc's session and
        // needs the client it creates.
        Client mc = start(gameDir, user);
        join(mc, server);
        System.out.println("Game folder " + gameDir + ", player " + user + (server != null ? " on " + server : " in singleplayer"));
        System.out.println("Keys: rshift = HUD editor, m = tools menu, c = zoom, alt = freelook, ctrl = sprint, j = stopwatch. Type help.");
        // One frame is printed before any input so the starting state is visible.
        print(mc, mc.render(0f));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            if (line.equals("help")) {
                System.out.println("press KEY | hold KEY | up KEY | click X Y | rclick X Y | drag X1 Y1 X2 Y2 | scroll X Y N"
                        + " | type TEXT | tick N | focus on|off | player NAME | tab | leave | quit   (KEY: " + KEYS.keySet() + ")\n"
                        + "pos X Y Z YAW | item SLOT ITEM [COUNT] [DAMAGE] (slots 0-35, armour 36 feet to 39 head; ITEM: " + ITEMS.keySet()
                        + ") | effect EFFECT SECONDS [LEVEL] (EFFECT: " + EFFECTS.keySet() + ")");
                continue;
            }
            // Bad input, such as a missing argument, a non-number or an unknown name, is printed
            // as "? message" and skips that line's tick and frame.
            try {
                apply(mc, line);
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
                continue;
            }
            // Every accepted command is followed by one tick and one frame, so even hold or focus
            // shows its effect right away.
            mc.tick();
            print(mc, mc.render(0f));
        }
        System.exit(0);
    }

    /** The loader's part: the game folder, the mod's language, then its client entrypoints. */
    static Client start(File gameDir, String user) throws Exception {
        // The loader learns the game folder before the client is constructed.
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir.toPath());
        Client mc = new Client(gameDir, 854, 480, user);
        JsonObject mod = read("fabric.mod.json").getAsJsonObject();
        String id = mod.get("id").getAsString();
        // The language file is optional; when it is found, each key and string is copied into
        // class_5250.LANGUAGE.
        JsonElement lang = read("assets/" + id + "/lang/en_us.json");
        if (lang != null) {
            for (Map.Entry<String, JsonElement> e : lang.getAsJsonObject().entrySet()) class_5250.LANGUAGE.put(e.getKey(), e.getValue().getAsString());
        }
        // Each listed client entrypoint is instantiated by name through its no-argument
        // constructor and initialised, in the order the JSON lists them.
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return mc;
    }

    /** The game's part: a world with the local player, on a server or in singleplayer. */
    static void join(class_310 mc, String server) {
        String name = mc.method_1548().method_1676();
        // A name-based UUID of "OfflinePlayer:" plus the name gives the same id for the same name
        // every time; the player command uses the same rule.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_742 player = new class_742(new GameProfile(uuid, name));
        player.method_5814(8.5, 64, -3.5);
        // A null server passes a null class_642, otherwise one named "Server" with the given
        // address.
        mc.joinWorld(new class_1937(), player, server != null ? new class_642("Server", server, class_642.class_8678.field_45611) : null);
        // Adds the local player's row to the tab list, built from the value method_7334 returns.
        mc.method_1562().players.add(new class_640(player.method_7334()));
    }

    private static JsonElement read(String resource) throws Exception {
        try (InputStream in = GameHost.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    static void apply(class_310 mc, String line) {
        // Splits on runs of whitespace; the first word picks the command, and missing later words
        // raise an index exception that main reports.
        String[] a = line.split("\\s+");
        // The screen is read once, so a screen a key opens during this command is only used from
        // the next line on.
        class_437 screen = mc.field_1755;
        switch (a[0]) {
            case "press":
                key(mc, a[1], true);
                mc.tick();
                key(mc, a[1], false);
                break;
            case "hold":
                key(mc, a[1], true);
                break;
            case "up":
                key(mc, a[1], false);
                break;
            case "click":
            case "rclick": {
                int button = a[0].equals("click") ? 0 : 1;
                double x = Double.parseDouble(a[1]);
                double y = Double.parseDouble(a[2]);
                // The mouse position is truncated to whole pixels before the click is dispatched.
                mc.mouseX = (int) x;
                mc.mouseY = (int) y;
                // With no screen a click becomes a press of the attack or use binding, a tick,
                // then a release.
                if (screen == null) {
                    key(mc, button == 0 ? "attack" : "use", true);
                    mc.tick();
                    key(mc, button == 0 ? "attack" : "use", false);
                    break;
                }
                // The screen gets method_25402 and then method_25406 at the same point and button.
                screen.method_25402(new class_11909(x, y, button), false);
                screen.method_25406(new class_11909(x, y, button));
                break;
            }
            case "drag": {
                double x1 = Double.parseDouble(a[1]);
                double y1 = Double.parseDouble(a[2]);
                double x2 = Double.parseDouble(a[3]);
                double y2 = Double.parseDouble(a[4]);
                if (screen == null) break;
                screen.method_25402(new class_11909(x1, y1, 0), false);
                // The drag is split into four equal moves: from 0,0 to 40,20 it passes 10,5,
                // 20,10, 30,15 and 40,20, each with a delta of 10,5.
                int steps = 4;
                for (int i = 1; i <= steps; i++) {
                    double x = x1 + (x2 - x1) * i / steps;
                    double y = y1 + (y2 - y1) * i / steps;
                    screen.method_25403(new class_11909(x, y, 0), (x2 - x1) / steps, (y2 - y1) / steps);
                }
                screen.method_25406(new class_11909(x2, y2, 0));
                mc.mouseX = (int) x2;
                mc.mouseY = (int) y2;
                break;
            }
            case "scroll":
                // Passes the point, 0 for the horizontal amount, and N as the vertical amount.
                if (screen != null) screen.method_25401(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
                break;
            case "type":
                // substring(5) drops the "type " prefix, so spaces inside the text are typed too.
                if (screen != null) for (char c : line.substring(5).toCharArray()) screen.method_25400(c);
                break;
            case "tick":
                // the game runs 20 ticks a second
                for (int i = 1; i < (a.length > 1 ? Integer.parseInt(a[1]) : 1); i++) {
                    mc.tick();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                break;
            case "focus":
                // Any word other than "off" sets the window focused.
                mc.method_22683().focused = !"off".equals(a[1]);
                break;
            case "player": {
                // another player appears next to you (the server would tell the game)
                class_742 other = new class_742(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8)), a[1]));
                // The new player stands three blocks along x from the local player, at the same
                // height and z.
                other.method_5814(mc.field_1724.method_23317() + 3, mc.field_1724.method_23318(), mc.field_1724.method_23321());
                // It is added both to the world's players and to the tab list, so the tab command
                // sees it as well.
                mc.field_1687.players.add(other);
                mc.method_1562().players.add(new class_640(other.method_7334()));
                break;
            }
            case "tab":
                // the tab list, with what the mod's presence lookups answer for each row
                for (class_640 row : mc.method_1562().method_2880()) {
                    String name = row.method_2966().name();
                    // Tag, cape and aura are printed only for rows that isDradevanPlayer accepts;
                    // the cape and aura lookups go by name.
                    System.out.println("tab " + name + (DradevanClientPresence.isDradevanPlayer(row) ? " [Dradevan " + DradevanClientPresence.getEquippedTag(row)
                            + ", cape " + DradevanClientPresence.getEquippedCape(name) + ", aura " + DradevanClientPresence.getEquippedAura(name) + "]" : ""));
                }
                break;
            case "leave":
                mc.leaveWorld();
                break;
            // the local player's state, as the server would set it
            case "pos":
                mc.field_1724.method_5814(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                // The fifth word sets the yaw.
                mc.field_1724.method_36456(Float.parseFloat(a[4]));
                break;
            case "item": {
                class_1792 item = ITEMS.get(a[2]);
                if (item == null) throw new IllegalArgumentException("unknown item " + a[2]);
                // The count defaults to 1, and a fifth word sets the damage through method_7974.
                class_1799 stack = new class_1799(item, a.length > 3 ? Integer.parseInt(a[3]) : 1);
                if (a.length > 4) stack.method_7974(Integer.parseInt(a[4]));
                // The first word after item is the inventory slot passed to method_5447.
                mc.field_1724.method_31548().method_5447(Integer.parseInt(a[1]), stack);
                break;
            }
            case "effect": {
                class_6880<class_1291> effect = EFFECTS.get(a[1]);
                if (effect == null) throw new IllegalArgumentException("unknown effect " + a[1]);
                // Seconds become ticks at 20 per second, and the level is one-based: "effect speed
                // 10 2" gives 200 ticks and a third argument of 1. Without a level it is 0.
                mc.field_1724.method_6092(new class_1293(effect, Integer.parseInt(a[2]) * 20, a.length > 3 ? Integer.parseInt(a[3]) - 1 : 0));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    static void key(class_310 mc, String name, boolean down) {
        // Key names are matched in lowercase, so "W" and "w" give the same code.
        Integer code = KEYS.get(name.toLowerCase());
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        // the game hands a key to the open screen; bindings fire only with no screen open
        if (down && mc.field_1755 != null) mc.field_1755.method_25404(code);
        else class_304.method_1416(code, down);
    }

    /**
     * Prints a header naming the open screen's class, if any, then every drawn text with its
     * position.
     */
    static void print(class_310 mc, class_332 frame) {
        System.out.println("---- frame" + (mc.field_1755 != null ? " (" + mc.field_1755.getClass().getSimpleName() + ")" : "") + " ----");
        for (class_332.Drawn d : frame.texts()) {
            // x is right-aligned and y left-aligned, each four characters wide; non-text kinds are
            // prefixed with their kind, and each § and the character after it are removed, so
            // "§aHi" prints as "Hi".
            System.out.println(String.format("%4d,%-4d %s", d.x, d.y, ("text".equals(d.kind) ? "" : d.kind + " ") + d.text.replaceAll("§.", "")));
        }
    }
}
