package net.minecraft;

public class class_8519 {
    public class_8519() {
    }
}
