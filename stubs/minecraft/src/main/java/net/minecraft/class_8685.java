/* Stand-in (Minecraft's SkinTextures): only what the mod names, a type or mixin target here. */
package net.minecraft;

public record class_8685(class_12079.class_12081 comp_1626, class_12079.class_12081 comp_1627, class_12079.class_12081 comp_1628, java.lang.Object comp_1629, boolean comp_1630) {
}
