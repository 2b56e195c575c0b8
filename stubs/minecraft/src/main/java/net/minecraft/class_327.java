/* Stand-in (Minecraft's TextRenderer): a fixed-width font, 6 pixels a character. */
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text == null ? 0 : text.replaceAll("§.", "").length() * 6;
    }
}
