/*
 * Accepts any hint and keeps nothing: setting always returns true and every lookup returns null.
 */
package org.lwjgl.sdl;

public final class SDLHints {

    private SDLHints() {
    }

    public static boolean SDL_SetHint(CharSequence name, CharSequence value) {
        return true;
    }

    public static String SDL_GetHint(CharSequence name) {
        return null;
    }
}
