/* Stand-in (Minecraft's Util): the measuring clock and the operating system's opener. */
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    /** Opens addresses and folders; here it keeps what it was asked to open. */
    public static class class_158 {
        public final List<String> opened = new ArrayList<>();

        public void method_670(String uri) {
            opened.add(uri);
        }

        public void method_672(File file) {
            opened.add(file.getAbsolutePath());
        }
    }
}
