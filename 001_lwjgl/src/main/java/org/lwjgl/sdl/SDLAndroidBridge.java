/*
 * Emulates SDL3 window, GL context and event calls on top of one GLFW window: SDL window ids are
 * synthetic counters, while every GL, size and cursor call targets the single native handle that
 * createWindow creates lazily. GLFW input callbacks, installed once when the first id becomes
 * active, turn key, character, cursor, button, scroll, size and focus notifications into
 * QueuedEvent records on a bounded queue guarded by LOCK. pollEvent pumps GLFW, takes one record
 * from the head and writes it into the caller's SDL_Event memory at the SDL struct offsets.
 * Volatile fields hold the latest window size, mouse position, button mask and modifier state, so
 * getters and event writers see what callbacks stored. Until createWindow or createGlContext has
 * produced the native handle, swaps report false and cursor calls only update cached values.
 */
package org.lwjgl.sdl;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.lwjgl.glfw.CallbackBridge;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallbackI;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;
import org.lwjgl.glfw.GLFWKeyCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;
import org.lwjgl.glfw.GLFWScrollCallbackI;
import org.lwjgl.glfw.GLFWWindowFocusCallbackI;
import org.lwjgl.glfw.GLFWWindowSizeCallbackI;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.FunctionProvider;
import org.lwjgl.system.MemoryUtil;

/**
 * Android-side implementation of the SDL3 calls used by Minecraft.
 *
 * <p>Runtime work is delegated to Android GLFW; GLFW input callbacks are translated
 * into queued SDL events.</p>
 */
final class SDLAndroidBridge {

    /**
     * SDL event type codes. pollEvent writes them into SDL_Event.TYPE and uses them to pick which
     * union member to fill, and flushEvents compares them numerically as an inclusive range.
     */
    static final int SDL_EVENT_QUIT = 0x100;
    static final int SDL_EVENT_WINDOW_RESIZED = 0x206;
    static final int SDL_EVENT_WINDOW_PIXEL_SIZE_CHANGED = 0x207;
    static final int SDL_EVENT_WINDOW_FOCUS_GAINED = 0x20E;
    static final int SDL_EVENT_WINDOW_FOCUS_LOST = 0x20F;
    static final int SDL_EVENT_WINDOW_CLOSE_REQUESTED = 0x210;
    static final int SDL_EVENT_KEY_DOWN = 0x300;
    static final int SDL_EVENT_KEY_UP = 0x301;
    static final int SDL_EVENT_TEXT_INPUT = 0x303;
    static final int SDL_EVENT_MOUSE_MOTION = 0x400;
    static final int SDL_EVENT_MOUSE_BUTTON_DOWN = 0x401;
    static final int SDL_EVENT_MOUSE_BUTTON_UP = 0x402;
    static final int SDL_EVENT_MOUSE_WHEEL = 0x403;

    /**
     * SDL window flag bits; of these, createWindow tests only SDL_WINDOW_HIDDEN in the flags it
     * receives.
     */
    static final long SDL_WINDOW_FULLSCREEN = 1L << 0;
    static final long SDL_WINDOW_OPENGL = 1L << 1;
    static final long SDL_WINDOW_HIDDEN = 1L << 3;
    static final long SDL_WINDOW_RESIZABLE = 1L << 5;
    static final long SDL_WINDOW_INPUT_FOCUS = 1L << 9;
    static final long SDL_WINDOW_MOUSE_FOCUS = 1L << 10;

    /**
     * Attribute ids double as indices into GL_ATTRS, so each must stay below that array's length
     * of 64.
     */
    static final int SDL_GL_RED_SIZE = 0;
    static final int SDL_GL_GREEN_SIZE = 1;
    static final int SDL_GL_BLUE_SIZE = 2;
    static final int SDL_GL_ALPHA_SIZE = 3;
    static final int SDL_GL_BUFFER_SIZE = 4;
    static final int SDL_GL_DOUBLEBUFFER = 5;
    static final int SDL_GL_DEPTH_SIZE = 6;
    static final int SDL_GL_STENCIL_SIZE = 7;
    static final int SDL_GL_CONTEXT_MAJOR_VERSION = 17;
    static final int SDL_GL_CONTEXT_MINOR_VERSION = 18;
    static final int SDL_GL_CONTEXT_FLAGS = 19;
    static final int SDL_GL_CONTEXT_PROFILE_MASK = 20;

    /**
     * Fixed values reported by getDesktopDisplayMode and getDefaultPixelFormatDetails; one display
     * id is used for everything.
     */
    static final int PRIMARY_DISPLAY_ID = 1;
    static final int DEFAULT_PIXEL_FORMAT = 370546692;

    /**
     * LOCK guards EVENT_QUEUE only; the other synchronized methods lock the class, so enqueuing
     * callbacks and the polling thread contend on this monitor alone.
     */
    private static final Object LOCK = new Object();
    /**
     * FIFO of pending events: callbacks append at the tail through enqueue, pollEvent removes from
     * the head, and flushEvents rebuilds it; enqueue caps it at 1024 entries.
     */
    private static final ArrayDeque<QueuedEvent> EVENT_QUEUE = new ArrayDeque<>(128);
    /**
     * incrementAndGet makes the first id handed out 101, the same value getActiveWindowHandle
     * returns before any window exists.
     */
    private static final AtomicLong NEXT_WINDOW_ID = new AtomicLong(100L);

    /**
     * Set by the first ensureGlfwInit call; pumpEvents polls GLFW only once it is true.
     */
    private static volatile boolean glfwInitialized;
    /**
     * The one GLFW window handle, used both as the backing of every SDL window id and as the GL
     * context value; zero until glfwCreateWindow succeeds.
     */
    private static volatile long nativeCtxHandle;
    /**
     * Synthetic id of the window that events and getActiveWindowHandle report; zero until
     * createWindow first assigns one.
     */
    private static volatile long activeWindowHandle;
    /**
     * True once a non-hidden window has taken the active slot, which stops later visible windows
     * from replacing it.
     */
    private static volatile boolean mainVisibleWindowCreated;
    private static volatile boolean callbacksInstalled;
    private static volatile String lastError = "";

