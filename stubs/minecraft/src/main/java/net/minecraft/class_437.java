/*
 * Stand-in (Minecraft's Screen): its size, client and font are set when the client opens it, then
 * its init runs. Mouse input goes to the screen's overrides; the base passes clicks, keys and typed
 * text on to its widgets, and draws them.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_364 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sizes the screen, clears its widgets and runs its init, as the client does on opening it. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_4068 d : drawables) d.method_25394(ctx, mouseX, mouseY, delta);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364> T method_37063(T widget) {
        children.add(widget);
        if (widget instanceof class_4068) drawables.add((class_4068) widget);
        return widget;
    }

    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : children) {
            if (child.method_25402(click, doubled)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return focused != null && focused.method_25406(click);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Escape (256) closes the screen; other keys go to the focused widget. */
    @Override
    public boolean method_25404(int keyCode) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode);
    }

    @Override
    public boolean method_25400(char chr) {
        return focused != null && focused.method_25400(chr);
    }
}
