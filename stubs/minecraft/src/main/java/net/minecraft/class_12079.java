/* Stand-in (Minecraft's AssetInfo): only what the mod names, a type or mixin target here. */
package net.minecraft;

public interface class_12079 {

    public static record class_10726(class_2960 comp_3627, class_2960 comp_3628) implements class_12079.class_12081 {
    }

    public interface class_12081 {
    }
}
