package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    public default com.terraformersmc.modmenu.api.ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }
}
