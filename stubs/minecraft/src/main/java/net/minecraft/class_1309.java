/* Stand-in (Minecraft's LivingEntity): health, equipment, held off-hand stack, main arm and status effects. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float health = 20f;
    public float maxHealth = 20f;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final List<class_1293> effects = new ArrayList<>();

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    public boolean method_31550() {
        return false;
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }

    /** Adds an effect, in place of one of the same kind. */
    public boolean method_6092(class_1293 effect) {
        effects.removeIf(e -> e.method_5579() == effect.method_5579());
        return effects.add(effect);
    }

    /** Counts each effect down a tick; those that run out end. */
    protected void method_6050() {
        effects.removeIf(e -> --e.duration <= 0);
    }
}
