/*
 * Keeps the older settings screen type working by building the tools screen with the same config
 * and parent.
 */
package site.dradevan.client;

import net.minecraft.class_437;

/** Deprecated alias of {@link DradevanToolsScreen}. */
@Deprecated
public class DradevanSettingsScreen extends DradevanToolsScreen {
    public DradevanSettingsScreen(DradevanHudConfig config, class_437 parent) {
        super(config, parent);
    }
}
