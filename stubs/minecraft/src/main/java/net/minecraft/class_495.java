package net.minecraft;

public class class_495 {
    public class_495() {
    }
}
