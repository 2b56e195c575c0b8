/*
 * After the loading overlay draws, paints a backdrop, a seven-rectangle emblem, a title and a
 * two-colour progress bar on top of it. Alpha stays at 1 until field_17771 goes above -1, then
 * falls linearly, and every colour shares that alpha so the whole layer fades together. Progress
 * comes from field_17770.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the Dradevan emblem, title and progress bar over the vanilla loading overlay. */
@Mixin(class_425.class)
public class SplashOverlayMixin {
    @Shadow @Final private class_310 field_18217;
    @Shadow private float field_17770;
    @Shadow private long field_17771;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void dradevan$renderCustomSplash(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int w = ctx.method_51421(), h = ctx.method_51443();
        float alpha = 1.0f;
        if (field_17771 > -1L) {
            // The clock difference divided by 900: a difference of 450 gives elapsed 0.5 and alpha
            // 0.5; alpha reaches 0 at 900.
            float elapsed = (class_156.method_658() - field_17771) / 900.0f;
            alpha = class_3532.method_15363(1.0f - elapsed, 0.0f, 1.0f);
        }
        // At near-zero alpha nothing is drawn at all.
        if (alpha <= 0.02f) return;
        // Alpha 0.5 gives a = 128, so bgColor becomes 0x800B0D12.
        int a = class_3532.method_15340(Math.round(alpha * 255.0f), 0, 255);
        int bgColor = (a << 24) | 0x0B0D12;
        ctx.method_25294(0, 0, w, h, bgColor);

        // s is the cell size; the emblem is 7 by 6 cells (49 by 42px), and ox/oy offset it so it
        // sits roughly centred on cx, cy.
        int cx = w / 2, cy = h / 2 - 26, s = 7;
        int purple = (a << 24) | 0xA855F7;
        int emerald = (a << 24) | 0x34D399;
        int mint = (a << 24) | 0xECFDF5;
        int ox = cx - (7 * s) / 2, oy = cy - (6 * s) / 2;
        // Left arm of the V emblem
        ctx.method_25294(ox,         oy,         ox + s,     oy + s*2, purple);
        ctx.method_25294(ox + s,     oy + s*2,   ox + s*2,   oy + s*4, purple);
        ctx.method_25294(ox + s*2,   oy + s*4,   ox + s*3,   oy + s*5, purple);
        // Right arm and tip
        ctx.method_25294(ox + s*6,   oy,         ox + s*7,   oy + s*2, emerald);
        ctx.method_25294(ox + s*5,   oy + s*2,   ox + s*6,   oy + s*4, emerald);
        ctx.method_25294(ox + s*4,   oy + s*4,   ox + s*5,   oy + s*5, emerald);
        ctx.method_25294(ox + s*3,   oy + s*5,   ox + s*4,   oy + s*6, mint);

        // The title needs field_17771 set, the font present and a above 32; any throwable from
        // drawing it is swallowed so the rest still renders.
        if (field_17771 > -1L && field_18217.field_1772 != null && a > 32) {
            try {
                int white = (a << 24) | 0xF8FAFC;
                ctx.method_25300(field_18217.field_1772, "Dradevan Client", cx, cy + 32, white);
            } catch (Throwable ignored) {}
        }
        // Progress bar
        int barW = Math.min(240, w - 64), barH = 4;
        int bx = cx - barW / 2, by = cy + 54;
        // The track alpha is a quarter of the shared alpha: a = 255 gives 63, that is 0x3FFFFFFF.
        int track = ((a / 4) << 24) | 0xFFFFFF;
        ctx.method_25294(bx, by, bx + barW, by + barH, track);
        // field_17770 scaled to the bar width: barW 240 and 0.5 give 120, clamped to 0..240.
        int fillW = class_3532.method_15340(Math.round(barW * field_17770), 0, barW);
        if (fillW > 0) {
            // The filled length is split in half, purple then emerald, so both halves grow
            // together as progress rises.
            int mid = fillW / 2;
            ctx.method_25294(bx, by, bx + mid, by + barH, purple);
            ctx.method_25294(bx + mid, by, bx + fillW, by + barH, emerald);
        }
    }
}
