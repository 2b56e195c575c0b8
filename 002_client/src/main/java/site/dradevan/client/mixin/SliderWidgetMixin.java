/*
 * Replaces the drawing of class_357 widgets while the theme is on. In order it draws a track, a
 * fill proportional to field_22753, an outline, a highlight row, a thumb positioned by the same
 * value, and the label bounded inside the track. Cancelling afterward stops the original from
 * drawing; with the theme off the early return leaves vanilla rendering.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanUiDraw;

/**
 * Modern sliders in the Dradevan style —
 * dark track + violet fill + bright thumb with hover lift.
 */
@Mixin(class_357.class)
public abstract class SliderWidgetMixin extends class_339 {

    @Shadow protected double field_22753; // value 0..1

    protected SliderWidgetMixin(int x, int y, int w, int h, class_2561 msg) { super(x, y, w, h, msg); }

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void dradevan$renderModernSlider(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!DradevanClientMod.CONFIG.dradevanGuiTheme) return;
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        // hovered requires field_22763, so a widget without it never shows hover colours.
        boolean hovered = this.field_22763 && method_25367();

        // Glass track.
        int trackBg = 0xE60B1120;
        int border = hovered ? 0xFFA78BFA : 0xFF28354D;
        DradevanUiDraw.drawRoundedRect(context, x, y, w, h, trackBg);
        // Filled portion: violet → indigo gradient.
        int fillW = class_3532.method_15340(
            (int) Math.round(this.field_22753 * (w - 2)), 0, Math.max(0, w - 2));
        // The fill spans the w-2 interior: w = 150 and a value of 0.5 give round(74) = 74px,
        // clamped to 0..148.
        if (fillW > 0) {
            int gL = hovered ? 0xBB8B5CF6 : 0x887C3AED;
            int gR = hovered ? 0xBB6366F1 : 0x884F46E5;
            context.method_25296(x+1, y+1, x+1+fillW, y+h-1, gL, gR);
        }
        DradevanUiDraw.drawRoundedOutline(context, x, y, w, h, border);
        // Top inner highlight for premium glass feel.
        context.method_25294(x+2, y+1, x+w-2, y+2, 0x16FFFFFF);

        // Modern thumb handle (white pill with violet core).
        int handleW = 6; int hx = x + 1 + (int)Math.round(this.field_22753 * Math.max(0, w - handleW - 2));
        // The thumb travels over w-8px: with w = 150 and 0.5, hx = x+1+71 = x+72; at 1.0 its right
        // edge is x+149, just inside the border.
        int hCol = hovered ? 0xFFFFFFFF : 0xFFE2E8F0;
        context.method_25294(hx, y + 2, hx + handleW, y + h - 2, hCol);
        // 2px-wide core inset inside the 6px thumb.
        context.method_25294(hx + 2, y + 4, hx + handleW - 2, y + h - 4, 0xFF8B5CF6);

        // Value text stays legible.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1772 != null && this.method_25369() != null) {
            int textColor = this.field_22763 ? 0xFFF8FAFC : 0xFF64748B;
            // The text draw is bracketed by method_44379 with a region from x+4 to x+max(5, w-4),
            // and closed by method_44380 right after; the max keeps the right edge past the left
            // on very narrow sliders.
            context.method_44379(x+4, y, x+Math.max(5, w-4), y+h);
            context.method_27534(mc.field_1772, this.method_25369(), x + w/2, y + (h-8)/2, textColor);
            context.method_44380();
        }
        // Reached only after the themed draw, so vanilla drawing is skipped only then.
        ci.cancel();
    }
}
