package net.minecraft;

public class class_4603 {
    public class_4603() {
    }
}
