/*
 * Lowers the first-person shield by shifting the pose stack down when the lowShield option is set.
 * The hook runs at the head of renderFirstPersonItem (method_3228 of class_759), so every later
 * transform and draw of the arm and item in that call is moved by the same offset. Because of
 * require = 0, the game still starts if the target method is missing; the feature is then simply off.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_759.class)
public class HeldItemRendererMixin {
	/** Shield "low" placement, done by moving the pose stack. */
	@Inject(method = "method_3228", at = @At("HEAD"), require = 0)
	private void dradevan$lowShieldStart(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress, class_1799 itemStack, float equipProgress, class_4587 matrices, class_11659 queue, int light, CallbackInfo info) {
		// Every check must pass: the config may not be loaded yet, and only a stack that
		// is a shield (class_1802.field_8255) qualifies, so other held items keep their place.
		if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.lowShield && itemStack != null && itemStack.method_31574(class_1802.field_8255)) {
			// Moves 0.18 units along negative y, which is down in pose-stack space; x and z are
			// unchanged.
			matrices.method_46416(0.0f, -0.18f, 0.0f);
		}
	}
}
