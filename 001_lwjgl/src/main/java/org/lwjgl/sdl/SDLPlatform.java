/*
 * Always reports the fixed platform name "Linux".
 */
package org.lwjgl.sdl;

public final class SDLPlatform {

    private SDLPlatform() {
    }

    public static String SDL_GetPlatform() {
        return "Linux";
    }
}
