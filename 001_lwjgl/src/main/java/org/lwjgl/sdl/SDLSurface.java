/*
 * Builds surface records that keep only size, format and pitch; the pixels buffer is not stored,
 * and alternate images are ignored.
 */
package org.lwjgl.sdl;

import java.nio.ByteBuffer;

public final class SDLSurface {

    private SDLSurface() {
    }

    public static SDL_Surface SDL_CreateSurfaceFrom(int width, int height, int format, ByteBuffer pixels, int pitch) {
        // calloc zeroes the struct, so fields not set below stay zero; the caller owns it and
        // releases it with SDL_DestroySurface.
        SDL_Surface surface = SDL_Surface.calloc();
        surface.w(width).h(height).format(format).pitch(pitch);
        return surface;
    }

    public static boolean SDL_AddSurfaceAlternateImage(SDL_Surface surface, SDL_Surface image) {
        return true;
    }

    public static void SDL_DestroySurface(SDL_Surface surface) {
        if (surface != null) {
            surface.free();
        }
    }
}
