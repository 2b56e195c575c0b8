/*
 * Builds a scrollable, tabbed grid of tool cards over a shared DradevanHudConfig and turns clicks
 * on it into setting changes. The static DEFS table drives the grid: filteredDefs picks the rows
 * for the active tab, and computeCards lays them out using the current scroll offset. The render
 * and click handlers both rebuild that layout from the same geometry getters, so what is drawn and
 * what is hit line up. isEnabled and toggleSetting map a card key to either a plain config field
 * or a named HUD module, and every toggle ends in config.save(). Gear clicks, right-clicks and the
 * bottom buttons open other screens and pass this one in as their parent.
 */
package site.dradevan.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Dradevan Mod Menu with category tabs and a card for every tool.
 */
public class DradevanToolsScreen extends class_437 {
	/**
	 * Tab labels, indexed by activeTab. "All" is matched by its text in filteredDefs and shows
	 * every row. The other labels must equal the third column of DEFS exactly, or those rows
	 * appear only under All.
	 */
	private static final String[] TABS = { "All", "HUD", "PvP", "Optimize", "Theme" };

	/**
	 * Each row is {key, card title, tab}, and row order is card order in the grid. The key is the
	 * switch label used in isEnabled, toggleSetting and drawToolIcon. A key with no case there
	 * reads as disabled, toggles nothing but still saves, and gets the default icon. The 55 rows
	 * give the All tab 14 rows at four columns.
	 */
	private static final String[][] DEFS = {
		{"rustNativeBoost", "Rust Boost", "Optimize"},
		{"dynamicFps", "Dynamic FPS", "Optimize"},
		{"fullbright", "Fullbright", "Optimize"},
		{"reduceParticles", "Low Particles", "Optimize"},
		{"noBlockParticles", "No Break Dust", "Optimize"},
		{"noFog", "No Fog", "Optimize"},
		{"noWeather", "Clear Weather", "Optimize"},
		{"noClouds", "No Clouds", "Optimize"},
		{"cleanOverlays", "Clean Overlays", "Optimize"},
		{"autoMemoryTrim", "RAM Cleaner", "Optimize"},
		{"noViewBob", "No View Bob", "Optimize"},
		{"health-indicator", "Health HUD", "PvP"},
		{"toggleSprint", "Toggle Sprint", "PvP"},
		{"toggleSneak", "Toggle Sneak", "PvP"},
		{"lowFire", "Low Fire", "PvP"},
		{"lowShield", "Low Shield", "PvP"},
		{"noHurtCam", "No Hurt Cam", "PvP"},
		{"noPumpkinBlur", "No Pumpkin", "PvP"},
		{"attack-cooldown", "Crit Charge", "PvP"},
		{"reach", "Reach Display", "PvP"},
		{"combo", "Combo Counter", "PvP"},
		{"totems", "Totem Counter", "PvP"},
		{"crystals", "Crystal HUD", "PvP"},
		{"arrows", "Arrow Counter", "PvP"},
		{"pearls", "Pearl & Gap", "PvP"},
		{"hitboxes", "Hitboxes", "PvP"},
		{"hitboxEyeLevel", "Eye Line", "PvP"},
		{"hitboxLookVector", "Sight Ray", "PvP"},
		{"freelook", "Freelook", "PvP"},
		{"zoom", "Zoom", "PvP"},
		{"fps", "FPS", "HUD"},
		{"cps", "CPS", "HUD"},
		{"coords", "Coordinates", "HUD"},
		{"nether-coords", "Nether Coords", "HUD"},
		{"biome", "Biome HUD", "HUD"},
		{"clock", "Clock HUD", "HUD"},
		{"compass", "Compass", "HUD"},
		{"speed", "Speedometer", "HUD"},
		{"ram", "Memory HUD", "Optimize"},
		{"server", "Server IP", "HUD"},
		{"keystrokes", "Keystrokes", "HUD"},
		{"armor", "Armor HUD", "HUD"},
		{"inventoryHud", "Inv Viewer", "HUD"},
		{"potions", "Potions", "HUD"},
		{"stopwatch", "Stopwatch", "HUD"},
		{"session-stats", "Session", "HUD"},
		{"crosshair", "Crosshair", "HUD"},
		{"clientTabBadge", "TAB Name Text", "Theme"},
		{"discordRpc", "Discord RPC", "Theme"},
		{"dradevanBackground", "Background", "Theme"},
		{"dradevanGuiTheme", "GUI Theme", "Theme"},
		{"inventoryTheme", "Inv Theme", "Theme"},
		{"customTitleScreen", "Title UI", "Theme"},
		{"inventoryShowArmor", "Inv Armor", "HUD"},
		{"inventoryShowDurabilityNumbers", "Durability %", "HUD"},
	};

	/**
	 * Shared settings object: read for card state, changed by toggles, and handed to every screen
	 * opened from here.
	 */
	private final DradevanHudConfig config;
	/**
	 * Screen shown again by method_25419 when this one closes.
	 */
	private final class_437 parent;
	/**
	 * Index into TABS. The click handler resets scroll whenever it changes this.
	 */
	private int activeTab = 0;
	/**
	 * Pixel offset of the card grid. The wheel handler, the drag handler and a clamp at the start
	 * of every render keep it within 0..getMaxScroll().
	 */
	private int scroll = 0;
	/**
	 * Set by a left press on the scrollbar strip and cleared by any release. While it is true,
	 * drag events turn the pointer's y into a scroll position.
	 */
	private boolean draggingScroll = false;
	/** Smoothed hover animation for the profile folder and cosmetics icons. */
	private float folderHoverAnim = 0f;
	/**
	 * Both hover values stay within 0..1. Each frame moves them toward 0 or 1, and they snap to
	 * that value once within 0.008.
	 */
	private float cosHoverAnim = 0f;
	/**
	 * System.nanoTime() of the previous render. Zero means no frame yet, so the first frame uses a
	 * fixed 0.016 s step.
	 */
	private long lastHoverNs = 0L;

	/**
	 * Screen-space rectangle of one card, plus its gear button and toggle pill, fixed at
	 * construction. Instances are rebuilt on every render and click, so they always match the
	 * current width, tab and scroll.
	 */
	private static class ToolCard {
		final String key;
		final String title;
		final int x;
		final int y;
		final int w;
		final int h;
		final int gearX;
		final int gearY;
		final int gearW;
		final int gearH;
		final int togX;
		final int togY;
		final int togW;
		final int togH;

		/**
		 * The gear sits 6 px from the card's left edge and 22 px above its bottom. The pill starts
		 * 4 px after the gear and is at least 36 px wide. Example: x=100, y=200, w=122, h=74 puts
		 * an 18x16 gear at (106, 252) and the pill at (128, 252). The pill's width is max(36,
		 * 122-18-16) = 88, so it ends at 216, 6 px short of the card's right edge.
		 */
		ToolCard(String key, String title, int x, int y, int w, int h) {
			this.key = key;
			this.title = title;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.gearW = 18;
			this.gearH = 16;
			this.gearX = x + 6;
			this.gearY = y + h - 22;
			this.togX = gearX + gearW + 4;
			this.togY = gearY;
			this.togW = Math.max(36, w - gearW - 16);
			this.togH = 16;
		}

		/**
		 * All four edges are inclusive. There is no separate hit test for the pill, so any card
		 * click that misses the gear counts as a toggle.
		 */
		boolean hit(double mx, double my) {
			return mx >= x && mx <= x + w && my >= y && my <= y + h;
		}

		/**
		 * The gear lies inside the card rectangle, so callers must test this before hit, or gear
		 * clicks would toggle the card.
		 */
		boolean hitGear(double mx, double my) {
			return mx >= gearX && mx <= gearX + gearW && my >= gearY && my <= gearY + gearH;
		}
	}

	public DradevanToolsScreen(DradevanHudConfig config, class_437 parent) {
		super(class_2561.method_43470("Dradevan Mod Menu"));
		this.config = config;
		this.parent = parent;
	}

	/**
	 * Panel width is 548 px, capped at field_22789 minus a 12 px margin on each side. At
	 * field_22789 = 400 this gives 376, which getCols turns into three columns.
	 */
	private int getPanelW() {
		return Math.min(548, this.field_22789 - 24);
	}

