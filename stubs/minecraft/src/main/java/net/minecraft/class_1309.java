/* Stand-in (Minecraft's LivingEntity): health, held off-hand stack, main arm and status effects. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_1309 extends class_1297 {
    public float health = 20f;
    public float maxHealth = 20f;
    public final List<class_1293> effects = new ArrayList<>();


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

    public Collection<class_1293> method_6026() {
        return effects;
    }
}
