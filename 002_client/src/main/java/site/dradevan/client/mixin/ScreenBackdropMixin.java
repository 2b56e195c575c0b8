/*
 * Three hooks on the base screen class restyle menu backgrounds. The first replaces method_57728
 * with the animated panorama on every screen except class_442. The second does the same for
 * method_25420, but only on class_500. The third runs after method_25420 on the remaining vanilla
 * screens and adds a backdrop, a header banner with emblem, a footer on the world screens and a
 * glass card fitted around the widgets on form-heavy screens. Every hook reads the background and
 * theme options on each call, so changing them shows on the next frame.
 */
package site.dradevan.client.mixin;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_408;
import net.minecraft.class_418;
import net.minecraft.class_364;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_465;
import net.minecraft.class_4905;
import net.minecraft.class_500;
import net.minecraft.class_524;
import net.minecraft.class_525;
import net.minecraft.class_526;
import net.minecraft.class_8209;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanAccountScreen;
import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanHudScreen;
import site.dradevan.client.DradevanSettingsScreen;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_437.class)
public abstract class ScreenBackdropMixin {

    @Unique
    private static final class_2960 DRADEVAN_MENU_BG = class_2960.method_60655("dradevan-client",
            "textures/gui/title_bg.png");

    /**
     * Shadowed from the target screen; the code uses these two fields as the screen's extent for
     * every fill and backdrop.
     */
    @Shadow public int field_22789;
    @Shadow public int field_22790;
    @Shadow protected class_310 field_22787;

    /**
     * Shadowed child-element list; the card loop below scans it.
     */
    @Shadow public abstract List<? extends class_364> method_25396();

    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void dradevan$replacePanoramaWithCustomBg(class_332 context, float deltaTicks, CallbackInfo ci) {
        // class_442 keeps its own drawing, because returning without cancelling lets the original
        // body run.
        if ((Object) this instanceof class_442) return;
        if (!DradevanClientMod.CONFIG.dradevanBackground) return;
        DradevanUiDraw.drawAnimatedPanoramaBackground(context, field_22789, field_22790, 0x80070B16, 0xDA070B16);
        // Cancelling skips the original body so no second background is drawn over the panorama.
        ci.cancel();
    }

    /**
     * Apply the Dradevan animated panorama to the Multiplayer screen by
     * replacing its `method_25420` body before any custom decoration pass.
     * Only that concrete subclass is intercepted.
     */
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void dradevan$forceMultiplayerBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // instanceof matches class_500 and any subclass of it.
        if (!((Object) this instanceof class_500)) return;
        if (!DradevanClientMod.CONFIG.dradevanBackground) return;
        DradevanUiDraw.drawAnimatedPanoramaBackground(context, field_22789, field_22790, 0x84070B16, 0xDC070B16);
        // Cancelling at HEAD returns before the TAIL hook below, so class_500 gets no header or
        // card in the same call.
        ci.cancel();
    }

    @Inject(method = "method_25420", at = @At("TAIL"))
    private void dradevan$renderCustomMenuBackdrop(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // These screen types are excluded before the class-name checks.
        if ((Object) this instanceof class_442) return;
        if ((Object) this instanceof class_433) return;
        if ((Object) this instanceof class_465) return;
        if ((Object) this instanceof DradevanHudScreen) return;
        if ((Object) this instanceof DradevanSettingsScreen) return;
        if ((Object) this instanceof DradevanAccountScreen) return;
        // Skip Sodium screens, chat, death and Realms screens, and anything that is not the game's
        // own class (intermediary runtime names start with net.minecraft.).
        String cls = this.getClass().getName();
        if (cls.contains("sodium") || cls.contains("caffeinemc")) return;
        if ((Object) this instanceof class_408 || (Object) this instanceof class_418) return;
        if ((Object) this instanceof class_4905) return;
        // getClass() gives the runtime class, so a subclass declared in another package fails this
        // test even if it extends a vanilla screen.
        if (!cls.startsWith("net.minecraft.")) return;
        boolean bgOn = DradevanClientMod.CONFIG.dradevanBackground;
        boolean themeOn = DradevanClientMod.CONFIG.dradevanGuiTheme;
        // With both options off nothing is added.
        if (!bgOn && !themeOn) return;
        // Menu backdrop; the panorama body is drawn only when the background option is on.
        DradevanUiDraw.drawMenuBackground(context, field_22789, field_22790, bgOn);
        // With only the background option on, just the backdrop is drawn; the header, footer and
        // card need the theme.
        if (!themeOn) return;
        boolean isCreateWorld = (Object) this instanceof class_525;
        boolean isSelectWorld = (Object) this instanceof class_526;
        boolean isEditWorld   = (Object) this instanceof class_524;
        boolean isOptions     = (Object) this instanceof class_429;
        // Header banner — slightly shorter on Create World.
        int headerH = isCreateWorld ? 26 : 30;
        // Banner fill first, then a 2px accent stripe across its top, then a 1px divider at
        // headerH.
        context.method_25294(0, 0, field_22789, headerH, 0xE20B1020);
        context.method_25294(0, 0, field_22789, 2, 0xFF8B5CF6);
        context.method_25294(0, headerH, field_22789, headerH + 1, 0xFF1E293B);
        // Mini block emblem at top-left.
        DradevanUiDraw.drawMiniEmblem(context, 10, isCreateWorld ? 7 : 9, 2);
        // Footer bar for the world screens.
        if (isCreateWorld || isSelectWorld || isEditWorld) {
            // The footer band covers the bottom 36px; with field_22790 = 240 it starts at 204.
            int footY = field_22790 - 36;
            context.method_25294(0, footY, field_22789, field_22790, 0xE20B1020);
            context.method_25294(0, footY, field_22789, footY + 1, 0xFF1E293B);
        }
        // Soft glass card behind the vanilla button cluster on form-heavy screens.
        if (isOptions || isCreateWorld || isEditWorld) {
            // The bounds start at the extremes so the first qualifying widget sets them; if none
            // qualify they stay inverted and the card is skipped.
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (class_364 el : method_25396()) {
                // class_8209 elements are left out of the bounds.
                if (el instanceof class_8209) continue;
                if (!(el instanceof class_339 cw)) continue;
                // Only widgets with field_22764 set whose top lies from headerH+4 to 40px above
                // the bottom count, so header and footer buttons don't stretch the card.
                if (!cw.field_22764 || cw.method_46427() < headerH + 4 || cw.method_46427() >= field_22790 - 40) continue;
                minX = Math.min(minX, cw.method_46426());
                minY = Math.min(minY, cw.method_46427());
                maxX = Math.max(maxX, cw.method_46426() + cw.method_25368());
                maxY = Math.max(maxY, cw.method_46427() + cw.method_25364());
            }
            if (minX < maxX && minY < maxY) {
                int padX = 22, padTop = isCreateWorld ? 22 : 14, padBot = 16;
                // The card top sits padTop above the topmost widget, but never closer than 6px
                // below the header: headerH 30, minY 40, padTop 14 gives max(36, 26) = 36.
                int cardY = Math.max(headerH + 6, minY - padTop);
                // The height reaches padBot past the lowest widget, capped to end 42px above the
                // bottom: field_22790 240, cardY 36, maxY 180 gives min(162, 160) = 160.
                int cardH = Math.min(field_22790 - 42 - cardY, (maxY - cardY) + padBot);
                // Cards 32px tall or less are skipped; the card extends padX (22px) past the
                // widget span on each side.
                if (cardH > 32) DradevanUiDraw.drawGlassCard(context, minX - padX, cardY, (maxX - minX) + padX*2, cardH);
            }
        }
    }
}
