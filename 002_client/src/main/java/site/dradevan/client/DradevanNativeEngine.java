/*
 * Loads a bundled Windows x64 native library on demand and forwards boost, restore and status
 * calls to it. The first initAndApply call attempts the load exactly once; later calls skip
 * loading even if it failed. Each native call swallows any Throwable, so a missing resource,
 * another platform or a failing call turns the methods into no-ops that report false. After a
 * successful load, a shutdown hook calls restore when the JVM exits.
 */
package site.dradevan.client;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

public final class DradevanNativeEngine {
    /**
     * volatile so that the unsynchronized isLoaded and isBoostActive see the value written inside
     * the synchronized load.
     */
    private static volatile boolean loaded = false;
    private static volatile boolean attempted = false;

    private DradevanNativeEngine() {
    }

    private static native boolean nativeBoostProcess();

    private static native boolean nativeRestoreProcess();

    private static native boolean nativeIsActive();

    /**
     * Applies (boost=true) or restores (boost=false) the native process boost.
     * The native library is loaded on the first call.
     */
    public static synchronized void initAndApply(boolean boost) {
        if (!attempted) {
            // Set before loading so that a failed load is never retried on later calls.
            attempted = true;
            tryLoad();
        }
        if (!loaded) {
            return;
        }
        try {
            if (boost) {
                nativeBoostProcess();
            } else {
                nativeRestoreProcess();
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isBoostActive() {
        if (!loaded) {
            return false;
        }
        try {
            return nativeIsActive();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void tryLoad() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Any architecture name containing "64" passes; other platforms return without loading.
        if (!os.contains("win") || !(arch.contains("64") || arch.contains("amd64") || arch.contains("x86_64"))) {
            return;
        }
        try (InputStream res = DradevanNativeEngine.class.getResourceAsStream("/natives/dradevan_native.dll")) {
            if (res == null) {
                return;
            }
            // System.load needs a path on disk, so the resource is first copied into a fresh
            // temporary directory.
            Path dir = Files.createTempDirectory("dradevan-native");
            Path dll = dir.resolve("dradevan_native_1_0_0.dll");
            Files.copy(res, dll, StandardCopyOption.REPLACE_EXISTING);
            dll.toFile().deleteOnExit();
            dir.toFile().deleteOnExit();
            System.load(dll.toAbsolutePath().toString());
            loaded = true;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    nativeRestoreProcess();
                } catch (Throwable ignored) {
                }
            }, "DradevanNativeRestore"));
        } catch (Throwable ignored) {
            // Any failure while copying or loading leaves the native calls disabled.
            loaded = false;
        }
    }
}
