package net.minecraft;

public class class_641 {
    public class_641() {
    }
    public int method_2984() {
        return 0;
    }
    public net.minecraft.class_642 method_2982(int a0) {
        return null;
    }
    public void method_2988(net.minecraft.class_642 a0, boolean a1) {
        
    }
    public void method_2985(int a0, int a1) {
        
    }
    public void method_2987() {
        
    }
}
