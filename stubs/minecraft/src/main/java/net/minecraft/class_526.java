package net.minecraft;

public class class_526 {
    public class_526() {
    }
}
