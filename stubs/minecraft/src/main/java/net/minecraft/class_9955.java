package net.minecraft;

public class class_9955 {
    public class_9955() {
    }
}
