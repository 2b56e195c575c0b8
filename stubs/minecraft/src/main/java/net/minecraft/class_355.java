package net.minecraft;

public class class_355 {
    public class_355() {
    }
}
