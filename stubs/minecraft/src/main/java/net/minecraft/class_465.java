/* Stand-in (Minecraft's HandledScreen): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected int field_25267;
    protected int field_25268;
    public class_465(T a0, class_1661 a1, class_2561 a2) {
        super(a2);
    }
}
