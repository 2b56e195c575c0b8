/*
 * Paints the Dradevan menu look onto a class_332 context using flat rectangles, gradients and one
 * texture: backgrounds, a top bar, cards, inventory-style slots and small pixel icons. Colors are
 * packed ARGB ints. menuOpacity reads the config value, and scaleAlpha applies it to the alpha
 * byte only, so every backdrop layer fades with that one setting. drawMenuBackground picks one of
 * three backgrounds. The animated one is driven entirely by wall-clock time, so no state is kept
 * between frames. Rounded shapes are faked by leaving the four corner pixels empty.
 */
package site.dradevan.client;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared 2D draw helpers for Dradevan UI.
 */
public final class DradevanUiDraw {

    /**
     * Only static helpers, so instances are never created.
     */
    private DradevanUiDraw() {}

    /**
     * Texture in the "dradevan-client" namespace, sampled only by the animated panorama.
     */
    public static final class_2960 MENU_BG = class_2960.method_60655("dradevan-client", "textures/gui/title_bg.png");

    /** Menu background opacity from config, clamped to 0–1. */
    public static float menuOpacity() {
        return Math.max(0f, Math.min(1f, DradevanClientMod.CONFIG.toolSettings.menuBackgroundOpacity));
    }

    public static int scaleAlpha(int argb, float opacity) {
        // The unsigned shift and mask read alpha as 0..255 even when the top bit is set, as in
        // 0xDF…. Example: 0x308B5CF6 with opacity 0.5 gives alpha 48 → 24, so the result is
        // 0x188B5CF6.
        int a = (argb >>> 24) & 0xFF;
        a = Math.round(a * Math.max(0f, Math.min(1f, opacity)));
        return (a & 0xFF) << 24 | (argb & 0x00FFFFFF);
    }

    /**
     * Both gradient ends are scaled by the current opacity. Even fully opaque colors become
     * translucent when the setting is below 1.
     */
    public static void drawBackdropWash(class_332 ctx, int w, int h, int startArgb, int endArgb) {
        float opacity = menuOpacity();
        ctx.method_25296(0, 0, w, h, scaleAlpha(startArgb, opacity), scaleAlpha(endArgb, opacity));
    }

