/*
 * Makes class_1309.method_6059 report true for class_1294.field_5925 while fullbright is on, but
 * only on the exact object held in the client's field_1724; other entities and other effects go
 * through the vanilla check.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_1309.class)
public abstract class FullbrightStatusMixin {
    @Inject(method = "method_6059(Lnet/minecraft/class_6880;)Z", at = @At("HEAD"), cancellable = true)
    private void dradevan$fakeNightVision(class_6880<class_1291> effect, CallbackInfoReturnable<Boolean> cir) {
        class_310 client = class_310.method_1551();
        // Both comparisons are by reference: effect must be the field_5925 object itself, and this
        // must be the same instance as client.field_1724.
        if (DradevanClientMod.CONFIG.fullbright && effect == class_1294.field_5925 && client != null && (Object) this == client.field_1724) {
            cir.setReturnValue(true);
        }
    }
}
