package net.minecraft;

public class class_476 {
    public class_476() {
    }
}
