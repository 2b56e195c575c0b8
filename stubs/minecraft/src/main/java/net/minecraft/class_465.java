package net.minecraft;

public class class_465<T extends net.minecraft.class_1703> extends net.minecraft.class_437 {
    protected int field_25267;
    protected int field_25268;
    public class_465(T a0, net.minecraft.class_1661 a1, net.minecraft.class_2561 a2) {
        super(a2);
    }
}
