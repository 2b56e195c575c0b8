/* Stand-in (Minecraft's DustParticleEffect): a dust particle of a colour and size. */
package net.minecraft;

public class class_2390 implements class_2394 {
    private final int color;
    private final float scale;

    public class_2390(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public class_2396<?> method_10295() {
        return class_2398.field_11212;
    }

    @Override
    public String toString() {
        return String.format("dust #%06X %.2f", color & 0xFFFFFF, scale);
    }
}
