/* Stand-in (Minecraft's RenderSetup builder): each step returns the setup. */
package net.minecraft;

public class class_12247 {
    public static class_12247 method_75927(Object pipeline) {
        return new class_12247();
    }

    public class_12247 method_75937() {
        return this;
    }

    public class_12247 method_75938() {
        return this;
    }
}
