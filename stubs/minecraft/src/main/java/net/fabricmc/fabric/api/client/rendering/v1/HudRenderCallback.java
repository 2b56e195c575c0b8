/* Stand-in (Fabric API's HudRenderCallback): drawing on the in-game HUD each frame. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(list -> (ctx, tick) -> {
        for (HudRenderCallback l : list) l.onHudRender(ctx, tick);
    });

    void onHudRender(class_332 ctx, class_9779 tickCounter);
}
