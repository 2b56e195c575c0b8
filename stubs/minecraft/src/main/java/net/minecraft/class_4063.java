package net.minecraft;

public class class_4063 {
    public class_4063() {
    }
}
