/* Stand-in (Minecraft's BlockPos). */
package net.minecraft;

/**
 * No equals or hashCode here, so two positions with the same coordinates are not equal, unlike
 * Minecraft's.
 */
public class class_2338 {
    public final int x;
    public final int y;
    public final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
