/* Stand-in (Minecraft's ScreenHandler): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_1703 {
    public java.util.List<class_1735> field_7761;
}
