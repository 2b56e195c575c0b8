/* Stand-in (Minecraft's ClickableWidget): position, size, label, active and visible flags, hover. */
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public boolean method_25367() {
        return hovered;
    }

    public boolean method_49606() {
        return hovered;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    boolean contains(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public final void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = contains(mouseX, mouseY);
        method_48579(ctx, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 ctx, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any mouse button counts here and no click sound plays, unlike Minecraft's widget, which
        // by default takes only the left button and plays the press sound.
        if (!field_22763 || !contains(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click);
        return true;
    }

    /** What a click on the widget does. */
    public void method_25348(class_11909 click) {
    }
}
