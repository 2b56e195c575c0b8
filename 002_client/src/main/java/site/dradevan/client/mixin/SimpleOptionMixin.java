/*
 * Raises the value returned by one option object's getter while
 * DradevanClientMod.IN_LIGHTMAP_UPDATE is set and fullbright is on. The result is the larger of the
 * original value and 15 times the clamped strength, so a higher original is never lowered.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;

/**
 * Fullbright: boosts the value returned by the gamma option, but only while
 * the lightmap is being updated ({@link DradevanClientMod#IN_LIGHTMAP_UPDATE}).
 * Other reads of the gamma option keep the configured value.
 */
@Mixin(class_7172.class)
public class SimpleOptionMixin<T> {
    /**
     * require = 0 lets loading continue if the target method is not found; the boost then never
     * applies.
     */
    @Inject(method = "method_41753", at = @At("RETURN"), cancellable = true, require = 0)
    private void dradevan$boostGammaValue(CallbackInfoReturnable<T> cir) {
        if (!DradevanClientMod.IN_LIGHTMAP_UPDATE) return;
        if (DradevanClientMod.CONFIG == null || !DradevanClientMod.CONFIG.fullbright) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) return;
        // The injection runs for every class_7172 instance; this identity check limits it to the
        // one returned by method_42473.
        if ((Object) this != client.field_1690.method_42473()) return;
        float strength = DradevanClientMod.CONFIG.toolSettings != null
            ? Math.max(0f, Math.min(1f, DradevanClientMod.CONFIG.toolSettings.fullbrightStrength))
            : 1.0f;
        double base = cir.getReturnValue() instanceof Double ? (Double) cir.getReturnValue() : 1.0D;
        // A strength of 0.4 gives max(base, about 6.0); a return value that is not a Double is
        // treated as base 1.0.
        double boosted = Math.max(base, 15.0D * strength);
        cir.setReturnValue((T) Double.valueOf(boosted));
    }
}
