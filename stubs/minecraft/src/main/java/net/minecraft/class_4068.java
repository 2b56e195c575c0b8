/* Stand-in (Minecraft's drawable): draws itself into a draw context. */
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 ctx, int mouseX, int mouseY, float delta);
}
