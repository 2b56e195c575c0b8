package net.minecraft;

public class class_433 {
    public class_433() {
    }
}
