/*
 * Cancels method_62320 of class_9976 at its start when CONFIG is loaded and noWeather is set, so
 * none of that call's body runs. When CONFIG is null or the flag is off, the method proceeds
 * unchanged.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_12077;
import net.minecraft.class_243;
import net.minecraft.class_4597;
import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_9976.class)
public class WeatherRenderingMixin {
	@Inject(
			method = "method_62320(Lnet/minecraft/class_4597;Lnet/minecraft/class_243;Lnet/minecraft/class_12077;)V",
			at = @At("HEAD"),
			cancellable = true
	)
	private void dradevan$noWeather(class_4597 vertexConsumers, class_243 pos, class_12077 state, CallbackInfo ci) {
		if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.noWeather) {
			ci.cancel();
		}
	}
}