    /**
     * Cached size, updated by refreshWindowDimensions and both size callbacks; the defaults are
     * also the size createGlContext asks for when no window exists yet.
     */
    private static volatile int windowWidth = 1280;
    private static volatile int windowHeight = 720;
    private static volatile float refreshRate = 60.0f;
    private static volatile boolean relativeMouseMode;
    /**
     * False means the position is unknown, so the next cursor callback reports zero relative
     * motion instead of a jump measured from a stale position.
     */
    private static volatile boolean hasMousePos;
    /**
     * Defaults sit at the centre of the default 1280 by 720 window.
     */
    private static volatile float mouseX = 640.0f;
    private static volatile float mouseY = 360.0f;
    /**
     * Bit n-1 is set while SDL button n is held, maintained by the mouse button callback.
     */
    private static volatile int mouseButtonMask;
    /**
     * Last SDL modifier bits seen by the key or mouse button callback.
     */
    private static volatile short modState;
    /**
     * Indexed by SDL_GL attribute id; setGlAttribute stores into it and getGlAttribute reads from
     * it.
     */
    private static final int[] GL_ATTRS = new int[64];
    /**
     * Lazily allocated 512-byte native buffers: keyboardStateBuf holds one byte per scancode,
     * textScratchBuf holds the NUL-terminated UTF-8 of the most recently written text event.
     */
    private static ByteBuffer keyboardStateBuf;
    private static ByteBuffer textScratchBuf;
    /**
     * Cached native structs handed out again on every call; getDesktopDisplayMode rewrites its
     * fields each time.
     */
    private static SDL_DisplayMode desktopDisplayMode;
    private static SDL_PixelFormatDetails defaultPixelFormatDetails;

    /**
     * These fields keep the installed GLFW callback objects strongly reachable for the life of the
     * class.
     */
    private static GLFWKeyCallbackI keyCb;
    private static GLFWCharCallbackI charCb;
    private static GLFWCursorPosCallbackI cursorPosCb;
    private static GLFWMouseButtonCallbackI mouseBtnCb;
    private static GLFWScrollCallbackI scrollCb;
    private static GLFWWindowSizeCallbackI winSizeCb;
    private static GLFWFramebufferSizeCallbackI fbSizeCb;
    private static GLFWWindowFocusCallbackI focusCb;

    static {
        // Defaults: 8 bits per RGBA channel, a 32-bit buffer, double buffering, 24-bit depth,
        // 8-bit stencil, version 3.3 and profile mask 1; CONTEXT_FLAGS stays 0.
        GL_ATTRS[SDL_GL_RED_SIZE] = 8;
        GL_ATTRS[SDL_GL_GREEN_SIZE] = 8;
        GL_ATTRS[SDL_GL_BLUE_SIZE] = 8;
        GL_ATTRS[SDL_GL_ALPHA_SIZE] = 8;
        GL_ATTRS[SDL_GL_BUFFER_SIZE] = 32;
        GL_ATTRS[SDL_GL_DOUBLEBUFFER] = 1;
        GL_ATTRS[SDL_GL_DEPTH_SIZE] = 24;
        GL_ATTRS[SDL_GL_STENCIL_SIZE] = 8;
        GL_ATTRS[SDL_GL_CONTEXT_MAJOR_VERSION] = 3;
        GL_ATTRS[SDL_GL_CONTEXT_MINOR_VERSION] = 3;
        GL_ATTRS[SDL_GL_CONTEXT_PROFILE_MASK] = 1;
    }

    /**
     * One record shape serves every event type: data1 and data2 carry width and height for window
     * events or scancode and keycode for keys, mod the modifiers, button the mouse button, repeat the
     * key repeat, x and y a position or wheel offset, xrel and yrel relative motion, and text the
     * input string.
     */
    static final class QueuedEvent {
        int type;
        int windowId;
        int data1;
        int data2;
        short mod;
        byte button;
        boolean repeat;
        float x;
        float y;
        float xrel;
        float yrel;
        String text;
    }

    private SDLAndroidBridge() {
    }

    /**
     * Class-synchronized so concurrent first calls run glfwInit once; a throwable is recorded in
     * lastError instead of propagating, and the flag is set either way so initialisation is not
     * attempted again.
     */
    static synchronized void ensureGlfwInit() {
        if (glfwInitialized) return;
        try {
            GLFW.glfwInit();
        } catch (Throwable t) {
            lastError = String.valueOf(t);
        }
        glfwInitialized = true;
    }

    /**
     * Only the first successful call creates the GLFW window, with non-positive sizes replaced by
     * 1280 or 720, a default title and no monitor or shared context; later calls reuse it. Each
     * call returns a new synthetic id, or 0 with lastError set when GLFW returns no window.
     */
    static synchronized long createWindow(CharSequence title, int width, int height, long flags) {
        ensureGlfwInit();
        boolean hidden = (flags & SDL_WINDOW_HIDDEN) != 0;
        if (nativeCtxHandle == 0L) {
            long handle = GLFW.glfwCreateWindow(
                width > 0 ? width : 1280,
                height > 0 ? height : 720,
                title != null ? title : "Minecraft",
                0L,
                0L
            );
            if (handle == 0L) {
                lastError = "GLFW.glfwCreateWindow returned 0";
                return 0L;
            }
            nativeCtxHandle = handle;
            refreshWindowDimensions();
        }
        long id = NEXT_WINDOW_ID.incrementAndGet();
        // An id becomes active when it is the first visible window or when none is active yet.
        // Example: a hidden first call returns 101 and makes it active; a visible second call
        // returns 102, makes it active and sets mainVisibleWindowCreated; a third visible call
        // returns 103 but leaves 102 active.
        if ((!hidden && !mainVisibleWindowCreated) || activeWindowHandle == 0L) {
            activeWindowHandle = id;
            if (!hidden) mainVisibleWindowCreated = true;
            // Callbacks go on the shared native handle once, the first time any id becomes active.
            if (!callbacksInstalled) installGlfwCallbacks(nativeCtxHandle);
            refreshWindowDimensions();
        }
        return id;
    }

    /**
     * Ids are not tracked, so destroying any id, active or not, changes no state.
     */
    static synchronized void destroyWindow(long handle) {
        if (handle != activeWindowHandle) return;
        // The single native GLFW window is kept alive; nothing is destroyed here.
    }

