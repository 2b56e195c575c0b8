/* Stand-in (Minecraft's RenderLayer): a named layer. */
package net.minecraft;

public class class_1921 {
    public final String name;

    private class_1921(String name) {
        this.name = name;
    }

    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name);
    }
}
