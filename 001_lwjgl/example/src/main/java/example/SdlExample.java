/*
 * Opens a window through the SDL shim, clears and swaps it in a loop, and prints every event it
 * polls until Escape is pressed or the time limit (seconds, first argument, default 60) runs out.
 */
package example;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.sdl.SDLEvents;
import org.lwjgl.sdl.SDLInit;
import org.lwjgl.sdl.SDLKeyboard;
import org.lwjgl.sdl.SDLKeycode;
import org.lwjgl.sdl.SDLVideo;
import org.lwjgl.sdl.SDL_Event;

public final class SdlExample {

    public static void main(String[] args) {
        // A non-numeric first argument makes Long.parseLong throw before anything opens; with no
        // argument the limit is 60 seconds.
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 60;
        SDLInit.SDL_Init(SDLInit.SDL_INIT_VIDEO | SDLInit.SDL_INIT_EVENTS);
        long window = SDLVideo.SDL_CreateWindow("SDL shim example", 640, 480, SDLVideo.SDL_WINDOW_OPENGL | SDLVideo.SDL_WINDOW_RESIZABLE);
        long context = SDLVideo.SDL_GL_CreateContext(window);
        SDLVideo.SDL_GL_MakeCurrent(window, context);
        GL.createCapabilities();
        System.out.println("window " + window + " ready; type into it, Escape ends");
        // The deadline is in milliseconds, so the default of 60 gives 60 * 1000 = 60000 ms after
        // the window is ready.
        long end = System.currentTimeMillis() + seconds * 1000;
        // One zeroed event struct is reused for every poll and freed only after the loop, so
        // describe always reads whatever the last poll wrote.
        SDL_Event event = SDL_Event.calloc();
        boolean running = true;
        while (running && System.currentTimeMillis() < end) {
            // Every queued event is drained before each frame is cleared and swapped, so input
            // never waits behind more than one swap.
            while (SDLEvents.SDL_PollEvent(event)) {
                System.out.println(describe(event));
                // Only type 0x300, which describe labels key down, can end the loop; releasing
                // Escape does not. The current frame still draws before the loop condition is
                // checked again.
                if (event.type() == 0x300 && event.key().key() == SDLKeycode.SDLK_ESCAPE) running = false;
            }
            GL11.glClearColor(0.2f, 0.4f, 0.8f, 1f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            SDLVideo.SDL_GL_SwapWindow(window);
        }
        event.free();
        SDLInit.SDL_Quit();
    }

    /**
     * Reads the union member that matches the event type; any type without a case falls to the
     * default and is printed as its hex number.
     */
    private static String describe(SDL_Event e) {
        switch (e.type()) {
            case 0x300:
            case 0x301:
                return (e.type() == 0x300 ? "key down " : "key up ") + SDLKeyboard.SDL_GetKeyName(e.key().key())
                        + " scancode=" + e.key().scancode() + " mod=0x" + Integer.toHexString(e.key().mod());
            case 0x303:
                return "text '" + e.text().textString() + "'";
            case 0x400:
                return "motion " + e.motion().x() + "," + e.motion().y() + " rel " + e.motion().xrel() + "," + e.motion().yrel();
            case 0x401:
            case 0x402:
                return "button " + e.button().button() + (e.button().down() ? " down" : " up") + " at " + e.button().x() + "," + e.button().y();
            case 0x403:
                return "wheel " + e.wheel().x() + "," + e.wheel().y();
            case 0x206:
            case 0x207:
                return "window size " + e.window().data1() + "x" + e.window().data2();
            case 0x20E:
                return "focus gained";
            case 0x20F:
                return "focus lost";
            default:
                return "event 0x" + Integer.toHexString(e.type());
        }
    }
}
