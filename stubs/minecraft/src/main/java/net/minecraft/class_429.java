package net.minecraft;

public class class_429 {
    public class_429() {
    }
}
