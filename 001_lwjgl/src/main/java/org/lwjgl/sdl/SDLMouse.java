/*
 * Answers mouse queries from pointer state held in SDLAndroidBridge and passes relative mode and
 * warping on to it. Button number n matches mask bit 1 << (n - 1), e.g. SDL_BUTTON_RIGHT 3 pairs
 * with SDL_BUTTON_RMASK 0x4.
 */
package org.lwjgl.sdl;

import java.nio.FloatBuffer;

public final class SDLMouse {

    public static final int SDL_BUTTON_LEFT = 1;
    public static final int SDL_BUTTON_MIDDLE = 2;
    public static final int SDL_BUTTON_RIGHT = 3;
    public static final int SDL_BUTTON_X1 = 4;
    public static final int SDL_BUTTON_X2 = 5;

    public static final int SDL_BUTTON_LMASK = 0x00000001;
    public static final int SDL_BUTTON_MMASK = 0x00000002;
    public static final int SDL_BUTTON_RMASK = 0x00000004;
    public static final int SDL_BUTTON_X1MASK = 0x00000008;
    public static final int SDL_BUTTON_X2MASK = 0x00000010;

    private SDLMouse() {
    }

    /**
     * Each coordinate is written at the buffer's current position with an absolute put, so the
     * position does not move; a null or full buffer is skipped, and the button mask is still
     * returned.
     */
    public static int SDL_GetMouseState(FloatBuffer x, FloatBuffer y) {
        if (x != null && x.remaining() > 0) {
            x.put(x.position(), SDLAndroidBridge.getMouseX());
        }
        if (y != null && y.remaining() > 0) {
            y.put(y.position(), SDLAndroidBridge.getMouseY());
        }
        return SDLAndroidBridge.getMouseButtonMask();
    }

    /**
     * No separate global position is kept; this returns exactly what SDL_GetMouseState does.
     */
    public static int SDL_GetGlobalMouseState(FloatBuffer x, FloatBuffer y) {
        return SDL_GetMouseState(x, y);
    }

    public static boolean SDL_SetWindowRelativeMouseMode(long window, boolean enabled) {
        return SDLAndroidBridge.setRelativeMouseMode(window, enabled);
    }

    public static void SDL_WarpMouseInWindow(long window, float x, float y) {
        SDLAndroidBridge.warpMouse(window, x, y);
    }

    /**
     * Cursor handles are just 1 + id, e.g. id 0 gives 1, the same value SDL_GetDefaultCursor
     * returns; no cursor object exists, so setting and destroying do nothing.
     */
    public static long SDL_CreateSystemCursor(int id) {
        return 1L + id;
    }

    public static long SDL_GetDefaultCursor() {
        return 1L;
    }

    public static boolean SDL_SetCursor(long cursor) {
        return true;
    }

    public static void SDL_DestroyCursor(long cursor) {
    }
}
