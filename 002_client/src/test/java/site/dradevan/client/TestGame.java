package site.dradevan.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_642;
import net.minecraft.class_742;

import site.dradevan.client.mixin.MinecraftClientSessionAccessor;

/** Starts the mod once per test JVM as the loader does, on the stand-in client with a world and player. */
final class TestGame {

    /** The client with the session accessor mixin applied, as the loader leaves it. */
    static final class Client extends class_310 implements MinecraftClientSessionAccessor {
        Client(File dir) {
            super(dir, 854, 480, "Steve");
        }

        @Override
        public void dradevan$setSession(class_320 session) {
            field_1726 = session;
        }
    }

    static Client mc;
    static File dir;

    private TestGame() {
    }

    static synchronized Client start() throws Exception {
        if (mc != null) return mc;
        dir = Files.createTempDirectory("dradevan-game").toFile();
        FabricLoaderImpl.INSTANCE.setGameDir(dir.toPath());
        mc = new Client(dir);
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                TestGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                TestGame.class.getResourceAsStream("/assets/dradevan-client/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : lang.entrySet()) class_5250.LANGUAGE.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return mc;
    }

    /** A fresh world with the local player at 8.5, 64, -3.5 on the given server (null: singleplayer). */
    static class_742 join(String server) {
        mc.leaveWorld();
        class_742 p = new class_742(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()), "Steve"));
        p.method_5814(8.5, 64, -3.5);
        mc.joinWorld(new class_1937(), p, server == null ? null : new class_642("S", server, class_642.class_8678.field_45611));
        return p;
    }

    static void reset() {
        DradevanClientMod.CONFIG.resetDefaults();
        DradevanClientMod.CONFIG.resetClientSettings();
        DradevanClientMod.CONFIG.zoom = false;
        DradevanClientMod.CONFIG.freelook = false;
        mc.method_1507(null);
    }

    static void tap(int key) {
        if (mc.field_1755 != null) mc.field_1755.method_25404(key);
        else class_304.method_1416(key, true);
        mc.tick();
        class_304.method_1416(key, false);
        mc.tick();
    }

    static void click(double x, double y, int button) {
        class_437 s = mc.field_1755;
        s.method_25402(new class_11909(x, y, button), false);
        s.method_25406(new class_11909(x, y, button));
    }

    static void drag(double x1, double y1, double x2, double y2) {
        class_437 s = mc.field_1755;
        s.method_25402(new class_11909(x1, y1, 0), false);
        for (int i = 1; i <= 4; i++) {
            s.method_25403(new class_11909(x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0), (x2 - x1) / 4, (y2 - y1) / 4);
        }
        s.method_25406(new class_11909(x2, y2, 0));
    }

    static String frameText() {
        class_332 frame = mc.render(0f);
        StringBuilder sb = new StringBuilder();
        for (class_332.Drawn d : frame.texts()) sb.append(d.x).append(',').append(d.y).append(' ').append(d.text).append('\n');
        return sb.toString();
    }

    static JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(dir.toPath().resolve("config/dradevan-hud.json"))).getAsJsonObject();
    }
}
