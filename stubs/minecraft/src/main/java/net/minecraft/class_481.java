package net.minecraft;

public class class_481 {
    public class_481() {
    }
}