	/**
	 * Panel height is at most 340, and otherwise field_22790 minus 58, leaving room for the top
	 * bar. Example: field_22790 = 300 gives 242.
	 */
	private int getPanelH() {
		return Math.min(340, this.field_22790 - 58);
	}

	/**
	 * Centres the panel vertically and nudges it 8 px down, but never places it above y=40. With
	 * field_22790 = 300 and height 242, (300-242)/2+8 = 37 is raised to 40.
	 */
	private int getPanelY() {
		return Math.max(40, (this.field_22790 - getPanelH()) / 2 + 8);
	}

	/**
	 * Cards start 62 px below the panel top. This clears the title lines at +11 and +23 and the
	 * tab row spanning +38 to +56.
	 */
	private int getCardAreaTop() {
		return getPanelY() + 62;
	}

	/**
	 * Cards end 36 px above the panel bottom. This keeps the 20 px action row, drawn at bottom-28,
	 * outside the scrolling area.
	 */
	private int getCardAreaBottom() {
		return getPanelY() + getPanelH() - 36;
	}

	/**
	 * Widths of 460 and up give four columns, 340 to 459 give three, and anything narrower gives
	 * two. The result is never zero, so the divisions by cols never divide by zero.
	 */
	private int getCols(int panelW) {
		if (panelW >= 460) return 4;
		if (panelW >= 340) return 3;
		return 2;
	}

	/**
	 * Builds a fresh list on each call, in table order. The list holds the shared DEFS row arrays
	 * themselves, not copies of them.
	 */
	private List<String[]> filteredDefs() {
		List<String[]> out = new ArrayList<>();
		String tab = TABS[activeTab];
		for (String[] def : DEFS) {
			// Tab matching is exact and case-sensitive; "All" lets every row through.
			if ("All".equals(tab) || tab.equals(def[2])) out.add(def);
		}
		return out;
	}

	/**
	 * Total grid height is ceil(count / cols) rows at an 80 px pitch (a 74 px card plus a 6 px
	 * gap), minus the gap after the last row. All tab at four columns: (55+3)/4 = 14 rows, and
	 * 14*80-6 = 1114. An empty list would give -6, which is clamped to 0.
	 */
	private int getContentHeight(int panelW) {
		int cols = getCols(panelW);
		int rows = (filteredDefs().size() + cols - 1) / cols;
		return Math.max(0, rows * 80 - 6);
	}

	/**
	 * Scroll range is content height minus the visible card area, never negative. With panel
	 * height 340 the view is 340-36-62 = 242 px, so the All tab at four columns allows 1114-242 =
	 * 872. viewH is held at 1 or more for tiny windows.
	 */
	private int getMaxScroll() {
		int panelW = getPanelW();
		int viewH = Math.max(1, getCardAreaBottom() - getCardAreaTop());
		return Math.max(0, getContentHeight(panelW) - viewH);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Each wheel unit moves 26 px. A positive verticalAmount lowers scroll, bringing earlier
		// cards back into view. The result is clamped to 0..getMaxScroll(), and true is returned
		// even when scroll is already at a limit.
		scroll = Math.max(0, Math.min(getMaxScroll(), scroll - (int) Math.round(verticalAmount * 26)));
		return true;
	}

	/**
	 * Lays out filteredDefs row by row, starting at the card area top minus scroll. Cards above or
	 * below the view therefore get coordinates outside top..bottom, and callers must cull them.
	 * innerW reserves 36 px for the 14 px left inset and the scrollbar side. Example: panelW 548
	 * with four columns gives innerW 512 and cardW (512-21)/4 = 122, with columns at panelX+14,
	 * +143, +272 and +401.
	 */
	private List<ToolCard> computeCards(int panelX) {
		List<ToolCard> cards = new ArrayList<>();
		int panelW = getPanelW();
		int cols = getCols(panelW);
		int gap = 7;
		int innerW = panelW - 36;
		int cardW = (innerW - gap * (cols - 1)) / cols;
		int cardH = 74;
		List<String[]> defs = filteredDefs();
		for (int i = 0; i < defs.size(); i++) {
			int col = i % cols;
			int row = i / cols;
			int cx = panelX + 14 + col * (cardW + gap);
			// The vertical pitch of 74+6 = 80 must match getContentHeight. Changing cardH or this
			// gap means changing that formula too.
			int cy = getCardAreaTop() - scroll + row * (cardH + 6);
			cards.add(new ToolCard(defs.get(i)[0], defs.get(i)[1], cx, cy, cardW, cardH));
		}
		return cards;
	}

	/**
	 * Maps a card key to its current on/off state, read from either a boolean field on config or a
	 * HUD module looked up by id. Unknown keys fall through to false. The inventoryHud card is
	 * backed by the module id "inventory", not by its own key.
	 */
	private boolean isEnabled(String key) {
		return switch (key) {
			case "dradevanBackground" -> config.dradevanBackground;
			case "dradevanGuiTheme" -> config.dradevanGuiTheme;
			case "inventoryTheme" -> config.inventoryTheme;
			case "customTitleScreen" -> config.customTitleScreen;
			case "inventoryHud" -> moduleEnabled("inventory");
			case "inventoryShowArmor" -> config.inventoryShowArmor;
			case "inventoryShowDurabilityNumbers" -> config.inventoryShowDurabilityNumbers;
			case "fullbright" -> config.fullbright;
			case "toggleSprint" -> config.toggleSprint;
			case "rustNativeBoost" -> config.rustNativeBoost;
			case "dynamicFps" -> config.dynamicFps;
			case "lowFire" -> config.lowFire;
			case "noHurtCam" -> config.noHurtCam;
			case "reduceParticles" -> config.reduceParticles;
			case "noViewBob" -> config.noViewBob;
			case "autoMemoryTrim" -> config.autoMemoryTrim;
			case "toggleSneak" -> config.toggleSneak;
			case "lowShield" -> config.lowShield;
			case "noPumpkinBlur" -> config.noPumpkinBlur;
			case "cleanOverlays" -> config.cleanOverlays;
			case "noFog" -> config.noFog;
			case "noWeather" -> config.noWeather;
			case "noClouds" -> config.noClouds;
			case "noBlockParticles" -> config.noBlockParticles;
			case "attack-cooldown" -> moduleEnabled("attack-cooldown");
			case "crystals" -> moduleEnabled("crystals");
			case "biome" -> moduleEnabled("biome");
			case "clock" -> moduleEnabled("clock");
			case "nether-coords" -> moduleEnabled("nether-coords");
			case "health-indicator" -> moduleEnabled("health-indicator");
			case "reach" -> moduleEnabled("reach");
			case "combo" -> moduleEnabled("combo");
			case "totems" -> moduleEnabled("totems");
			case "arrows" -> moduleEnabled("arrows");
			case "pearls" -> moduleEnabled("pearls");
			case "speed" -> moduleEnabled("speed");
			case "ram" -> moduleEnabled("ram");
			case "compass" -> moduleEnabled("compass");
			case "clientTabBadge" -> config.clientTabBadge;
			case "discordRpc" -> config.discordRpc;
			case "hitboxes" -> config.hitboxes;
			case "hitboxEyeLevel" -> config.hitboxEyeLevel;
			case "hitboxLookVector" -> config.hitboxLookVector;
			case "freelook" -> config.freelook;
			case "zoom" -> config.zoom;
			case "fps" -> moduleEnabled("fps");
			case "cps" -> moduleEnabled("cps");
			case "server" -> moduleEnabled("server");
			case "keystrokes" -> moduleEnabled("keystrokes");
			case "armor" -> moduleEnabled("armor");
			case "potions" -> moduleEnabled("potions");
			case "stopwatch" -> moduleEnabled("stopwatch");
			case "session-stats" -> moduleEnabled("session-stats");
			case "crosshair" -> moduleEnabled("crosshair");
			case "coords" -> moduleEnabled("coords");
			default -> false;
		};
	}

	/**
	 * A module missing from config.modules reads as disabled instead of causing a null
	 * dereference.
	 */
	private boolean moduleEnabled(String id) {
		DradevanHudConfig.HudModule m = config.modules.get(id);
		return m != null && m.enabled;
	}

