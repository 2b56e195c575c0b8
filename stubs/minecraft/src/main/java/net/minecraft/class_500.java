package net.minecraft;

public class class_500 {
    public class_500() {
    }
}
