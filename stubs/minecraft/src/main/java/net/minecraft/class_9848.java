/* Stand-in (Minecraft's ColorHelper): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_9848 {
    public static int method_61317(float a0) {
        return 0;
    }
}
