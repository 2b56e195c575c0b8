package site.dradevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static site.dradevan.client.TestGame.mc;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_2960;
import net.minecraft.class_640;
import net.minecraft.class_742;

import org.junit.BeforeClass;
import org.junit.Test;

import site.dradevan.standin.StandInServer;

/** Presence and the custom skin against the stand-in server (hosts file and trust store from the build). */
public class ClientNetworkTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(System.getProperty("standin.keystore"), 443);
        TestGame.start();
    }

    @Test
    public void presencePostsAndReturnsOtherUsersOnTheSameServer() throws Exception {
        TestGame.reset();
        // another user is already on the server
        post("{\"username\":\"Alex\",\"server\":\"play.host\",\"tag\":\"tag_og\",\"cape\":\"cyber_cape\",\"aura\":\"frost_ring\"}");
        // one whose cosmetics are JSON null reads as none and does not drop the others
        post("{\"username\":\"Kai\",\"server\":\"play.host\",\"tag\":null,\"cape\":null,\"aura\":\"frost_ring\"}");
        DradevanClientMod.CONFIG.equippedCape = "nebula_cape";
        class_742 me = TestGame.join(" Play.Host:25565 ");
        class_742 alex = new class_742(new GameProfile(UUID.randomUUID(), "Alex"));
        alex.method_5814(11, 64, -3.5);
        mc.field_1687.players.add(alex);
        waitFor(() -> {
            mc.tick();
            return "cyber_cape".equals(DradevanClientPresence.getEquippedCape("ALEX"));
        });
        JsonObject mine = server.presence.get("steve");
        assertEquals("play.host", mine.get("server").getAsString());
        assertEquals("nebula_cape", mine.get("cape").getAsString());
        assertEquals("frost_ring", DradevanClientPresence.getEquippedAura("alex"));
        assertEquals("none", DradevanClientPresence.getEquippedCape("Kai"));
        assertEquals("frost_ring", DradevanClientPresence.getEquippedAura("Kai"));
        class_640 row = new class_640(alex.method_7334());
        assertTrue(DradevanClientPresence.isDradevanPlayer(row));
        assertEquals("tag_og", DradevanClientPresence.getEquippedTag(row));

        // the aura pass draws Alex's aura
        WorldRenderContext.Recording pass = new WorldRenderContext.Recording();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(pass);
        assertTrue(pass.submitted.toString(), pass.submitted.stream().anyMatch(s -> s.startsWith("dradevan_aura_glow: ") && !s.endsWith(": 0 vertices")));

        // leaving the server clears them
        TestGame.join(null);
        waitFor(() -> {
            mc.tick();
            return "none".equals(DradevanClientPresence.getEquippedCape("Alex"));
        });
        assertFalse(DradevanClientPresence.isDradevanPlayer(row));
        waitFor(() -> !server.presence.containsKey("steve"));
        DradevanClientMod.CONFIG.equippedCape = "none";
    }

    @Test
    public void customSkinDownloadedOnceAndRegistered() throws Exception {
        DradevanClientMod.CONFIG.customSkinName = "Notch";
        assertNull(DradevanSkinAndCosmetics.getCustomSkinAsset());
        class_2960 id = class_2960.method_60655("dradevan-client", "dynamic/skin_notch");
        waitFor(() -> {
            mc.tick();
            return DradevanSkinAndCosmetics.getCustomSkinAsset() != null;
        });
        assertEquals(64, mc.method_1531().textures.get(id).image.width);
        DradevanSkinAndCosmetics.getCustomSkinAsset();
        long downloads;
        synchronized (server.requests) {
            downloads = server.requests.stream().filter("mc-heads.net GET /skin/Notch"::equals).count();
        }
        assertEquals(1, downloads);

        // the id is lowercased the same whatever the default locale (Turkish has a dotless i)
        Locale previous = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DradevanClientMod.CONFIG.customSkinName = "Ivy";
            waitFor(() -> {
                mc.tick();
                DradevanSkinAndCosmetics.getCustomSkinAsset();
                return mc.method_1531().textures.containsKey(class_2960.method_60655("dradevan-client", "dynamic/skin_ivy"));
            });
        } finally {
            Locale.setDefault(previous);
        }
        DradevanClientMod.CONFIG.customSkinName = "";
    }

    private static void post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://presence.example/api/client/presence").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
