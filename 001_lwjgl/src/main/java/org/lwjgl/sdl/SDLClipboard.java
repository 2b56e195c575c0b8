/*
 * Reads and writes the clipboard through CallbackBridge.nativeClipboard, choosing the operation by
 * an integer code, and turns any Throwable into an empty string or false, so nothing propagates to
 * the caller.
 */
package org.lwjgl.sdl;

import java.nio.charset.StandardCharsets;

import org.lwjgl.glfw.CallbackBridge;

public final class SDLClipboard {

    private SDLClipboard() {
    }

    public static String SDL_GetClipboardText() {
        try {
            // 2001: read the clipboard
            String value = CallbackBridge.nativeClipboard(2001, null);
            // A null reply becomes an empty string, so callers never receive null.
            return value != null ? value : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static boolean SDL_SetClipboardText(CharSequence text) {
        try {
            // Null text is sent as zero bytes; other text is sent as UTF-8, e.g. "é" becomes 2
            // bytes.
            byte[] data = text != null ? text.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            // 2000: write the clipboard
            CallbackBridge.nativeClipboard(2000, data);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