    /**
     * The window argument is not used: the context is always the single GLFW handle, created first
     * at the cached size when absent. The return value equals nativeCtxHandle, so it is 0 only if
     * window creation failed.
     */
    static synchronized long createGlContext(long window) {
        ensureGlfwInit();
        if (nativeCtxHandle == 0L) createWindow("Minecraft", windowWidth, windowHeight, SDL_WINDOW_OPENGL);
        if (nativeCtxHandle != 0L) {
            GLFW.glfwMakeContextCurrent(nativeCtxHandle);
            refreshWindowDimensions();
        }
        return nativeCtxHandle;
    }

    /**
     * A nonzero context is not compared with anything; any nonzero value makes the single window
     * current. False comes back only when no native window exists.
     */
    static synchronized boolean makeGlCurrent(long window, long context) {
        if (context == 0L) {
            // A zero context releases the current GL context; failures while releasing are ignored.
            try {
                GLFW.glfwMakeContextCurrent(0L);
            } catch (Throwable ignored) {
            }
            return true;
        }
        if (nativeCtxHandle == 0L) return false;
        GLFW.glfwMakeContextCurrent(nativeCtxHandle);
        return true;
    }


    /**
     * Lets the one-time log line below print on the first successful swap only.
     */
    private static volatile boolean firstSwapLogged = false;

    /**
     * Reads the handle once into a local so the check and the swap use the same value; the window
     * argument is not consulted, and false means no native window exists yet.
     */
    static boolean swapWindow(long window) {
        long ctx = nativeCtxHandle;
        if (ctx == 0L) return false;
        GLFW.glfwSwapBuffers(ctx);
        if (!firstSwapLogged) {
            firstSwapLogged = true;
            System.out.println("[Dradevan] First SDL3 GL frame swapped");
        }
        return true;
    }

    /**
     * Failures from GLFW are swallowed, so callers always see success.
     */
    static boolean setSwapInterval(int interval) {
        try {
            GLFW.glfwSwapInterval(interval);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Resolves through LWJGL's GL function provider; 0 when the name is null or no provider is
     * available.
     */
    static long getGlProcAddress(CharSequence procName) {
        if (procName == null) return 0L;
        FunctionProvider provider = GL.getFunctionProvider();
        return provider != null ? provider.getFunctionAddress(procName) : 0L;
    }

    static boolean setGlAttribute(int attr, int value) {
        // Ids outside 0..63 are ignored yet still report success.
        if (attr >= 0 && attr < GL_ATTRS.length) GL_ATTRS[attr] = value;
        return true;
    }

    /**
     * The two version ids never report below 3 from the stored value, and a successful GL query
     * that yields at least version 3 replaces it. A throwable from a query leaves the fallback in
     * place.
     */
    static boolean getGlAttribute(int attr, IntBuffer out) {
        if (out == null || out.remaining() < 1) return false;
        int value;
        if (attr == SDL_GL_CONTEXT_MAJOR_VERSION) {
            // Example: stored major 2 gives the fallback 3; if the query returns 4, the result is
            // 4; if it returns 2, the result stays 3.
            value = Math.max(3, GL_ATTRS[attr]);
            try {
                int major = GL11.glGetInteger(GL30.GL_MAJOR_VERSION);
                if (major >= 3) value = major;
            } catch (Throwable ignored) {
            }
        } else if (attr == SDL_GL_CONTEXT_MINOR_VERSION) {
            // Example: stored minor 0 gives 3; queries giving major 4 and minor 1 yield 1 because
            // major exceeds 3, while major 3 and minor 2 fail the test and leave 3.
            value = Math.max(3, GL_ATTRS[attr]);
            try {
                int minor = GL11.glGetInteger(GL30.GL_MINOR_VERSION);
                int major = GL11.glGetInteger(GL30.GL_MAJOR_VERSION);
                if (major > 3 || (major == 3 && minor >= 3)) value = minor;
            } catch (Throwable ignored) {
            }
        } else {
            // Ids outside the array yield 0.
            value = attr >= 0 && attr < GL_ATTRS.length ? GL_ATTRS[attr] : 0;
        }
        // Absolute put: the value lands at the buffer's position without advancing it.
        out.put(out.position(), value);
        return true;
    }

    /**
     * Reads the size straight from GLFW; a zero or negative width or height keeps the previously
     * cached values.
     */
    static void refreshWindowDimensions() {
        long ctx = nativeCtxHandle;
        if (ctx == 0L) return;
        try {
            int[] w = new int[1];
            int[] h = new int[1];
            GLFW.glfwGetWindowSize(ctx, w, h);
            if (w[0] > 0 && h[0] > 0) {
                windowWidth = w[0];
                windowHeight = h[0];
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each getter re-reads GLFW, so the value does not depend only on the last size callback.
     */
    static int getWindowWidth() { refreshWindowDimensions(); return windowWidth; }
    static int getWindowHeight() { refreshWindowDimensions(); return windowHeight; }
    static float getRefreshRate() { return refreshRate; }
    /**
     * Before any window exists this returns 101, the first id NEXT_WINDOW_ID hands out.
     */
    static long getActiveWindowHandle() { return activeWindowHandle != 0L ? activeWindowHandle : 101L; }
    static String getLastError() { return lastError != null ? lastError : ""; }
    static void setLastError(String message) { lastError = message != null ? message : ""; }

    /**
     * Returns a duplicate, so a caller moving position or limit leaves the shared buffer untouched
     * while both still see the same bytes that the key callback writes.
     */
    static synchronized ByteBuffer getKeyboardState() {
        if (keyboardStateBuf == null) keyboardStateBuf = MemoryUtil.memCalloc(512);
        return keyboardStateBuf.duplicate();
    }

    static short getModState() { return modState; }
    static int getMouseButtonMask() { return mouseButtonMask; }
    static float getMouseX() { return mouseX; }
    static float getMouseY() { return mouseY; }

    /**
     * Clearing hasMousePos makes the first motion after a toggle carry zero relative delta. The
     * GLFW cursor is disabled or restored, CallbackBridge is told about the grab, and a line is
     * logged only when the mode actually changes; the result is always true.
     */
    static boolean setRelativeMouseMode(long window, boolean enabled) {
        boolean changed = relativeMouseMode != enabled;
        relativeMouseMode = enabled;
        hasMousePos = false;
        long ctx = nativeCtxHandle;
        if (ctx != 0L) {
            try {
                GLFW.glfwSetInputMode(ctx, GLFW.GLFW_CURSOR, enabled ? GLFW.GLFW_CURSOR_DISABLED : GLFW.GLFW_CURSOR_NORMAL);
            } catch (Throwable ignored) {
            }
        }
        try { CallbackBridge.nativeSetGrabbing(enabled); } catch (Throwable ignored) {}
        if (changed) System.out.println("[SDL3_GRAB] enabled=" + enabled + " win=" + window + " active=" + activeWindowHandle);
        return true;
    }

    /**
     * Marks the cached position as valid, so the next cursor callback measures its delta from the
     * warp target; no motion event is queued for the warp itself.
     */
    static void warpMouse(long window, float x, float y) {
        mouseX = x;
        mouseY = y;
        hasMousePos = true;
        long ctx = nativeCtxHandle;
        if (ctx != 0L) {
            try { GLFW.glfwSetCursorPos(ctx, x, y); } catch (Throwable ignored) {}
        }
    }

    /**
     * The struct is cached and handed out again on later calls, rewritten each time from the
     * current window size and the fixed format, density and refresh rate.
     */
    static synchronized SDL_DisplayMode getDesktopDisplayMode() {
        refreshWindowDimensions();
        if (desktopDisplayMode == null) desktopDisplayMode = SDL_DisplayMode.calloc();
        desktopDisplayMode
            .displayID(PRIMARY_DISPLAY_ID)
            .format(DEFAULT_PIXEL_FORMAT)
            .w(windowWidth)
            .h(windowHeight)
            .pixel_density(1.0f)
            .refresh_rate(refreshRate);
        return desktopDisplayMode;
    }

    /**
     * Built once in zeroed native memory; only format, bits and bytes per pixel and the four
     * channel bit counts are set, every other field stays zero.
     */
    static synchronized SDL_PixelFormatDetails getDefaultPixelFormatDetails() {
        if (defaultPixelFormatDetails == null) {
            long p = MemoryUtil.nmemCallocChecked(1L, SDL_PixelFormatDetails.SIZEOF);
            MemoryUtil.memPutInt(p + SDL_PixelFormatDetails.FORMAT, DEFAULT_PIXEL_FORMAT);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.BITS_PER_PIXEL, (byte) 32);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.BYTES_PER_PIXEL, (byte) 4);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.RBITS, (byte) 8);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.GBITS, (byte) 8);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.BBITS, (byte) 8);
            MemoryUtil.memPutByte(p + SDL_PixelFormatDetails.ABITS, (byte) 8);
            defaultPixelFormatDetails = SDL_PixelFormatDetails.create(p);
        }
        return defaultPixelFormatDetails;
    }

