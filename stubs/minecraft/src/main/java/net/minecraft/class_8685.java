package net.minecraft;

public record class_8685(net.minecraft.class_12079.class_12081 comp_1626, net.minecraft.class_12079.class_12081 comp_1627, net.minecraft.class_12079.class_12081 comp_1628, java.lang.Object comp_1629, boolean comp_1630) {
}
