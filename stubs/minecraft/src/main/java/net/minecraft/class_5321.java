/* Stand-in (Minecraft's RegistryKey): a key by its identifier. */
package net.minecraft;

public final class class_5321 {
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }
}
