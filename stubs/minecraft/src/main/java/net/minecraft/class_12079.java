package net.minecraft;

public interface class_12079 {

    public static record class_10726(net.minecraft.class_2960 comp_3627, net.minecraft.class_2960 comp_3628) implements net.minecraft.class_12079.class_12081 {
    }

    public interface class_12081 {
    }
}