    /**
     * A full-height middle column plus two side strips that are one pixel shorter at each end.
     * Example: w=10, h=6 fills x 1..9 over y 0..6, and x 0..1 and 9..10 over y 1..5. At 2 px or
     * less there is nothing to trim, so a plain rectangle is drawn.
     */
    public static void drawRoundedRect(class_332 ctx, int x, int y, int w, int h, int color) {
        if (w <= 2 || h <= 2) {
            ctx.method_25294(x, y, x + w, y + h, color);
            return;
        }
        ctx.method_25294(x + 1, y, x + w - 1, y + h, color);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, color);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Four one-pixel edges that skip the corners to match drawRoundedRect. Nothing is drawn when
     * either side is 2 or less.
     */
    public static void drawRoundedOutline(class_332 ctx, int x, int y, int w, int h, int color) {
        if (w <= 2 || h <= 2) return;
        ctx.method_25294(x + 1, y, x + w - 1, y + 1, color);
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, color);
        ctx.method_25294(x, y + 1, x + 1, y + h - 1, color);
        ctx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    public static void drawAnimatedPanoramaBackground(class_332 ctx, int w, int h, int washTop, int washBottom) {
        // Time wraps every 1,200 seconds, keeping the trig arguments small. All motion below is a
        // pure function of this value.
        double sec = (System.currentTimeMillis() % 1_200_000L) / 1000.0;
        double zoom = 1.13 + 0.03 * Math.sin(sec * 0.22);
        // Zoom swings between 1.10 and 1.16. The texture is also kept at least 20 px larger than
        // the screen, so there is always room to pan. Example: w=400 at zoom 1.13 gives texW 452
        // and maxU 52, so u moves between 2.6 and 49.4.
        int texW = Math.max(w + 20, (int) Math.round(w * zoom));
        int texH = Math.max(h + 20, (int) Math.round(h * zoom));
        // Floored at 1 so the pan range is never zero.
        float maxU = Math.max(1f, texW - w);
        float maxV = Math.max(1f, texH - h);
        float u = (float) ((0.5 + 0.45 * Math.sin(sec * 0.14)) * maxU);
        float v = (float) ((0.5 + 0.35 * Math.cos(sec * 0.11)) * maxV);
        ctx.method_25290(class_10799.field_56883, MENU_BG, 0, 0, u, v, w, h, texW, texH);
        // Drawn after the texture so the wash tints it.
        drawBackdropWash(ctx, w, h, washTop, washBottom);

        // The pulse runs from 0.4 to 1.0. The band is capped at 120 px or a third of the height
        // and fades to fully transparent.
        float auroraPulse = (float) (0.7 + 0.3 * Math.sin(sec * 0.8));
        ctx.method_25296(0, 0, w, Math.min(120, h / 3),
                scaleAlpha(0x308B5CF6, menuOpacity() * auroraPulse), 0);

        // Drifting, twinkling particles rising up the screen
        for (int i = 0; i < 32; i++) {
            // Multiples of the golden ratio spread the 32 particles' start positions. The double
            // modulo keeps pxNorm in [0,1).
            double seed = i * 1.61803398875;
            double speed = 6.0 + (i % 5) * 3.2;
            double pxNorm = (((seed * 13.37) % 1.0) + 1.0) % 1.0;
            double sway = Math.sin(sec * (0.4 + (i % 3) * 0.2) + seed * 6.0) * 14.0;
            int px = (int) (pxNorm * w + sway);
            // Each particle climbs from h+12 to -12 at 6 to 18.8 px per second, then wraps back to
            // the bottom.
            int py = (int) (h - ((sec * speed + seed * 97.0) % (h + 24)) + 12);
            // Off-screen positions, including those pushed out by sway, are skipped rather than
            // clipped.
            if (px < 0 || px >= w || py < 0 || py >= h) continue;
            double twinkle = 0.35 + 0.65 * (0.5 + 0.5 * Math.sin(sec * (1.4 + (i % 4) * 0.45) + seed * 9.0));
            // Twinkle spans 0.35 to 1.0, giving alpha of about 58 to 165 at full opacity. The
            // floor of 20 keeps particles faintly visible even at zero opacity.
            int alpha = Math.max(20, Math.min(185, (int) Math.round(165 * twinkle * menuOpacity())));
            int rgb = (i % 3 == 0) ? 0x00A78BFA : (i % 3 == 1) ? 0x0038BDF8 : 0x00F8FAFC;
            int sz = (i % 5 == 0) ? 2 : 1;
            ctx.method_25294(px, py, px + sz, py + sz, (alpha << 24) | rgb);
        }
    }

    public static void drawMenuBackground(class_332 ctx, int w, int h, boolean bgOn) {
        class_310 mc = class_310.method_1551();
        // With a loaded world (mc.field_1687 set), a translucent wash is drawn over the game and
        // bgOn is ignored.
        boolean inWorld = mc != null && mc.field_1687 != null;
        if (inWorld) {
            drawBackdropWash(ctx, w, h, 0x5C070B16, 0x8C070B16);
            ctx.method_25296(0, 0, w, Math.min(84, h / 4), scaleAlpha(0x1E8B5CF6, menuOpacity()), 0);
            return;
        }
        // Without a world, bgOn chooses between the animated panorama and a static, nearly opaque
        // gradient.
        if (bgOn) drawAnimatedPanoramaBackground(ctx, w, h, 0x82070B16, 0xDF070B16);
        else {
            drawBackdropWash(ctx, w, h, 0xFF070B16, 0xFF0F172A);
            ctx.method_25296(0, 0, w, Math.min(110, h / 3), scaleAlpha(0x288B5CF6, menuOpacity()), 0);
        }
    }

    /**
     * The same seven blocks as the emblem, shifted one pixel down-right in near-opaque dark. They
     * are drawn first so the emblem covers them.
     */
    public static void drawMiniEmblemWithShadow(class_332 ctx, int x, int y, int s) {
        int shadow = 0xE604060A;
        int sx = x + 1;
        int sy = y + 1;
        ctx.method_25294(sx, sy, sx + s, sy + s * 2, shadow);
        ctx.method_25294(sx + s, sy + s * 2, sx + s * 2, sy + s * 4, shadow);
        ctx.method_25294(sx + s * 2, sy + s * 4, sx + s * 3, sy + s * 5, shadow);
        ctx.method_25294(sx + s * 6, sy, sx + s * 7, sy + s * 2, shadow);
        ctx.method_25294(sx + s * 5, sy + s * 2, sx + s * 6, sy + s * 4, shadow);
        ctx.method_25294(sx + s * 4, sy + s * 4, sx + s * 5, sy + s * 5, shadow);
        ctx.method_25294(sx + s * 3, sy + s * 5, sx + s * 4, sy + s * 6, shadow);
        drawMiniEmblem(ctx, x, y, s);
    }

