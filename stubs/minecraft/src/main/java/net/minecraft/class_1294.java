/* Stand-in (Minecraft's StatusEffects): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_1294 {
    public static final class_6880<class_1291> field_5925 = () -> "minecraft:night_vision";
}
