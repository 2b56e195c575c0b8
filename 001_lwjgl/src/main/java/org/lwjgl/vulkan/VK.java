/*
 * Stands in for Vulkan setup: both create overloads always throw IllegalStateException, so Vulkan
 * never initializes.
 */
package org.lwjgl.vulkan;

public final class VK {

    private VK() {}

    public static void create() {
        throw new IllegalStateException("Vulkan disabled on Android OpenGL bridge");
    }

    /**
     * The functionProvider argument is ignored, and this overload fails exactly like create().
     */
    public static void create(String functionProvider) {
        throw new IllegalStateException("Vulkan disabled on Android OpenGL bridge");
    }
}
