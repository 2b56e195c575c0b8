package net.minecraft;

public class class_639 {
    public class_639() {
    }
    public static net.minecraft.class_639 method_2950(java.lang.String a0) {
        return null;
    }
}
