/* Stand-in (Minecraft's NativeImageBackedTexture): a texture over an image. */
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 {
    public final String name;
    public final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name.get();
        this.image = image;
    }
}
