package net.minecraft;

public class class_4597 {
    public class_4597() {
    }
}
