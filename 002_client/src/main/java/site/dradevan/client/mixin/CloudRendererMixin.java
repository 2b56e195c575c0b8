/*
 * Cancels class_9955.method_62168 at its head whenever the noClouds option is set, so none of its
 * body runs for that call; otherwise the method proceeds unchanged.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_243;
import net.minecraft.class_4063;
import net.minecraft.class_9955;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_9955.class)
public class CloudRendererMixin {
    @Inject(method = "method_62168(ILnet/minecraft/class_4063;FLnet/minecraft/class_243;JF)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$noClouds(int color, class_4063 mode, float cloudHeight, class_243 cameraPos, long time, float tickProgress, CallbackInfo ci) {
        // The null check lets the vanilla method run while CONFIG is not yet loaded.
        if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.noClouds) {
            ci.cancel();
        }
    }
}
