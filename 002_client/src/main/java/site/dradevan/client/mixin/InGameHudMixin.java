/*
 * Changes class_329 drawing based on CONFIG. It hides the vanilla method_1736 when the crosshair
 * module is enabled, and it skips overlays drawn through method_31977 whose texture path contains
 * pumpkinblur or powder_snow. It cancels method_1735 under cleanOverlays. With inventoryTheme on,
 * it paints a dark backdrop just before the first method_1762 call inside method_1759. The
 * dradevan$hotbarDrawn flag, cleared at the head of method_1759, limits that backdrop to one
 * attempt per call.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanHudConfig;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Shadow @Final private class_310 field_2035;
    @Shadow protected abstract class_1657 method_1737();

    @Unique private boolean dradevan$hotbarDrawn = false;

    /**
     * Must run at HEAD so the flag is cleared before the backdrop injection later in the same
     * method.
     */
    @Inject(method = "method_1759", at = @At("HEAD"))
    private void dradevan$resetHotbarFlag(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        this.dradevan$hotbarDrawn = false;
    }

    @Inject(method = "method_1736(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$suppressVanillaCrosshair(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        // A missing crosshair entry leaves the vanilla method running.
        DradevanHudConfig.HudModule m = DradevanClientMod.CONFIG.modules.get("crosshair");
        if (m != null && m.enabled) ci.cancel();
    }

    @Inject(method = "method_31977(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;F)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$cleanScreenOverlays(class_332 ctx, class_2960 texture, float opacity, CallbackInfo ci) {
        // Returning early on null keeps method_12832 from being called on a null texture; the
        // match is by substring, so any path containing either text is skipped.
        if (DradevanClientMod.CONFIG == null || texture == null) return;
        String path = texture.method_12832();
        if (DradevanClientMod.CONFIG.noPumpkinBlur && path.contains("pumpkinblur")) {
            ci.cancel(); return;
        }
        if (DradevanClientMod.CONFIG.cleanOverlays && path.contains("powder_snow")) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1735(Lnet/minecraft/class_332;Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$noVignette(class_332 ctx, class_1297 entity, CallbackInfo ci) {
        if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.cleanOverlays) ci.cancel();
    }

    @Inject(
            method = "method_1759",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_329;method_1762(Lnet/minecraft/class_332;IILnet/minecraft/class_9779;Lnet/minecraft/class_1657;Lnet/minecraft/class_1799;I)V",
                     ordinal = 0))
    private void dradevan$drawDarkHotbarTheme(class_332 ctx, class_9779 tickCounter, CallbackInfo ci) {
        if (this.dradevan$hotbarDrawn) return;
        this.dradevan$hotbarDrawn = true;
        // The flag is set before the option check, so the once-per-call guard holds whether or not
        // the theme is on.
        if (!DradevanClientMod.CONFIG.inventoryTheme) return;

        class_1657 player = this.method_1737();
        if (player == null) return;

        // The backdrop is 182 by 22 and centred: on a 427 by 240 screen cx is 213, bx 122 and by
        // 218.
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();
        int cx = sw / 2;
        int bx = cx - 91;
        int by = sh - 22;

        ctx.method_25294(bx, by, bx + 182, by + 22,
                DradevanUiDraw.scaleAlpha(0xDF0B1020, DradevanUiDraw.menuOpacity()));
        DradevanClientMod.drawRectBorder(ctx, bx, by, 182, 22, 0xFF26314A);

        // Nine 18-pixel cells sit 20 apart from 2 pixels in, so cell 8 spans bx + 162 to bx + 180,
        // leaving 2 pixels before the right edge.
        for (int i = 0; i < 9; i++) {
            int sx = bx + 2 + i * 20;
            ctx.method_25294(sx, by + 2, sx + 18, by + 20, 0xCC0E1526);
            DradevanClientMod.drawRectBorder(ctx, sx, by + 2, 18, 18, 0xFF1E293B);
        }

        int sel = player.method_31548().method_67532();
        // The highlight is 20 square, one pixel outside its cell, so slot 3 starts at bx + 61;
        // values outside 0..8 draw no highlight.
        if (sel >= 0 && sel < 9) {
            int selX = bx + 1 + sel * 20;
            ctx.method_25294(selX, by + 1, selX + 20, by + 21, 0x458B5CF6);
            DradevanClientMod.drawRectBorder(ctx, selX, by + 1, 20, 20, 0xFF8B5CF6);
            ctx.method_25294(selX + 1, by, selX + 19, by + 2, 0xFFC4B5FD);
        }

        // With a non-empty method_6079 stack, a 22-pixel box goes 29 pixels left of the backdrop
        // when method_5928 equals field_6182, otherwise 7 pixels past its right edge.
        if (!player.method_6079().method_7960()) {
            class_1306 offArm = player.method_6068().method_5928();
            int ox = (offArm == class_1306.field_6182) ? (cx - 91 - 29) : (cx + 91 + 7);
            ctx.method_25294(ox, by, ox + 22, by + 22,
                    DradevanUiDraw.scaleAlpha(0xDF0B1020, DradevanUiDraw.menuOpacity()));
            DradevanClientMod.drawRectBorder(ctx, ox, by, 22, 22, 0xFF8B5CF6);
        }
    }
}
