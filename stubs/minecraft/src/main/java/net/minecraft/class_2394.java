package net.minecraft;

public interface class_2394 {
    net.minecraft.class_2396<?> method_10295();
}
