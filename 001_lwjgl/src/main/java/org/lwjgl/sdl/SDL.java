/*
 * Exposes one fixed SharedLibrary object that resolves no functions. Every symbol lookup yields 0,
 * its address is the constant 1, and free does nothing. Its path follows the provider returned by
 * GL.getFunctionProvider() when possible, else a fixed library file name.
 */
package org.lwjgl.sdl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL;
import org.lwjgl.system.FunctionProvider;
import org.lwjgl.system.SharedLibrary;

public final class SDL {

    /**
     * Created once when the class loads and handed to every caller of getLibrary; getPath is
     * worked out again on each call, so it follows whatever provider is current.
     */
    private static final SharedLibrary SHIM_LIBRARY = new SharedLibrary() {
        @Override
        public String getName() {
            return "SDL3-AndroidBridge";
        }

        @Override
        public String getPath() {
            // Report the GL library's path when available, otherwise the default GL driver
            FunctionProvider provider = GL.getFunctionProvider();
            // A provider that is not a SharedLibrary, including null since instanceof is false for
            // null, falls through to the fixed name.
            if (provider instanceof SharedLibrary) {
                final String path = ((SharedLibrary) provider).getPath();
                if (path != null) {
                    return path;
                }
            }

            return "libmobileglues.so";
        }

        @Override
        public long getFunctionAddress(ByteBuffer functionName) {
            return 0L;
        }

        @Override
        public long address() {
            return 1L;
        }

        @Override
        public void free() {
            // no-op
        }
    };

    private SDL() {
    }

    public static SharedLibrary getLibrary() {
        return SHIM_LIBRARY;
    }
}
