/*
 * Stand-in (Minecraft's DrawContext): nothing is rendered; every fill, gradient, texture and text
 * is recorded with its position after the current matrix, so a frame can be shown as text.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** One recorded draw: kind ("fill", "gradient", "texture", "text", "item"), box, colour and text (an item's id). */
    public static final class Drawn {
        public final String kind;
        public final int x;
        public final int y;
        public final int x2;
        public final int y2;
        public final int color;
        public final String text;

        Drawn(String kind, int x, int y, int x2, int y2, int color, String text) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
            this.color = color;
            this.text = text;
        }

        @Override
        public String toString() {
            return kind + " " + x + "," + y + (text != null ? " \"" + text + "\"" : " " + x2 + "," + y2) + String.format(" #%08X", color);
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** The recorded text, in drawing order. */
    public List<Drawn> texts() {
        List<Drawn> out = new ArrayList<>();
        for (Drawn d : drawn) if (d.text != null) out.add(d);
        return out;
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        drawn.add(new Drawn(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color, text));
    }

    /**
     * The corners are recorded as passed; Minecraft's fill swaps them so the first corner is the
     * smaller.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null);
    }

    /**
     * Only the top colour is recorded; colorBottom is ignored.
     */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", x1, y1, x2, y2, colorTop, null);
    }

    public void method_25290(Object pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture " + texture, x, y, x + width, y + height, 0xFFFFFFFF, null);
    }

    public void method_25293(Object pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        record("texture " + texture, x, y, x + width, y + height, color, null);
    }

    /**
     * Only the plain string is kept, so any colour or bold set in the text's style is lost, and no
     * shadow is recorded.
     */
    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        record("text", x, y, x, y, color, text.getString());
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        record("text", x, y, x, y, color, text);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        record("text", centerX - font.method_1727(text) / 2, y, centerX, y, color, text);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("item", x, y, x + 16, y + 16, 0xFFFFFFFF, stack.method_7909().toString());
    }

    /** The stack's count, when not 1, at its slot's lower right. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        method_25303(font, count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF);
    }

    /**
     * Empty here, so nothing is clipped; recorded draws outside the box stay in the list.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }
}
