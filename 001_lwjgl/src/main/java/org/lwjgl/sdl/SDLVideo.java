/*
 * Passes window creation, GL context handling, buffer swaps, swap interval, proc lookup and GL
 * attributes on to SDLAndroidBridge. It answers display and window queries as if there were one
 * display, ID 1, whose size is the bridge's window width and height, with position 0,0 and pixel
 * density 1.0. Setters for title, icon, position, size, limits, border, fullscreen, grab and
 * visibility change nothing and return true. The swap interval is the only state kept here: it is
 * stored before being passed on, so SDL_GL_GetSwapInterval can report it.
 */
package org.lwjgl.sdl;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public final class SDLVideo {

    /**
     * Each flag is a distinct bit in a long, so a mask is tested with &, e.g. (flags &
     * SDL_WINDOW_RESIZABLE) != 0.
     */
    public static final long SDL_WINDOW_FULLSCREEN = 0x0000000000000001L;
    public static final long SDL_WINDOW_OPENGL = 0x0000000000000002L;
    public static final long SDL_WINDOW_HIDDEN = 0x0000000000000008L;
    public static final long SDL_WINDOW_BORDERLESS = 0x0000000000000010L;
    public static final long SDL_WINDOW_RESIZABLE = 0x0000000000000020L;
    public static final long SDL_WINDOW_MINIMIZED = 0x0000000000000040L;
    public static final long SDL_WINDOW_MAXIMIZED = 0x0000000000000080L;
    public static final long SDL_WINDOW_MOUSE_GRABBED = 0x0000000000000100L;
    public static final long SDL_WINDOW_INPUT_FOCUS = 0x0000000000000200L;
    public static final long SDL_WINDOW_MOUSE_FOCUS = 0x0000000000000400L;
    public static final long SDL_WINDOW_HIGH_PIXEL_DENSITY = 0x0000000000002000L;

    private SDLVideo() {
    }

    /**
     * flags goes to the bridge unchanged; most queries below ignore the returned handle, since
     * their answers come from the bridge's single window size.
     */
    public static long SDL_CreateWindow(CharSequence title, int w, int h, long flags) {
        return SDLAndroidBridge.createWindow(title, w, h, flags);
    }

    public static void SDL_DestroyWindow(long window) {
        SDLAndroidBridge.destroyWindow(window);
    }

    public static long SDL_GL_CreateContext(long window) {
        return SDLAndroidBridge.createGlContext(window);
    }

    /**
     * Contexts from SDL_GL_CreateContext are not released here; this always reports true.
     */
    public static boolean SDL_GL_DestroyContext(long context) {
        return true;
    }

    public static boolean SDL_GL_MakeCurrent(long window, long context) {
        return SDLAndroidBridge.makeGlCurrent(window, context);
    }

    public static boolean SDL_GL_SwapWindow(long window) {
        return SDLAndroidBridge.swapWindow(window);
    }

    /**
     * volatile, so a value written by SDL_GL_SetSwapInterval on one thread is seen by
     * SDL_GL_GetSwapInterval on another; it starts at 0.
     */
    private static volatile int currentSwapInterval = 0;

    public static long SDL_GL_GetCurrentContext() {
        try {
            // Any Throwable from the GLFW call yields 1, a nonzero handle, instead of propagating.
            return GLFW.glfwGetCurrentContext();
        } catch (Throwable ignored) {
            return 1L;
        }
    }

    public static boolean SDL_GL_SetSwapInterval(int interval) {
        // The value is recorded even when the bridge returns false, so the getter reports the
        // requested interval, not necessarily the one in effect.
        currentSwapInterval = interval;
        return SDLAndroidBridge.setSwapInterval(interval);
    }

    public static boolean SDL_GL_GetSwapInterval(IntBuffer interval) {
        if (interval != null && interval.remaining() > 0) {
            // Absolute put at the current position leaves the buffer's position unchanged; a null
            // or empty buffer is left alone and true is still returned.
            interval.put(interval.position(), currentSwapInterval);
        }
        return true;
    }

    /**
     * No library is loaded or unloaded; SDL_GL_GetProcAddress goes through the bridge whatever
     * path was given.
     */
    public static boolean SDL_GL_LoadLibrary(CharSequence path) {
        return true;
    }

    public static void SDL_GL_UnloadLibrary() {
    }

    public static long SDL_GL_GetProcAddress(CharSequence proc) {
        return SDLAndroidBridge.getGlProcAddress(proc);
    }

    public static boolean SDL_GL_SetAttribute(int attr, int value) {
        return SDLAndroidBridge.setGlAttribute(attr, value);
    }

    public static boolean SDL_GL_GetAttribute(int attr, IntBuffer value) {
        return SDLAndroidBridge.getGlAttribute(attr, value);
    }

    /**
     * The single display's ID is 1 everywhere: primary display, the SDL_GetDisplays list and every
     * window.
     */
    public static int SDL_GetPrimaryDisplay() {
        return SDLAndroidBridge.PRIMARY_DISPLAY_ID;
    }

    public static IntBuffer SDL_GetDisplays() {
        // The one-element list is allocated with memAllocInt, so the caller must free it, e.g.
        // with SDLStdinc.SDL_free.
        IntBuffer displays = MemoryUtil.memAllocInt(1);
        displays.put(0, SDLAndroidBridge.PRIMARY_DISPLAY_ID);
        return displays;
    }

    public static int SDL_GetDisplayForWindow(long window) {
        return SDLAndroidBridge.PRIMARY_DISPLAY_ID;
    }

    public static String SDL_GetDisplayName(int displayID) {
        return "Android Display";
    }

    public static boolean SDL_GetDisplayBounds(int displayID, SDL_Rect rect) {
        if (rect != null) {
            // Every displayID gets bounds starting at 0,0 with the bridge's window size, e.g. a
            // 2400x1080 window gives a 2400x1080 rect; a null rect is skipped and true is still
            // returned.
            rect.x(0).y(0).w(SDLAndroidBridge.getWindowWidth()).h(SDLAndroidBridge.getWindowHeight());
        }
        return true;
    }

    /**
     * Desktop, current and window fullscreen modes all come from the same bridge call, so they
     * always agree.
     */
    public static SDL_DisplayMode SDL_GetDesktopDisplayMode(int displayID) {
        return SDLAndroidBridge.getDesktopDisplayMode();
    }

    public static SDL_DisplayMode SDL_GetCurrentDisplayMode(int displayID) {
        return SDLAndroidBridge.getDesktopDisplayMode();
    }

    public static SDL_DisplayMode SDL_GetWindowFullscreenMode(long window) {
        return SDLAndroidBridge.getDesktopDisplayMode();
    }

    public static PointerBuffer SDL_GetFullscreenDisplayModes(int displayID) {
        SDL_DisplayMode mode = SDLAndroidBridge.getDesktopDisplayMode();
        // The list holds one pointer, the address of the bridge's mode struct; freeing the
        // PointerBuffer releases only that pointer array, not the mode.
        PointerBuffer buffer = MemoryUtil.memAllocPointer(1);
        buffer.put(0, mode.address());
        return buffer;
    }

    public static boolean SDL_GetClosestFullscreenDisplayMode(int displayID, int w, int h, float refreshRate, boolean includeHighDensity, SDL_DisplayMode mode) {
        if (mode != null) {
            // The requested w, h, refreshRate and includeHighDensity are ignored; mode is filled
            // with display 1, the bridge's window size and refresh rate, density 1.0 and a fixed
            // format constant.
            mode.displayID(SDLAndroidBridge.PRIMARY_DISPLAY_ID)
                .format(SDLAndroidBridge.DEFAULT_PIXEL_FORMAT)
                .w(SDLAndroidBridge.getWindowWidth())
                .h(SDLAndroidBridge.getWindowHeight())
                .pixel_density(1.0f)
                .refresh_rate(SDLAndroidBridge.getRefreshRate());
        }
        return true;
    }

    public static String SDL_GetCurrentVideoDriver() {
        return "android";
    }

    public static long SDL_GetWindowFlags(long window) {
        // Every window reports the same mask: 0x2 | 0x20 | 0x200 | 0x400 = 0x622, so fullscreen,
        // hidden and minimized never show as set.
        return SDL_WINDOW_OPENGL | SDL_WINDOW_RESIZABLE | SDL_WINDOW_INPUT_FOCUS | SDL_WINDOW_MOUSE_FOCUS;
    }

    public static float SDL_GetWindowPixelDensity(long window) {
        return 1.0f;
    }

    public static boolean SDL_GetWindowPosition(long window, IntBuffer x, IntBuffer y) {
        if (x != null && x.remaining() > 0) {
            // Position is always reported as 0,0, written without moving either buffer's position.
            x.put(x.position(), 0);
        }
        if (y != null && y.remaining() > 0) {
            y.put(y.position(), 0);
        }
        return true;
    }

    public static boolean SDL_GetWindowSize(long window, IntBuffer w, IntBuffer h) {
        if (w != null && w.remaining() > 0) {
            // Width and height come from the bridge whatever the window handle is; a null or full
            // buffer is skipped.
            w.put(w.position(), SDLAndroidBridge.getWindowWidth());
        }
        if (h != null && h.remaining() > 0) {
            h.put(h.position(), SDLAndroidBridge.getWindowHeight());
        }
        return true;
    }

    public static boolean SDL_GetWindowSizeInPixels(long window, IntBuffer w, IntBuffer h) {
        // Pixel size always equals the logical size, which fits SDL_GetWindowPixelDensity
        // returning 1.0.
        return SDL_GetWindowSize(window, w, h);
    }

    public static boolean SDL_SetWindowTitle(long window, CharSequence title) {
        return true;
    }

    public static boolean SDL_SetWindowIcon(long window, SDL_Surface icon) {
        return true;
    }

    public static boolean SDL_SetWindowPosition(long window, int x, int y) {
        return true;
    }

    public static boolean SDL_SetWindowSize(long window, int w, int h) {
        return true;
    }

    public static boolean SDL_SetWindowMinimumSize(long window, int minW, int minH) {
        return true;
    }

    public static boolean SDL_SetWindowMaximumSize(long window, int maxW, int maxH) {
        return true;
    }

    public static boolean SDL_SetWindowBordered(long window, boolean bordered) {
        return true;
    }

    public static boolean SDL_SetWindowFullscreen(long window, boolean fullscreen) {
        return true;
    }

    public static boolean SDL_SetWindowFullscreenMode(long window, SDL_DisplayMode mode) {
        return true;
    }

    public static boolean SDL_SetWindowMouseGrab(long window, boolean grabbed) {
        return true;
    }

    public static boolean SDL_RestoreWindow(long window) {
        return true;
    }

    public static boolean SDL_ShowWindow(long window) {
        return true;
    }

    public static boolean SDL_HideWindow(long window) {
        return true;
    }

    public static boolean SDL_SyncWindow(long window) {
        return true;
    }
}
