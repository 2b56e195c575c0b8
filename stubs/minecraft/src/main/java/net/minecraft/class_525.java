package net.minecraft;

public class class_525 {
    public class_525() {
    }
}
