/* Stand-in (Minecraft's HeldItemRenderer): the first-person item renderer, a mixin target here. */
package net.minecraft;

public class class_759 {
}
