/*
 * Frees memory through LWJGL's MemoryUtil, with one SDL_free overload for a raw address and one
 * for each buffer type. Every overload returns quietly on a null buffer or a zero address, so
 * freeing nothing is allowed.
 */
package org.lwjgl.sdl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryUtil;

public final class SDLStdinc {

    private SDLStdinc() {
    }

    /**
     * nmemFree takes a raw address, so the block must come from MemoryUtil's allocator, like the
     * buffer SDLVideo.SDL_GetDisplays allocates with memAllocInt.
     */
    public static void SDL_free(long memblock) {
        if (memblock != 0L) {
            MemoryUtil.nmemFree(memblock);
        }
    }

    public static void SDL_free(ByteBuffer memblock) {
        if (memblock != null) {
            MemoryUtil.memFree(memblock);
        }
    }

    public static void SDL_free(IntBuffer memblock) {
        if (memblock != null) {
            MemoryUtil.memFree(memblock);
        }
    }

    public static void SDL_free(LongBuffer memblock) {
        if (memblock != null) {
            MemoryUtil.memFree(memblock);
        }
    }

    public static void SDL_free(PointerBuffer memblock) {
        if (memblock != null) {
            MemoryUtil.memFree(memblock);
        }
    }

    /**
     * Takes any other java.nio.Buffer; overload resolution picks the more specific versions above
     * when the static type matches.
     */
    public static void SDL_free(Buffer memblock) {
        if (memblock != null) {
            MemoryUtil.memFree(memblock);
        }
    }
}
