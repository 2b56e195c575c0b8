/* Stand-in (Minecraft's MultiplayerServerListWidget): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_4267 {
    public void method_20125(class_641 a0) {
    }
}
