/*
 * When the lowFire option is on, this wraps method_23070 of class_4603 so its drawing runs under
 * an extra transform of the matrices. The HEAD hook calls method_22903 and shifts by -0.28 on the
 * y axis. The RETURN hook calls method_22909.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_4603.class)
public class InGameOverlayRendererMixin {
	@Inject(
			method = "method_23070(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1058;)V",
			at = @At("HEAD")
	)
	private static void dradevan$lowFireStart(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite, CallbackInfo ci) {
		// Both hooks test the same condition, so method_22909 at RETURN runs only in calls where
		// method_22903 ran at HEAD. A null CONFIG leaves rendering untouched.
		if (DradevanClientMod.CONFIG == null || !DradevanClientMod.CONFIG.lowFire) return;
		matrices.method_22903();
		matrices.method_46416(0f, -0.28f, 0f);
	}

	@Inject(
			method = "method_23070(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1058;)V",
			at = @At("RETURN")
	)
	private static void dradevan$lowFireEnd(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite, CallbackInfo ci) {
		if (DradevanClientMod.CONFIG == null || !DradevanClientMod.CONFIG.lowFire) return;
		matrices.method_22909();
	}
}
