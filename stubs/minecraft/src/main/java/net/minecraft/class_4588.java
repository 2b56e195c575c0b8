/* Stand-in (Minecraft's VertexConsumer): only what the mod names, a type or mixin target here. */
package net.minecraft;

public interface class_4588 {
    class_4588 method_56824(class_4587.class_4665 a0, float a1, float a2, float a3);
    class_4588 method_1336(int a0, int a1, int a2, int a3);
}
