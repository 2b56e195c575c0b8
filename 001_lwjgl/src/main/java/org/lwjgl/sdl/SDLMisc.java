/*
 * No URL is ever opened; the call always returns false.
 */
package org.lwjgl.sdl;

public final class SDLMisc {

    private SDLMisc() {
    }

    public static boolean SDL_OpenURL(CharSequence url) {
        return false;
    }
}
