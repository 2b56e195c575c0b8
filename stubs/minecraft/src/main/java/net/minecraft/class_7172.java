/* Stand-in (Minecraft's SimpleOption): one option value. */
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        // No validation or change callback runs here, unlike Minecraft.
        this.value = value;
    }
}
