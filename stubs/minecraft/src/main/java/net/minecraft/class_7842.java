/* Stand-in (Minecraft's TextWidget): a labelled widget. */
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }
}
