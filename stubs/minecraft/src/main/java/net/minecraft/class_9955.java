/* Stand-in (Minecraft's CloudRenderer): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_9955 {
}
