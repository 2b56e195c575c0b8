/*
 * Lets the player switch the client's active session to an offline-style account, either by typing
 * a name or by picking one of up to four accounts read from a JSON file under the APPDATA folder.
 * The constructor loads the saved accounts once, method_25426 lays out the text field and buttons
 * from that list, and method_25394 repeats the same layout arithmetic to draw the card behind
 * them. Every button leads to applyAccountSwitch, which validates the name, builds a new session
 * through the mixin accessor and returns to the parent screen.
 */
package site.dradevan.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import site.dradevan.client.mixin.MinecraftClientSessionAccessor;

public class DradevanAccountScreen extends class_437 {
	/**
	 * Screen restored both by the back button and after a successful switch.
	 */
	private final class_437 parent;
	private class_342 usernameField;
	private String statusMessage = "";
	private int statusColor = 0xFF94A3B8;
	/**
	 * Filled only by the constructor, so later changes to the JSON file show up only when a new
	 * screen is created.
	 */
	private final List<SavedAccount> savedAccounts = new ArrayList<>();

	private static final class SavedAccount {
		final String username;
		final String uuid;
		final String type;

		SavedAccount(String username, String uuid, String type) {
			this.username = username;
			this.uuid = uuid;
			this.type = type;
		}
	}

	public DradevanAccountScreen(class_437 parent) {
		super(class_2561.method_43470("Switch Account"));
		this.parent = parent;
		loadSavedLauncherAccounts();
	}

	/**
	 * Clears first and adds entries one by one, so a missing APPDATA, a missing file or a missing
	 * "accounts" array leaves an empty list, while a parse error partway through keeps the entries
	 * added before it. Every exception is swallowed.
	 */
	private void loadSavedLauncherAccounts() {
		savedAccounts.clear();
		try {
			String appData = System.getenv("APPDATA");
			if (appData == null || appData.isEmpty()) {
				return;
			}
			Path dbPath = Path.of(appData, "dradevan-client", "dradevan-db.json");
			if (!Files.exists(dbPath)) {
				return;
			}
			String raw = Files.readString(dbPath, StandardCharsets.UTF_8);
			JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
			if (!root.has("accounts") || !root.get("accounts").isJsonArray()) {
				return;
			}
			JsonArray arr = root.getAsJsonArray("accounts");
			for (JsonElement el : arr) {
				if (!el.isJsonObject()) {
					continue;
				}
				JsonObject obj = el.getAsJsonObject();
				String name = obj.has("username") ? obj.get("username").getAsString() : "";
				String uuid = obj.has("uuid") ? obj.get("uuid").getAsString() : "";
				// Entries without a "type" count as offline; blank names are skipped and names are
				// trimmed, but the uuid string is stored as read.
				String type = obj.has("type") ? obj.get("type").getAsString() : "offline";
				if (!name.isBlank()) {
					savedAccounts.add(new SavedAccount(name.trim(), uuid, type));
				}
			}
		} catch (Exception ignored) {
		}
	}

