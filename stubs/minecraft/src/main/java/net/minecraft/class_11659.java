/* Stand-in (Minecraft's OrderedRenderCommandQueue): only what the mod names, a type or mixin target here. */
package net.minecraft;

public interface class_11659 {
    void method_73483(class_4587 a0, class_1921 a1, class_11659.class_11660 a2);

    public interface class_11660 {
        void render(class_4587.class_4665 a0, class_4588 a1);
    }
}
