package net.minecraft;

public class class_8020 {
    public class_8020() {
    }
}