	private void applyAccountSwitch(String rawName, String optionalUuid) {
		String name = rawName == null ? "" : rawName.trim();
		// For example, "ab" fails the length check and "Steve!" fails the pattern; both leave the
		// screen open with an error status.
		if (name.length() < 3 || name.length() > 16 || !name.matches("[A-Za-z0-9_]+")) {
			statusMessage = "Username must be 3-16 letters, numbers, or underscores.";
			statusColor = 0xFFFB7185;
			return;
		}

		class_310 mc = class_310.method_1551();
		if (mc == null) {
			return;
		}

		// Use the stored UUID if valid, otherwise derive an offline UUID from the name
		UUID uuid;
		try {
			if (optionalUuid != null && !optionalUuid.isBlank()) {
				uuid = UUID.fromString(optionalUuid);
			} else {
				uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception ex) {
			// A malformed stored uuid falls back to the same name-based derivation, so "Steve"
			// gets the same UUID as when no uuid was given.
			uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		class_320 nextSession = new class_320(name, uuid, "0", Optional.empty(), Optional.empty());
		((MinecraftClientSessionAccessor) mc).dradevan$setSession(nextSession);
		statusMessage = "Switched active account to " + name;
		statusColor = 0xFF22C55E;
		if (mc.field_1724 != null) {
			DradevanClientMod.sendClientNotice(mc, "Switched account to " + name);
		}
		// The screen is left right after the status is set, so the success message is not seen on
		// this screen.
		mc.method_1507(parent);
	}

	@Override
	protected void method_25426() {
		// With a width of 300, cardW is min(340, 264) = 264, centred at cardX = 18.
		int cardW = Math.min(340, this.field_22789 - 36);
		int cardX = (this.field_22789 - cardW) / 2;
		int visibleSaved = Math.min(4, savedAccounts.size());
		// Two saved accounts give 128 + 22 + 2 * 24 = 198; six are capped at four, giving 246.
		// Without saved accounts the list header and rows take no space.
		int cardH = 128 + (visibleSaved > 0 ? (22 + visibleSaved * 24) : 0);
		int cardY = Math.max(44, (this.field_22790 - cardH) / 2);
		int inputY = cardY + 50;
		int btnW = 74;

		usernameField = new class_342(field_22793, cardX + 16, inputY, cardW - 32 - btnW - 6, 20, class_2561.method_43470("Username"));
		usernameField.method_1880(16);
		usernameField.method_47404(class_2561.method_43470("Enter offline username..."));
		method_37063(usernameField);

		// Typed names always pass a null uuid, so their UUID is always derived from the name.
		method_37063(class_4185.method_46430(class_2561.method_43470("Switch"), btn -> applyAccountSwitch(usernameField.method_1882(), null))
				.method_46434(cardX + cardW - 16 - btnW, inputY, btnW, 20)
				.method_46431());

		int listY = inputY + 34;
		String currentName = this.field_22787 != null && this.field_22787.method_1548() != null ? this.field_22787.method_1548().method_1676() : "";
		for (int i = 0; i < visibleSaved; i++) {
			SavedAccount acc = savedAccounts.get(i);
			// Matching is case-insensitive, so "steve" is marked active while the session name is
			// "Steve".
			boolean isCurrent = acc.username.equalsIgnoreCase(currentName);
			String label = acc.username + (isCurrent ? "  (Active)" : "  [" + ("microsoft".equals(acc.type) ? "MS" : "Offline") + "]");
			method_37063(class_4185.method_46430(class_2561.method_43470(label), btn -> applyAccountSwitch(acc.username, acc.uuid))
					.method_46434(cardX + 16, listY + i * 24, cardW - 32, 20)
					.method_46431());
		}

		method_37063(class_4185.method_46430(class_2561.method_43470("Back to Server List"), btn -> method_25419())
				.method_46434(cardX + 16, cardY + cardH - 30, cardW - 32, 20)
				.method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25296(0, 0, this.field_22789, this.field_22790, 0xCC0B1020, 0xEE0B1020);
		String cur = this.field_22787 != null && this.field_22787.method_1548() != null ? this.field_22787.method_1548().method_1676() : "Player";
		DradevanUiDraw.drawTopBar(context, this.field_22793, this.field_22789, "Active: " + cur);

		// Must stay identical to the arithmetic in method_25426, or the card will no longer line
		// up with the buttons.
		int cardW = Math.min(340, this.field_22789 - 36);
		int cardX = (this.field_22789 - cardW) / 2;
		int visibleSaved = Math.min(4, savedAccounts.size());
		int cardH = 128 + (visibleSaved > 0 ? (22 + visibleSaved * 24) : 0);
		int cardY = Math.max(44, (this.field_22790 - cardH) / 2);
		DradevanUiDraw.drawGlassCard(context, cardX, cardY, cardW, cardH);

		context.method_25303(this.field_22793, "Switch Account", cardX + 16, cardY + 14, 0xFFF8FAFC);
		context.method_25303(this.field_22793, "Current: " + cur, cardX + 16, cardY + 28, 0xFF94A3B8);

		if (visibleSaved > 0) {
			context.method_25303(this.field_22793, "Saved Launcher Accounts", cardX + 16, cardY + 74, 0xFF94A3B8);
		}

		if (!statusMessage.isEmpty()) {
			// Centred just below the card, so it stays clear of the back button at the card's
			// bottom edge.
			context.method_25300(this.field_22793, statusMessage, this.field_22789 / 2, cardY + cardH + 8, statusColor);
		}

		// Called last so the widgets are drawn over the gradient and the card.
		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public void method_25419() {
		// Goes back to the parent screen; nothing happens when field_22787 is null.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(parent);
		}
	}
}
