/* Stand-in (Minecraft's ClientConnection): local (singleplayer) or remote. */
package net.minecraft;

public class class_2535 {
    private final boolean local;

    public class_2535(boolean local) {
        this.local = local;
    }

    public boolean method_10771() {
        return local;
    }
}
