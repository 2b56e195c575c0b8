/* Stand-in (Fabric API's WorldRenderEvents): the world pass after entities are drawn. */
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(list -> ctx -> {
        for (AfterEntities l : list) l.afterEntities(ctx);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }
}
