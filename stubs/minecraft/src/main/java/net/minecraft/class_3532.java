/* Stand-in (Minecraft's MathHelper): clamps and sine. */
package net.minecraft;

public class class_3532 {
    public static int method_15340(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float method_15363(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float method_15374(float radians) {
        // Exact sine here, where Minecraft's version reads a precomputed lookup table.
        return (float) Math.sin(radians);
    }
}
