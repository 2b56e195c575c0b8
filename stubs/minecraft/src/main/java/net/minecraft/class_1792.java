/* Stand-in (Minecraft's Item): an item kind, known by its id, and its durability (0: none). */
package net.minecraft;

public class class_1792 {
    private final String id;
    final int maxDamage;

    class_1792(String id, int maxDamage) {
        this.id = id;
        this.maxDamage = maxDamage;
    }

    @Override
    public String toString() {
        return id;
    }
}
