/* Stand-in (Minecraft's TitleScreen): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_442 {
}
