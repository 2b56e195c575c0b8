/* Stand-in (Minecraft's RenderTickCounter): handed to HUD drawing; the mod reads nothing from it. */
package net.minecraft;

public class class_9779 {
}
