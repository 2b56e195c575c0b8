/* Stand-in (Minecraft's RenderPipelines): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_10799 {
    public static final java.lang.Object field_56883 = null;
    public static final java.lang.Object field_56825 = null;
}
