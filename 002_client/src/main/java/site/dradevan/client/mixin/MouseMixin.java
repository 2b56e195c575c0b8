/*
 * This reroutes mouse look in class_312. At the HEAD of method_1606 it reads and rewrites the
 * cursor deltas field_1789 and field_1787 through accessors. While freelook is active, the scaled
 * deltas go to rotateFreelook and are then zeroed, leaving the original method nothing to apply.
 * Otherwise, holding zoom only quarters the deltas before the original runs.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

@Mixin(class_312.class)
public abstract class MouseMixin {
	@Accessor("field_1789")
	abstract void dradevan$setCursorDeltaX(double value);

	@Accessor("field_1789")
	abstract double dradevan$getCursorDeltaX();

	@Accessor("field_1787")
	abstract void dradevan$setCursorDeltaY(double value);

	@Accessor("field_1787")
	abstract double dradevan$getCursorDeltaY();

	@Inject(method = "method_1606", at = @At("HEAD"))
	private void dradevan$mouseLookRouting(double tickProgress, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1690 == null) {
			return;
		}

		if (DradevanClientMod.isFreelookActive()) {
			double sensitivity = client.field_1690.method_42495().method_41753();
			// Scale is the cube of f times 8. The second branch drops the factor 8 under the
			// method_31044 and method_31550 condition. Example: f = 0.5 gives a scale of 1.0, or
			// 0.125 in that branch.
			double f = sensitivity * 0.6F + 0.2F;
			double scale = f * f * f * 8.0d;
			if (client.field_1690.method_31044().method_31034() && client.field_1724 != null && client.field_1724.method_31550()) {
				scale = f * f * f;
			}

			double lookX = this.dradevan$getCursorDeltaX() * scale;
			double lookY = this.dradevan$getCursorDeltaY() * scale;
			// Zoom quarters the look speed in both the freelook path and the normal path.
			if (DradevanClientMod.isZoomHeld()) {
				lookX *= 0.25d;
				lookY *= 0.25d;
			}
			// Each axis is negated only when its own boolean option is set.
			if (client.field_1690.method_72706().method_41753()) {
				lookX = -lookX;
			}
			if (client.field_1690.method_42438().method_41753()) {
				lookY = -lookY;
			}

			DradevanClientMod.rotateFreelook(lookX, lookY);
			this.dradevan$setCursorDeltaX(0.0d);
			this.dradevan$setCursorDeltaY(0.0d);
			return;
		}

		if (DradevanClientMod.isZoomHeld()) {
			this.dradevan$setCursorDeltaX(this.dradevan$getCursorDeltaX() * 0.25d);
			this.dradevan$setCursorDeltaY(this.dradevan$getCursorDeltaY() * 0.25d);
		}
	}
}
