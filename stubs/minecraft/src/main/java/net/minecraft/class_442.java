package net.minecraft;

public class class_442 {
    public class_442() {
    }
}
