/* Stand-in (Minecraft's PressableWidget): a click presses it; drawn as background, then content. */
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click) {
        method_25306();
    }

    @Override
    protected final void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_75794(ctx, mouseX, mouseY, delta);
        method_75752(ctx, mouseX, mouseY, delta);
    }

    protected final void method_75794(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Flat grey fill, lighter when hovered, where Minecraft draws the button's sprite
        // textures.
        ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(),
                method_25367() ? 0xFF505050 : 0xFF303030);
    }

    protected abstract void method_75752(class_332 ctx, int mouseX, int mouseY, float delta);
}
