/*
 * Stand-in (Minecraft's PlayerInventory): 36 main slots (0-8 the hotbar), then the player's four
 * armour slots (36 feet to 39 head), and the selected hotbar slot.
 */
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};

    private final class_1657 player;
    private final class_1799[] main = new class_1799[36];
    private int selected;

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(main, class_1799.field_8037);
    }

    public int method_67532() {
        return selected;
    }

    public class_1799 method_5438(int slot) {
        return slot < 36 ? main[slot] : player.method_6118(ARMOR_SLOTS[slot - 36]);
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) main[slot] = stack;
        else player.method_5673(ARMOR_SLOTS[slot - 36], stack);
    }

    public int method_5439() {
        return 40;
    }

    /** How many of that item the player carries in all slots. */
    public int method_18861(class_1792 kind) {
        int n = 0;
        for (int i = 0; i < method_5439(); i++) if (method_5438(i).method_31574(kind)) n += method_5438(i).method_7947();
        return n;
    }
}
