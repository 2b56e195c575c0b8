/*
 * Stand-in for CallbackBridge of the Android GLFW port that hosts the game; no registry serves it.
 * Written from the SDL shim's calls: a process-wide clipboard (2000 writes UTF-8 text, 2001 reads
 * it, null while nothing was written) and the grab and input-ready notices, which are only kept.
 * It is for compiling and for runs on a desktop; the shim's jar never holds it.
 */
package org.lwjgl.glfw;

import java.nio.charset.StandardCharsets;

public final class CallbackBridge {

    private static volatile String clipboard;
    private static volatile boolean grabbing;
    private static volatile boolean inputReady;

    private CallbackBridge() {
    }

    public static String nativeClipboard(int action, byte[] data) {
        if (action == 2000) {
            clipboard = data != null ? new String(data, StandardCharsets.UTF_8) : null;
            return null;
        }
        return action == 2001 ? clipboard : null;
    }

    public static void nativeSetGrabbing(boolean grab) {
        grabbing = grab;
    }

    public static void nativeSetInputReady(boolean ready) {
        inputReady = ready;
    }
}
