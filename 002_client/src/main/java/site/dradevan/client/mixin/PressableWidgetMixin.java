/*
 * Replaces the drawing of pressable widgets with a themed button, but only when the GUI theme
 * option is on and the open screen's class name does not mention sodium or caffeinemc; in every
 * other case the original drawing runs. On each call the code eases a per-widget hover value
 * toward 0 or 1. It then sorts the lower-cased label into primary, danger, toggle-on or toggle-off
 * by substring tests and picks a palette from that. Finally it stacks shadow, body, gradient,
 * highlight and outline, adds an optional accent bar and an optional status dot, and cancels the
 * original.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4264;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanUiDraw;

/**
 * Modern button reskin for vanilla pressable widgets — buttons and toggles
 * (ON/OFF carry a green/grey status dot).
 */
@Mixin(class_4264.class)
public abstract class PressableWidgetMixin extends class_339 {

    /** 0..1 hover animation, smoothly interpolated for a pleasant glow fade. */
    @Unique private float dradevan$hoverAnim = 0f;

    /**
     * Present so the class compiles against its superclass constructor.
     */
    protected PressableWidgetMixin(int x, int y, int w, int h, class_2561 msg) { super(x, y, w, h, msg); }

    @Inject(method = "method_75794", at = @At("HEAD"), cancellable = true)
    private void dradevan$drawModernButton(class_332 context, CallbackInfo ci) {
        // Returning without cancelling lets the original method draw the vanilla button.
        if (!DradevanClientMod.CONFIG.dradevanGuiTheme) return;
        class_310 mc = class_310.method_1551();
        class_437 cur = mc != null ? mc.field_1755 : null;
        // With no current screen the vanilla look is kept.
        if (cur == null) {
            return;
        }
        String clsName = cur.getClass().getName();
        // The test is a plain substring match on the fully qualified class name of the open
        // screen, not of the widget.
        if (clsName.contains("sodium") || clsName.contains("caffeinemc")) return;

        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean hovered = this.field_22763 && method_25367();
        // smooth fade of the glow toward the hover target
        float target = hovered ? 1f : 0f;
        // Exponential easing per frame: each call closes 24% of the remaining gap, so from 0
        // toward 1 the value goes 0.24, 0.42, 0.56 and so on; the speed follows frame rate, not
        // elapsed time.
        dradevan$hoverAnim += (target - dradevan$hoverAnim) * 0.24f;
        // Snaps once within 0.01 so the value reaches exactly 0 or 1; the accent bar's 0.05
        // threshold relies on it dropping back to 0.
        if (Math.abs(target - dradevan$hoverAnim) < 0.01f) dradevan$hoverAnim = target;
        // A null label becomes an empty string, which matches no category and falls through to the
        // default palette.
        String raw = method_25369() != null ? method_25369().getString().toLowerCase() : "";
        // Category tagging — order matters; most-specific first.
        boolean isPrimary = raw.contains("examplesmp")
            || raw.contains("back to game")
            || raw.equals("join server")
            || raw.equals("switch")
            || raw.contains("save & close");
        // A label can set several flags; the palette chain below checks primary, then danger, then
        // toggle-on, so the earlier one wins.
        boolean isDanger = raw.contains("disconnect")
            || raw.contains("quit game")
            || raw.contains("save and quit")
            || raw.equals("delete");
        // Any label whose lower-cased text ends in a space followed by "on" counts, so "Music: On"
        // sets isToggleOn.
        boolean isToggleOn  = raw.endsWith(": on")  || raw.endsWith(" on")  || raw.contains("enabled");
        boolean isToggleOff = raw.endsWith(": off") || raw.endsWith(" off") || raw.contains("disabled");

        int bgTop, bgBot, border;
        // When field_22763 is false, a flat muted palette is used whatever the category, with no
        // hover blending.
        if (!this.field_22763) {
            bgTop   = 0xAA0B1020; bgBot = 0xAA070B16; border = 0xFF1E293B;
        } else if (isPrimary) {
            // Each lerpColor call blends the idle colour toward the hovered colour using the eased
            // hover value.
            bgTop   = DradevanUiDraw.lerpColor(0xF28B5CF6, 0xFF9D73FA, dradevan$hoverAnim);
            bgBot   = DradevanUiDraw.lerpColor(0xF26366F1, 0xFF7C3AED, dradevan$hoverAnim);
            border  = DradevanUiDraw.lerpColor(0xFFA78BFA, 0xFFDDD6FE, dradevan$hoverAnim);
        } else if (isDanger) {
            bgTop   = DradevanUiDraw.lerpColor(0xE01A1628, 0xF24C142B, dradevan$hoverAnim);
            bgBot   = DradevanUiDraw.lerpColor(0xE011121F, 0xF2330D1E, dradevan$hoverAnim);
            border  = DradevanUiDraw.lerpColor(0xFF33263F, 0xFFFB7185, dradevan$hoverAnim);
        } else if (isToggleOn) {
            bgTop   = DradevanUiDraw.lerpColor(0xE0112529, 0xF2173539, dradevan$hoverAnim);
            bgBot   = DradevanUiDraw.lerpColor(0xE00C1A22, 0xF210262E, dradevan$hoverAnim);
            border  = DradevanUiDraw.lerpColor(0xFF1D6B53, 0xFF34D399, dradevan$hoverAnim);
        } else {
            // Toggle-off labels also land here; they differ from plain buttons only by the grey
            // dot drawn later.
            bgTop   = DradevanUiDraw.lerpColor(0xE2151E33, 0xF51F2C48, dradevan$hoverAnim);
            bgBot   = DradevanUiDraw.lerpColor(0xE20E1526, 0xF5162138, dradevan$hoverAnim);
            border  = DradevanUiDraw.lerpColor(0xFF28354D, 0xFF8B5CF6, dradevan$hoverAnim);
        }
        // Soft drop shadow + glass body + top highlight strip for depth.
        DradevanUiDraw.drawRoundedRect(context, x, y+1, w, h, 0x44000000);
        // The body is filled with the bottom colour, then the gradient overwrites the interior
        // inset by 1px on each side.
        DradevanUiDraw.drawRoundedRect(context, x, y, w, h, bgBot);
        context.method_25296(x+1, y+1, x+w-1, y+h-1, bgTop, bgBot);
        if (this.field_22763) {
            int top = isPrimary ? 0x3DFFFFFF : 0x1AFFFFFF;
            // One-pixel highlight row just inside the top edge, brighter on primary buttons.
            context.method_25294(x+2, y+1, x+w-2, y+2, top);
        }
        // The outline is drawn after the fills so it stays on top.
        DradevanUiDraw.drawRoundedOutline(context, x, y, w, h, border);
        if (this.field_22763 && !isPrimary && !isDanger && dradevan$hoverAnim > 0.05f && w > 32) {
            // Tiny left-edge accent bar that fades in with hover intensity.
            int barAlpha = Math.round(255.0f * dradevan$hoverAnim) << 24;
            int barCol = (isToggleOn ? 0x34D399 : 0xA78BFA) | barAlpha;
            // 2px-wide bar, inset 3px from the top and bottom.
            context.method_25294(x+1, y+3, x+3, y+h-3, barCol);
        }
        // Toggle "ON/OFF" status dot at right edge. Skipped on very narrow buttons.
        if (this.field_22763 && w >= 72 && (isToggleOn || isToggleOff)) {
            int dotColor = isToggleOn ? 0xFF34D399 : 0xFF64748B;
            // Centres the 4px dot vertically: for h = 20, dy = y + 8, so the dot covers y+8 to
            // y+12, 5px in from the right edge.
            int dy = y + (h - 4) / 2;
            context.method_25294(x+w-9, dy, x+w-5, dy+4, dotColor);
        }
        // Cancelling is reached only after the full themed draw; every earlier return leaves
        // vanilla drawing in place.
        ci.cancel();
    }
}
