/* Stand-in (Minecraft's StatusEffectInstance): an effect's name, amplifier and ticks left. */
package net.minecraft;

public class class_1293 {
    public final String name;
    public final int amplifier;
    private int duration;

    public class_1293(String name, int duration, int amplifier) {
        this.name = name;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public void tick() {
        if (duration > 0) duration--;
    }
}
