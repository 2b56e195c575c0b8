/* Stand-in (Minecraft's FogRenderer): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_758 {

    public static enum class_4596 {
        field_60101, field_60102;
    }
}
