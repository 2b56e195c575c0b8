/* Stand-in (Minecraft's PlayerScreenHandler): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_1723 extends class_1703 {
}
