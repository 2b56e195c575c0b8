/*
 * When customTitleScreen is on, this replaces the title logo drawing of class_8020 with the mod's
 * own texture. The HEAD hook builds an alpha tint, sizes the image from the screen width and
 * centers it. It also bobs the image vertically with a sine of the clock, draws it with
 * method_25293, and then cancels the original.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_8020;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_8020.class)
public abstract class LogoDrawerMixin {
	@Unique
	private static final class_2960 DRADEVAN_TITLE_LOGO = class_2960.method_60655("dradevan-client", "textures/gui/dradevan_title_logo.png");

	@Shadow
	@Final
	private boolean field_41811;

	@Inject(method = "method_48210(Lnet/minecraft/class_332;IFI)V", at = @At("HEAD"), cancellable = true)
	private void dradevan$drawCustomLogo(class_332 ctx, int screenWidth, float alpha, int y, CallbackInfo ci) {
		if (!DradevanClientMod.CONFIG.customTitleScreen) {
			return;
		}

		// When field_41811 is true, alpha is ignored and the logo is fully opaque. Otherwise alpha
		// is clamped to 0..1.
		float finalAlpha = this.field_41811 ? 1.0f : Math.max(0.0f, Math.min(1.0f, alpha));
		int tint = class_9848.method_61317(finalAlpha);

		// Width is the screen width minus 40, kept between 200 and 276. Height is a quarter of the
		// width, matching the 1024 by 256 texture. Example: a screen width of 300 gives 260 by 65
		// at x 20.
		int drawW = Math.min(276, Math.max(200, screenWidth - 40));
		int drawH = Math.round(drawW / 4f);
		int drawX = (screenWidth - drawW) / 2;
		// Seconds within the current minute feed a sine of amplitude 1.6, so the rounded offset
		// runs from -2 to 2 pixels. Before that offset is added, the top is never above 36.
		double sec = (System.currentTimeMillis() % 60000L) / 1000d;
		int floatOffset = (int) Math.round(Math.sin(sec * 2.1d) * 1.6d);
		int drawY = Math.max(36, y + 6) + floatOffset;

		ctx.method_25293(
				class_10799.field_56883,
				DRADEVAN_TITLE_LOGO,
				drawX,
				drawY,
				0.0f,
				0.0f,
				drawW,
				drawH,
				1024,
				256,
				1024,
				256,
				tint
		);

		// We rendered the configured custom logo, so skip MC/Mojang title renderer.
		ci.cancel();
	}
}
