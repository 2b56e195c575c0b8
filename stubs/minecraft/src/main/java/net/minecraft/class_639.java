/* Stand-in (Minecraft's ServerAddress): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_639 {
    public static class_639 method_2950(java.lang.String a0) {
        return null;
    }
}
