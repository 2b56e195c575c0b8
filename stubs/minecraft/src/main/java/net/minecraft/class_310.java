/*
 * Stand-in (Minecraft's MinecraftClient): the one client, holding its window, options, session,
 * run folder, open screen and, once made, a world and a local player. tick() runs queued tasks and
 * the client tick event; render() draws a frame (world pass, HUD, open screen) into a recording
 * draw context and returns it.
 */
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

public class class_310 {
    private static class_310 instance;

    public class_742 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    /** The entity under the crosshair, or null. */
    public class_1297 field_1692;
    public class_1937 field_1687;
    public final class_757 field_1773 = new class_757();
    public final File field_1697;
    public final class_309 field_1774 = new class_309();
    protected class_320 field_1726;
    private final class_1041 window;
    private final class_1060 textures = new class_1060();
    private final List<Runnable> tasks = new ArrayList<>();
    private class_642 serverEntry;
    private class_634 networkHandler;
    private boolean paused;
    /** Frames a second: the stand-in renders at its frame-rate limit. */
    public int fps;
    public int mouseX;
    public int mouseY;

    public class_310(File runDirectory, int width, int height, String username) {
        field_1697 = runDirectory;
        window = new class_1041(width, height);
        field_1726 = new class_320(username, UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes()), "0", Optional.empty(), Optional.empty());
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public boolean method_1569() {
        return window.focused;
    }

    public int method_47599() {
        return fps;
    }

    /** Opens a screen (sized to the window, then its init runs) or, for null, closes it. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.width, window.height);
    }

    public class_320 method_1548() {
        return field_1726;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    /** Joins a world: a server (null for singleplayer) and the local player in it. */
    public void joinWorld(class_1937 world, class_742 player, class_642 server) {
        field_1687 = world;
        field_1724 = player;
        serverEntry = server;
        networkHandler = new class_634(server == null);
        world.players.add(player);
    }

    public void leaveWorld() {
        field_1687 = null;
        field_1724 = null;
        serverEntry = null;
        networkHandler = null;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public boolean method_1542() {
        return field_1687 != null && serverEntry == null;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public boolean method_1493() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void tick() {
        List<Runnable> run;
        synchronized (tasks) {
            run = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable r : run) r.run();
        fps = field_1690.method_42524().method_41753();
        if (field_1724 != null) field_1724.method_6050();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public class_332 render(float tickDelta) {
        class_332 ctx = new class_332(window.width, window.height);
        if (field_1687 != null) {
            WorldRenderContext world = new WorldRenderContext.Recording();
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(world);
            if (!field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(ctx, new class_9779());
        }
        if (field_1755 != null) field_1755.method_25394(ctx, mouseX, mouseY, tickDelta);
        return ctx;
    }
}
