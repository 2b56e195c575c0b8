package net.minecraft;

public class class_1294 {
    public static final net.minecraft.class_6880<net.minecraft.class_1291> field_5925 = () -> "minecraft:night_vision";
    public class_1294() {
    }
}
