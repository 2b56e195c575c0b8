/*
 * Supplies skin and cape assets for the client, building them from either a download or drawn
 * pixels. getCustomSkinAsset is polled with the configured name: it returns the current asset at
 * once and queues at most one download per new name on a single daemon thread. That thread hands
 * decoding results to mc.execute, which registers the texture and publishes it through the
 * volatile fields. Capes are painted into a 128×64 image from a palette chosen by id, registered,
 * and cached by id.
 */
package site.dradevan.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class DradevanSkinAndCosmetics {

    private DradevanSkinAndCosmetics() {}

    /**
     * One worker thread means downloads run one at a time, in request order. Being a daemon, it
     * never keeps the process alive.
     */
    private static final ExecutorService SKIN_POOL = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DradevanSkinLoader");
        t.setDaemon(true);
        return t;
    });

    /**
     * These fields are written both by the caller's thread and inside mc.execute, so they are
     * volatile.
     */
    private static volatile String activeSkinName = "";
    private static volatile String pendingSkinName = "";
    private static volatile class_12079.class_12081 loadedSkinAsset = null;

    private static final Map<String, class_12079.class_12081> CAPE_CACHE = new HashMap<>();

    public static class_12079.class_12081 getCustomSkinAsset() {
        String desired = DradevanClientMod.CONFIG.customSkinName;
        if (desired == null) desired = "";
        // Whitespace is trimmed and every character outside letters, digits and underscore is
        // dropped; " Steve-1 " becomes "Steve1".
        desired = desired.trim().replaceAll("[^a-zA-Z0-9_]", "");

        if (desired.isEmpty()) {
            activeSkinName = "";
            pendingSkinName = "";
            loadedSkinAsset = null;
            return null;
        }

        // Name matching is case-insensitive, so "steve" reuses an asset loaded for "Steve".
        if (desired.equalsIgnoreCase(activeSkinName) && loadedSkinAsset != null) {
            return loadedSkinAsset;
        }

        // pendingSkinName is cleared only when the name becomes empty, so each distinct name is
        // submitted once even while its download is still running.
        if (!desired.equalsIgnoreCase(pendingSkinName)) {
            pendingSkinName = desired;
            String targetName = desired;
            SKIN_POOL.submit(() -> fetchAndRegisterSkin(targetName));
        }

        // Until the new download lands, this returns the previous skin's asset, or null if none
        // was loaded.
        return loadedSkinAsset;
    }

    /**
     * Any failure is swallowed, which leaves loadedSkinAsset and activeSkinName unchanged.
     */
    private static void fetchAndRegisterSkin(String playerName) {
        try {
            String url = "https://mc-heads.net/skin/" + URLEncoder.encode(playerName, StandardCharsets.UTF_8);
            HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
            conn.setConnectTimeout(6_000);
            conn.setReadTimeout(6_000);
            conn.setRequestProperty("User-Agent", "DradevanClient/1.0.36");
            // On a non-200 reply or an under-64-byte body, it returns without touching state.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }

            byte[] pngBytes;
            try (InputStream in = conn.getInputStream()) {
                pngBytes = in.readAllBytes();
            } finally {
                conn.disconnect();
            }
            if (pngBytes.length < 64) return;

            class_1011 img = class_1011.method_4309(new ByteArrayInputStream(pngBytes));
            class_310 mc = class_310.method_1551();
            if (mc == null) {
                img.close();
                return;
            }

            // Registration runs through mc.execute rather than on the loader thread.
            // activeSkinName is set only after the asset, so the fast path in getCustomSkinAsset
            // never pairs a new name with an old asset.
            mc.execute(() -> {
                try {
                    // The id uses the lowercased name, so case variants of one name register under
                    // the same id.
                    class_2960 id = class_2960.method_60655("dradevan-client", "dynamic/skin_" + playerName.toLowerCase(Locale.ROOT));
                    class_1043 tex = new class_1043(() -> "dradevan_skin_" + playerName, img);
                    mc.method_1531().method_4616(id, tex);
                    loadedSkinAsset = new class_12079.class_10726(id, id);
                    activeSkinName = playerName;
                } catch (Throwable ignored) {
                    img.close();
                }
            });
        } catch (Throwable ignored) {
        }
    }

    public static class_12079.class_12081 getEquippedCapeAsset() {
        return getCapeAssetById(DradevanClientMod.CONFIG.equippedCape);
    }

    /**
     * An id of null, empty or "none" yields null. The cache is a plain HashMap, so lookups and
     * inserts happen on whichever thread calls this.
     */
    public static class_12079.class_12081 getCapeAssetById(String id) {
        if (id == null || id.isEmpty() || "none".equals(id)) return null;
        class_12079.class_12081 cached = CAPE_CACHE.get(id);
        if (cached != null) return cached;
        class_310 mc = class_310.method_1551();
        // Without mc or a texture source (method_1531), nothing is built or cached, so a later
        // call tries again.
        if (mc == null || mc.method_1531() == null) return null;

        int topCol;
        int midCol;
        int botCol;
        int trimCol;
        int emblemCol;
        int bandCol;
        // Unknown ids fall to the default palette but are still cached and registered under their
        // own id.
        switch (id) {
            case "nebula_cape" -> {
                topCol = 0xFF3B0764; midCol = 0xFF6D28D9; botCol = 0xFF090D1A;
                trimCol = 0xFFC4B5FD; emblemCol = 0xFFF8FAFC; bandCol = 0xFF38BDF8;
            }
            case "cyber_cape" -> {
                topCol = 0xFF082F49; midCol = 0xFF0E7490; botCol = 0xFF070B16;
                trimCol = 0xFF38BDF8; emblemCol = 0xFFF8FAFC; bandCol = 0xFF22D3EE;
            }
            case "emerald_cape" -> {
                topCol = 0xFF064E3B; midCol = 0xFF059669; botCol = 0xFF070B16;
                trimCol = 0xFF34D399; emblemCol = 0xFFF8FAFC; bandCol = 0xFF10B981;
            }
            default -> {
                topCol = 0xFF1E1B4B; midCol = 0xFF151C2E; botCol = 0xFF070B16;
                trimCol = 0xFF8B5CF6; emblemCol = 0xFFF8FAFC; bandCol = 0xFFA78BFA;
            }
        }

        try {
            // The whole canvas is first flooded with botCol, so pixels outside the two painted
            // faces keep that colour.
            class_1011 img = new class_1011(class_1011.class_1012.field_4997, 128, 64, false);

            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 128; x++) {
                    img.method_61941(x, y, botCol);
                }
            }

            // The front face covers x 2–21 and the back face covers x 24–43, both on rows 2–33.
            paintHdCapeFace(img, 2, 2, 20, 32, topCol, midCol, botCol, trimCol, emblemCol, bandCol, true);
            paintHdCapeFace(img, 24, 2, 20, 32, topCol, midCol, botCol, trimCol, emblemCol, bandCol, false);

            class_2960 texId = class_2960.method_60655("dradevan-client", "dynamic/cape_" + id);
            class_1043 tex = new class_1043(() -> "dradevan_cape_" + id, img);
            mc.method_1531().method_4616(texId, tex);
            class_12079.class_12081 asset = new class_12079.class_10726(texId, texId);
            // The asset is cached only after registration succeeds; a thrown error returns null
            // and leaves the cache empty for this id.
            CAPE_CACHE.put(id, asset);
            return asset;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void paintHdCapeFace(class_1011 img, int ox, int oy, int w, int h,
            int topCol, int midCol, int botCol, int trimCol, int emblemCol, int bandCol, boolean front) {

        for (int dy = 0; dy < h; dy++) {
            // f runs 0→1 down the face. The first 45% blends top→mid, and the rest blends
            // mid→bottom. With h=32, dy=13 gives f≈0.419 and t≈0.93 toward midCol, while dy=14
            // gives f≈0.452 and starts the second blend at t≈0.003.
            float f = (float) dy / Math.max(1, h - 1);
            int grad = f < 0.45f
                    ? DradevanUiDraw.lerpColor(topCol, midCol, f / 0.45f)
                    : DradevanUiDraw.lerpColor(midCol, botCol, (f - 0.45f) / 0.55f);
            // The back face is pulled 45% toward a fixed dark colour so it reads darker than the
            // front.
            if (!front) {
                grad = DradevanUiDraw.lerpColor(grad, 0xFF070B16, 0.45f);
            }

            for (int dx = 0; dx < w; dx++) {
                int col = grad;
                // On rows 4–25 of the front face, a 4-pixel diagonal stripe is tinted 25% toward
                // bandCol. With w=20 and dy=10, wing is 5, so columns 5–8 are tinted.
                if (front && dy >= 4 && dy < 26) {
                    int wing = (dy / 2) % w;
                    if (dx >= wing && dx < wing + 4) {
                        col = DradevanUiDraw.lerpColor(col, bandCol, 0.25f);
                    }
                }
                img.method_61941(ox + dx, oy + dy, col);
            }
        }

        if (!front) return;

        // The border is drawn over the gradient: one row at the top, two rows at the bottom, and
        // both side columns.
        for (int dx = 0; dx < w; dx++) {
            img.method_61941(ox + dx, oy, trimCol);
            img.method_61941(ox + dx, oy + h - 2, trimCol);
            img.method_61941(ox + dx, oy + h - 1, trimCol);
        }
        for (int dy = 0; dy < h; dy++) {
            img.method_61941(ox, oy + dy, trimCol);
            img.method_61941(ox + w - 1, oy + dy, trimCol);
        }

        // Inner frame lines sit at rows 2 and h-4, spanning columns 2 to w-3.
        int frameCol = DradevanUiDraw.lerpColor(midCol, trimCol, 0.45f);
        for (int dx = 2; dx < w - 2; dx++) {
            img.method_61941(ox + dx, oy + 2, frameCol);
            img.method_61941(ox + dx, oy + h - 4, frameCol);
        }

        fillRect(img, ox + 9, oy + 6, 2, 2, trimCol);

        // The two stroke groups slant inward from x 4 and x 13 toward the centre, meeting above
        // the bandCol block at rows 21–23.
        fillRect(img, ox + 4, oy + 9, 3, 4, emblemCol);
        fillRect(img, ox + 5, oy + 13, 3, 3, emblemCol);
        fillRect(img, ox + 6, oy + 16, 3, 3, emblemCol);
        fillRect(img, ox + 7, oy + 19, 3, 2, emblemCol);

        fillRect(img, ox + 13, oy + 9, 3, 4, emblemCol);
        fillRect(img, ox + 12, oy + 13, 3, 3, emblemCol);
        fillRect(img, ox + 11, oy + 16, 3, 3, emblemCol);
        fillRect(img, ox + 10, oy + 19, 3, 2, emblemCol);

        fillRect(img, ox + 8, oy + 21, 4, 2, bandCol);
        fillRect(img, ox + 9, oy + 23, 2, 1, bandCol);
    }

    /**
     * No bounds check is made here, so callers must keep the rectangle inside the image.
     */
    private static void fillRect(class_1011 img, int x, int y, int w, int h, int argb) {
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                img.method_61941(x + dx, y + dy, argb);
            }
        }
    }
}
