package net.minecraft;

public class class_329 {
    public class_329() {
    }
}
