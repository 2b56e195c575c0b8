/*
 * Restyles class_465 screens when inventoryTheme is on, limited to the game's own classes, whose
 * runtime (intermediary) names start with net.minecraft. At the head of method_64508 it
 * draws one of two styles. Six listed screen types get a glass card with a frame per slot. Every
 * other class gets a translucent panel with an accent strip and slot borders. Both styles are
 * positioned from the shadowed origin and size fields. At the head of method_2388 it draws the two
 * label texts in its own colours and cancels the vanilla call, except for class_481.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_479;
import net.minecraft.class_480;
import net.minecraft.class_481;
import net.minecraft.class_488;
import net.minecraft.class_490;
import net.minecraft.class_495;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_465.class)
public abstract class HandledScreenMixin extends class_437 {
    /**
     * As used below, field_2776 and field_2800 are the panel origin, field_2792 and field_2779 its
     * width and height, and field_25267 to field_25270 the coordinates of the two labels.
     */
    @Shadow protected int field_2792;
    @Shadow protected int field_2779;
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_25267;
    @Shadow protected int field_25268;
    @Shadow protected int field_25269;
    @Shadow protected int field_25270;
    @Shadow @Final protected class_2561 field_29347;
    @Shadow @Final protected class_1703 field_2797;

    protected HandledScreenMixin(class_2561 title) { super(title); }

    @Inject(method = "method_64508", at = @At("HEAD"))
    private void dradevan$applyContainerTheme(class_332 ctx, int mouseX, int mouseY, CallbackInfo ci) {
        if (!DradevanClientMod.CONFIG.inventoryTheme) return;

        // Casting through Object lets the mixin test this against class_465 subclasses with
        // instanceof; the name check uses the runtime class, so a subclass declared outside that
        // prefix is skipped even if it extends a listed type.
        Object self = this;
        String cls = self.getClass().getName();
        if (!cls.startsWith("net.minecraft.")) return;
        boolean isFullReplace = (self instanceof class_490)
                || (self instanceof class_476)
                || (self instanceof class_479)
                || (self instanceof class_495)
                || (self instanceof class_488)
                || (self instanceof class_480);

        if (isFullReplace) {
            DradevanUiDraw.drawGlassCard(ctx, this.field_2776, this.field_2800, this.field_2792, this.field_2779);

            // Only slots whose method_7682 returns true are framed, starting one pixel up and left
            // of the slot offset: a slot at 8,18 on a panel at 100,50 is framed from 107,67.
            if (this.field_2797 != null && this.field_2797.field_7761 != null) {
                for (class_1735 slot : this.field_2797.field_7761) {
                    if (slot != null && slot.method_7682()) {
                        DradevanUiDraw.drawContainerSlot(ctx, this.field_2776 + slot.field_7873 - 1, this.field_2800 + slot.field_7872 - 1);
                    }
                }
            }

            // For class_490 with a field_1724 present, it fills a dark bordered box from offset
            // 25,7 to 76,79, and method_2486 draws the field_1724 entity one pixel inside it. An
            // arrow follows at offset 137,32; for class_479 the arrow goes at offset 93,39.
            if (self instanceof class_490 && this.field_22787 != null && this.field_22787.field_1724 != null) {
                int px1 = this.field_2776 + 25;
                int py1 = this.field_2800 + 7;
                int px2 = this.field_2776 + 76;
                int py2 = this.field_2800 + 79;
                ctx.method_25294(px1, py1, px2, py2, 0xFF090D18);
                DradevanClientMod.drawRectBorder(ctx, px1, py1, px2 - px1, py2 - py1, 0xFF26314A);
                class_490.method_2486(ctx,
                        this.field_2776 + 26, this.field_2800 + 8,
                        this.field_2776 + 75, this.field_2800 + 78,
                        30, 0.0625f, mouseX, mouseY, this.field_22787.field_1724);
                drawMiniArrow(ctx, this.field_2776 + 137, this.field_2800 + 32);
            } else if (self instanceof class_479) {
                drawMiniArrow(ctx, this.field_2776 + 93, this.field_2800 + 39);
            }
        } else {
            // The panel alpha is scaled by menuOpacity, then a 2-pixel accent strip runs along the
            // top edge and a border surrounds the whole panel.
            ctx.method_25294(this.field_2776, this.field_2800,
                    this.field_2776 + this.field_2792, this.field_2800 + this.field_2779,
                    DradevanUiDraw.scaleAlpha(0x980B1020, DradevanUiDraw.menuOpacity()));
            ctx.method_25294(this.field_2776, this.field_2800,
                    this.field_2776 + this.field_2792, this.field_2800 + 2,
                    0xFF8B5CF6);
            DradevanClientMod.drawRectBorder(ctx, this.field_2776, this.field_2800, this.field_2792, this.field_2779, 0xFF26314A);

            if (this.field_2797 != null && this.field_2797.field_7761 != null) {
                for (class_1735 slot : this.field_2797.field_7761) {
                    if (slot != null && slot.method_7682()) {
                        // Each slot border is 18 by 18 from one pixel before the slot offset,
                        // enclosing a 16-pixel slot with one pixel on every side.
                        DradevanClientMod.drawRectBorder(ctx, this.field_2776 + slot.field_7873 - 1, this.field_2800 + slot.field_7872 - 1, 18, 18, 0xFF28344E);
                    }
                }
            }
        }
    }

    /**
     * Draws a right-pointing arrow in four fills: a shaft 10 wide and 2 high at y + 3, then
     * columns 6, 4 and 2 pixels tall narrowing toward x + 13.
     */
    private static void drawMiniArrow(class_332 ctx, int x, int y) {
        ctx.method_25294(x,     y + 3, x + 10, y + 5, 0xFF8B5CF6);
        ctx.method_25294(x + 8, y + 1, x + 10, y + 7, 0xFFA78BFA);
        ctx.method_25294(x + 10, y + 2, x + 12, y + 6, 0xFFA78BFA);
        ctx.method_25294(x + 12, y + 3, x + 13, y + 5, 0xFFC4B5FD);
    }

    @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
    private void dradevan$drawLightContainerLabels(class_332 ctx, int mouseX, int mouseY, CallbackInfo ci) {
        if (!DradevanClientMod.CONFIG.inventoryTheme) return;
        Object self = this;
        String cls = self.getClass().getName();
        if (!cls.startsWith("net.minecraft.")) return;
        // class_481 keeps its vanilla labels.
        if (self instanceof class_481) return;
        // field_22785 goes at field_25267,field_25268 in a light colour and field_29347 at
        // field_25269,field_25270 in grey; the vanilla call is cancelled even when field_22793 is
        // null, so no labels are drawn in that case.
        if (this.field_22793 != null) {
            ctx.method_27535(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFFF8FAFC);
            ctx.method_27535(this.field_22793, this.field_29347, this.field_25269, this.field_25270, 0xFF94A3B8);
        }
        ci.cancel();
    }
}
