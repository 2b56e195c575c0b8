/* Stand-in (Minecraft's GUI element): something on a screen that takes mouse, key and text input. */
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    default boolean method_25406(class_11909 click) {
        return false;
    }

    default boolean method_25400(char chr) {
        return false;
    }

    default boolean method_25404(int keyCode) {
        return false;
    }
}
