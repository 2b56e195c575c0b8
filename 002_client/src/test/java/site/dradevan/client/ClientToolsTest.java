package site.dradevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static site.dradevan.client.TestGame.frameText;
import static site.dradevan.client.TestGame.mc;
import static site.dradevan.client.TestGame.tap;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_742;

import org.junit.Before;
import org.junit.Test;

/** The tools DradevanClientMod applies from ticks, keys and the world pass. */
public class ClientToolsTest {

    private DradevanHudConfig config;
    private class_742 player;

    @Before
    public void setUp() throws Exception {
        TestGame.start();
        TestGame.reset();
        config = DradevanClientMod.CONFIG;
        player = TestGame.join("play.example.net");
    }

    @Test
    public void toggleSprintFlipsOnTheKeyAndShowsInTheHud() {
        config.setModuleEnabled("toggle-sprint", true);
        config.toggleSprint = true;
        class_304.method_1416(87, true);
        tap(341);
        mc.tick();
        assertTrue("sprints with the key released", player.method_5624());
        assertTrue(frameText().contains("Sprint: Toggled"));
        tap(341);
        assertFalse(player.method_5624());
        assertTrue(frameText().contains("Sprint: Off"));
        class_304.method_1416(87, false);

        config.toggleSprint = false;
        tap(341);
        assertFalse(player.method_5624());
    }

    @Test
    public void toggleSneakFlipsOnTheKey() {
        config.toggleSneak = true;
        tap(340);
        mc.tick();
        assertTrue(player.method_5715());
        tap(340);
        assertFalse(player.method_5715());
    }

    @Test
    public void hitboxesDrawnForEntitiesInRange() {
        class_742 near = new class_742(new GameProfile(UUID.randomUUID(), "Near"));
        near.method_5814(10, 64, -3.5);
        class_742 far = new class_742(new GameProfile(UUID.randomUUID(), "Far"));
        far.method_5814(60, 64, -3.5);
        mc.field_1687.entities.add(near);
        mc.field_1687.entities.add(far);
        assertEquals(0, hitboxPass());

        config.hitboxes = true;
        config.toolSettings.hitboxMaxDistance = 16;
        // 12 edges, the eye line and the sight ray, two vertices each, for the near one only
        assertEquals(28, hitboxPass());
        config.hitboxEyeLevel = false;
        config.hitboxLookVector = false;
        assertEquals(24, hitboxPass());
        config.toolSettings.hitboxMaxDistance = 0;
        assertEquals(48, hitboxPass());
    }

    private int hitboxPass() {
        WorldRenderContext.Recording pass = new WorldRenderContext.Recording();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(pass);
        int vertices = 0;
        for (String s : pass.submitted) if (s.startsWith("dradevan_hitboxes: ")) vertices += Integer.parseInt(s.replaceAll("\\D", ""));
        return vertices;
    }

    @Test
    public void dynamicFpsThrottlesWhileUnfocused() {
        config.dynamicFps = true;
        mc.method_22683().focused = false;
        mc.tick();
        assertEquals(15, (int) mc.field_1690.method_42524().method_41753());
        mc.tick();
        assertEquals(15, mc.method_47599());
        mc.method_22683().focused = true;
        mc.tick();
        assertEquals(120, (int) mc.field_1690.method_42524().method_41753());
        config.dynamicFps = false;
        mc.method_22683().focused = false;
        mc.tick();
        assertEquals(120, (int) mc.field_1690.method_42524().method_41753());
        mc.method_22683().focused = true;
    }

    @Test
    public void ramCleanerTrimsWhileOn() {
        int before = DradevanClientMod.memoryTrims;
        for (int i = 0; i < 1200; i++) mc.tick();
        assertEquals(before, DradevanClientMod.memoryTrims);
        config.autoMemoryTrim = true;
        for (int i = 0; i < 1200; i++) mc.tick();
        assertEquals(before + 1, DradevanClientMod.memoryTrims);
    }

    @Test
    public void stopwatchKeyStartsStopsAndResets() throws Exception {
        config.setModuleEnabled("stopwatch", true);
        tap(74);
        Thread.sleep(250);
        tap(74);
        String stopped = frameText();
        assertTrue(stopped, stopped.matches("(?s).*Stopwatch 00:0[0-9]\\.[2-9].*"));
        Thread.sleep(150);
        assertEquals(stopped, frameText());
        tap(74);
        assertTrue(frameText().contains("Stopwatch 00:00.0"));
    }
}
