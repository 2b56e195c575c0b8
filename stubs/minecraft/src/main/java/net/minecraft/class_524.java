package net.minecraft;

public class class_524 {
    public class_524() {
    }
}
