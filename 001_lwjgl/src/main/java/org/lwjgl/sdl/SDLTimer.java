/*
 * Both clocks count from class initialization; the milliseconds value is the nanosecond count
 * divided down, e.g. 2,500,000 ns gives 2.
 */
package org.lwjgl.sdl;

public final class SDLTimer {

    private static final long START_NS = System.nanoTime();

    private SDLTimer() {
    }

    public static long SDL_GetTicksNS() {
        return System.nanoTime() - START_NS;
    }

    public static long SDL_GetTicks() {
        return (System.nanoTime() - START_NS) / 1_000_000L;
    }
}
