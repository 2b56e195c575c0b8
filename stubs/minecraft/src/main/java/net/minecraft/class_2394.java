/* Stand-in (Minecraft's ParticleEffect): only what the mod names, a type or mixin target here. */
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
