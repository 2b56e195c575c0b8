/*
 * Ignores the requested format and always returns the bridge's default pixel format details.
 */
package org.lwjgl.sdl;

public final class SDLPixels {

    private SDLPixels() {
    }

    public static SDL_PixelFormatDetails SDL_GetPixelFormatDetails(int format) {
        return SDLAndroidBridge.getDefaultPixelFormatDetails();
    }
}
