/*
 * Both log settings drop their arguments; the callback is never stored or called.
 */
package org.lwjgl.sdl;

public final class SDLLog {

    private SDLLog() {
    }

    public static void SDL_SetLogPriorities(int priority) {
    }

    public static void SDL_SetLogOutputFunction(SDL_LogOutputFunctionI callback, long userdata) {
    }
}
