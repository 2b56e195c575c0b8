/* Stand-in (Minecraft's ItemStack): an item kind, a count and damage (its item's durability the most). */
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public boolean method_31574(class_1792 kind) {
        return !method_7960() && item == kind;
    }

    /**
     * Gives null for the shared empty stack and the item even at count 0, where Minecraft gives
     * the air item for any empty stack.
     */
    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public int method_7919() {
        return damage;
    }

    public void method_7974(int damage) {
        this.damage = Math.max(0, Math.min(damage, method_7936()));
    }

    public int method_7936() {
        return item == null ? 0 : item.maxDamage;
    }

    public boolean method_7963() {
        return damage > 0;
    }
}