    /**
     * GLFW runs the installed callbacks during glfwPollEvents, so this is the point at which the
     * queue fills.
     */
    static void pumpEvents() {
        try {
            if (glfwInitialized) GLFW.glfwPollEvents();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes events whose type lies in the inclusive range min..max and keeps the rest in order.
     * Example: min 0x300 and max 0x303 drop key and text events but keep mouse events from 0x400;
     * when min exceeds max nothing is removed.
     */
    static void flushEvents(int min, int max) {
        synchronized (LOCK) {
            if (EVENT_QUEUE.isEmpty()) return;
            ArrayDeque<QueuedEvent> kept = new ArrayDeque<>(EVENT_QUEUE.size());
            for (QueuedEvent event : EVENT_QUEUE) {
                if (event.type < min || event.type > max) kept.addLast(event);
            }
            EVENT_QUEUE.clear();
            EVENT_QUEUE.addAll(kept);
        }
    }

    /**
     * Pumps first so input delivered during this poll is visible, then takes one record. A null
     * event still consumes that record and reports true. Timestamps come from System.nanoTime at
     * poll time rather than at input time.
     */
    static boolean pollEvent(SDL_Event event) {
        pumpEvents();
        QueuedEvent item;
        synchronized (LOCK) {
            item = EVENT_QUEUE.pollFirst();
        }
        if (item == null) return false;
        if (event == null) return true;
        long p = event.address();
        // Zeroing the whole union first leaves every field not written below at 0.
        MemoryUtil.memSet(p, 0, SDL_Event.SIZEOF);
        MemoryUtil.memPutInt(p + SDL_Event.TYPE, item.type);
        long now = System.nanoTime();
        // The synthetic id is narrowed to int for the SDL windowID field.
        int win = (int) getActiveWindowHandle();
        switch (item.type) {
            case SDL_EVENT_WINDOW_RESIZED:
            case SDL_EVENT_WINDOW_PIXEL_SIZE_CHANGED:
            case SDL_EVENT_WINDOW_FOCUS_GAINED:
            case SDL_EVENT_WINDOW_FOCUS_LOST:
            case SDL_EVENT_WINDOW_CLOSE_REQUESTED: {
                long q = p + SDL_Event.WINDOW;
                MemoryUtil.memPutInt(q + SDL_WindowEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_WindowEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_WindowEvent.WINDOWID, win);
                MemoryUtil.memPutInt(q + SDL_WindowEvent.DATA1, item.data1);
                MemoryUtil.memPutInt(q + SDL_WindowEvent.DATA2, item.data2);
                break;
            }
            case SDL_EVENT_KEY_DOWN:
            case SDL_EVENT_KEY_UP: {
                long q = p + SDL_Event.KEY;
                MemoryUtil.memPutInt(q + SDL_KeyboardEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_KeyboardEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_KeyboardEvent.WINDOWID, win);
                MemoryUtil.memPutInt(q + SDL_KeyboardEvent.SCANCODE, item.data1);
                MemoryUtil.memPutInt(q + SDL_KeyboardEvent.KEY, item.data2);
                MemoryUtil.memPutShort(q + SDL_KeyboardEvent.MOD, item.mod);
                MemoryUtil.memPutByte(q + SDL_KeyboardEvent.DOWN, (byte) (item.type == SDL_EVENT_KEY_DOWN ? 1 : 0));
                MemoryUtil.memPutByte(q + SDL_KeyboardEvent.REPEAT, (byte) (item.repeat ? 1 : 0));
                break;
            }
            case SDL_EVENT_TEXT_INPUT: {
                long q = p + SDL_Event.TEXT;
                MemoryUtil.memPutInt(q + SDL_TextInputEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_TextInputEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_TextInputEvent.WINDOWID, win);
                // The pointer refers to the shared scratch buffer, so the text is overwritten by
                // the next text event written here.
                long text = writeScratchUtf8(item.text);
                MemoryUtil.memPutAddress(q + SDL_TextInputEvent.TEXT, text);
                break;
            }
            case SDL_EVENT_MOUSE_MOTION: {
                long q = p + SDL_Event.MOTION;
                MemoryUtil.memPutInt(q + SDL_MouseMotionEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_MouseMotionEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_MouseMotionEvent.WINDOWID, win);
                // Button state is the mask at poll time, not at the moment the motion happened.
                MemoryUtil.memPutInt(q + SDL_MouseMotionEvent.STATE, mouseButtonMask);
                MemoryUtil.memPutFloat(q + SDL_MouseMotionEvent.X, item.x);
                MemoryUtil.memPutFloat(q + SDL_MouseMotionEvent.Y, item.y);
                MemoryUtil.memPutFloat(q + SDL_MouseMotionEvent.XREL, item.xrel);
                MemoryUtil.memPutFloat(q + SDL_MouseMotionEvent.YREL, item.yrel);
                break;
            }
            case SDL_EVENT_MOUSE_BUTTON_DOWN:
            case SDL_EVENT_MOUSE_BUTTON_UP: {
                long q = p + SDL_Event.BUTTON;
                MemoryUtil.memPutInt(q + SDL_MouseButtonEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_MouseButtonEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_MouseButtonEvent.WINDOWID, win);
                MemoryUtil.memPutByte(q + SDL_MouseButtonEvent.BUTTON, item.button);
                MemoryUtil.memPutByte(q + SDL_MouseButtonEvent.DOWN, (byte) (item.type == SDL_EVENT_MOUSE_BUTTON_DOWN ? 1 : 0));
                MemoryUtil.memPutByte(q + SDL_MouseButtonEvent.CLICKS, (byte) 1);
                MemoryUtil.memPutFloat(q + SDL_MouseButtonEvent.X, item.x);
                MemoryUtil.memPutFloat(q + SDL_MouseButtonEvent.Y, item.y);
                break;
            }
            case SDL_EVENT_MOUSE_WHEEL: {
                long q = p + SDL_Event.WHEEL;
                MemoryUtil.memPutInt(q + SDL_MouseWheelEvent.TYPE, item.type);
                MemoryUtil.memPutLong(q + SDL_MouseWheelEvent.TIMESTAMP, now);
                MemoryUtil.memPutInt(q + SDL_MouseWheelEvent.WINDOWID, win);
                MemoryUtil.memPutFloat(q + SDL_MouseWheelEvent.X, item.x);
                MemoryUtil.memPutFloat(q + SDL_MouseWheelEvent.Y, item.y);
                // The pointer position is the cached position at poll time.
                MemoryUtil.memPutFloat(q + SDL_MouseWheelEvent.MOUSE_X, mouseX);
                MemoryUtil.memPutFloat(q + SDL_MouseWheelEvent.MOUSE_Y, mouseY);
                // Math.round rounds half up: 0.5 becomes 1 and -0.5 becomes 0.
                MemoryUtil.memPutInt(q + SDL_MouseWheelEvent.INTEGER_X, Math.round(item.x));
                MemoryUtil.memPutInt(q + SDL_MouseWheelEvent.INTEGER_Y, Math.round(item.y));
                break;
            }
            // Any other type gets only the common type field.
            default:
                break;
        }
        return true;
    }

    /**
     * Copies at most 510 bytes and writes the terminator at index len, which stays inside the
     * 512-byte buffer; null text writes only the terminator.
     */
    private static synchronized long writeScratchUtf8(String text) {
        if (textScratchBuf == null) textScratchBuf = MemoryUtil.memCalloc(512);
        byte[] bytes = (text != null ? text : "").getBytes(StandardCharsets.UTF_8);
        int len = Math.min(bytes.length, 510);
        long p = MemoryUtil.memAddress(textScratchBuf);
        for (int i = 0; i < len; i++) MemoryUtil.memPutByte(p + i, bytes[i]);
        MemoryUtil.memPutByte(p + len, (byte) 0);
        return p;
    }

    private static void enqueue(QueuedEvent event) {
        synchronized (LOCK) {
            // At 1024 queued events the oldest is dropped before appending, so the queue never
            // exceeds that size.
            if (EVENT_QUEUE.size() >= 1024) EVENT_QUEUE.pollFirst();
            EVENT_QUEUE.addLast(event);
        }
    }

    /**
     * The flag is set before any registration, so a repeated call returns immediately. Callbacks
     * are registered on the given handle and CallbackBridge is then told that input is ready, with
     * its failures ignored.
     */
    private static synchronized void installGlfwCallbacks(long ctx) {
        if (callbacksInstalled) return;
        callbacksInstalled = true;
        keyCb = new GLFWKeyCallbackI() {
            @Override public void invoke(long window, int key, int scancode, int action, int mods) {
                // GLFW key to SDL scancode to SDL keycode; keys without a mapping become scancode
                // 0. Press and repeat both mark the scancode as held, release clears it, and
                // repeat also sets the event's repeat field.
                int sdl = glfwKeyToSdlScancode(key);
                int keycode = sdlScancodeToKeycode(sdl);
                short mod = glfwModsToSdlMods(mods);
                modState = mod;
                ByteBuffer ks = getKeyboardState();
                // The bounds check keeps the write inside the 512-byte state buffer.
                if (sdl >= 0 && sdl < ks.capacity()) ks.put(sdl, (byte) (action == GLFW.GLFW_RELEASE ? 0 : 1));
                QueuedEvent item = new QueuedEvent();
                item.type = action == GLFW.GLFW_RELEASE ? SDL_EVENT_KEY_UP : SDL_EVENT_KEY_DOWN;
                item.data1 = sdl;
                item.data2 = keycode;
                item.mod = mod;
                item.repeat = action == GLFW.GLFW_REPEAT;
                enqueue(item);
            }
        };
        charCb = new GLFWCharCallbackI() {
            @Override public void invoke(long window, int codepoint) {
                // Non-positive code points are skipped; Character.toChars yields two chars for
                // supplementary code points, for example 0x1F600.
                if (codepoint <= 0) return;
                QueuedEvent item = new QueuedEvent();
                item.type = SDL_EVENT_TEXT_INPUT;
                item.text = new String(Character.toChars(codepoint));
                enqueue(item);
            }
        };
        cursorPosCb = new GLFWCursorPosCallbackI() {
            @Override public void invoke(long window, double x, double y) {
                float nx = (float) x;
                float ny = (float) y;
                // Delta from the last known position, or zero when none is known. Example: from
                // 100,50 to 110,45 gives 10,-5.
                float rx = hasMousePos ? nx - mouseX : 0.0f;
                float ry = hasMousePos ? ny - mouseY : 0.0f;
                mouseX = nx;
                mouseY = ny;
                hasMousePos = true;
                QueuedEvent item = new QueuedEvent();
                item.type = SDL_EVENT_MOUSE_MOTION;
                item.x = nx;
                item.y = ny;
                item.xrel = rx;
                item.yrel = ry;
                enqueue(item);
            }
        };
        mouseBtnCb = new GLFWMouseButtonCallbackI() {
            @Override public void invoke(long window, int button, int action, int mods) {
                byte sdlButton = glfwButtonToSdlButton(button);
                // The & 0xFF reads the byte as unsigned. Example: SDL button 1 uses bit value 1
                // and button 3 uses 4; a button of 0 is clamped to bit value 1.
                int bit = 1 << Math.max(0, (sdlButton & 0xFF) - 1);
                if (action == GLFW.GLFW_PRESS) mouseButtonMask |= bit;
                else mouseButtonMask &= ~bit;
                modState = glfwModsToSdlMods(mods);
                QueuedEvent item = new QueuedEvent();
                // Any action other than a press counts as a release; the event carries the cached
                // pointer position.
                item.type = action == GLFW.GLFW_PRESS ? SDL_EVENT_MOUSE_BUTTON_DOWN : SDL_EVENT_MOUSE_BUTTON_UP;
                item.button = sdlButton;
                item.x = mouseX;
                item.y = mouseY;
                enqueue(item);
            }
        };
        scrollCb = new GLFWScrollCallbackI() {
            @Override public void invoke(long window, double xoffset, double yoffset) {
                QueuedEvent item = new QueuedEvent();
                item.type = SDL_EVENT_MOUSE_WHEEL;
                item.x = (float) xoffset;
                item.y = (float) yoffset;
                enqueue(item);
            }
        };
        winSizeCb = new GLFWWindowSizeCallbackI() {
            @Override public void invoke(long window, int width, int height) {
                // Updates the cached size and queues a RESIZED event followed by a
                // PIXEL_SIZE_CHANGED event with the same numbers.
                if (width <= 0 || height <= 0) return;
                windowWidth = width;
                windowHeight = height;
                QueuedEvent a = new QueuedEvent();
                a.type = SDL_EVENT_WINDOW_RESIZED;
                a.data1 = width;
                a.data2 = height;
                enqueue(a);
                QueuedEvent b = new QueuedEvent();
                b.type = SDL_EVENT_WINDOW_PIXEL_SIZE_CHANGED;
                b.data1 = width;
                b.data2 = height;
                enqueue(b);
            }
        };
        fbSizeCb = new GLFWFramebufferSizeCallbackI() {
            @Override public void invoke(long window, int width, int height) {
                // Framebuffer sizes overwrite the same cached width and height that the window
                // size callback uses.
                if (width > 0 && height > 0) {
                    windowWidth = width;
                    windowHeight = height;
                    QueuedEvent item = new QueuedEvent();
                    item.type = SDL_EVENT_WINDOW_PIXEL_SIZE_CHANGED;
                    item.data1 = width;
                    item.data2 = height;
                    enqueue(item);
                }
            }
        };
        focusCb = new GLFWWindowFocusCallbackI() {
            @Override public void invoke(long window, boolean focused) {
                // Only a gain of focus is queued; a false value returns without enqueuing.
                if (focused) {
                    QueuedEvent item = new QueuedEvent();
                    item.type = SDL_EVENT_WINDOW_FOCUS_GAINED;
                    enqueue(item);
                }
            }
        };
        // Registration happens only after every callback object exists.
        GLFW.glfwSetKeyCallback(ctx, keyCb);
        GLFW.glfwSetCharCallback(ctx, charCb);
        GLFW.glfwSetCursorPosCallback(ctx, cursorPosCb);
        GLFW.glfwSetMouseButtonCallback(ctx, mouseBtnCb);
        GLFW.glfwSetScrollCallback(ctx, scrollCb);
        GLFW.glfwSetWindowSizeCallback(ctx, winSizeCb);
        GLFW.glfwSetFramebufferSizeCallback(ctx, fbSizeCb);
        GLFW.glfwSetWindowFocusCallback(ctx, focusCb);
        try { CallbackBridge.nativeSetInputReady(true); } catch (Throwable ignored) {}
    }

    /**
     * GLFW buttons 0, 1 and 2 map to SDL 1, 3 and 2, so right and middle trade places; 3 and 4 map
     * to 4 and 5, and any other value becomes glfw plus one, for example 7 to 8.
     */
    static byte glfwButtonToSdlButton(int glfw) {
        switch (glfw) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT: return SDLMouse.SDL_BUTTON_LEFT;
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT: return SDLMouse.SDL_BUTTON_RIGHT;
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE: return SDLMouse.SDL_BUTTON_MIDDLE;
            case GLFW.GLFW_MOUSE_BUTTON_4: return SDLMouse.SDL_BUTTON_X1;
            case GLFW.GLFW_MOUSE_BUTTON_5: return SDLMouse.SDL_BUTTON_X2;
            default: return (byte) (glfw + 1);
        }
    }

    // GLFW modifier bits to SDL_Keymod bits (LSHIFT, LCTRL, LALT, LGUI, CAPS, NUM).
    static short glfwModsToSdlMods(int mods) {
        // Example: shift plus control gives 0x0001 | 0x0040 = 0x0041.
        int sdl = 0;
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) sdl |= SDLKeycode.SDL_KMOD_LSHIFT;
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) sdl |= SDLKeycode.SDL_KMOD_LCTRL;
        if ((mods & GLFW.GLFW_MOD_ALT) != 0) sdl |= SDLKeycode.SDL_KMOD_LALT;
        if ((mods & GLFW.GLFW_MOD_SUPER) != 0) sdl |= SDLKeycode.SDL_KMOD_LGUI;
        if ((mods & GLFW.GLFW_MOD_CAPS_LOCK) != 0) sdl |= SDLKeycode.SDL_KMOD_CAPS;
        if ((mods & GLFW.GLFW_MOD_NUM_LOCK) != 0) sdl |= SDLKeycode.SDL_KMOD_NUM;
        return (short) sdl;
    }

    // GLFW key code to SDL scancode; unknown keys map to 0.
    static int glfwKeyToSdlScancode(int key) {
        // Each range relies on contiguous GLFW codes. Example: C maps to 4 + 2 = 6, digit 5 to 30
        // + 4 = 34, F5 to 58 + 4 = 62, keypad 3 to 89 + 2 = 91.
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) return SDLScancode.SDL_SCANCODE_A + (key - GLFW.GLFW_KEY_A);
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) return SDLScancode.SDL_SCANCODE_1 + (key - GLFW.GLFW_KEY_1);
        if (key == GLFW.GLFW_KEY_0) return SDLScancode.SDL_SCANCODE_0;
        if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return SDLScancode.SDL_SCANCODE_F1 + (key - GLFW.GLFW_KEY_F1);
        if (key >= GLFW.GLFW_KEY_KP_1 && key <= GLFW.GLFW_KEY_KP_9) return SDLScancode.SDL_SCANCODE_KP_1 + (key - GLFW.GLFW_KEY_KP_1);
        switch (key) {
            case GLFW.GLFW_KEY_ENTER: return SDLScancode.SDL_SCANCODE_RETURN;
            case GLFW.GLFW_KEY_ESCAPE: return SDLScancode.SDL_SCANCODE_ESCAPE;
            case GLFW.GLFW_KEY_BACKSPACE: return SDLScancode.SDL_SCANCODE_BACKSPACE;
            case GLFW.GLFW_KEY_TAB: return SDLScancode.SDL_SCANCODE_TAB;
            case GLFW.GLFW_KEY_SPACE: return SDLScancode.SDL_SCANCODE_SPACE;
            case GLFW.GLFW_KEY_MINUS: return SDLScancode.SDL_SCANCODE_MINUS;
            case GLFW.GLFW_KEY_EQUAL: return SDLScancode.SDL_SCANCODE_EQUALS;
            case GLFW.GLFW_KEY_LEFT_BRACKET: return SDLScancode.SDL_SCANCODE_LEFTBRACKET;
            case GLFW.GLFW_KEY_RIGHT_BRACKET: return SDLScancode.SDL_SCANCODE_RIGHTBRACKET;
            case GLFW.GLFW_KEY_BACKSLASH: return SDLScancode.SDL_SCANCODE_BACKSLASH;
            case GLFW.GLFW_KEY_SEMICOLON: return SDLScancode.SDL_SCANCODE_SEMICOLON;
            case GLFW.GLFW_KEY_APOSTROPHE: return SDLScancode.SDL_SCANCODE_APOSTROPHE;
            case GLFW.GLFW_KEY_GRAVE_ACCENT: return SDLScancode.SDL_SCANCODE_GRAVE;
            case GLFW.GLFW_KEY_COMMA: return SDLScancode.SDL_SCANCODE_COMMA;
            case GLFW.GLFW_KEY_PERIOD: return SDLScancode.SDL_SCANCODE_PERIOD;
            case GLFW.GLFW_KEY_SLASH: return SDLScancode.SDL_SCANCODE_SLASH;
            case GLFW.GLFW_KEY_CAPS_LOCK: return SDLScancode.SDL_SCANCODE_CAPSLOCK;
            case GLFW.GLFW_KEY_SCROLL_LOCK: return SDLScancode.SDL_SCANCODE_SCROLLLOCK;
            case GLFW.GLFW_KEY_NUM_LOCK: return SDLScancode.SDL_SCANCODE_NUMLOCKCLEAR;
            case GLFW.GLFW_KEY_PRINT_SCREEN: return SDLScancode.SDL_SCANCODE_PRINTSCREEN;
            case GLFW.GLFW_KEY_PAUSE: return SDLScancode.SDL_SCANCODE_PAUSE;
            case GLFW.GLFW_KEY_RIGHT: return SDLScancode.SDL_SCANCODE_RIGHT;
            case GLFW.GLFW_KEY_LEFT: return SDLScancode.SDL_SCANCODE_LEFT;
            case GLFW.GLFW_KEY_DOWN: return SDLScancode.SDL_SCANCODE_DOWN;
            case GLFW.GLFW_KEY_UP: return SDLScancode.SDL_SCANCODE_UP;
            case GLFW.GLFW_KEY_INSERT: return SDLScancode.SDL_SCANCODE_INSERT;
            case GLFW.GLFW_KEY_DELETE: return SDLScancode.SDL_SCANCODE_DELETE;
            case GLFW.GLFW_KEY_HOME: return SDLScancode.SDL_SCANCODE_HOME;
            case GLFW.GLFW_KEY_END: return SDLScancode.SDL_SCANCODE_END;
            case GLFW.GLFW_KEY_PAGE_UP: return SDLScancode.SDL_SCANCODE_PAGEUP;
            case GLFW.GLFW_KEY_PAGE_DOWN: return SDLScancode.SDL_SCANCODE_PAGEDOWN;
            case GLFW.GLFW_KEY_LEFT_SHIFT: return SDLScancode.SDL_SCANCODE_LSHIFT;
            case GLFW.GLFW_KEY_LEFT_CONTROL: return SDLScancode.SDL_SCANCODE_LCTRL;
            case GLFW.GLFW_KEY_LEFT_ALT: return SDLScancode.SDL_SCANCODE_LALT;
            case GLFW.GLFW_KEY_LEFT_SUPER: return SDLScancode.SDL_SCANCODE_LGUI;
            case GLFW.GLFW_KEY_RIGHT_SHIFT: return SDLScancode.SDL_SCANCODE_RSHIFT;
            case GLFW.GLFW_KEY_RIGHT_CONTROL: return SDLScancode.SDL_SCANCODE_RCTRL;
            case GLFW.GLFW_KEY_RIGHT_ALT: return SDLScancode.SDL_SCANCODE_RALT;
            case GLFW.GLFW_KEY_RIGHT_SUPER: return SDLScancode.SDL_SCANCODE_RGUI;
            case GLFW.GLFW_KEY_KP_0: return SDLScancode.SDL_SCANCODE_KP_0;
            case GLFW.GLFW_KEY_KP_DIVIDE: return SDLScancode.SDL_SCANCODE_KP_DIVIDE;
            case GLFW.GLFW_KEY_KP_MULTIPLY: return SDLScancode.SDL_SCANCODE_KP_MULTIPLY;
            case GLFW.GLFW_KEY_KP_SUBTRACT: return SDLScancode.SDL_SCANCODE_KP_MINUS;
            case GLFW.GLFW_KEY_KP_ADD: return SDLScancode.SDL_SCANCODE_KP_PLUS;
            case GLFW.GLFW_KEY_KP_ENTER: return SDLScancode.SDL_SCANCODE_KP_ENTER;
            case GLFW.GLFW_KEY_KP_DECIMAL: return SDLScancode.SDL_SCANCODE_KP_PERIOD;
            case GLFW.GLFW_KEY_KP_EQUAL: return SDLScancode.SDL_SCANCODE_KP_EQUALS;
            case GLFW.GLFW_KEY_MENU: return SDLScancode.SDL_SCANCODE_MENU;
            default: return SDLScancode.SDL_SCANCODE_UNKNOWN;
        }
    }

    // SDL scancode to SDL keycode; non-character keys get the scancode mask bit.
    static int sdlScancodeToKeycode(int scancode) {
        // Example: scancode 6 gives 'c' and 34 gives '5', while F5 at 62 becomes 62 | 0x40000000;
        // the unmapped scancode 0 becomes 0x40000000.
        if (scancode >= SDLScancode.SDL_SCANCODE_A && scancode <= SDLScancode.SDL_SCANCODE_Z) return 'a' + (scancode - SDLScancode.SDL_SCANCODE_A);
        if (scancode >= SDLScancode.SDL_SCANCODE_1 && scancode <= SDLScancode.SDL_SCANCODE_9) return '1' + (scancode - SDLScancode.SDL_SCANCODE_1);
        if (scancode == SDLScancode.SDL_SCANCODE_0) return '0';
        switch (scancode) {
            case SDLScancode.SDL_SCANCODE_RETURN: return '\r';
            case SDLScancode.SDL_SCANCODE_ESCAPE: return SDLKeycode.SDLK_ESCAPE;
            case SDLScancode.SDL_SCANCODE_BACKSPACE: return SDLKeycode.SDLK_BACKSPACE;
            case SDLScancode.SDL_SCANCODE_TAB: return SDLKeycode.SDLK_TAB;
            case SDLScancode.SDL_SCANCODE_SPACE: return ' ';
            case SDLScancode.SDL_SCANCODE_MINUS: return '-';
            case SDLScancode.SDL_SCANCODE_EQUALS: return '=';
            case SDLScancode.SDL_SCANCODE_LEFTBRACKET: return '[';
            case SDLScancode.SDL_SCANCODE_RIGHTBRACKET: return ']';
            case SDLScancode.SDL_SCANCODE_BACKSLASH: return '\\';
            case SDLScancode.SDL_SCANCODE_SEMICOLON: return ';';
            case SDLScancode.SDL_SCANCODE_APOSTROPHE: return '\'';
            case SDLScancode.SDL_SCANCODE_GRAVE: return '`';
            case SDLScancode.SDL_SCANCODE_COMMA: return ',';
            case SDLScancode.SDL_SCANCODE_PERIOD: return '.';
            case SDLScancode.SDL_SCANCODE_SLASH: return '/';
            default: return scancode | SDLKeycode.SDLK_SCANCODE_MASK;
        }
    }

    /**
     * Letters come back upper-case, other printable ASCII from 33 to 126 as the character itself,
     * and a few control keycodes get names. Anything else has the mask bit removed and is named
     * when it is F1 to F12, an arrow or a shift, control or alt key; the rest give an empty
     * string. Example: 0x4000003E strips to 62 and yields F5.
     */
    static String sdlKeycodeToName(int keycode) {
        if (keycode >= 'a' && keycode <= 'z') return String.valueOf((char) ('A' + (keycode - 'a')));
        if (keycode >= 33 && keycode <= 126) return String.valueOf((char) keycode);
        switch (keycode) {
            case SDLKeycode.SDLK_BACKSPACE: return "Backspace";
            case SDLKeycode.SDLK_TAB: return "Tab";
            case SDLKeycode.SDLK_RETURN: return "Return";
            case SDLKeycode.SDLK_ESCAPE: return "Escape";
            case SDLKeycode.SDLK_SPACE: return "Space";
            default:
                int scancode = keycode & ~SDLKeycode.SDLK_SCANCODE_MASK;
                if (scancode >= SDLScancode.SDL_SCANCODE_F1 && scancode <= SDLScancode.SDL_SCANCODE_F12) return "F" + (scancode - SDLScancode.SDL_SCANCODE_F1 + 1);
                switch (scancode) {
                    case SDLScancode.SDL_SCANCODE_RIGHT: return "Right";
                    case SDLScancode.SDL_SCANCODE_LEFT: return "Left";
                    case SDLScancode.SDL_SCANCODE_DOWN: return "Down";
                    case SDLScancode.SDL_SCANCODE_UP: return "Up";
                    case SDLScancode.SDL_SCANCODE_LSHIFT: return "Left Shift";
                    case SDLScancode.SDL_SCANCODE_RSHIFT: return "Right Shift";
                    case SDLScancode.SDL_SCANCODE_LCTRL: return "Left Ctrl";
                    case SDLScancode.SDL_SCANCODE_RCTRL: return "Right Ctrl";
                    case SDLScancode.SDL_SCANCODE_LALT: return "Left Alt";
                    case SDLScancode.SDL_SCANCODE_RALT: return "Right Alt";
                    default: return "";
                }
        }
    }
}