	/**
	 * Flips the state behind one card, then always calls config.save(), even for keys with no
	 * case. Most cases invert a config field directly. Module cases pass the inverse of
	 * moduleEnabled to setModuleEnabled, so a missing module is sent true.
	 */
	private void toggleSetting(String key) {
		switch (key) {
			case "dradevanBackground" -> config.dradevanBackground = !config.dradevanBackground;
			case "dradevanGuiTheme" -> config.dradevanGuiTheme = !config.dradevanGuiTheme;
			case "inventoryTheme" -> config.inventoryTheme = !config.inventoryTheme;
			case "customTitleScreen" -> config.customTitleScreen = !config.customTitleScreen;
			case "inventoryHud" -> config.setModuleEnabled("inventory", !moduleEnabled("inventory"));
			case "inventoryShowArmor" -> config.inventoryShowArmor = !config.inventoryShowArmor;
			case "inventoryShowDurabilityNumbers" -> config.inventoryShowDurabilityNumbers = !config.inventoryShowDurabilityNumbers;
			case "fullbright" -> config.fullbright = !config.fullbright;
			case "toggleSprint" -> config.setModuleEnabled("toggle-sprint", !config.toggleSprint);
			case "rustNativeBoost" -> {
				config.rustNativeBoost = !config.rustNativeBoost;
				// The field is flipped first, so DradevanNativeEngine.initAndApply receives the new
				// value straight away.
				DradevanNativeEngine.initAndApply(config.rustNativeBoost);
			}
			case "dynamicFps" -> config.dynamicFps = !config.dynamicFps;
			case "lowFire" -> config.lowFire = !config.lowFire;
			case "noHurtCam" -> config.noHurtCam = !config.noHurtCam;
			case "reduceParticles" -> config.reduceParticles = !config.reduceParticles;
			case "noViewBob" -> config.noViewBob = !config.noViewBob;
			case "autoMemoryTrim" -> config.autoMemoryTrim = !config.autoMemoryTrim;
			case "toggleSneak" -> config.toggleSneak = !config.toggleSneak;
			case "lowShield" -> config.lowShield = !config.lowShield;
			case "noPumpkinBlur" -> config.noPumpkinBlur = !config.noPumpkinBlur;
			case "cleanOverlays" -> config.cleanOverlays = !config.cleanOverlays;
			case "noFog" -> config.noFog = !config.noFog;
			case "noWeather" -> config.noWeather = !config.noWeather;
			case "noClouds" -> config.noClouds = !config.noClouds;
			case "noBlockParticles" -> config.noBlockParticles = !config.noBlockParticles;
			case "attack-cooldown" -> config.setModuleEnabled("attack-cooldown", !moduleEnabled("attack-cooldown"));
			case "crystals" -> config.setModuleEnabled("crystals", !moduleEnabled("crystals"));
			case "biome" -> config.setModuleEnabled("biome", !moduleEnabled("biome"));
			case "clock" -> config.setModuleEnabled("clock", !moduleEnabled("clock"));
			case "nether-coords" -> config.setModuleEnabled("nether-coords", !moduleEnabled("nether-coords"));
			case "health-indicator" -> config.setModuleEnabled("health-indicator", !moduleEnabled("health-indicator"));
			case "reach" -> config.setModuleEnabled("reach", !moduleEnabled("reach"));
			case "combo" -> config.setModuleEnabled("combo", !moduleEnabled("combo"));
			case "totems" -> config.setModuleEnabled("totems", !moduleEnabled("totems"));
			case "arrows" -> config.setModuleEnabled("arrows", !moduleEnabled("arrows"));
			case "pearls" -> config.setModuleEnabled("pearls", !moduleEnabled("pearls"));
			case "speed" -> config.setModuleEnabled("speed", !moduleEnabled("speed"));
			case "ram" -> config.setModuleEnabled("ram", !moduleEnabled("ram"));
			case "compass" -> config.setModuleEnabled("compass", !moduleEnabled("compass"));
			case "clientTabBadge" -> config.clientTabBadge = !config.clientTabBadge;
			case "discordRpc" -> {
				config.discordRpc = !config.discordRpc;
				// Same order as the native boost case: the flag flips first, then the updated
				// value goes to setEnabled.
				DradevanDiscordRpc.setEnabled(config.discordRpc);
			}
			case "hitboxes" -> config.hitboxes = !config.hitboxes;
			case "hitboxEyeLevel" -> config.hitboxEyeLevel = !config.hitboxEyeLevel;
			case "hitboxLookVector" -> config.hitboxLookVector = !config.hitboxLookVector;
			// Unlike the other cases, config.freelook is not assigned here. The inverted value is
			// passed to DradevanClientMod.setFreelook along with field_22787.
			case "freelook" -> DradevanClientMod.setFreelook(!config.freelook, field_22787);
			case "zoom" -> config.zoom = !config.zoom;
			case "fps" -> config.setModuleEnabled("fps", !moduleEnabled("fps"));
			case "cps" -> config.setModuleEnabled("cps", !moduleEnabled("cps"));
			case "server" -> config.setModuleEnabled("server", !moduleEnabled("server"));
			case "keystrokes" -> config.setModuleEnabled("keystrokes", !moduleEnabled("keystrokes"));
			case "armor" -> config.setModuleEnabled("armor", !moduleEnabled("armor"));
			case "potions" -> config.setModuleEnabled("potions", !moduleEnabled("potions"));
			case "stopwatch" -> config.setModuleEnabled("stopwatch", !moduleEnabled("stopwatch"));
			case "session-stats" -> config.setModuleEnabled("session-stats", !moduleEnabled("session-stats"));
			case "crosshair" -> config.setModuleEnabled("crosshair", !moduleEnabled("crosshair"));
			case "coords" -> config.setModuleEnabled("coords", !moduleEnabled("coords"));
			default -> {
			}
		}
		// Runs after every branch, so each toggle click writes the config exactly once.
		config.save();
	}

	/**
	 * Draws one frame in a fixed order: backdrop and top bar, panel and titles, the two header
	 * icons with their eased hover state, tabs, the card grid, scrollbar and action buttons. Hover
	 * labels come last so they sit on top of everything. All positions come from the same getters
	 * and offsets that method_25402 uses.
	 */
	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		DradevanUiDraw.drawMenuBackground(ctx, field_22789, field_22790, config.dradevanBackground);
		DradevanUiDraw.drawTopBar(ctx, field_22793, field_22789, "client.example", 160);

		int panelW = getPanelW();
		int panelH = getPanelH();
		int panelX = (field_22789 - panelW) / 2;
		int panelY = getPanelY();
		// Clamped here because a resize, or a switch to a shorter tab, can shrink getMaxScroll
		// below the stored value.
		scroll = Math.max(0, Math.min(getMaxScroll(), scroll));

		DradevanUiDraw.drawGlassCard(ctx, panelX, panelY, panelW, panelH);
		ctx.method_25303(field_22793, "§fDradevan Mod Menu", panelX + 14, panelY + 11, 0xFFF8FAFC);
		ctx.method_25303(field_22793, "§7Scroll for more · Click ⚙ for settings", panelX + 14, panelY + 23, 0xFF94A3B8);

		long nowNs = System.nanoTime();
		// Frame time in seconds for the hover easing: 0.016 on the first frame, otherwise capped
		// at 0.05 so a stall cannot make the animation jump. It must be read before lastHoverNs is
		// overwritten.
		float dt = (lastHoverNs == 0) ? 0.016f : Math.min(0.05f, (nowNs - lastHoverNs) / 1_000_000_000f);
		lastHoverNs = nowNs;

		int iconSize = 20;
		// Header icons are 20 px squares. The cosmetics icon sits 14 px in from the panel's right
		// edge, and the folder icon sits 25 px to its left. method_25402 repeats this geometry for
		// its hit tests.
		int cosX = panelX + panelW - iconSize - 14;
		int cosY = panelY + 10;
		int dirX = cosX - iconSize - 5;
		int dirY = cosY;

