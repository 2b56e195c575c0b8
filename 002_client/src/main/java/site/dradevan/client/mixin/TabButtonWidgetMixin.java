/*
 * Replaces the drawing of class_8209 widgets while the theme is on: a slate fill and 1px top and
 * side borders, then a bottom edge chosen by method_49611. A true result gets a 2px accent,
 * otherwise a 1px dark line is drawn, and the centred label comes last. Colours are picked in
 * order of method_49611 true, then hovered, then idle, and cancelling suppresses the original
 * draw.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_8209;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

/**
 * Modern tab buttons: dark slate tabs with a violet underline on the
 * active tab, matching the rest of the Dradevan theme.
 */
@Mixin(class_8209.class)
public abstract class TabButtonWidgetMixin extends class_339 {

    @Shadow public abstract boolean method_49611();

    protected TabButtonWidgetMixin(int x, int y, int w, int h, class_2561 msg) { super(x, y, w, h, msg); }

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void dradevan$renderCleanTab(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!DradevanClientMod.CONFIG.dradevanGuiTheme) return;
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean current = method_49611();
        // method_49606 is used directly, without the field_22763 gate the button and slider hooks
        // apply.
        boolean hovered = method_49606();
        int bg     = current ? 0xEE182136 : hovered ? 0xDD151D30 : 0xCC0D1324;
        int border = current ? 0xFF8B5CF6 : hovered ? 0xFF334155 : 0xFF1E293B;
        context.method_25294(x, y, x + w, y + h, bg);
        // 1px border on top and sides; accent bottom edge only on the active tab.
        context.method_25294(x, y, x + w, y + 1, border);
        context.method_25294(x, y, x + 1, y + h, border);
        context.method_25294(x + w - 1, y, x + w, y + h, border);
        if (current) {
            // The accent is inset 1px on each side so the side borders stay visible.
            context.method_25294(x + 1, y + h - 2, x + w - 1, y + h, 0xFF8B5CF6);
        } else {
            context.method_25294(x, y + h - 1, x + w, y + h, 0xFF1E293B);
        }
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1772 != null && this.method_25369() != null) {
            int fg = current ? 0xFFF8FAFC : hovered ? 0xFFE2E8F0 : 0xFF94A3B8;
            // y + (h-8)/2 centres 8px-high text: h = 24 gives y + 8.
            context.method_27534(mc.field_1772, this.method_25369(), x + w/2, y + (h-8)/2, fg);
        }
        // Cancelled only on the themed path; with the theme off the original drawing runs.
        ci.cancel();
    }
}
