/* Stand-in (Minecraft's MatrixStack): a stack of translations. */
package net.minecraft;

import java.util.ArrayDeque;

public class class_4587 {
    private final ArrayDeque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(0, 0, 0));
    }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(top.x, top.y, top.z));
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        class_4665 top = stack.peek();
        top.x += x;
        top.y += y;
        top.z += z;
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /**
     * Holds only a translation, where Minecraft's entry holds position and normal matrices.
     */
    public static class class_4665 {
        public float x;
        public float y;
        public float z;

        class_4665(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