		boolean cosHov = mouseX >= cosX && mouseX <= cosX + iconSize && mouseY >= cosY && mouseY <= cosY + iconSize;
		boolean dirHov = mouseX >= dirX && mouseX <= dirX + iconSize && mouseY >= dirY && mouseY <= dirY + iconSize;
		float ct = cosHov ? 1f : 0f;
		float dtg = dirHov ? 1f : 0f;
		// Each frame covers dt*15 of the remaining distance to the target, capped at the whole
		// distance. At 0.016 s that is 24% per frame; at the 0.05 s cap it is 75%.
		float cosL = Math.min(1f, dt * 15f);
		float dirL = Math.min(1f, dt * 15f);
		cosHoverAnim += (ct - cosHoverAnim) * cosL;
		// Snapping makes the value actually reach 0 or 1 instead of approaching it forever. That
		// lets the 0.02 label threshold and the 0.55 lift threshold settle.
		if (Math.abs(ct - cosHoverAnim) < 0.008f) {
			cosHoverAnim = cosHov ? 1f : 0f;
		}
		folderHoverAnim += (dtg - folderHoverAnim) * dirL;
		if (Math.abs(dtg - folderHoverAnim) < 0.008f) {
			folderHoverAnim = dirHov ? 1f : 0f;
		}
		int iconBgAnimated = DradevanUiDraw.lerpColor(0xe0131c30, 0xf5243254, folderHoverAnim);
		int iconBorderAnimated = DradevanUiDraw.lerpColor(0xff28354d, 0xfffbbf24, folderHoverAnim);
		DradevanUiDraw.drawRoundedRect(ctx, dirX, dirY, iconSize, iconSize, iconBgAnimated);
		DradevanUiDraw.drawRoundedOutline(ctx, dirX, dirY, iconSize, iconSize, iconBorderAnimated);
		{
			int folderIcon = DradevanUiDraw.lerpColor(0xFFF59E0B, 0xffffffff, folderHoverAnim * 0.65f);
			int fox = dirX + 10;
			// The glyph lifts 1 px once hover passes 0.55. Its colour moves only 65% of the way
			// toward the second lerpColor argument.
			int foy = dirY + 10 + (folderHoverAnim > 0.55f ? -1 : 0);
			DradevanUiDraw.drawFolderIcon(ctx, fox, foy, folderIcon);
		}

		int cosBgAnimated = DradevanUiDraw.lerpColor(0xe0131c30, 0xf5243254, cosHoverAnim);
		int cosBdAnimated = DradevanUiDraw.lerpColor(0xff28354d, 0xffc084fc, cosHoverAnim);
		DradevanUiDraw.drawRoundedRect(ctx, cosX, cosY, iconSize, iconSize, cosBgAnimated);
		DradevanUiDraw.drawRoundedOutline(ctx, cosX, cosY, iconSize, iconSize, cosBdAnimated);
		{
			int cosIc = DradevanUiDraw.lerpColor(0xffa78bfa, 0xffffffff, cosHoverAnim * 0.65f);
			int cox = cosX + 10;
			int coy = cosY + 10 + (cosHoverAnim > 0.55f ? -1 : 0);
			DradevanUiDraw.drawCosmeticsIcon(ctx, cox, coy, cosIc);
		}

		// Each tab is max(46, text width + 18) px wide and 18 px tall, with 5 px between tabs.
		// method_25402 walks the same loop to find a clicked tab, so the two must change together.
		int tabY = panelY + 38;
		int tabX = panelX + 14;
		for (int i = 0; i < TABS.length; i++) {
			int tw = Math.max(46, field_22793.method_1727(TABS[i]) + 18);
			boolean sel = i == activeTab;
			boolean hov = mouseX >= tabX && mouseX <= tabX + tw && mouseY >= tabY && mouseY <= tabY + 18;
			DradevanUiDraw.drawRoundedRect(ctx, tabX, tabY, tw, 18,
				sel ? 0xff7c3aed : hov ? 0xff1e2942 : 0xff0e1526);
			DradevanUiDraw.drawRoundedOutline(ctx, tabX, tabY, tw, 18, sel ? 0xffc4b5fd : 0xff28354d);
			ctx.method_25300(field_22793, TABS[i], tabX + tw / 2, tabY + 5, sel ? 0xffffffff : 0xFF94A3B8);
			tabX += tw + 5;
		}

		int top = getCardAreaTop();
		int bottom = getCardAreaBottom();
		// method_44379 receives the card area bounds, inset 10 px on the left and 18 px on the
		// right so the scrollbar stays outside. It is paired with method_44380 after the loop.
		ctx.method_44379(panelX + 10, top, panelX + panelW - 18, bottom);
		for (ToolCard c : computeCards(panelX)) {
			// Skips cards lying wholly above or below the view; cards straddling an edge are still
			// drawn.
			if (c.y + c.h < top || c.y > bottom) continue;
			boolean enabled = isEnabled(c.key);
			// Hover only counts while the pointer is inside the card area's vertical band. A card
			// partly scrolled out is therefore not highlighted when the pointer is over the tabs
			// or buttons.
			boolean inView = mouseY >= top && mouseY <= bottom;
			boolean hov = inView && c.hit(mouseX, mouseY);
			boolean gearHov = inView && c.hitGear(mouseX, mouseY);
			DradevanUiDraw.drawRoundedRect(ctx, c.x, c.y, c.w, c.h, hov ? 0xff172138 : 0xff0d1424);
			DradevanUiDraw.drawRoundedOutline(ctx, c.x, c.y, c.w, c.h, enabled ? 0xaa8b5cf6 : hov ? 0x55ffffff : 0xff23304a);
			if (enabled) {
				// Enabled cards get a 2 px accent strip along the top edge, inset 2 px from each
				// side.
				ctx.method_25294(c.x + 2, c.y, c.x + c.w - 2, c.y + 2, 0xff8b5cf6);
			}
			// The title may use the card width minus 7 px of padding on each side.
			drawTruncated(ctx, c.title, c.x + 7, c.y + 7, c.w - 14, enabled ? 0xFFF8FAFC : 0xFFcbd5e1);
			int icx = c.x + c.w / 2;
			int icy = c.y + 33;
			// The icon is centred horizontally 33 px below the card top, between the title and the
			// gear row at h-22.
			drawToolIcon(ctx, c.key, icx, icy, enabled ? 0xffc4b5fd : 0xFF94A3B8);
			DradevanUiDraw.drawRoundedRect(ctx, c.gearX, c.gearY, c.gearW, c.gearH, gearHov ? 0xff2a3958 : 0xff151e33);
			DradevanUiDraw.drawRoundedOutline(ctx, c.gearX, c.gearY, c.gearW, c.gearH, gearHov ? 0xff8b5cf6 : 0xff28354d);
			drawMiniGear(ctx, c.gearX + c.gearW / 2, c.gearY + c.gearH / 2, gearHov ? 0xffffffff : 0xFF94A3B8);
			int pillBg = enabled ? 0xcc16a34a : 0xff151e33;
			int pillBorder = enabled ? 0xff4ade80 : 0xff28354d;
			DradevanUiDraw.drawRoundedRect(ctx, c.togX, c.togY, c.togW, c.togH, pillBg);
			DradevanUiDraw.drawRoundedOutline(ctx, c.togX, c.togY, c.togW, c.togH, pillBorder);
			ctx.method_25300(field_22793, enabled ? "Enabled" : "Disabled", c.togX + c.togW / 2, c.togY + 4, enabled ? 0xffffffff : 0xFF94A3B8);
		}
		ctx.method_44380();

