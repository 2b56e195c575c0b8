/* Stand-in (Minecraft's PlayerListHud): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_355 {
}
