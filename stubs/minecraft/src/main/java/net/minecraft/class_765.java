package net.minecraft;

public class class_765 {
    public class_765() {
    }
}