    /**
     * Seven blocks of size s forming a V about 7s wide and 6s tall: purple steps down from the
     * left, cyan from the right, and white fills the tip.
     */
    public static void drawMiniEmblem(class_332 ctx, int x, int y, int s) {
        int purple = 0xFF8B5CF6;
        int cyan = 0xFF38BDF8;
        int white = 0xFFF8FAFC;
        ctx.method_25294(x, y, x + s, y + s * 2, purple);
        ctx.method_25294(x + s, y + s * 2, x + s * 2, y + s * 4, purple);
        ctx.method_25294(x + s * 2, y + s * 4, x + s * 3, y + s * 5, purple);
        ctx.method_25294(x + s * 6, y, x + s * 7, y + s * 2, cyan);
        ctx.method_25294(x + s * 5, y + s * 2, x + s * 6, y + s * 4, cyan);
        ctx.method_25294(x + s * 4, y + s * 4, x + s * 5, y + s * 5, cyan);
        ctx.method_25294(x + s * 3, y + s * 5, x + s * 4, y + s * 6, white);
    }

    public static void drawTopBar(class_332 ctx, class_327 tr, int screenW, String rightSubtitle) {
        // Uses a right inset of 118 px for the subtitle.
        drawTopBar(ctx, tr, screenW, rightSubtitle, 118);
    }

    public static void drawTopBar(class_332 ctx, class_327 tr, int screenW, String rightSubtitle,
                                  int rightInset) {
        // The 34 px bar gets a 2 px accent line split at half width and a 1 px border just below
        // it.
        int barH = 34;
        ctx.method_25296(0, 0, screenW, barH, 0xEC070B16, 0xDC0B1120);
        int mid = screenW / 2;
        ctx.method_25294(0, 0, mid, 2, 0xFF8B5CF6);
        ctx.method_25294(mid, 0, screenW, 2, 0xFF6366F1);
        ctx.method_25294(0, barH, screenW, barH + 1, 0xFF1E293B);

        drawMiniEmblem(ctx, 12, 11, 2);
        // The bar and emblem are still drawn without a renderer; only the text is skipped.
        if (tr != null) {
            ctx.method_25303(tr, "Dradevan Client", 32, 13, 0xFFF8FAFC);
            int nameW = tr.method_1727("Dradevan Client");
            ctx.method_25303(tr, "v1.0.44", 38 + nameW, 13, 0xFF94A3B8);
            if (rightSubtitle != null && !rightSubtitle.isEmpty()) {
                int sw = tr.method_1727(rightSubtitle);
                int subX = screenW - sw - rightInset;
                // Only show the subtitle if it doesn't collide with the title
                if (subX > 90 + nameW) {
                    ctx.method_25303(tr, rightSubtitle, subX, 13, 0xFFCBD5E1);
                }
            }
        }
    }

    public static void drawGlassCard(class_332 ctx, int x, int y, int w, int h) {
        // Two dark layers, wider and extending below the card, form a soft drop shadow. The body,
        // inner gradient, outline and top accent are then stacked over it in order.
        drawRoundedRect(ctx, x - 3, y - 1, w + 6, h + 5, 0x44000000);
        drawRoundedRect(ctx, x - 1, y, w + 2, h + 2, 0x66000000);
        drawRoundedRect(ctx, x, y, w, h, 0xCC0B1120);
        ctx.method_25296(x + 1, y + 2, x + w - 1, y + h - 1, 0x161E293B, 0x00070B16);
        drawRoundedOutline(ctx, x, y, w, h, 0xFF28354D);
        ctx.method_25294(x + 2, y + 2, x + w - 2, y + 3, 0x1EFFFFFF);
        ctx.method_25294(x + 2, y, x + w - 2, y + 2, 0xFF8B5CF6);
    }

