/*
 * This marks players of this client in the class_355 tab list, using DradevanClientPresence to
 * decide who counts. The RETURN hook of method_1918 puts a three-space lead and an optional
 * colored tag before the returned name, but only when clientTabBadge is on. The TAIL hook of
 * method_1923 draws a small emblem on that row whatever clientTabBadge says.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanClientPresence;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

	@Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
	private void dradevan$prependClientPrefix(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
		if (!DradevanClientMod.CONFIG.clientTabBadge) {
			return;
		}

		if (!DradevanClientPresence.isDradevanPlayer(entry)) {
			return;
		}

		class_2561 orig = cir.getReturnValue();
		if (orig == null) {
			return;
		}

		// The three spaces are added even when no tag follows, so marked names are always shifted
		// by the same lead.
		class_5250 badge = class_2561.method_43470("   ");
		String tag = DradevanClientPresence.getEquippedTag(entry);

		// Only the three known tag ids add text. Any other value, including null, gives just the
		// spaces, and calling equals on the literal avoids a null check.
		if ("tag_mvx".equals(tag)) {
			badge.method_10852(class_2561.method_43470("[DRADEVAN] ").method_27694(s -> s.method_36139(0xC084FC).method_10982(true)));
		} else if ("tag_pvp".equals(tag)) {
			badge.method_10852(class_2561.method_43470("[PVP] ").method_27694(s -> s.method_36139(0x34D399).method_10982(true)));
		} else if ("tag_og".equals(tag)) {
			badge.method_10852(class_2561.method_43470("[OG] ").method_27694(s -> s.method_36139(0xFBBF24).method_10982(true)));
		}

		// The original name goes after the badge, so the result reads spaces, then tag, then name.
		cir.setReturnValue(badge.method_10852(orig));
	}

	@Inject(method = "method_1923", at = @At("TAIL"))
	private void dradevan$drawTabLogoEmblem(class_332 ctx, int width, int x, int y, class_640 entry, CallbackInfo ci) {
		if (!DradevanClientPresence.isDradevanPlayer(entry)) {
			return;
		}

		class_310 mc = class_310.method_1551();
		// The emblem sits 10 pixels in when hasHead is true and 1 pixel in otherwise. hasHead is
		// true when method_1542 returns true or when the connection's method_10771 reports true.
		boolean hasHead = mc != null && (mc.method_1542()
				|| (mc.method_1562() != null && mc.method_1562().method_48296().method_10771()));
		int logoX = x + (hasHead ? 10 : 1);
		DradevanUiDraw.drawMiniEmblemWithShadow(ctx, logoX, y + 1, 1);
	}
}
