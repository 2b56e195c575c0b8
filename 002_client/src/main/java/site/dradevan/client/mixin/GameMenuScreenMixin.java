/*
 * Adds four icon buttons along the top right of the class_433 screen. When the dradevanGuiTheme
 * option is on, it also draws a themed background, a top bar and a glass card framed around the
 * central buttons. The init hook adds the buttons after the vanilla widgets exist, and the render
 * hook draws the buttons' tooltips last. The background hook measures the current child widgets to
 * size the card. Each button opens a Dradevan screen built from the shared CONFIG and this screen.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4264;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7842;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanCosmeticsScreen;
import site.dradevan.client.DradevanHudScreen;
import site.dradevan.client.DradevanToolsScreen;
import site.dradevan.client.DradevanTopIconButton;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {
    protected GameMenuScreenMixin(class_2561 title) { super(title); }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void dradevan$addHudButton(CallbackInfo ci) {
        // Hides each class_7842 child by clearing field_22764; the card below measures only
        // class_4264 widgets that still have that flag set.
        if (DradevanClientMod.CONFIG.dradevanGuiTheme) {
            for (class_364 el : method_25396()) {
                if (el instanceof class_7842 tw) {
                    tw.field_22764 = false;
                }
            }
        }
        // Buttons sit 24 pixels apart from a right margin of 10: on a 320-wide screen rightEdge is
        // 310, giving x 218, 242, 266 and 290, all at y 7.
        int rightEdge = this.field_22789 - 10;
        this.method_37063(new DradevanTopIconButton(rightEdge - 92, 7, DradevanTopIconButton.IconKind.FOLDER, "Open Profile Folder", btn -> DradevanTopIconButton.openProfileDirectory(this.field_22787)));
        this.method_37063(new DradevanTopIconButton(rightEdge - 68, 7, DradevanTopIconButton.IconKind.COSMETICS, "Open Cosmetics", btn -> {
            // field_22787 is checked inside each callback because it is read when the button is
            // pressed, not when the button is created.
            if (this.field_22787 != null) this.field_22787.method_1507(new DradevanCosmeticsScreen(DradevanClientMod.CONFIG, this));
        }));
        this.method_37063(new DradevanTopIconButton(rightEdge - 44, 7, DradevanTopIconButton.IconKind.SETTINGS, "Open Settings", btn -> {
            if (this.field_22787 != null) this.field_22787.method_1507(new DradevanToolsScreen(DradevanClientMod.CONFIG, this));
        }));
        this.method_37063(new DradevanTopIconButton(rightEdge - 20, 7, DradevanTopIconButton.IconKind.HUD, "Open HUD Editor", btn -> {
            if (this.field_22787 != null) this.field_22787.method_1507(new DradevanHudScreen(DradevanClientMod.CONFIG, this));
        }));
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void dradevan$renderTopIconTooltips(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs at TAIL so the tooltips are drawn over everything else the menu rendered.
        DradevanTopIconButton.renderAllTooltips(this, ctx, this.field_22793, this.field_22789);
    }

    @Inject(method = "method_25420", at = @At("TAIL"))
    private void dradevan$renderPauseCard(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!DradevanClientMod.CONFIG.dradevanGuiTheme) return;
        DradevanUiDraw.drawMenuBackground(ctx, this.field_22789, this.field_22790, DradevanClientMod.CONFIG.dradevanBackground);
        DradevanUiDraw.drawTopBar(ctx, this.field_22793, this.field_22789, "");
        // The bounds start inverted so the first accepted widget sets them; if none is accepted
        // they stay inverted and the check below skips the card.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (class_364 el : method_25396()) {
            // Only visible widgets whose top is at y 40 or lower down count, so anything at y 7,
            // such as the icon buttons added in init, stays outside the card.
            if (el instanceof class_4264 cw && cw.field_22764 && cw.method_46427() >= 40) {
                int cx = cw.method_46426() + cw.method_25368() / 2;
                // The widget's centre must lie within 130 pixels of the screen centre; on a
                // 320-wide screen that accepts centres from x 30 to 290.
                if (Math.abs(cx - this.field_22789 / 2) <= 130) {
                    minX = Math.min(minX, cw.method_46426());
                    minY = Math.min(minY, cw.method_46427());
                    maxX = Math.max(maxX, cw.method_46426() + cw.method_25368());
                    maxY = Math.max(maxY, cw.method_46427() + cw.method_25364());
                }
            }
        }
        if (minX < maxX && minY < maxY) {
            int padX = 16;
            int padTop = 26;
            int padBot = 14;
            int cardX = minX - padX;
            // The card top sits 26 pixels above the top widget, leaving room for the title at
            // cardY + 9, but never above y 38: for minY 60 it would be 34, so it is raised to 38.
            int cardY = Math.max(38, minY - padTop);
            int cardW = (maxX - minX) + padX * 2;
            // Height is measured from the clamped cardY, so the card still reaches 14 pixels below
            // the bottom widget: with maxY 160 and cardY 38 it is 136.
            int cardH = (maxY - cardY) + padBot;
            DradevanUiDraw.drawGlassCard(ctx, cardX, cardY, cardW, cardH);
            if (this.field_22793 != null) {
                ctx.method_25300(this.field_22793, "Game Menu", this.field_22789 / 2, cardY + 9, 0xFFF8FAFC);
            }
        }
    }
}
