/*
 * Error text lives in SDLAndroidBridge; clearing stores an empty string there and always reports
 * success.
 */
package org.lwjgl.sdl;

public final class SDLError {

    private SDLError() {
    }

    public static String SDL_GetError() {
        return SDLAndroidBridge.getLastError();
    }

    public static boolean SDL_ClearError() {
        SDLAndroidBridge.setLastError("");
        return true;
    }
}
