package net.minecraft;

public class class_1291 {
    public class_1291() {
    }
}
