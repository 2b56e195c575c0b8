/* Stand-in (Minecraft's NativeImage): ARGB pixels in memory; PNGs are read with ImageIO. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    public final int width;
    public final int height;
    private final int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        class_1011 out = new class_1011(class_1012.field_4997, img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = img.getRGB(x, y);
        }
        return out;
    }

    public void method_61941(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /**
     * This close frees nothing, unlike Minecraft's NativeImage, which releases its native pixel
     * memory.
     */
    @Override
    public void close() {
    }

    public static enum class_1012 {
        field_4997
    }
}
