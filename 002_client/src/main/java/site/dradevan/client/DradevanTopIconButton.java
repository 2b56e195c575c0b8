/*
 * Draws a 20×20 icon button whose look eases between a resting and a hovered state, plus an
 * optional label pill shown under it. Each frame, the render method advances hoverAnim toward 1 or
 * 0 using real elapsed time, and every color, the glyph lift and the tooltip fade and slide are
 * read from that one value. Tooltips are drawn separately through renderAllTooltips, which walks a
 * screen's children, so the screen must call it itself after its widgets render. The static
 * openProfileDirectory helper opens a directory from the client, copies its path to the clipboard
 * if opening fails, and then reports the path to the player.
 */
package site.dradevan.client;

import java.io.File;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Icon buttons with an animated hover: the pill warms toward an accent color,
 * the glyph lifts, and the hover label slides in below with an eased curve.
 */
public final class DradevanTopIconButton extends class_4185 {

    /**
     * Selects the accent color, the resting glyph color and which glyph is drawn; each switch on
     * it covers all four values.
     */
    public enum IconKind {
        FOLDER,
        COSMETICS,
        SETTINGS,
        HUD
    }

    private final IconKind kind;
    private final String hoverLabel;

    /** Hover progress from 0 to 1. */
    private float hoverAnim = 0f;
    /**
     * Zero means no frame has been drawn yet, so the first step assumes a 16 ms frame.
     */
    private long lastFrameNs = 0L;

    public DradevanTopIconButton(
        int x,
        int y,
        IconKind kind,
        String hoverLabel,
        class_4185.class_4241 onPress
    ) {
        // Size is fixed at 20×20 and the message is empty; the visible label comes only from
        // hoverLabel through the tooltip.
        super(x, y, 20, 20, class_2561.method_43473(), onPress, field_40754);
        this.kind = kind;
        this.hoverLabel = hoverLabel;
    }

    protected void method_75752(class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
        // Smooth ease-out tween toward the hover target so enter/exit feel physical, not binary.
        long now = System.nanoTime();
        // The step is capped at 0.05 s so a long pause does not make the animation jump.
        float dt = lastFrameNs == 0L ? 0.016f : Math.min(0.05f, (now - lastFrameNs) / 1_000_000_000f);
        lastFrameNs = now;
        // A button with field_22763 false never counts as hovered, so it always settles back to
        // rest.
        boolean hovered = this.field_22763 && this.method_25367();
        float target = hovered ? 1f : 0f;
        float speed = hovered ? 16f : 12f; // open a touch quicker than we close
        // Exponential approach: with dt 0.016 and speed 16, the gap closes by 25.6 % per frame, so
        // hoverAnim goes 0 to 0.256 on the first hovered frame.
        hoverAnim += (target - hoverAnim) * Math.min(1f, dt * speed);
        // Snaps once within 0.008 of the target, so the value ends exactly at 0 or 1 instead of
        // creeping toward it.
        if (Math.abs(target - hoverAnim) < 0.008f) hoverAnim = target;

        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.method_25368();
        int h = this.method_25364();

        // Capsule body: dark navy at rest, a lighter blue fill as it reveals.
        int bgTop = DradevanUiDraw.lerpColor(0xE0131C30, 0xF5243254, hoverAnim);
        int bgBot = DradevanUiDraw.lerpColor(0xE00C1324, 0xF51A2540, hoverAnim);
        int accent = switch (kind) {
            case FOLDER -> 0xFFFBBF24;
            case COSMETICS -> 0xFFC084FC;
            case SETTINGS -> 0xFF38BDF8;
            case HUD -> 0xFF34D399;   // green
        };
        int accentBorder = accent;
        int border = DradevanUiDraw.lerpColor(0xFF28354D, accentBorder, hoverAnim);

        // Drop shadow, body, and an accent sheen that fades in on hover.
        DradevanUiDraw.drawRoundedRect(ctx, x, y + 1, w, h, 0x44000000);
        DradevanUiDraw.drawRoundedRect(ctx, x, y, w, h, bgBot);
        ctx.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, bgTop, bgBot);
        if (hoverAnim > 0.02f) {
            // The sheen's alpha scales with hoverAnim, up to 0x34 at full hover, and the code
            // combines it with the accent's color bits.
            int topSheen = (Math.round(0x34 * hoverAnim) << 24) | (accentBorder & 0x00FFFFFF);
            ctx.method_25294(x + 2, y + 1, x + w - 2, y + 2, topSheen);
        }
        DradevanUiDraw.drawRoundedOutline(ctx, x, y, w, h, border);

