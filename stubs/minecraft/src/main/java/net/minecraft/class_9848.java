package net.minecraft;

public class class_9848 {
    public class_9848() {
    }
    public static int method_61317(float a0) {
        return 0;
    }
}
