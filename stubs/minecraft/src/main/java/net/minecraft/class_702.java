package net.minecraft;

public class class_702 {
    public class_702() {
    }
}
