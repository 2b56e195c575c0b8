package net.minecraft;

public class class_312 {
    public class_312() {
    }
}
