/*
 * This substitutes skin and cape textures in the class_8685 returned by method_52814 for
 * class_742. For the local player, custom body and cape assets from DradevanSkinAndCosmetics
 * replace the matching parts, and the cape also fills the elytra slot. For other players, a cape
 * id published through DradevanClientPresence under their name replaces both cape and elytra. Every
 * part not replaced is taken from the original result.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_12079;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientPresence;
import site.dradevan.client.DradevanSkinAndCosmetics;

@Mixin(class_742.class)
public abstract class PlayerSkinMixin {

	@Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
	private void dradevan$applyCustomSkinAndCape(CallbackInfoReturnable<class_8685> cir) {
		class_310 mc = class_310.method_1551();
		if (mc == null) return;

		class_8685 orig = cir.getReturnValue();
		if (orig == null) return;

		// Comparing by identity with field_1724 decides whether this is the local player or a
		// remote one.
		boolean isLocal = mc.field_1724 != null && ((Object) this) == mc.field_1724;
		if (isLocal) {
			class_12079.class_12081 customBody = DradevanSkinAndCosmetics.getCustomSkinAsset();
			class_12079.class_12081 customCape = DradevanSkinAndCosmetics.getEquippedCapeAsset();

			// With neither asset set, the original result is kept unchanged.
			if (customBody == null && customCape == null) return;

			class_12079.class_12081 body = customBody != null ? customBody : orig.comp_1626();
			class_12079.class_12081 cape = customCape != null ? customCape : orig.comp_1627();
			// The elytra slot follows the custom cape when one is set, and keeps the original
			// elytra otherwise.
			class_12079.class_12081 elytra = customCape != null ? customCape : orig.comp_1628();

			cir.setReturnValue(new class_8685(body, cape, elytra, orig.comp_1629(), orig.comp_1630()));
			return;
		}

		class_742 self = (class_742) (Object) this;
		if (self.method_7334() == null) return;

		String remoteName = self.method_7334().name();
		String remoteCapeId = DradevanClientPresence.getEquippedCape(remoteName);
		// Null, empty and "none" ids all mean no cape. An id with no known asset also leaves the
		// original untouched.
		if (remoteCapeId != null && !remoteCapeId.isEmpty() && !"none".equals(remoteCapeId)) {
			class_12079.class_12081 remoteCape = DradevanSkinAndCosmetics.getCapeAssetById(remoteCapeId);
			if (remoteCape == null) return;

			cir.setReturnValue(new class_8685(orig.comp_1626(), remoteCape, remoteCape, orig.comp_1629(), orig.comp_1630()));
		}
	}
}
