/* Stand-in (Minecraft's InGameHud): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_329 {
}
