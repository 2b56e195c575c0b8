package net.minecraft;

public class class_412 {
    public class_412() {
    }
    public static void method_36877(net.minecraft.class_437 a0, net.minecraft.class_310 a1, net.minecraft.class_639 a2, net.minecraft.class_642 a3, boolean a4, java.lang.Object a5) {
        
    }
}
