package net.minecraft;

public class class_488 {
    public class_488() {
    }
}
