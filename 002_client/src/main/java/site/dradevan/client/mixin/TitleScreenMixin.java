/*
 * Adds custom buttons and a themed backdrop to the class_442 screen through Mixin injections.
 * After method_25426 finishes, the init hook adds two wide action buttons when customTitleScreen
 * is on, then always adds four top-right icon buttons. The first method_25420 call after each init
 * runs a one-time layout. That layout re-anchors the icons and, with customTitleScreen on, finds
 * the stock buttons by their lowercased labels, hides some and stacks the rest under the action
 * row. The same hook then draws the configured background, top bar and a card around the centered
 * buttons, and method_25394 adds icon tooltips last.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_8519;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanCosmeticsScreen;
import site.dradevan.client.DradevanHudScreen;
import site.dradevan.client.DradevanToolsScreen;
import site.dradevan.client.DradevanTopIconButton;
import site.dradevan.client.DradevanUiDraw;

@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
	@Unique
	private static final class_2960 DRADEVAN_TITLE_BG = class_2960.method_60655("dradevan-client", "textures/gui/title_bg.png");

	@Shadow
	private class_8519 field_2586;

	@Unique private class_4185 dradevan$joinBtn;
	@Unique private class_4185 dradevan$webBtn;
	@Unique private DradevanTopIconButton dradevan$folderBtn;
	@Unique private DradevanTopIconButton dradevan$cosmeticsBtn;
	@Unique private DradevanTopIconButton dradevan$settingsBtn;
	@Unique private DradevanTopIconButton dradevan$hudBtn;
	/**
	 * Set to false on every init and to true on the first layout pass, so buttons are placed once
	 * for each init.
	 */
	@Unique private boolean dradevan$aligned = false;

	protected TitleScreenMixin(class_2561 title) {
		super(title);
	}

	@Inject(method = "method_25426", at = @At("TAIL"))
	private void dradevan$addTitleActions(CallbackInfo ci) {
		// Cleared first so the layout reruns, and so action buttons from an earlier init are not
		// skipped or moved when customTitleScreen is now off.
		dradevan$aligned = false;
		dradevan$joinBtn = null;
		dradevan$webBtn = null;
		if (DradevanClientMod.CONFIG.customTitleScreen) {
			this.field_2586 = null;
			int cx = this.field_22789 / 2;
			int leftX = cx - 100;
			// Keeps the row near the upper quarter but at least 150 from the bottom, floored at
			// 92. For example, height 240 gives min(108, max(92, 90)) = 92, and height 480 gives
			// min(168, 330) = 168.
			int initY = Math.min(this.field_22790 / 4 + 48, Math.max(92, this.field_22790 - 150));
			// The click does nothing while field_22787 is null. Otherwise it builds a class_642
			// entry and hands it, the parsed address and this screen to class_412.method_36877.
			this.dradevan$joinBtn = class_4185.method_46430(class_2561.method_43470("Join ExampleSMP"), btn -> {
				if (this.field_22787 != null) {
					class_642 info = new class_642("ExampleSMP", "mc.server.example", class_642.class_8678.field_45611);
					class_412.method_36877(this, this.field_22787, class_639.method_2950("mc.server.example"), info, false, null);
				}
			}).method_46434(leftX, initY, 118, 20).method_46431();
			// Registering with method_37063 puts the button in method_25396, which the layout pass
			// scans and skips by identity.
			this.method_37063(this.dradevan$joinBtn);

			this.dradevan$webBtn = class_4185.method_46430(class_2561.method_43470("server.example"),
					btn -> class_156.method_668().method_670("https://server.example")
			).method_46434(leftX + 122, initY, 78, 20).method_46431();
			this.method_37063(this.dradevan$webBtn);
		}

		// Icons step left by 24 from rightEdge - 20. For example, width 320 gives x 290, 266, 242
		// and 218 for hud, settings, cosmetics and folder.
		int rightEdge = this.field_22789 - 10;
		this.dradevan$hudBtn = new DradevanTopIconButton(
				rightEdge - 20, 7,
				DradevanTopIconButton.IconKind.HUD, "Open HUD Editor",
				btn -> {
					// Each opener passes CONFIG and this screen, and a null field_22787 makes the
					// click a no-op.
					if (this.field_22787 != null) this.field_22787.method_1507(new DradevanHudScreen(DradevanClientMod.CONFIG, this));
				}
		);
		this.dradevan$settingsBtn = new DradevanTopIconButton(
				rightEdge - 44, 7,
				DradevanTopIconButton.IconKind.SETTINGS, "Open Settings",
				btn -> {
					if (this.field_22787 != null) this.field_22787.method_1507(new DradevanToolsScreen(DradevanClientMod.CONFIG, this));
				}
		);
		this.dradevan$cosmeticsBtn = new DradevanTopIconButton(
				rightEdge - 68, 7,
				DradevanTopIconButton.IconKind.COSMETICS, "Open Cosmetics",
				btn -> {
					if (this.field_22787 != null) this.field_22787.method_1507(new DradevanCosmeticsScreen(DradevanClientMod.CONFIG, this));
				}
		);
		this.dradevan$folderBtn = new DradevanTopIconButton(
				rightEdge - 92, 7,
				DradevanTopIconButton.IconKind.FOLDER, "Open Profile Folder",
				btn -> DradevanTopIconButton.openProfileDirectory(this.field_22787)
		);
		// Added folder first, so the children list holds them in left-to-right order.
		this.method_37063(this.dradevan$folderBtn);
		this.method_37063(this.dradevan$cosmeticsBtn);
		this.method_37063(this.dradevan$settingsBtn);
		this.method_37063(this.dradevan$hudBtn);
	}

	@Unique
	private void dradevan$alignButtonsOnce() {
		if (dradevan$aligned) return;
		dradevan$aligned = true;

		int rightEdge = this.field_22789 - 10;
		// Same offsets as in init. The null checks cover a draw that happens before init has
		// assigned the icons.
		if (dradevan$folderBtn != null) dradevan$folderBtn.method_48229(rightEdge - 92, 7);
		if (dradevan$cosmeticsBtn != null) dradevan$cosmeticsBtn.method_48229(rightEdge - 68, 7);
		if (dradevan$settingsBtn != null) dradevan$settingsBtn.method_48229(rightEdge - 44, 7);
		if (dradevan$hudBtn != null) dradevan$hudBtn.method_48229(rightEdge - 20, 7);

		// Everything below rearranges stock buttons and only applies with customTitleScreen on.
		if (!DradevanClientMod.CONFIG.customTitleScreen) return;

		class_4264 singleBtn = null;
		class_4264 multiBtn = null;
		class_4264 modsBtn = null;
		class_4264 optionsBtn = null;
		class_4264 quitBtn = null;
		class_4264 langBtn = null;
		class_4264 accessBtn = null;

		int cx = this.field_22789 / 2;
		for (class_364 el : this.method_25396()) {
			if (el instanceof class_4264 cw) {
				// Own buttons are skipped by reference so their labels are never matched against
				// the keywords below.
				if (cw == dradevan$joinBtn || cw == dradevan$webBtn
						|| cw == dradevan$folderBtn || cw == dradevan$hudBtn
						|| cw == dradevan$settingsBtn || cw == dradevan$cosmeticsBtn) continue;

				// A null message becomes an empty string. It matches no keyword and falls to the
				// last branch.
				String msg = cw.method_25369() != null ? cw.method_25369().getString().toLowerCase() : "";
				// The first matching keyword wins. Realms-labelled buttons get both field_22764
				// and field_22763 cleared.
				if (msg.contains("realms")) {
					cw.field_22764 = false;
					cw.field_22763 = false;
				} else if (msg.contains("singleplayer")) {
					singleBtn = cw;
				} else if (msg.contains("multiplayer")) {
					multiBtn = cw;
				} else if (msg.startsWith("mods")) {
					modsBtn = cw;
				} else if (msg.contains("options")) {
					optionsBtn = cw;
				} else if (msg.contains("quit")) {
					quitBtn = cw;
				} else if (msg.contains("language")) {
					langBtn = cw;
				} else if (msg.contains("accessibility")) {
					accessBtn = cw;
				} else {
					// An unrecognized button whose method_46427 is within 50 of field_22790 gets
					// both flags cleared. Others keep their place.
					if (cw.method_46427() >= this.field_22790 - 50) {
						cw.field_22764 = false;
						cw.field_22763 = false;
					}
				}
			}
		}

		int leftX = cx - 100;
		// For example, with mods present totalH = 4*24 + 4 + 20 = 120. At height 240, min(102, 92)
		// = 92, raised to the floor of 96.
		int totalRows = 3 + (modsBtn != null ? 1 : 0);
		int totalH = totalRows * 24 + 4 + 20;
		int baseY = Math.max(96, Math.min(this.field_22790 / 4 + 42, this.field_22790 - totalH - 28));

		if (dradevan$joinBtn != null) { dradevan$joinBtn.method_48229(leftX, baseY); dradevan$joinBtn.method_25358(118); }
		if (dradevan$webBtn != null) { dradevan$webBtn.method_48229(leftX + 122, baseY); dradevan$webBtn.method_25358(78); }
		// Each present main button gets the full width of 200 and moves nextY down by 24. A
		// missing button leaves no gap.
		int nextY = baseY + 24;
		if (singleBtn != null) { singleBtn.method_48229(leftX, nextY); singleBtn.method_25358(200); nextY += 24; }
		if (multiBtn != null) { multiBtn.method_48229(leftX, nextY); multiBtn.method_25358(200); nextY += 24; }
		if (modsBtn != null) { modsBtn.method_48229(leftX, nextY); modsBtn.method_25358(200); nextY += 24; }
		// The footer sits 4 below the last row. Language (20) is at leftX, options and quit (74
		// each) at +24 and +102, and accessibility (20) at +180, ending at leftX + 200.
		int footerY = nextY + 4;
		if (langBtn != null) { langBtn.method_48229(leftX, footerY); langBtn.method_25358(20); }
		if (optionsBtn != null) { optionsBtn.method_48229(leftX + 24, footerY); optionsBtn.method_25358(74); }
		if (quitBtn != null) { quitBtn.method_48229(leftX + 102, footerY); quitBtn.method_25358(74); }
		if (accessBtn != null) { accessBtn.method_48229(leftX + 180, footerY); accessBtn.method_25358(20); }
	}

	@Inject(method = "method_25420", at = @At("TAIL"))
	private void dradevan$renderCustomBackdrop(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		// Called on every backdrop draw. The flag limits the work to the first draw after each
		// init.
		dradevan$alignButtonsOnce();

		if (DradevanClientMod.CONFIG.dradevanBackground) {
			DradevanUiDraw.drawAnimatedPanoramaBackground(ctx, this.field_22789, this.field_22790, 0x5E070B16, 0xBA070B16);
		}
		if (DradevanClientMod.CONFIG.dradevanGuiTheme) {
			DradevanUiDraw.drawTopBar(ctx, this.field_22793, this.field_22789, "server.example", 112);
		}

		if (DradevanClientMod.CONFIG.customTitleScreen && DradevanClientMod.CONFIG.dradevanGuiTheme) {
			// Measure button bounds
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (class_364 el : this.method_25396()) {
				// A button counts only when field_22764 is set and method_46427 is at least 40,
				// which excludes the icons at y 7. Its center must also lie within 130 of the
				// screen center.
				if (el instanceof class_4264 cw && cw.field_22764 && cw.method_46427() >= 40) {
					int center = cw.method_46426() + cw.method_25368() / 2;
					if (Math.abs(center - this.field_22789 / 2) > 130) continue;
					minX = Math.min(minX, cw.method_46426());
					minY = Math.min(minY, cw.method_46427());
					maxX = Math.max(maxX, cw.method_46426() + cw.method_25368());
					maxY = Math.max(maxY, cw.method_46427() + cw.method_25364());
				}
			}
			if (minX < maxX && minY < maxY) {
				int padX = 16, padTop = 14, padBot = 14;
				// For example, buttons spanning x 60 to 260 give a card at x 44 with width 232,
				// and the height gains 28 for the top and bottom padding.
				DradevanUiDraw.drawGlassCard(ctx, minX - padX, minY - padTop,
						maxX - minX + padX * 2, (maxY - minY) + padTop + padBot);
			}
		}
	}

	@Inject(method = "method_25394", at = @At("TAIL"))
	private void dradevan$renderTopIconTooltips(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		// Runs after method_25394 finishes, so the tooltips are drawn over everything else on the
		// screen.
		DradevanTopIconButton.renderAllTooltips(this, ctx, this.field_22793, this.field_22789);
	}
}
