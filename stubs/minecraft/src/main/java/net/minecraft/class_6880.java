/* Stand-in (Minecraft's RegistryEntry): an entry known by its id. */
package net.minecraft;

public interface class_6880<T> {
    String method_55840();
}
