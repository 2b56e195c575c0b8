package net.minecraft;

public class class_1723 extends net.minecraft.class_1703 {
    public class_1723() {
    }
}
