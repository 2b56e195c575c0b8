/*
 * Stand-in (Minecraft's KeyBinding): a named key with a default key code; the client presses and
 * releases it by key code, and a press is also counted until wasPressed takes it.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final int defaultKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String id, int defaultKey, class_11900 category) {
        this.defaultKey = defaultKey;
        ALL.add(this);
    }

    /** The group a binding is listed under in the controls, made from an identifier. */
    public static final class class_11900 {
        private class_11900() {
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** A key went down or up: every binding on that key follows it. */
    public static void method_1416(int keyCode, boolean down) {
        for (class_304 k : ALL) {
            if (k.defaultKey != keyCode) continue;
            if (down && !k.pressed) k.timesPressed++;
            k.pressed = down;
        }
    }
}
