/*
 * Gives Mod Menu a factory that opens DradevanToolsScreen on the shared config, passing Mod Menu's
 * screen as the parent.
 */
package site.dradevan.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

public final class DradevanModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new DradevanToolsScreen(DradevanClientMod.CONFIG, parent);
    }
}
