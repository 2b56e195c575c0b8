/* Stand-in (Minecraft's Window): scaled size and focus. */
package net.minecraft;

public class class_1041 {
    public int width;
    public int height;
    public boolean focused = true;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
