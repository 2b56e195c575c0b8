/*
 * Drives the SDL shim against one real GLFW window and checks what comes back through the SDL
 * calls. openWindow creates the window and GL context once, and every test shares them through the
 * static fields. The tests run in name order because later ones build on earlier state: c resizes
 * the window to 800x600 and g resizes it to 700x500. Input comes from xdotool processes aimed at
 * the window found by its title. Events return through SDL_PollEvent, and describe flattens each
 * one to a string, so the assertions compare lines of text.
 */
package org.lwjgl.sdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.vulkan.VK;

/** Runs the shim on a real GLFW window (under Xvfb in CI), with input sent by xdotool. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdlShimTest {

    /**
     * The window title, which windowId also uses to find the window through xdotool search.
     */
    private static final String TITLE = "sdl-shim-test";
    private static long window;
    private static long context;

    @BeforeClass
    public static void openWindow() {
        // Init has to succeed before any window call, because every later test depends on this one
        // window and context.
        assertTrue(SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO | SDLInit.SDL_INIT_EVENTS));
        window = SDLVideo.SDL_CreateWindow(TITLE, 640, 480, SDLVideo.SDL_WINDOW_OPENGL | SDLVideo.SDL_WINDOW_RESIZABLE);
        context = SDLVideo.SDL_GL_CreateContext(window);
        assertTrue(SDLVideo.SDL_GL_MakeCurrent(window, context));
        GL.createCapabilities();
    }

    @Test
    public void a_initQuitAndWindows() {
        // The shim numbers windows from 101, so the first window is 101 and the next one created
        // is 102.
        assertEquals(101L, window);
        assertTrue(SDLInit.SDL_InitSubSystem(SDLInit.SDL_INIT_GAMEPAD));
        SDLInit.SDL_QuitSubSystem(SDLInit.SDL_INIT_GAMEPAD);
        assertTrue(SDLInit.SDL_SetAppMetadata("test", "1", "site.dradevan.test"));
        long second = SDLVideo.SDL_CreateWindow("second", 100, 100, SDLVideo.SDL_WINDOW_HIDDEN);
        assertEquals(102L, second);
        SDLVideo.SDL_DestroyWindow(second);
        // the one GLFW window stays: the context still swaps
        assertTrue(SDLVideo.SDL_GL_SwapWindow(window));
    }

    @Test
    public void b_glContextSwapAndAttributes() {
        assertNotEquals(0L, context);
        assertEquals(context, SDLVideo.SDL_GL_GetCurrentContext());
        GL11.glClearColor(0.2f, 0.4f, 0.8f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        ByteBuffer pixel = MemoryUtil.memAlloc(4);
        GL11.glReadPixels(1, 1, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        // The clear colour's blue of 0.8 becomes 0.8 * 255 = 204 in byte 2 of the RGBA pixel read
        // back.
        assertEquals(204, pixel.get(2) & 0xFF);
        MemoryUtil.memFree(pixel);
        assertTrue(SDLVideo.SDL_GL_SwapWindow(window));

        IntBuffer value = MemoryUtil.memAllocInt(1);
        assertTrue(SDLVideo.SDL_GL_SetSwapInterval(1));
        SDLVideo.SDL_GL_GetSwapInterval(value);
        assertEquals(1, value.get(0));
        // The interval goes back to 0 so later swaps and polling loops are not held to the display
        // rate.
        SDLVideo.SDL_GL_SetSwapInterval(0);

        assertNotEquals(0L, SDLVideo.SDL_GL_GetProcAddress("glClear"));
        // A null name yields 0 rather than an exception.
        assertEquals(0L, SDLVideo.SDL_GL_GetProcAddress(null));

        // Depth size is returned exactly as it was set: setting 24 reads back 24.
        SDLVideo.SDL_GL_SetAttribute(SDLAndroidBridge.SDL_GL_DEPTH_SIZE, 24);
        SDLVideo.SDL_GL_GetAttribute(SDLAndroidBridge.SDL_GL_DEPTH_SIZE, value);
        assertEquals(24, value.get(0));
        SDLVideo.SDL_GL_SetAttribute(SDLAndroidBridge.SDL_GL_CONTEXT_MAJOR_VERSION, 2);
        SDLVideo.SDL_GL_GetAttribute(SDLAndroidBridge.SDL_GL_CONTEXT_MAJOR_VERSION, value);
        // The context's major version is reported as GL itself answers it, not as the 2 that was
        // requested, and the assertion requires it to be at least 3.
        assertEquals(GL11.glGetInteger(0x821B), value.get(0));
        assertTrue(value.get(0) >= 3);
        // An attribute number the shim does not know writes 0 into the buffer.
        SDLVideo.SDL_GL_GetAttribute(99, value);
        assertEquals(0, value.get(0));
        // A null output buffer makes the getter return false instead of writing.
        assertFalse(SDLVideo.SDL_GL_GetAttribute(SDLAndroidBridge.SDL_GL_DEPTH_SIZE, null));
        MemoryUtil.memFree(value);

        // releasing the context, then making it current again
        assertTrue(SDLVideo.SDL_GL_MakeCurrent(window, 0L));
        // Passing context 0 detaches GLFW's current context, so GLFW reports none until the next
        // line makes it current again.
        assertEquals(0L, GLFW.glfwGetCurrentContext());
        assertTrue(SDLVideo.SDL_GL_MakeCurrent(window, context));
    }

    @Test
    public void c_eventsFromRealInput() throws Exception {
        // --sync makes xdotool wait until the window really has focus, and the drain then discards
        // events queued before this test, such as those from window creation.
        xdo("windowfocus", "--sync", windowId());
        drain();
        // The 40 ms delay between keystrokes keeps each press and release as separate events;
        // shift+b should come back with mod 0x1.
        xdo("key", "--delay", "40", "a", "shift+b");
        xdo("mousemove", "--window", windowId(), "100", "100");
        xdo("mousemove", "--window", windowId(), "120", "90");
        xdo("click", "1");
        xdo("click", "4");
        xdo("windowsize", windowId(), "800", "600");
        // The resize is sent last, so waiting for its 0x207 line (up to 16 seconds) means the
        // earlier input has been collected as well.
        List<String> seen = collect(16, "window 0x207 800x600");
        assertTrue(seen.toString(), seen.contains("key 0x300 sc=4 key=0x61 name=A mod=0x0 win=101"));
        assertTrue(seen.toString(), seen.contains("key 0x301 sc=4 key=0x61 name=A mod=0x0 win=101"));
        assertTrue(seen.toString(), seen.contains("key 0x300 sc=5 key=0x62 name=B mod=0x1 win=101"));
        assertTrue(seen.toString(), seen.contains("text a"));
        assertTrue(seen.toString(), seen.contains("text B"));
        // Moving from 100,100 to 120,90 gives a relative motion of 20,-10.
        assertTrue(seen.toString(), seen.contains("motion 120.0,90.0 rel 20.0,-10.0"));
        assertTrue(seen.toString(), seen.contains("button 1 down=true at 120.0,90.0"));
        assertTrue(seen.toString(), seen.contains("button 1 down=false at 120.0,90.0"));
        // xdotool button 4 is the X11 wheel-up button, which the shim reports as wheel y 1.0 with
        // integer_y 1.
        assertTrue(seen.toString(), seen.contains("wheel 0.0,1.0 int 1"));
        assertTrue(seen.toString(), seen.contains("window 0x206 800x600"));

        // focus: leave the window, then come back
        xdo("windowfocus", "--sync", "root");
        xdo("windowfocus", "--sync", windowId());
        // The focus event passes through describe's default case, which prints data1 and data2,
        // both 0 for this type.
        assertTrue(collect(4, "window 0x20e 0x0").contains("window 0x20e 0x0"));

        // flushing key events keeps the mouse events queued behind them
        xdo("key", "c");
        xdo("mousemove", "--window", windowId(), "50", "60");
        // The sleep gives the X server time to deliver the key and the move before the pump reads
        // them into the queue.
        Thread.sleep(300);
        SDLEvents.SDL_PumpEvents();
        // The range 0x300 to 0x303 covers the key down, key up and text types describe names, so
        // all of them go, while motion queued after them stays.
        SDLEvents.SDL_FlushEvents(0x300, 0x303);
        // The single-type flush removes the focus event that the return to the window may have
        // queued.
        SDLEvents.SDL_FlushEvent(0x20e);
        List<String> rest = drain();
        // The pointer moves from 120,90 to 50,60, so rel is -70,-30.
        assertTrue(rest.toString(), rest.contains("motion 50.0,60.0 rel -70.0,-30.0"));
        for (String line : rest) assertFalse(line, line.startsWith("key") || line.startsWith("text"));
    }

    @Test
    public void d_keyboardStateModsAndNames() throws Exception {
        xdo("keydown", "shift");
        xdo("keydown", "d");
        // Waiting for the shifted key-down of d makes sure the shim has updated its keyboard state
        // before the reads below.
        collect(3, "key 0x300 sc=7 key=0x64 name=D mod=0x1 win=101");
        ByteBuffer state = SDLKeyboard.SDL_GetKeyboardState();
        // The keyboard state is indexed by scancode: 7 is d, as the key event reports, and 225 is
        // left shift, as the key-up line below shows.
        assertEquals(1, state.get(7));
        assertEquals(1, state.get(225));
        assertEquals(0x1, SDLKeyboard.SDL_GetModState());
        xdo("keyup", "d");
        xdo("keyup", "shift");
        // The trailing space in the expected text makes the prefix match the whole name Left Shift
        // and not a longer one.
        collect(3, "key 0x301 sc=225 key=0x400000e1 name=Left Shift ");
        assertEquals(0, SDLKeyboard.SDL_GetKeyboardState().get(7));
        // Scancode 41 maps to key code 0x1b, and the next line shows the name Escape for that
        // code.
        assertEquals(0x1b, SDLKeyboard.SDL_GetKeyFromScancode(41, (short) 0, false));
        assertEquals("Escape", SDLKeyboard.SDL_GetKeyName(0x1b));
        assertEquals("F5", SDLKeyboard.SDL_GetKeyName(SDLKeyboard.SDL_GetKeyFromScancode(62, (short) 0, true)));
        assertTrue(SDLKeyboard.SDL_StartTextInput(window));
    }

    @Test
    public void e_mouseStateRelativeModeAndWarp() throws Exception {
        xdo("mousemove", "--window", windowId(), "30", "40");
        xdo("mousedown", "3");
        collect(3, "button 3 down=true at 30.0,40.0");
        FloatBuffer x = MemoryUtil.memAllocFloat(1);
        FloatBuffer y = MemoryUtil.memAllocFloat(1);
        // Only button 3 is held, so the button mask is exactly the right-button mask.
        assertEquals(SDLMouse.SDL_BUTTON_RMASK, SDLMouse.SDL_GetMouseState(x, y));
        assertEquals(30f, x.get(0), 0f);
        assertEquals(40f, y.get(0), 0f);
        xdo("mouseup", "3");
        collect(3, "button 3 down=false at 30.0,40.0");
        // After the release no button is held, so the global state is 0.
        assertEquals(0, SDLMouse.SDL_GetGlobalMouseState(x, y));

        // The value SDL_GL_CreateContext returned is passed to GLFW as a window handle, and the
        // assertions below depend on GLFW accepting it.
        long handle = context;
        // Relative mode on and off is checked through GLFW's cursor mode: disabled while it is on,
        // normal once it is off.
        assertTrue(SDLMouse.SDL_SetWindowRelativeMouseMode(window, true));
        assertEquals(GLFW.GLFW_CURSOR_DISABLED, GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR));
        assertTrue(SDLMouse.SDL_SetWindowRelativeMouseMode(window, false));
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR));

        // The warp has to move both the shim's own mouse position and the real GLFW cursor, the
        // latter within half a pixel.
        SDLMouse.SDL_WarpMouseInWindow(window, 200, 150);
        SDLMouse.SDL_GetMouseState(x, y);
        assertEquals(200f, x.get(0), 0f);
        double[] cx = new double[1];
        double[] cy = new double[1];
        GLFW.glfwGetCursorPos(handle, cx, cy);
        assertEquals(200.0, cx[0], 0.5);
        assertEquals(150.0, cy[0], 0.5);
        MemoryUtil.memFree(x);
        MemoryUtil.memFree(y);
    }

    @Test
    public void f_clipboardRoundTrip() {
        // A non-ASCII character checks that the text goes out and comes back without changing its
        // encoding.
        assertTrue(SDLClipboard.SDL_SetClipboardText("héllo"));
        assertEquals("héllo", SDLClipboard.SDL_GetClipboardText());
        // Setting null still succeeds, and the clipboard then reads as an empty string.
        assertTrue(SDLClipboard.SDL_SetClipboardText(null));
        assertEquals("", SDLClipboard.SDL_GetClipboardText());
    }

    @Test
    public void g_displayAndWindowQueries() {
        // The window is resized through GLFW directly, so the shim can only learn the new size
        // from GLFW's events.
        GLFW.glfwSetWindowSize(context, 700, 500);
        GLFW.glfwPollEvents();
        IntBuffer w = MemoryUtil.memAllocInt(1);
        IntBuffer h = MemoryUtil.memAllocInt(1);
        // Polls GLFW up to 50 times until the SDL width reads 700, because the resize arrives
        // asynchronously.
        for (int i = 0; i < 50 && w.get(0) != 700; i++) {
            GLFW.glfwPollEvents();
            SDLVideo.SDL_GetWindowSize(window, w, h);
        }
        assertEquals(700, w.get(0));
        assertEquals(500, h.get(0));
        SDLVideo.SDL_GetWindowSizeInPixels(window, w, h);
        assertEquals(700, w.get(0));
        // A single display with id 1 is reported, and the returned buffer must be released with
        // SDL_free.
        IntBuffer displays = SDLVideo.SDL_GetDisplays();
        assertEquals(1, displays.get(0));
        SDLStdinc.SDL_free(displays);
        assertEquals(1, SDLVideo.SDL_GetPrimaryDisplay());
        assertEquals(1, SDLVideo.SDL_GetDisplayForWindow(window));
        SDL_Rect rect = SDL_Rect.calloc();
        SDLVideo.SDL_GetDisplayBounds(1, rect);
        // Display bounds follow the window's current 700x500, not the size of a real screen.
        assertEquals(700, rect.w());
        assertEquals(500, rect.h());
        rect.free();
        SDL_DisplayMode mode = SDLVideo.SDL_GetDesktopDisplayMode(1);
        assertEquals(700, mode.w());
        assertEquals(SDLAndroidBridge.DEFAULT_PIXEL_FORMAT, mode.format());
        // Desktop and current modes are the same struct at the same address, and the first
        // fullscreen mode is that struct too.
        assertEquals(mode.address(), SDLVideo.SDL_GetCurrentDisplayMode(1).address());
        PointerBuffer modes = SDLVideo.SDL_GetFullscreenDisplayModes(1);
        assertEquals(mode.address(), modes.get(0));
        SDLStdinc.SDL_free(modes);
        SDL_DisplayMode closest = SDL_DisplayMode.calloc();
        // Even for a 1920x1080 request at 144 the closest mode is the only one, 700x500.
        SDLVideo.SDL_GetClosestFullscreenDisplayMode(1, 1920, 1080, 144f, true, closest);
        assertEquals(700, closest.w());
        assertEquals(500, closest.h());
        closest.free();
        assertEquals(0x622L, SDLVideo.SDL_GetWindowFlags(window));
        assertEquals("android", SDLVideo.SDL_GetCurrentVideoDriver());
        SDLVideo.SDL_GetWindowPosition(window, w, h);
        // Only x is checked; the window position reads 0.
        assertEquals(0, w.get(0));
        MemoryUtil.memFree(w);
        MemoryUtil.memFree(h);
    }

    @Test
    public void h_pixelFormatAndSurface() {
        SDL_PixelFormatDetails details = SDLPixels.SDL_GetPixelFormatDetails(0);
        assertEquals(370546692, details.format());
        assertEquals(32, details.bits_per_pixel());
        assertEquals(4, details.bytes_per_pixel());
        assertEquals(8, details.Abits());
        // 16 x 8 pixels at 4 bytes each is 512 bytes, and the pitch is 16 * 4 = 64 bytes per row.
        ByteBuffer pixels = MemoryUtil.memAlloc(16 * 8 * 4);
        SDL_Surface surface = SDLSurface.SDL_CreateSurfaceFrom(16, 8, details.format(), pixels, 64);
        assertEquals(16, surface.w());
        assertEquals(8, surface.h());
        assertEquals(64, surface.pitch());
        // Adding a surface as its own alternate image still returns true.
        assertTrue(SDLSurface.SDL_AddSurfaceAlternateImage(surface, surface));
        SDLSurface.SDL_DestroySurface(surface);
        MemoryUtil.memFree(pixels);
    }

    @Test
    public void i_timerErrorsAndVulkan() throws Exception {
        long start = SDLTimer.SDL_GetTicks();
        Thread.sleep(30);
        // Ticks are milliseconds, so a 30 ms sleep has to advance them by at least 30.
        assertTrue(SDLTimer.SDL_GetTicks() - start >= 30);
        // The nanosecond reading is taken first yet must still be at least the millisecond one, so
        // both count from the same start.
        assertTrue(SDLTimer.SDL_GetTicksNS() / 1_000_000L >= SDLTimer.SDL_GetTicks());
        SDLAndroidBridge.setLastError("boom");
        assertEquals("boom", SDLError.SDL_GetError());
        assertTrue(SDLError.SDL_ClearError());
        assertEquals("", SDLError.SDL_GetError());
        // Vulkan loading must fail with IllegalStateException both with the default library and
        // with an explicit library name.
        try {
            VK.create();
            fail("Vulkan must be refused");
        } catch (IllegalStateException expected) {
        }
        try {
            VK.create("libvulkan.so");
            fail("Vulkan must be refused");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Returns the first id xdotool finds for the title; if nothing matches, the output is empty
     * and the result is an empty string.
     */
    private static String windowId() throws Exception {
        Process p = new ProcessBuilder("xdotool", "search", "--name", TITLE).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out.split("\\s+")[0];
    }

    /**
     * Runs xdotool with the given arguments, shows its output in the test log and fails unless it
     * exits with 0.
     */
    private static void xdo(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "xdotool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** Polls until a line starting with the wanted text is seen; fails if the seconds run out first. */
    private static List<String> collect(int seconds, String wanted) throws Exception {
        List<String> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Keeps draining every 20 ms and stops as soon as any collected line starts with the
        // wanted text.
        while (System.currentTimeMillis() < end && seen.stream().noneMatch(line -> line.startsWith(wanted))) {
            seen.addAll(drain());
            Thread.sleep(20);
        }
        // On timeout the failure message includes every line that was seen.
        assertTrue(wanted + " not in " + seen, seen.stream().anyMatch(line -> line.startsWith(wanted)));
        return seen;
    }

    /**
     * One event struct is reused for every poll and freed once the queue is empty.
     */
    private static List<String> drain() {
        List<String> lines = new ArrayList<>();
        SDL_Event e = SDL_Event.calloc();
        while (SDLEvents.SDL_PollEvent(e)) lines.add(describe(e));
        e.free();
        return lines;
    }

    /**
     * Unlike the example's describe, key lines carry the scancode, hex key code, name, modifiers
     * and window id. Every type without a case is read as a window event, so focus and size lines
     * both show data1 x data2.
     */
    private static String describe(SDL_Event e) {
        int type = e.type();
        switch (type) {
            case 0x300:
            case 0x301:
                return "key 0x" + Integer.toHexString(type) + " sc=" + e.key().scancode() + " key=0x" + Integer.toHexString(e.key().key())
                        + " name=" + SDLKeyboard.SDL_GetKeyName(e.key().key()) + " mod=0x" + Integer.toHexString(e.key().mod())
                        + " win=" + e.key().windowID();
            case 0x303:
                return "text " + e.text().textString();
            case 0x400:
                return "motion " + e.motion().x() + "," + e.motion().y() + " rel " + e.motion().xrel() + "," + e.motion().yrel();
            case 0x401:
            case 0x402:
                return "button " + e.button().button() + " down=" + e.button().down() + " at " + e.button().x() + "," + e.button().y();
            case 0x403:
                return "wheel " + e.wheel().x() + "," + e.wheel().y() + " int " + e.wheel().integer_y();
            default:
                return "window 0x" + Integer.toHexString(type) + " " + e.window().data1() + "x" + e.window().data2();
        }
    }
}
