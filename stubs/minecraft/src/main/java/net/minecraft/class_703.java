package net.minecraft;

public class class_703 {
    public class_703() {
    }
}
