/* Stand-in (Minecraft's TextFieldWidget): typed text up to a maximum length, backspace removes. */
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public boolean method_25400(char chr) {
        if (chr < ' ' || text.length() >= maxLength) return false;
        // Text is always appended at the end: unlike Minecraft's field, there is no cursor or
        // selection here, and backspace only drops the last character.
        text += chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode) {
        if (keyCode != 259 || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0xFF000000);
        String shown = text.isEmpty() && placeholder != null ? placeholder.getString() : text;
        ctx.method_25303(class_310.method_1551().field_1772, shown, method_46426() + 4, method_46427() + (method_25364() - 8) / 2, 0xFFE0E0E0);
    }
}