		int maxScroll = getMaxScroll();
		// The scrollbar track is 4 px wide and 12 px in from the panel's right edge. The click
		// strip in method_25402 is wider, covering panelX+panelW-16 to panelX+panelW-4.
		int sbX = panelX + panelW - 12;
		int sbH = Math.max(10, bottom - top);
		ctx.method_25294(sbX, top, sbX + 4, bottom, 0xff151e33);
		if (maxScroll > 0) {
			int contentH = getContentHeight(panelW);
			// Thumb height is the view's share of the content, with a 22 px minimum. Its top moves
			// over the remaining track in proportion to scroll/maxScroll. Example: sbH 242 and
			// content 1114 give a thumb of round(242*242/1114) = 53 px. At scroll 436 of 872 its
			// top is top + round(189*0.5) = top + 95.
			int thumbH = Math.max(22, Math.round(sbH * ((float) sbH / (float) Math.max(sbH, contentH))));
			int thumbY = top + Math.round((sbH - thumbH) * ((float) scroll / (float) maxScroll));
			ctx.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xff8b5cf6);
		} else {
			// With nothing to scroll, the whole track is drawn in a translucent accent instead of
			// a thumb.
			ctx.method_25294(sbX, top, sbX + 4, bottom, 0x448b5cf6);
		}

		int actY = panelY + panelH - 28;
		// Three equal buttons sit 6 px apart, at offsets 14, 20+actW and 26+2*actW. At panelW 548,
		// actW is 169 and the buttons start at 14, 189 and 364. The click handler uses the same
		// arithmetic.
		int actW = (panelW - 40) / 3;
		drawActionBtn(ctx, panelX + 14, actY, actW, 20, "HUD Editor", mouseX, mouseY, 0xff141d31, 0xffe2e8f0);
		drawActionBtn(ctx, panelX + 20 + actW, actY, actW, 20, "Reset Defaults", mouseX, mouseY, 0xff141d31, 0xffe2e8f0);
		drawActionBtn(ctx, panelX + 26 + actW * 2, actY, actW, 20, "Save & Close", mouseX, mouseY, 0xff7c3aed, 0xffffffff);

		// Labels are drawn last and only above 0.02 progress. They fade out over several frames
		// instead of vanishing on the first frame after the pointer leaves.
		if (folderHoverAnim > 0.02f) {
			drawMiniHoverPill(ctx, dirX + 10, dirY + 24, "Open Profile Folder", 0xfbbf24, folderHoverAnim);
		}
		if (cosHoverAnim > 0.02f) {
			drawMiniHoverPill(ctx, cosX + 10, cosY + 24, "Open Cosmetics", 0xc084fc, cosHoverAnim);
		}
	}

	/** Compact label under an icon that fades and slides in with the hover animation. */
	private void drawMiniHoverPill(class_332 ctx, int anchorCenterX, int baseY, String label, int accentRgb, float anim) {
		// Cubic ease-out: ease = 1 - (1 - anim)^3, so anim 0.5 gives 0.875. The pill starts up to
		// 3 px above baseY and settles on it as ease reaches 1.
		float inv = 1f - anim;
		float ease = 1f - inv * inv * inv;
		int tw = field_22793.method_1727(label);
		int pw = tw + 10;
		int ph = 14;
		// Centres the pill on the anchor but keeps it at least 6 px inside both ends of
		// field_22789.
		int px = Math.max(6, Math.min(field_22789 - pw - 6, anchorCenterX - pw / 2));
		int py = baseY + Math.round((1f - ease) * -3.5f);

		// Alpha grows with ease and is shifted into the top byte, with floors of 10, 12 and 20 so
		// no part is fully transparent. Any alpha bits in accentRgb would be merged by the OR; the
		// callers pass six-digit values.
		int bg = (Math.max(10, Math.round(236f * ease)) << 24) | 0x0b1120;
		int border = (Math.max(12, Math.round(240f * ease)) << 24) | accentRgb;
		int fg = (Math.max(20, Math.round(255f * ease)) << 24) | 0xf8fafc;
		DradevanUiDraw.drawRoundedRect(ctx, px, py, pw, ph, bg);
		DradevanUiDraw.drawRoundedOutline(ctx, px, py, pw, ph, border);
		ctx.method_25303(field_22793, label, px + 5, py + 3, fg);
	}

	/**
	 * Draws a 5x5 square centred on (cx, cy) and hollows it with a 3x3 fill. It then adds four 2
	 * px spokes. The hollow always uses 0xff151e33, the gear button's unhovered fill.
	 */
	private void drawMiniGear(class_332 ctx, int cx, int cy, int col) {
		ctx.method_25294(cx - 2, cy - 2, cx + 3, cy + 3, col);
		ctx.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, 0xff151e33);
		ctx.method_25294(cx, cy - 4, cx + 1, cy - 2, col);
		ctx.method_25294(cx, cy + 3, cx + 1, cy + 5, col);
		ctx.method_25294(cx - 4, cy, cx - 2, cy + 1, col);
		ctx.method_25294(cx + 3, cy, cx + 5, cy + 1, col);
	}

	/**
	 * Builds a small glyph from filled rectangles and outlines around (cx, cy), mostly within
	 * about 10 px. Parts drawn in col follow the card's enabled or disabled colour; the rest keep
	 * fixed colours in either state. A key with no case gets the default glyph.
	 */
	private void drawToolIcon(class_332 ctx, String key, int cx, int cy, int col) {
		switch (key) {
			case "fps" -> {
				ctx.method_25294(cx - 8, cy + 2, cx - 5, cy + 7, 0xff34d399);
				ctx.method_25294(cx - 3, cy - 2, cx, cy + 7, 0xff34d399);
				ctx.method_25294(cx + 2, cy - 6, cx + 5, cy + 7, 0xff38bdf8);
				ctx.method_25294(cx + 7, cy - 4, cx + 9, cy + 7, 0xffa855f7);
				ctx.method_25294(cx - 9, cy + 7, cx + 10, cy + 8, col);
			}
			case "cps" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 8, 12, 16, col);
				ctx.method_25294(cx - 5, cy - 7, cx, cy - 1, 0xff38bdf8);
				ctx.method_25294(cx, cy - 7, cx + 1, cy, col);
				ctx.method_25294(cx - 5, cy - 1, cx + 5, cy, col);
			}
			case "rustNativeBoost" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 7, 14, 14, col);
				ctx.method_25294(cx - 4, cy - 4, cx + 4, cy + 4, 0xff8b5cf6);
				ctx.method_25294(cx - 1, cy - 2, cx + 1, cy + 2, 0xfff8fafc);
				ctx.method_25294(cx - 10, cy - 3, cx - 7, cy - 2, col);
				ctx.method_25294(cx - 10, cy + 2, cx - 7, cy + 3, col);
				ctx.method_25294(cx + 7, cy - 3, cx + 10, cy - 2, col);
				ctx.method_25294(cx + 7, cy + 2, cx + 10, cy + 3, col);
			}
			case "dynamicFps" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 5, 18, 11, 0xff34d399);
				ctx.method_25294(cx - 7, cy + 4, cx + 7, cy + 5, 0xff1e293b);
				ctx.method_25294(cx - 1, cy + 2, cx + 2, cy + 4, 0xfff8fafc);
				ctx.method_25294(cx + 1, cy - 1, cx + 4, cy + 2, 0xff38bdf8);
				ctx.method_25294(cx + 4, cy - 3, cx + 6, cy - 1, 0xff38bdf8);
			}
			case "fullbright" -> {
				ctx.method_25294(cx - 4, cy - 4, cx + 4, cy + 4, 0xfffbbf24);
				ctx.method_25294(cx - 1, cy - 9, cx + 1, cy - 6, 0xfffbbf24);
				ctx.method_25294(cx - 1, cy + 6, cx + 1, cy + 9, 0xfffbbf24);
				ctx.method_25294(cx - 9, cy - 1, cx - 6, cy + 1, 0xfffbbf24);
				ctx.method_25294(cx + 6, cy - 1, cx + 9, cy + 1, 0xfffbbf24);
				ctx.method_25294(cx - 7, cy - 7, cx - 5, cy - 5, 0xfffde68a);
				ctx.method_25294(cx + 5, cy - 7, cx + 7, cy - 5, 0xfffde68a);
				ctx.method_25294(cx - 7, cy + 5, cx - 5, cy + 7, 0xfffde68a);
				ctx.method_25294(cx + 5, cy + 5, cx + 7, cy + 7, 0xfffde68a);
			}
			case "hitboxes" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 8, cy - 6, 12, 14, 0xff22e5ff);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 4, cy - 9, 12, 14, 0x8838bdf8);
			}
			case "hitboxEyeLevel" -> {
				ctx.method_25294(cx - 9, cy, cx + 9, cy + 2, 0xfffb7185);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 5, cy - 5, 10, 7, col);
				ctx.method_25294(cx - 1, cy - 3, cx + 2, cy - 1, 0xfffb7185);
			}
			case "hitboxLookVector" -> {
				ctx.method_25294(cx - 8, cy + 4, cx - 4, cy + 8, 0xfff8fafc);
				ctx.method_25294(cx - 4, cy + 2, cx - 1, cy + 5, 0xff38bdf8);
				ctx.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, 0xff38bdf8);
				ctx.method_25294(cx + 2, cy - 4, cx + 5, cy - 1, 0xff38bdf8);
				ctx.method_25294(cx + 3, cy - 7, cx + 8, cy - 5, 0xff38bdf8);
				ctx.method_25294(cx + 6, cy - 7, cx + 8, cy - 2, 0xff38bdf8);
			}
			case "freelook" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 6, 18, 12, 0xffa78bfa);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 4, cy - 3, 8, 6, 0xff38bdf8);
				ctx.method_25294(cx - 1, cy - 1, cx + 1, cy + 1, 0xfff8fafc);
			}
			case "coords" -> {
				ctx.method_25294(cx, cy - 8, cx + 1, cy + 8, col);
				ctx.method_25294(cx - 8, cy, cx + 8, cy + 1, col);
				ctx.method_25294(cx - 2, cy - 2, cx + 3, cy + 3, 0xff38bdf8);
			}
			case "server" -> {
				ctx.method_25294(cx - 8, cy + 4, cx - 5, cy + 8, 0xff34d399);
				ctx.method_25294(cx - 3, cy + 1, cx, cy + 8, 0xff34d399);
				ctx.method_25294(cx + 2, cy - 3, cx + 5, cy + 8, 0xff34d399);
				ctx.method_25294(cx + 7, cy - 7, cx + 10, cy + 8, 0xff38bdf8);
			}
			case "stopwatch" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 6, 14, 14, col);
				ctx.method_25294(cx - 2, cy - 9, cx + 2, cy - 7, col);
				ctx.method_25294(cx, cy - 4, cx + 1, cy + 1, 0xff34d399);
				ctx.method_25294(cx, cy, cx + 4, cy + 1, 0xff34d399);
			}
			case "session-stats" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 7, 12, 9, 0xfffbbf24);
				ctx.method_25294(cx - 8, cy - 5, cx - 6, cy - 1, 0xfffbbf24);
				ctx.method_25294(cx + 6, cy - 5, cx + 8, cy - 1, 0xfffbbf24);
				ctx.method_25294(cx - 1, cy + 2, cx + 1, cy + 6, 0xfffbbf24);
				ctx.method_25294(cx - 4, cy + 6, cx + 4, cy + 8, 0xfffde68a);
			}
			case "crosshair" -> {
				ctx.method_25294(cx, cy - 7, cx + 1, cy - 2, col);
				ctx.method_25294(cx, cy + 3, cx + 1, cy + 8, col);
				ctx.method_25294(cx - 7, cy, cx - 2, cy + 1, col);
				ctx.method_25294(cx + 3, cy, cx + 8, cy + 1, col);
				ctx.method_25294(cx, cy, cx + 1, cy + 1, 0xff34d399);
			}
			case "clientTabBadge" -> {
				DradevanUiDraw.drawMiniEmblemWithShadow(ctx, cx - 7, cy - 6, 2);
			}
			case "discordRpc" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 6, 18, 12, 0xff818cf8);
				ctx.method_25294(cx - 5, cy - 2, cx - 2, cy + 1, 0xffe0e7ff);
				ctx.method_25294(cx + 2, cy - 2, cx + 5, cy + 1, 0xffe0e7ff);
				ctx.method_25294(cx - 4, cy + 3, cx + 4, cy + 4, col);
			}
			case "keystrokes" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 3, cy - 8, 6, 6, 0xff8b5cf6);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 10, cy, 6, 6, col);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 3, cy, 6, 6, col);
				DradevanUiDraw.drawRoundedOutline(ctx, cx + 4, cy, 6, 6, col);
			}
			case "inventoryHud" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 6, 18, 12, col);
				ctx.method_25294(cx - 3, cy - 5, cx - 2, cy + 5, col);
				ctx.method_25294(cx + 3, cy - 5, cx + 4, cy + 5, col);
				ctx.method_25294(cx - 8, cy, cx + 8, cy + 1, col);
			}
			case "inventoryTheme" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 8, cy - 6, 16, 12, 0xffa855f7);
				ctx.method_25294(cx - 7, cy - 1, cx + 7, cy, 0xff8b5cf6);
				ctx.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xfff8fafc);
			}
			case "armor" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 7, 12, 12, 0xff38bdf8);
				ctx.method_25294(cx - 3, cy + 5, cx + 3, cy + 7, 0xff38bdf8);
				ctx.method_25294(cx - 1, cy + 7, cx + 1, cy + 8, 0xff38bdf8);
			}
			case "inventoryShowArmor" -> {
				ctx.method_25294(cx - 7, cy - 6, cx - 3, cy - 1, 0xff38bdf8);
				ctx.method_25294(cx + 3, cy - 6, cx + 7, cy - 1, 0xff38bdf8);
				ctx.method_25294(cx - 4, cy - 4, cx + 4, cy + 6, 0xff38bdf8);
				ctx.method_25294(cx - 2, cy - 6, cx + 2, cy - 4, 0xff0b1120);
			}
			case "inventoryShowDurabilityNumbers" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 3, 18, 7, col);
				ctx.method_25294(cx - 7, cy - 1, cx + 3, cy + 2, 0xff34d399);
				ctx.method_25294(cx + 5, cy - 1, cx + 7, cy + 2, 0xfffbbf24);
			}
			case "potions" -> {
				ctx.method_25294(cx - 2, cy - 8, cx + 2, cy - 5, col);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 5, cy - 5, 10, 12, col);
				ctx.method_25294(cx - 4, cy, cx + 4, cy + 6, 0xffc084fc);
			}
			case "toggleSprint" -> {
				ctx.method_25294(cx - 7, cy - 4, cx - 5, cy - 2, 0xff34d399);
				ctx.method_25294(cx - 5, cy - 2, cx - 2, cy + 2, 0xff34d399);
				ctx.method_25294(cx - 7, cy + 2, cx - 5, cy + 4, 0xff34d399);
				ctx.method_25294(cx + 1, cy - 4, cx + 3, cy - 2, 0xff34d399);
				ctx.method_25294(cx + 3, cy - 2, cx + 6, cy + 2, 0xff34d399);
				ctx.method_25294(cx + 1, cy + 2, cx + 3, cy + 4, 0xff34d399);
			}
			case "zoom" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 7, 11, 11, col);
				ctx.method_25294(cx + 3, cy + 3, cx + 8, cy + 5, col);
				ctx.method_25294(cx + 5, cy + 5, cx + 8, cy + 8, col);
			}
			case "health-indicator" -> {
				ctx.method_25294(cx - 6, cy - 6, cx - 1, cy - 1, 0xfffb7185);
				ctx.method_25294(cx + 1, cy - 6, cx + 6, cy - 1, 0xfffb7185);
				ctx.method_25294(cx - 5, cy - 2, cx + 5, cy + 2, 0xfffb7185);
				ctx.method_25294(cx - 3, cy + 2, cx + 3, cy + 4, 0xfffb7185);
				ctx.method_25294(cx - 1, cy + 4, cx + 1, cy + 6, 0xfffb7185);
				ctx.method_25294(cx - 7, cy + 7, cx + 7, cy + 9, 0xff1e293b);
				ctx.method_25294(cx - 7, cy + 7, cx + 3, cy + 9, 0xff34d399);
			}
			case "lowFire" -> {
				ctx.method_25294(cx - 5, cy + 1, cx + 5, cy + 7, 0xfff97316);
				ctx.method_25294(cx - 3, cy - 3, cx + 3, cy + 3, 0xfffbbf24);
				ctx.method_25294(cx - 1, cy - 6, cx + 1, cy - 2, 0xfffef08a);
				ctx.method_25294(cx - 7, cy + 7, cx + 7, cy + 8, 0xff8b5cf6);
			}
			case "noHurtCam" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 8, cy - 5, 16, 10, col);
				ctx.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xff34d399);
			}
			case "reach" -> {
				ctx.method_25294(cx - 7, cy - 1, cx + 7, cy + 1, 0xfffbbf24);
				ctx.method_25294(cx - 8, cy - 3, cx - 6, cy + 3, 0xfffbbf24);
				ctx.method_25294(cx + 6, cy - 3, cx + 8, cy + 3, 0xfffbbf24);
			}
			case "combo" -> {
				ctx.method_25294(cx - 6, cy - 5, cx + 2, cy - 2, 0xfffb7185);
				ctx.method_25294(cx - 3, cy - 1, cx + 5, cy + 2, 0xffa855f7);
				ctx.method_25294(cx, cy + 3, cx + 7, cy + 6, 0xff38bdf8);
			}
			case "totems" -> {
				ctx.method_25294(cx - 4, cy - 6, cx + 4, cy + 6, 0xfffbbf24);
				ctx.method_25294(cx - 7, cy - 2, cx + 7, cy + 1, 0xfff59e0b);
				ctx.method_25294(cx - 3, cy - 4, cx - 1, cy - 2, 0xff34d399);
				ctx.method_25294(cx + 1, cy - 4, cx + 3, cy - 2, 0xff34d399);
			}
			case "compass" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 4, 18, 8, col);
				ctx.method_25294(cx - 1, cy - 3, cx + 1, cy + 3, 0xffa855f7);
				ctx.method_25294(cx - 6, cy - 1, cx - 4, cy + 1, 0xff38bdf8);
				ctx.method_25294(cx + 4, cy - 1, cx + 6, cy + 1, 0xff38bdf8);
			}
			case "reduceParticles" -> {
				ctx.method_25294(cx - 5, cy - 4, cx - 2, cy - 1, 0xff38bdf8);
				ctx.method_25294(cx + 2, cy - 5, cx + 5, cy - 2, 0xffa855f7);
				ctx.method_25294(cx - 1, cy + 2, cx + 2, cy + 5, 0xff34d399);
			}
			case "autoMemoryTrim" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 5, 14, 10, 0xff34d399);
				ctx.method_25294(cx - 4, cy - 2, cx + 4, cy + 2, 0xff8b5cf6);
				ctx.method_25294(cx - 5, cy + 5, cx - 3, cy + 7, col);
				ctx.method_25294(cx - 1, cy + 5, cx + 1, cy + 7, col);
				ctx.method_25294(cx + 3, cy + 5, cx + 5, cy + 7, col);
			}
			case "noViewBob" -> {
				ctx.method_25294(cx - 8, cy - 1, cx + 8, cy + 1, 0xff38bdf8);
				ctx.method_25294(cx - 2, cy - 3, cx + 2, cy + 3, 0xfff8fafc);
			}
			case "arrows" -> {
				ctx.method_25294(cx - 5, cy + 3, cx + 5, cy + 5, 0xffe2e8f0);
				ctx.method_25294(cx + 2, cy + 1, cx + 6, cy + 7, 0xfffbbf24);
				ctx.method_25294(cx - 6, cy + 1, cx - 3, cy + 7, 0xff94a3b8);
			}
			case "pearls" -> {
				DradevanUiDraw.drawRoundedRect(ctx, cx - 6, cy - 6, 12, 12, 0xff0f766e);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 6, 12, 12, 0xff34d399);
				ctx.method_25294(cx - 3, cy - 3, cx + 1, cy + 1, 0xffa855f7);
			}
			case "speed" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 5, 14, 10, 0xff38bdf8);
				ctx.method_25294(cx, cy, cx + 5, cy - 3, 0xff34d399);
				ctx.method_25294(cx - 1, cy, cx + 1, cy + 2, 0xfff8fafc);
			}
			case "ram" -> {
				ctx.method_25294(cx - 7, cy - 4, cx + 7, cy + 4, 0xff1e293b);
				ctx.method_25294(cx - 6, cy - 3, cx + 2, cy + 3, 0xff34d399);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 4, 14, 8, 0xff8b5cf6);
			}
			case "toggleSneak" -> {
				ctx.method_25294(cx - 6, cy - 2, cx + 6, cy + 1, 0xff38bdf8);
				ctx.method_25294(cx - 4, cy + 1, cx + 4, cy + 4, 0xff38bdf8);
				ctx.method_25294(cx - 2, cy + 4, cx + 2, cy + 6, 0xffa855f7);
			}
			case "lowShield" -> {
				ctx.method_25294(cx - 5, cy - 3, cx + 5, cy + 4, 0xff64748b);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 5, cy - 3, 10, 7, 0xffe2e8f0);
				ctx.method_25294(cx - 3, cy + 4, cx + 3, cy + 6, 0xff8b5cf6);
			}
			case "noPumpkinBlur" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 5, 12, 10, 0xfff97316);
				ctx.method_25294(cx - 2, cy - 7, cx + 2, cy - 5, 0xff34d399);
				ctx.method_25294(cx - 2, cy - 1, cx + 2, cy + 2, 0xff34d399);
			}
			case "cleanOverlays" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 8, cy - 6, 16, 12, 0xff38bdf8);
				ctx.method_25294(cx - 5, cy - 3, cx + 5, cy + 3, 0x3338bdf8);
			}
			case "noFog" -> {
				ctx.method_25294(cx - 3, cy - 6, cx + 3, cy - 1, 0xfffbbf24);
				ctx.method_25294(cx - 8, cy + 2, cx + 8, cy + 4, 0xff38bdf8);
			}
			case "noWeather" -> {
				ctx.method_25294(cx - 4, cy - 5, cx + 4, cy + 3, 0xfffbbf24);
				ctx.method_25294(cx - 6, cy - 2, cx + 6, cy, 0xfffef08a);
			}
			case "noClouds" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 8, cy - 5, 16, 10, 0xff60a5fa);
				ctx.method_25294(cx - 5, cy - 1, cx + 5, cy + 1, 0xff38bdf8);
			}
			case "noBlockParticles" -> {
				ctx.method_25294(cx - 5, cy - 5, cx + 5, cy + 5, 0xff334155);
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 5, cy - 5, 10, 10, 0xffa855f7);
			}
			case "attack-cooldown" -> {
				ctx.method_25294(cx - 8, cy - 2, cx + 8, cy + 3, 0xff1e293b);
				ctx.method_25294(cx - 7, cy - 1, cx + 7, cy + 2, 0xff34d399);
			}
			case "crystals" -> {
				ctx.method_25294(cx - 2, cy - 6, cx + 2, cy + 6, 0xffc084fc);
				ctx.method_25294(cx - 6, cy - 2, cx + 6, cy + 2, 0xffa855f7);
				ctx.method_25294(cx - 2, cy - 2, cx + 2, cy + 2, 0xfff8fafc);
			}
			case "biome" -> {
				ctx.method_25294(cx - 6, cy - 4, cx + 6, cy + 1, 0xff34d399);
				ctx.method_25294(cx - 6, cy + 1, cx + 6, cy + 5, 0xff92400e);
			}
			case "clock" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 6, 12, 12, 0xffa855f7);
				ctx.method_25294(cx - 1, cy - 4, cx + 1, cy + 1, 0xfff8fafc);
				ctx.method_25294(cx, cy, cx + 4, cy + 2, 0xff38bdf8);
			}
			case "nether-coords" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 6, cy - 6, 12, 12, 0xff7c3aed);
				ctx.method_25294(cx - 4, cy - 4, cx + 4, cy + 4, 0x88c084fc);
			}
			case "dradevanBackground" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 6, 18, 12, col);
				ctx.method_25294(cx - 7, cy + 2, cx - 2, cy + 5, 0xff8b5cf6);
				ctx.method_25294(cx - 5, cy, cx - 3, cy + 2, 0xff8b5cf6);
				ctx.method_25294(cx, cy + 1, cx + 7, cy + 5, 0xff38bdf8);
				ctx.method_25294(cx + 2, cy - 2, cx + 5, cy + 1, 0xff38bdf8);
			}
			case "dradevanGuiTheme" -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 9, cy - 6, 18, 12, col);
				ctx.method_25294(cx - 8, cy - 5, cx + 8, cy - 2, 0xff8b5cf6);
				ctx.method_25294(cx - 6, cy, cx + 2, cy + 2, 0xff38bdf8);
				ctx.method_25294(cx - 6, cy + 3, cx + 5, cy + 4, col);
			}
			case "customTitleScreen" -> {
				ctx.method_25294(cx - 1, cy - 8, cx + 1, cy + 8, 0xffc084fc);
				ctx.method_25294(cx - 8, cy - 1, cx + 8, cy + 1, 0xffc084fc);
				ctx.method_25294(cx - 3, cy - 3, cx + 3, cy + 3, 0xfff8fafc);
			}
			default -> {
				DradevanUiDraw.drawRoundedOutline(ctx, cx - 7, cy - 6, 14, 12, col);
				ctx.method_25294(cx - 4, cy - 3, cx + 4, cy - 1, 0xff8b5cf6);
				ctx.method_25294(cx - 4, cy + 1, cx + 2, cy + 3, col);
			}
		}
	}

	/**
	 * Drops one trailing character at a time until the text fits maxW, without adding an ellipsis.
	 * It stops at one character, which is drawn even if wider than maxW. Each pass measures the
	 * whole string again.
	 */
	private void drawTruncated(class_332 ctx, String text, int x, int y, int maxW, int color) {
		String s = text;
		while (s.length() > 1 && field_22793.method_1727(s) > maxW) {
			s = s.substring(0, s.length() - 1);
		}
		ctx.method_25303(field_22793, s, x, y, color);
	}

	/**
	 * Hover uses inclusive edges, like the click handler. The hover fill is chosen by comparing
	 * baseBg with 0xff7c3aed, the Save & Close base. Only a button with exactly that base gets the
	 * lighter accent; every other base gets the same hover colour.
	 */
	private void drawActionBtn(class_332 ctx, int x, int y, int w, int h, String label,
							   int mx, int my, int baseBg, int fg) {
		boolean hov = mx >= x && mx <= x + w && my >= y && my <= y + h;
		int bg = hov ? (baseBg == 0xff7c3aed ? 0xff8b5cf6 : 0xff232f4a) : baseBg;
		DradevanUiDraw.drawRoundedRect(ctx, x, y, w, h, bg);
		DradevanUiDraw.drawRoundedOutline(ctx, x, y, w, h, hov ? 0xaa8b5cf6 : 0x33ffffff);
		ctx.method_25300(field_22793, label, x + w / 2, y + 6, fg);
	}

	/**
	 * Handles a right-click on a visible card first. For the left button it then checks the header
	 * icons, tabs, scrollbar strip, cards (gear first) and finally the action row. Anything
	 * unmatched, and every other button, goes to super. Card hits reuse computeCards with the same
	 * culling as rendering.
	 */
	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		double mx = click.comp_4798();
		double my = click.comp_4799();
		int panelW = getPanelW();
		int panelX = (field_22789 - panelW) / 2;
		int panelY = getPanelY();
		int top = getCardAreaTop();
		int bottom = getCardAreaBottom();

		// Right-clicking a card opens its settings
		if (click.method_74245() == 1 && my >= top && my <= bottom) {
			// Only reached with the pointer inside the card band. A right-click that misses every
			// visible card falls through to super.
			for (ToolCard c : computeCards(panelX)) {
				if (c.y + c.h < top || c.y > bottom) continue;
				if (c.hit(mx, my)) {
					// If field_22787 is null nothing opens, but the click is still reported as
					// handled; the same holds for the other screen openings below.
					if (field_22787 != null) {
						field_22787.method_1507(new DradevanToolSettingsScreen(config, this, c.key));
					}
					return true;
				}
			}
			return super.method_25402(click, doubled);
		}

		// Every button other than 0 that was not a card right-click is passed on here.
		if (click.method_74245() != 0) {
			return super.method_25402(click, doubled);
		}

		int iconSize = 20;
		int cosX = panelX + panelW - iconSize - 14;
		int cosY = panelY + 10;
		int dirX = cosX - iconSize - 5;
		int dirY = cosY;
		if (mx >= dirX && mx <= dirX + iconSize && my >= dirY && my <= dirY + iconSize) {
			DradevanTopIconButton.openProfileDirectory(field_22787);
			return true;
		}
		if (mx >= cosX && mx <= cosX + iconSize && my >= cosY && my <= cosY + iconSize) {
			if (field_22787 != null) {
				field_22787.method_1507(new DradevanCosmeticsScreen(config, this));
			}
			return true;
		}

		int tabY = panelY + 38;
		int tabX = panelX + 14;
		for (int i = 0; i < TABS.length; i++) {
			int tw = Math.max(46, field_22793.method_1727(TABS[i]) + 18);
			if (mx >= tabX && mx <= tabX + tw && my >= tabY && my <= tabY + 18) {
				activeTab = i;
				// The new tab may hold fewer rows, so scrolling restarts at the top.
				scroll = 0;
				return true;
			}
			tabX += tw + 5;
		}

		int sbX = panelX + panelW - 14;
		// This strip test runs before the card tests, so near the right edge it takes the press.
		// It only applies when there is something to scroll.
		if (mx >= sbX - 2 && mx <= sbX + 10 && my >= top && my <= bottom && getMaxScroll() > 0) {
			draggingScroll = true;
			// Jumps straight to the position under the pointer: (my - top) / view height, clamped
			// to 0..1, times max scroll. Example: a 242 px view, a click 121 px below top and a
			// max of 872 give ratio 0.5 and scroll 436.
			float ratio = (float) Math.max(0, Math.min(1, (my - top) / Math.max(1, bottom - top)));
			scroll = Math.round(ratio * getMaxScroll());
			return true;
		}

		if (my >= top && my <= bottom) {
			for (ToolCard c : computeCards(panelX)) {
				if (c.y + c.h < top || c.y > bottom) continue;
				// Gear first, because the gear sits inside the card rectangle.
				if (c.hitGear(mx, my)) {
					if (field_22787 != null) {
						field_22787.method_1507(new DradevanToolSettingsScreen(config, this, c.key));
					}
					return true;
				}
				if (c.hit(mx, my)) {
					// Any other point on the card, the pill included, toggles the setting and
					// saves it.
					toggleSetting(c.key);
					return true;
				}
			}
		}

		int actY = panelY + getPanelH() - 28;
		int actW = (panelW - 40) / 3;
		// The three x ranges match drawActionBtn's layout. Each range includes both ends, and
		// presses in the 6 px gaps fall through to super.
		if (my >= actY && my <= actY + 20) {
			if (mx >= panelX + 14 && mx <= panelX + 14 + actW) {
				if (field_22787 != null) {
					field_22787.method_1507(new DradevanHudScreen(config, this));
				}
				return true;
			}
			if (mx >= panelX + 20 + actW && mx <= panelX + 20 + actW * 2) {
				// The reset is saved at once. The screen stays open, and the next render reads the
				// new values for every card.
				config.resetClientSettings();
				config.save();
				return true;
			}
			if (mx >= panelX + 26 + actW * 2 && mx <= panelX + 26 + actW * 3) {
				// Goes through method_25419, which saves before returning to parent.
				method_25419();
				return true;
			}
		}

		return super.method_25402(click, doubled);
	}

	@Override
	public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
		// Uses the absolute pointer y, not deltaY, with the same ratio formula as the press, so
		// the thumb follows the pointer. Ignored unless the press began on the scrollbar strip.
		if (draggingScroll && getMaxScroll() > 0) {
			int top = getCardAreaTop();
			int bottom = getCardAreaBottom();
			float ratio = (float) Math.max(0, Math.min(1, (click.comp_4799() - top) / Math.max(1, bottom - top)));
			scroll = Math.round(ratio * getMaxScroll());
			return true;
		}
		return super.method_25403(click, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(class_11909 click) {
		// Cleared on any button's release, before super handles the event.
		draggingScroll = false;
		return super.method_25406(click);
	}

	@Override
	public void method_25419() {
		// Closing always saves config first, then shows parent. With field_22787 null, only the
		// save happens.
		config.save();
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}
}
