/* Stand-in (Minecraft's Keyboard): the clipboard. */
package net.minecraft;

public class class_309 {
    public String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
    }
}
