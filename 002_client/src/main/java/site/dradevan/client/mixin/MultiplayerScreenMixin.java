/*
 * This extends class_500 with pinned servers, an account switch button and a themed header. At the
 * end of method_25426 it makes sure each entry of PINNED_SERVERS exists in field_3040. It then
 * adds a button that opens DradevanAccountScreen, and a drawable that paints a top bar, an emblem
 * and the user name. After method_48640 runs, the button is moved back to the width minus 114.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanAccountScreen;
import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_500.class)
public abstract class MultiplayerScreenMixin extends class_437 {
	@Shadow
	private class_641 field_3040;

	@Shadow
	protected class_4267 field_3043;

	@Unique
	private class_4185 dradevan$switchAccountBtn;
	/**
	 * Each row holds a name, then an address. Addresses are matched case-insensitively after
	 * trimming.
	 */
	@Unique
	private static final String[][] PINNED_SERVERS = {
			{"AlphaSMP", "mc.alpha-smp.example"},
			{"BetaSMP", "play.beta-smp.example"}
	};

	protected MultiplayerScreenMixin(class_2561 title) {
		super(title);
	}

	@Unique
	private void dradevan$ensurePinnedServers() {
		if (this.field_3040 == null) return;

		boolean changed = false;

		// The array is walked backwards and each added entry is moved to index 0, so missing pins
		// end up at the top in array order. Example: with both missing, BetaSMP moves up first and
		// AlphaSMP then lands above it.
		for (int p = PINNED_SERVERS.length - 1; p >= 0; p--) {
			String name = PINNED_SERVERS[p][0];
			String addr = PINNED_SERVERS[p][1];

			boolean found = false;
			// The scan covers the whole list and skips entries with null addresses. A pin already
			// present at any position is left where it is.
			for (int i = 0; i < this.field_3040.method_2984(); i++) {
				class_642 info = this.field_3040.method_2982(i);
				if (info != null && info.field_3761 != null && info.field_3761.trim().equalsIgnoreCase(addr)) {
					found = true;
					break;
				}
			}

			if (!found) {
				class_642 info = new class_642(name, addr, class_642.class_8678.field_45611);
				this.field_3040.method_2988(info, false);
				// Move to top
				for (int idx = this.field_3040.method_2984() - 1; idx > 0; idx--) {
					this.field_3040.method_2985(idx, idx - 1);
				}
				changed = true;
			}
		}

		// The list is written with method_2987 and handed to field_3043 again only when a pin was
		// added, so an unchanged list is never rewritten.
		if (changed) {
			this.field_3040.method_2987();
			if (this.field_3043 != null) {
				this.field_3043.method_20125(this.field_3040);
			}
		}
	}

	@Inject(method = "method_25426", at = @At("TAIL"))
	private void dradevan$addAccountSwitchButton(CallbackInfo ci) {
		dradevan$ensurePinnedServers();

		// The button is kept in a field so the later hook can move it. The new screen receives
		// this screen.
		dradevan$switchAccountBtn = class_4185.method_46430(class_2561.method_43470("Switch Account"), btn -> {
			if (this.field_22787 != null) {
				this.field_22787.method_1507(new DradevanAccountScreen(this));
			}
		}).method_46434(this.field_22789 - 114, 6, 104, 20).method_46431();

		this.method_37063(dradevan$switchAccountBtn);

		// Draws a header bar with emblem and user name over the server list
		this.method_37060((ctx, mouseX, mouseY, delta) -> {
			if (!DradevanClientMod.CONFIG.dradevanGuiTheme) {
				return;
			}
			ctx.method_25294(0, 0, this.field_22789, 2, 0xFF8B5CF6);
			DradevanUiDraw.drawMiniEmblem(ctx, 10, 10, 2);
			// The user name is drawn only when the text renderer, the client and the method_1548
			// result all exist.
			if (this.field_22793 != null && this.field_22787 != null && this.field_22787.method_1548() != null) {
				String user = this.field_22787.method_1548().method_1676();
				ctx.method_25303(this.field_22793, user, 30, 12, 0xFFCBD5E1);
			}
		});
	}

	@Inject(method = "method_48640", at = @At("TAIL"))
	private void dradevan$repositionSwitchBtn(CallbackInfo ci) {
		// The field is null until method_25426 has run, and in that case nothing is moved.
		if (this.dradevan$switchAccountBtn != null) {
			this.dradevan$switchAccountBtn.method_48229(this.field_22789 - 114, 6);
		}
	}
}
