package net.minecraft;

public class class_480 {
    public class_480() {
    }
}
