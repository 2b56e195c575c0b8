/* Stand-in (Minecraft's PlayerInventory): 36 main slots (0-8 the hotbar), 4 armour slots, selection. */
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public final class_1799[] main = new class_1799[36];
    public final class_1799[] armor = new class_1799[4];
    public int selected;

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
        Arrays.fill(armor, class_1799.field_8037);
    }

    public int method_67532() {
        return selected;
    }

    public class_1799 method_5438(int slot) {
        return slot < 36 ? main[slot] : armor[slot - 36];
    }

    public int method_5439() {
        return 40;
    }

    /** How many of that item the player carries in all slots. */
    public int count(class_1792 kind) {
        int n = 0;
        for (int i = 0; i < method_5439(); i++) if (method_5438(i).method_31574(kind)) n += method_5438(i).method_7947();
        return n;
    }
}
