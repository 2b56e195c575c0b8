/*
 * This filters particle creation in class_702. The HEAD hook of method_3056 returns null instead
 * of a particle for the types the config suppresses. noBlockParticles drops two types whatever
 * reduceParticles says, and reduceParticles drops a fixed list of twenty types. Any other type is
 * created as usual.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_702.class)
public class ParticleManagerMixin {
	@Inject(method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;", at = @At("HEAD"), cancellable = true)
	private void dradevan$reduceAmbientParticles(
			class_2394 parameters,
			double x,
			double y,
			double z,
			double velocityX,
			double velocityY,
			double velocityZ,
			CallbackInfoReturnable<class_703> cir
	) {
		// With no config or no parameters, the original runs untouched.
		if (DradevanClientMod.CONFIG == null || parameters == null) {
			return;
		}

		class_2396<?> type = parameters.method_10295();

		// This check comes before the reduceParticles test, so these two types stay hidden even
		// when reduction is off.
		if (DradevanClientMod.CONFIG.noBlockParticles
				&& (type == class_2398.field_11217 || type == class_2398.field_54870)) {
			// Setting a return value cancels the original, so no particle is created or returned.
			cir.setReturnValue(null);
			return;
		}

		if (!DradevanClientMod.CONFIG.reduceParticles) {
			return;
		}

		// Types are compared by identity against the constants of class_2398.
		if (type == class_2398.field_11242
				|| type == class_2398.field_11251
				|| type == class_2398.field_11237
				|| type == class_2398.field_17430
				|| type == class_2398.field_17431
				|| type == class_2398.field_22247
				|| type == class_2398.field_23956
				|| type == class_2398.field_22248
				|| type == class_2398.field_22249
				|| type == class_2398.field_28803
				|| type == class_2398.field_28802
				|| type == class_2398.field_11210
				|| type == class_2398.field_11247
				|| type == class_2398.field_11232
				|| type == class_2398.field_18306
				|| type == class_2398.field_11223
				|| type == class_2398.field_18304
				|| type == class_2398.field_11214
				|| type == class_2398.field_23190
				|| type == class_2398.field_11219) {
			cir.setReturnValue(null);
		}
	}
}
