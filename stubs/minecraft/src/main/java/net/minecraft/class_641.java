/* Stand-in (Minecraft's ServerList): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_641 {
    public int method_2984() {
        return 0;
    }
    public class_642 method_2982(int a0) {
        return null;
    }
    public void method_2988(class_642 a0, boolean a1) {
    }
    public void method_2985(int a0, int a1) {
    }
    public void method_2987() {
    }
}
