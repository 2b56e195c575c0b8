package net.minecraft;

public class class_425 {
    public class_425() {
    }
}