    /**
     * An 18×18 slot with darker top and left edges and lighter bottom and right edges, giving an
     * inset look.
     */
    public static void drawContainerSlot(class_332 ctx, int x, int y) {
        ctx.method_25294(x, y, x + 18, y + 18, 0x990A0F1E);
        ctx.method_25294(x, y, x + 18, y + 1, 0xFF1A2338);
        ctx.method_25294(x, y, x + 1, y + 18, 0xFF1A2338);
        ctx.method_25294(x, y + 17, x + 18, y + 18, 0xFF28344E);
        ctx.method_25294(x + 17, y, x + 18, y + 18, 0xFF28344E);
    }

    public static void drawFolderIcon(class_332 ctx, int cx, int cy, int col) {
        // The folder's back panel is col blended 30% toward dark navy. The front panel is then
        // drawn over its lower part in full col.
        int dim = lerpColor(col, 0xFF0F172A, 0.3f);
        ctx.method_25294(cx - 5, cy - 4, cx - 1, cy - 3, col);
        ctx.method_25294(cx - 5, cy - 3, cx + 5, cy + 4, dim);
        ctx.method_25294(cx - 5, cy - 1, cx + 5, cy + 4, col);
        ctx.method_25294(cx - 4, cy - 2, cx + 4, cy - 1, 0x55070B16);
    }

    public static void drawCosmeticsIcon(class_332 ctx, int cx, int cy, int col) {
        ctx.method_25294(cx - 4, cy - 5, cx + 4, cy - 4, col);
        ctx.method_25294(cx - 4, cy - 4, cx + 4, cy + 2, col);
        ctx.method_25294(cx - 5, cy + 2, cx + 5, cy + 5, col);
        ctx.method_25294(cx - 1, cy - 2, cx + 1, cy + 2, 0xFF0F172A);
        ctx.method_25294(cx, cy - 1, cx + 1, cy + 1, 0xFF38BDF8);
    }

    public static void drawSettingsGearIcon(class_332 ctx, int cx, int cy, int col) {
        // A 6×6 body with a 2×2 hole, plus eight 2×2 teeth, filling a 10×10 area centred on cx,
        // cy.
        ctx.method_25294(cx - 3, cy - 3, cx + 3, cy + 3, col);
        ctx.method_25294(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF0F172A);
        ctx.method_25294(cx - 1, cy - 5, cx + 1, cy - 3, col);
        ctx.method_25294(cx - 1, cy + 3, cx + 1, cy + 5, col);
        ctx.method_25294(cx - 5, cy - 1, cx - 3, cy + 1, col);
        ctx.method_25294(cx + 3, cy - 1, cx + 5, cy + 1, col);
        ctx.method_25294(cx - 4, cy - 4, cx - 2, cy - 2, col);
        ctx.method_25294(cx + 2, cy - 4, cx + 4, cy - 2, col);
        ctx.method_25294(cx - 4, cy + 2, cx - 2, cy + 4, col);
        ctx.method_25294(cx + 2, cy + 2, cx + 4, cy + 4, col);
    }

    public static void drawHudGridIcon(class_332 ctx, int cx, int cy, int col) {
        // A 10×8 rounded frame with three blocks inside, one of them cyan.
        drawRoundedOutline(ctx, cx - 5, cy - 4, 10, 8, col);
        ctx.method_25294(cx - 3, cy - 2, cx, cy, col);
        ctx.method_25294(cx + 1, cy - 2, cx + 3, cy + 2, col);
        ctx.method_25294(cx - 3, cy + 1, cx, cy + 2, 0xFF38BDF8);
    }

    /**
     * t at or beyond 0 or 1 returns the matching endpoint unchanged, so there is no extrapolation.
     * Each channel, alpha included, is interpolated separately and rounded. Example: red 139
     * toward 15 at t 0.3 gives 101.8, which rounds to 102.
     */
    public static int lerpColor(int a, int b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        int aa = (a >>> 24) & 0xFF, ar = (a >>> 16) & 0xFF, ag = (a >>> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >>> 16) & 0xFF, bg = (b >>> 8) & 0xFF, bb = b & 0xFF;
        int oa = Math.round(aa + (ba - aa) * t);
        int or = Math.round(ar + (br - ar) * t);
        int og = Math.round(ag + (bg - ag) * t);
        int ob = Math.round(ab + (bb - ab) * t);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }
}
