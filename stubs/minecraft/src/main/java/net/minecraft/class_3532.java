package net.minecraft;

public class class_3532 {
    public class_3532() {
    }
    public static int method_15340(int a0, int a1, int a2) {
        return 0;
    }
    public static float method_15363(float a0, float a1, float a2) {
        return 0f;
    }
    public static float method_15374(float a0) {
        return 0f;
    }
}
