package net.minecraft;

public class class_479 {
    public class_479() {
    }
}
