/*
 * This drives fullbright through class_765. IN_LIGHTMAP_UPDATE is true while method_3313 runs: it
 * is set at HEAD and cleared at RETURN. The HEAD hook also sets the shadowed field_4135 whenever
 * fullbright is on, or when the flag or strength has changed since the last call. This way the
 * lightmap is rebuilt once more after fullbright is turned off. While fullbright is on,
 * method_62226 returns the clamped strength instead of its own value. require = 0 lets each
 * injection find no target without failing the mixin.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_765.class)
public class LightmapTextureManagerMixin {
	@Shadow
	private boolean field_4135;

	@Unique
	private boolean dradevan$lastFullbright = false;
	@Unique
	private float dradevan$lastStrength = -1f;

	@Inject(method = "method_3313(F)V", at = @At("HEAD"), require = 0)
	private void dradevan$keepLightmapFresh(float delta, CallbackInfo ci) {
		DradevanClientMod.IN_LIGHTMAP_UPDATE = true;
		boolean fb = DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.fullbright;
		float strength = (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.toolSettings != null)
				? DradevanClientMod.CONFIG.toolSettings.fullbrightStrength : 1f;

		// Example: after turning fullbright off, fb is false while dradevan$lastFullbright is still
		// true, so field_4135 is set one more time and the stored flag becomes false. Later calls
		// skip this unless strength moves by more than 0.001.
		if (fb || fb != this.dradevan$lastFullbright || Math.abs(strength - this.dradevan$lastStrength) > 0.001f) {
			this.field_4135 = true;
			this.dradevan$lastFullbright = fb;
			this.dradevan$lastStrength = strength;
		}
	}

	@Inject(method = "method_3313(F)V", at = @At("RETURN"), require = 0)
	private void dradevan$endLightmapUpdate(float delta, CallbackInfo ci) {
		DradevanClientMod.IN_LIGHTMAP_UPDATE = false;
	}

	@Inject(method = "method_62226(FI)F", at = @At("HEAD"), cancellable = true, require = 0)
	private static void dradevan$fullbright(float ambientLight, int lightLevel, CallbackInfoReturnable<Float> cir) {
		if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.fullbright) {
			// Strength is clamped to 0..1, so 1.5 returns 1. Without toolSettings the result is 1.
			float strength = DradevanClientMod.CONFIG.toolSettings != null
					? Math.max(0f, Math.min(1f, DradevanClientMod.CONFIG.toolSettings.fullbrightStrength)) : 1f;
			cir.setReturnValue(strength);
		}
	}
}
