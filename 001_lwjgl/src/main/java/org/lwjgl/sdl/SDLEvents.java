/*
 * The public event calls: each hands on to SDLAndroidBridge, whose GLFW callbacks fill the queue.
 * Without this class a caller's SDL_PollEvent would load lwjgl-sdl's own SDLEvents, which needs
 * the native SDL library that the bridge replaces.
 */
package org.lwjgl.sdl;

public final class SDLEvents {

    private SDLEvents() {
    }

    public static boolean SDL_PollEvent(SDL_Event event) {
        return SDLAndroidBridge.pollEvent(event);
    }

    public static void SDL_PumpEvents() {
        SDLAndroidBridge.pumpEvents();
    }

    public static void SDL_FlushEvents(int minType, int maxType) {
        SDLAndroidBridge.flushEvents(minType, maxType);
    }

    public static void SDL_FlushEvent(int type) {
        SDLAndroidBridge.flushEvents(type, type);
    }
}
