package net.minecraft;

public class class_1058 {
    public class_1058() {
    }
}
