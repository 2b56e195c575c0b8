package net.minecraft;

public class class_4267 {
    public class_4267() {
    }
    public void method_20125(net.minecraft.class_641 a0) {
        
    }
}
