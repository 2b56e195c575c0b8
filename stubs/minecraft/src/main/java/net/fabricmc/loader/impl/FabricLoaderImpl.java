/* Stand-in (Fabric Loader's implementation): the game folder, set by the program that starts the game. */
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Paths.get(".");

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }
}
