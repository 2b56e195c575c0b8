package net.minecraft;

public class class_12077 {
    public class_12077() {
    }
}
