/*
 * Lowers the first-person shield by shifting the pose stack down when the lowShield option is set.
 * The hook runs at the head of submitArmWithItem, so every later transform and draw of the arm and
 * item in that call is moved by the same offset. Because of require = 0, the game still starts if
 * the target method is missing; the feature is then simply off.
 */
package site.dradevan.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public class HeldItemRendererMixin {
	/** Shield "low" placement, done by moving the pose stack. */
	@Inject(method = "submitArmWithItem", at = @At("HEAD"), require = 0)
	private void dradevan$lowShieldStart(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState handsState, float pitch, float swingProgress, InteractionHand hand, float equipProgress, ItemStack itemStack, float attackProgress, PoseStack poseStack, SubmitNodeCollector collector, int light, CallbackInfo info) {
		// Every check must pass: the config may not be loaded yet, and only a stack that
		// is(Items.SHIELD) qualifies, so other held items keep their place.
		if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.lowShield && itemStack != null && itemStack.is(Items.SHIELD)) {
			// Moves 0.18 units along negative y, which is down in pose-stack space; x and z are
			// unchanged.
			poseStack.translate(0.0f, -0.18f, 0.0f);
		}
	}
}
