/* Stand-in (Mod Menu's ModMenuApi): only what the mod names, a type or mixin target here. */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    public default com.terraformersmc.modmenu.api.ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }
}
