/* Stand-in (Mod Menu's ConfigScreenFactory): only what the mod names, a type or mixin target here. */
package com.terraformersmc.modmenu.api;

public interface ConfigScreenFactory<S extends net.minecraft.class_437> {
    S create(net.minecraft.class_437 a0);
}
