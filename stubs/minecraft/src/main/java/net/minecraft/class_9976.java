package net.minecraft;

public class class_9976 {
    public class_9976() {
    }
}
