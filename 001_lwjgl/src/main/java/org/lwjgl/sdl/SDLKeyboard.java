/*
 * Serves keyboard queries from SDLAndroidBridge: the key state buffer, the modifier mask,
 * scancode-to-keycode and keycode-to-name lookups. Text input, composition and input-area calls
 * ignore their arguments and return true.
 */
package org.lwjgl.sdl;

import java.nio.ByteBuffer;

public final class SDLKeyboard {

    private SDLKeyboard() {
    }

    /**
     * Returns the buffer the bridge gives back; this method makes no copy of it.
     */
    public static ByteBuffer SDL_GetKeyboardState() {
        return SDLAndroidBridge.getKeyboardState();
    }

    public static short SDL_GetModState() {
        return SDLAndroidBridge.getModState();
    }

    /**
     * mod and key_event are ignored, so the keycode depends only on the scancode.
     */
    public static int SDL_GetKeyFromScancode(int scancode, short mod, boolean key_event) {
        return SDLAndroidBridge.sdlScancodeToKeycode(scancode);
    }

    public static String SDL_GetKeyName(int key) {
        return SDLAndroidBridge.sdlKeycodeToName(key);
    }

    public static boolean SDL_StartTextInput(long window) {
        return true;
    }

    public static boolean SDL_StopTextInput(long window) {
        return true;
    }

    public static boolean SDL_ClearComposition(long window) {
        return true;
    }

    public static boolean SDL_SetTextInputArea(long window, SDL_Rect rect, int cursor) {
        return true;
    }

    /**
     * Takes a buffer of rectangles and, like the single-rectangle version, ignores every argument.
     */
    public static boolean SDL_SetTextInputArea(long window, SDL_Rect.Buffer rect, int cursor) {
        return true;
    }
}
