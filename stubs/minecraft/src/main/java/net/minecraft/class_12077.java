/* Stand-in (Minecraft's WeatherRendering state): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_12077 {
}
