package net.minecraft;

public class class_357 {
    public class_357() {
    }
}