        // Glyph: muted at rest -> brighter and gently lifted on hover (the "alive" cue).
        int base = switch (kind) {
            case FOLDER -> 0xFFF59E0B;
            case COSMETICS -> 0xFFA78BFA;
            case SETTINGS -> 0xFFCBD5E1;
            case HUD -> 0xFF6EE7B7;   // soft green, brighter on hover
        };
        int iconBase = base;
        // The glyph moves at most 65 % of the way to white, so it keeps some of its base color.
        int iconCol = DradevanUiDraw.lerpColor(iconBase, 0xFFFFFFFF, hoverAnim * 0.65f);
        // Lifts by 1 px once the animation passes 0.55, a step rather than a smooth move.
        int lift = hoverAnim > 0.55f ? -1 : 0;
        int cx = x + w / 2;
        int cy = y + h / 2 + lift;
        switch (kind) {
            case FOLDER -> DradevanUiDraw.drawFolderIcon(ctx, cx, cy, iconCol);
            case COSMETICS -> DradevanUiDraw.drawCosmeticsIcon(ctx, cx, cy, iconCol);
            case SETTINGS -> DradevanUiDraw.drawSettingsGearIcon(ctx, cx, cy, iconCol);
            case HUD -> DradevanUiDraw.drawHudGridIcon(ctx, cx, cy, iconCol);
        }
    }

    /**
     * Animated tooltip: a label pill that fades + slides in directly under the icon, eased out.
     */
    public void renderAnimatedTooltip(class_332 ctx, class_327 tr, int screenW) {
        // Skips drawing for a missing renderer, a null or empty label, or an animation at or below
        // 0.02.
        if (tr == null || hoverLabel == null || hoverLabel.isEmpty() || hoverAnim <= 0.02f) return;
        float inv = 1f - hoverAnim;
        // Ease-out cubic: the tip commits quickly then settles (snappy in, soft landing).
        float ease = 1f - inv * inv * inv;

        // Each alpha is clamped to a minimum so a just-started fade is still faintly visible. At
        // hoverAnim 0.5, ease is 0.875 and the background alpha is round(236 × 0.875) = 207.
        int alphaBg = Math.max(10, Math.min(0xEE, Math.round(0xEC * ease)));
        int alphaBorder = Math.max(12, Math.min(0xFF, Math.round(0xF0 * ease)));
        int alphaText = Math.max(20, Math.min(0xFF, Math.round(0xFF * ease)));

        int tw = tr.method_1727(hoverLabel);
        int pillW = tw + 10;
        int pillH = 14;
        // Starts up to 3.5 px higher and settles to its final spot; at ease 0.875 the offset
        // rounds to 0.
        int slideY = Math.round((1f - ease) * -3.5f);
        int py = this.method_46427() + this.method_25364() + 4 + slideY;
        int px = this.method_46426() + (this.method_25368() - pillW) / 2;
        // Keeps the pill at least 6 px from both screen edges; a pill wider than the screen minus
        // 12 px is pinned to x 6.
        px = Math.max(6, Math.min(screenW - pillW - 6, px));

        int accentRgb = switch (kind) {
            case FOLDER -> 0x00FBBF24;
            case COSMETICS -> 0x00C084FC;
            case SETTINGS -> 0x0038BDF8;
            case HUD -> 0x0034D399;
        };
        int bgCol = (alphaBg << 24) | 0x0B1120;
        int borderCol = (alphaBorder << 24) | accentRgb;
        int textCol = (alphaText << 24) | 0x00F8FAFC;
        // The shadow is black with only an alpha that fades in with ease.
        int shadowCol = Math.round(0x50 * ease) << 24;

        DradevanUiDraw.drawRoundedRect(ctx, px, py + 1, pillW, pillH, shadowCol);
        DradevanUiDraw.drawRoundedRect(ctx, px, py, pillW, pillH, bgCol);
        DradevanUiDraw.drawRoundedOutline(ctx, px, py, pillW, pillH, borderCol);
        ctx.method_25303(tr, hoverLabel, px + 5, py + 3, textCol);
    }

    /**
     * Walks a screen's widgets and paints animated tooltips for any visible {@link DradevanTopIconButton}.
     */
    public static void renderAllTooltips(class_437 screen, class_332 ctx, class_327 tr, int screenW) {
        if (screen == null || ctx == null || tr == null) return;
        for (class_364 el : screen.method_25396()) {
            // Only visible buttons (field_22764) get tooltips; other widget types are skipped.
            if (el instanceof DradevanTopIconButton btn && btn.field_22764) {
                btn.renderAnimatedTooltip(ctx, tr, screenW);
            }
        }
    }

    /**
     * Does nothing when the client or its field_1697 directory is null.
     */
    public static void openProfileDirectory(class_310 mc) {
        if (mc == null || mc.field_1697 == null) return;
        File dir = mc.field_1697;
        // Creates the directory first so there is something to open, and ignores any failure.
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Throwable ignored) {
            }
        }
        // Any failure to open the directory falls back to copying its absolute path when
        // field_1774 is set; failures there are ignored too.
        try {
            class_156.method_668().method_672(dir);
        } catch (Throwable ignored) {
            // Fall back to putting the path on the clipboard.
            try {
                if (mc.field_1774 != null) {
                    mc.field_1774.method_1455(dir.getAbsolutePath());
                }
            } catch (Throwable ignored2) {
            }
        }
        // Sent whenever field_1724 is non-null, whether opening or copying worked or not, so the
        // path is always shown.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§d[Dradevan] §7Profile folder: §f" + dir.getAbsolutePath()), false);
        }
    }
}
