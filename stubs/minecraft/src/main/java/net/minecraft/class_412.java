/* Stand-in (Minecraft's ConnectScreen): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_412 {
    public static void method_36877(class_437 a0, class_310 a1, class_639 a2, class_642 a3, boolean a4, java.lang.Object a5) {
    }
}
