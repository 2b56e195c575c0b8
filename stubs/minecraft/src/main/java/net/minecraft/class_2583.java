/* Stand-in (Minecraft's Style): colour and bold. */
package net.minecraft;

public class class_2583 {
    public final Integer color;
    public final Boolean bold;

    public class_2583() {
        this(null, null);
    }

    private class_2583(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, bold);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold);
    }
}
