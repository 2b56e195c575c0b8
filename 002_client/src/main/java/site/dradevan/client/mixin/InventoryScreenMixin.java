/*
 * When inventoryTheme is on, this takes over label drawing in class_490. The HEAD hook of
 * method_2388 draws field_22785 at field_25267, field_25268 in its own color. It then cancels the
 * original, so nothing else that method would draw appears.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_465<class_1723> {

	protected InventoryScreenMixin(class_1723 handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
	}

	@Inject(method = "method_2388", at = @At("HEAD"), cancellable = true)
	private void dradevan$drawLightCraftingLabel(class_332 ctx, int mouseX, int mouseY, CallbackInfo ci) {
		if (!DradevanClientMod.CONFIG.inventoryTheme) {
			return;
		}
		// With no text renderer nothing is drawn, but the original is still cancelled, so the
		// label area stays blank.
		if (this.field_22793 != null) {
			ctx.method_27535(this.field_22793, this.field_22785, this.field_25267, this.field_25268, 0xFFF8FAFC);
		}
		ci.cancel();
	}
}
