/*
 * Shows a wardrobe screen where the player picks one cape, aura and tag from built-in lists and
 * writes each choice into DradevanHudConfig, saving on every change. Layout is never stored:
 * method_25394, method_25402 and getMaxScroll each recompute the same panel geometry from the
 * screen size, so a change in one must be copied to the others. A left press inside the list
 * starts a drag and remembers the row under the cursor. method_25403 scrolls while dragging, and
 * method_25406 treats a release with under 6 px of travel as a click that toggles that row. Done
 * saves and returns to the parent screen.
 */
package site.dradevan.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Dradevan Wardrobe (client-side cosmetics).
 *
 * Cosmetics are equipped locally here and stored in the HUD config.
 */
public class DradevanCosmeticsScreen extends class_437 {

    // ── Categories ────────────────────────────────────────────────────────
    private static final String[] CATEGORIES = { "Capes", "Auras", "Tags" };

    // ── Item definitions ──────────────────────────────────────────────────
    // { id, name, description, accentHex }
    private static final String[][][] ITEMS = {
        // Capes
        {
            {"obsidian_cape",  "Obsidian Cape",    "Deep dark gradient with violet trim",    "0xFF8B5CF6"},
            {"nebula_cape",    "Nebula Cape",      "Cosmic violet & cyan starlight weave",   "0xFFA78BFA"},
            {"cyber_cape",     "Cyber Cyan Cape",  "High-contrast neon cyan PvP cape",       "0xFF38BDF8"},
            {"emerald_cape",   "DradevanSMP Cape",     "Signature DradevanSMP emerald crest",        "0xFF34D399"},
        },
        // Auras
        {
            {"amethyst_halo",   "Amethyst Cosmic",    "Glowing violet-cyan ribbons, halo & starlight particles",   "0xFFC084FC"},
            {"dragon_void",    "Void Dragon",       "Swirling purple-magenta dragon helix & dark embers",           "0xFFA855F7"},
            {"frost_ring",     "Frost Wind",        "Sweeping ice-cyan wind ribbons & crystal shards",             "0xFF38BDF8"},
            {"solar_spark",    "Solar Flame",       "Radiant golden flame spirals & glowing fire sparks",          "0xFFFBBF24"},
            {"thunder_pulse",  "Electric Storm",    "Crackling neon lightning arcs & electric sparks",             "0xFF0EA5E9"},
            {"sakura_bloom",   "Sakura Starlight",  "Ethereal pink blossom halo & drifting petals",               "0xFFF472B6"},
        },
        // Tags (cosmetic name prefix)
        {
            {"tag_mvx",    "[DRADEVAN]",   "Classic violet-cyan client badge",       "0xFFA78BFA"},
            {"tag_pvp",    "[PVP]",       "Competitive emerald PvP badge",          "0xFF34D399"},
            {"tag_og",     "[OG]",        "Founder gold badge",                     "0xFFFBBF24"},
        },
    };

    // ── State ─────────────────────────────────────────────────────────────
    private final DradevanHudConfig config;
    /**
     * Screen shown again when this one closes through method_25419.
     */
    private final class_437 parent;
    /**
     * Index into CATEGORIES and ITEMS. getEquipped maps 0 to cape, 1 to aura and anything else to
     * tag, so the arrays must keep the order Capes, Auras, Tags.
     */
    private int activeCat = 0;
    /**
     * Pixels the list is shifted up. It is clamped to 0..maxScroll in render, wheel and drag.
     */
    private double scrollOffset = 0;
    private boolean draggingList = false;
    private double dragStartY = 0;
    private double dragStartScroll = 0;
    /**
     * Largest distance in pixels the pointer has been from the press point during the current
     * drag, not the net move.
     */
    private double totalDragMoved = 0;
    /**
     * Id of the row under the press, or null if the press fell in a gap or below the last card.
     */
    private String pendingClickItemId = null;

    /**
     * Card height and gap set the list height: n cards take n*44 + (n-1)*6 px, so the 6 auras take
     * 294.
     */
    private static final int CARD_H = 44;
    private static final int CARD_GAP = 6;

    public DradevanCosmeticsScreen(DradevanHudConfig config, class_437 parent) {
        super(class_2561.method_43470("Dradevan Cosmetics"));
        this.config = config;
        this.parent = parent;
    }

    private String getEquipped(int cat) {
        if (cat == 0) return config.equippedCape;
        if (cat == 1) return config.equippedAura;
        return config.equippedTag;
    }

    private void setEquipped(int cat, String id) {
        String cur = getEquipped(cat);
        // Picking the equipped item again unequips it. With "nebula_cape" equipped, clicking that
        // row stores "none", while clicking "cyber_cape" stores "cyber_cape".
        String next = id.equals(cur) ? "none" : id;
        if (cat == 0) config.equippedCape = next;
        else if (cat == 1) config.equippedAura = next;
        else config.equippedTag = next;
        // Saved at once, so each toggle persists even if the screen is left without Done.
        config.save();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        DradevanUiDraw.drawMenuBackground(context, this.field_22789, this.field_22790, this.config.dradevanBackground);
        DradevanUiDraw.drawTopBar(context, this.field_22793, this.field_22789, "Dradevan Wardrobe", 160);

        // Example for an 854x480 screen: panelW = min(540, 826) = 540, panelH = min(340, 410) =
        // 340, panelX = 157, panelY = max(44, 70 + 8) = 78.
        int panelW = Math.min(540, this.field_22789 - 28);
        int panelH = Math.min(340, this.field_22790 - 70);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = Math.max(44, (this.field_22790 - panelH) / 2 + 8);
        DradevanUiDraw.drawGlassCard(context, panelX, panelY, panelW, panelH);

        context.method_25303(this.field_22793, "§fDradevan Cosmetics", panelX + 14, panelY + 12, 0xFFF8FAFC);
        context.method_25303(this.field_22793, "§7Free client-side cosmetics · synced to profile",
                panelX + 14, panelY + 24, 0xFF94A3B8);

        // Category tabs
        int tabY = panelY + 42;
        int tabX = panelX + 14;
        // Tabs are 74 px wide with 6 px between them, so tab i starts at panelX + 14 + 80i.
        // method_25402 repeats this spacing for its hit tests.
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tw = 74;
            boolean sel = (i == activeCat);
            boolean hov = mouseX >= tabX && mouseX <= tabX + tw && mouseY >= tabY && mouseY <= tabY + 20;
            DradevanUiDraw.drawRoundedRect(context, tabX, tabY, tw, 20, sel ? 0xFF7C3AED : (hov ? 0xFF1E2942 : 0xFF101729));
            DradevanUiDraw.drawRoundedOutline(context, tabX, tabY, tw, 20, sel ? 0xFFC4B5FD : 0xFF28354D);
            context.method_25300(this.field_22793, CATEGORIES[i], tabX + tw / 2, tabY + 6, sel ? 0xFFFFFFFF : 0xFFCBD5E1);
            tabX += tw + 6;
        }

        // Content area (scrollable list + preview panel)
        int contentY = tabY + 28;
        // With panelH 340 the list is 232 px tall. With panelW 540 it is leftW = 540 - 162 - 36 =
        // 342 px wide.
        int contentH = panelH - 108;
        int rightW = 162;
        int listX = panelX + 14;
        int leftW = panelW - rightW - 36;

        String[][] list = ITEMS[activeCat];
        // Example: 6 auras give totalH 294 and maxScroll 294 - 232 = 62. The 4 capes give 194, so
        // that list does not scroll.
        int totalH = list.length * CARD_H + Math.max(0, list.length - 1) * CARD_GAP;
        int maxScroll = Math.max(0, totalH - contentH);
        // Re-clamped every frame because a resize can shrink maxScroll below the stored offset.
        this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset));

        int scrollBarW = maxScroll > 0 ? 6 : 0;
        // When scrolling is possible, the cards narrow by 10 px to leave room for the 6 px bar.
        int cardW = leftW - (maxScroll > 0 ? 10 : 0);

        // The list rectangle is passed here. The card drawing below sits between this call and the
        // matching method_44380 call after the loop.
        context.method_44379(listX, contentY, listX + leftW, contentY + contentH);
        // Cards start above contentY by the scroll offset, and each pass advances cy by 50.
        int cy = contentY - (int) Math.round(this.scrollOffset);
        for (int i = 0; i < list.length; i++) {
            String id = list[i][0];
            String name = list[i][1];
            String desc = list[i][2];
            // The "0x" prefix is stripped and the rest is parsed as a long, because eight hex
            // digits starting with FF exceed the range Integer.parseInt accepts. The cast keeps
            // the low 32 bits for the int colour parameter.
            int accent = (int) Long.parseLong(list[i][3].substring(2), 16);
            boolean eq = id.equals(getEquipped(activeCat));

            // Cards entirely outside the list are skipped; partly visible ones are still drawn.
            boolean inView = cy + CARD_H >= contentY && cy <= contentY + contentH;
            if (inView) {
                // Hover is tested only on the visible slice of the card, so a card half scrolled
                // out does not react to a pointer outside the list.
                boolean hov = mouseX >= listX && mouseX <= listX + cardW
                        && mouseY >= Math.max(contentY, cy) && mouseY <= Math.min(contentY + contentH, cy + CARD_H);
                DradevanUiDraw.drawRoundedRect(context, listX, cy, cardW, CARD_H, eq ? 0xFF191C36 : (hov ? 0xFF182238 : 0xFF0E1526));
                DradevanUiDraw.drawRoundedOutline(context, listX, cy, cardW, CARD_H, eq ? accent : (hov ? 0xFF475569 : 0xFF23304A));
                context.method_25294(listX + 2, cy + 5, listX + 6, cy + CARD_H - 5, accent);

                context.method_25303(this.field_22793, name, listX + 14, cy + 8, 0xFFF8FAFC);
                context.method_25303(this.field_22793, desc, listX + 14, cy + 21, 0xFF94A3B8);

                int bw = 58;
                // The button sits 8 px from the card's right edge. It has no hit test of its own,
                // because a click anywhere on the card toggles the item.
                int bx = listX + cardW - bw - 8;
                int by = cy + 13;
                DradevanUiDraw.drawRoundedRect(context, bx, by, bw, 18, eq ? 0x3822C55E : 0x22FFFFFF);
                DradevanUiDraw.drawRoundedOutline(context, bx, by, bw, 18, eq ? 0xFF34D399 : 0x44FFFFFF);
                context.method_25300(this.field_22793, eq ? "Equipped" : "Equip", bx + bw / 2, by + 5, eq ? 0xFF34D399 : 0xFFE2E8F0);
            }
            cy += CARD_H + CARD_GAP;
        }
        context.method_44380();

        // Scrollbar
        if (maxScroll > 0) {
            int trackX = listX + leftW - scrollBarW;
            DradevanUiDraw.drawRoundedRect(context, trackX, contentY, scrollBarW, contentH, 0x441E293B);
            // Thumb length is proportional to the visible fraction, with a minimum of 24 px:
            // 232*232/294 gives about 183 px for the aura list.
            int thumbH = Math.max(24, (int) Math.round(contentH * (double) contentH / Math.max(1, totalH)));
            // The thumb travels over contentH - thumbH. With offset 31 of 62 and a 183 px thumb,
            // it sits round(0.5*49) = 25 px below contentY.
            int thumbY = contentY + (int) Math.round((this.scrollOffset / maxScroll) * (contentH - thumbH));
            DradevanUiDraw.drawRoundedRect(context, trackX, thumbY, scrollBarW, thumbH, 0xCC8B5CF6);
        }

        // The preview panel starts 10 px right of the list, so its right edge falls at panelX +
        // panelW - 12.
        int rx = panelX + 14 + leftW + 10;
        DradevanUiDraw.drawRoundedRect(context, rx, contentY, rightW, contentH, 0xCC0A0F1E);
        DradevanUiDraw.drawRoundedOutline(context, rx, contentY, rightW, contentH, 0xFF28354D);
        context.method_25300(this.field_22793, "§fEquipped Look", rx + rightW / 2, contentY + 10, 0xFFF8FAFC);

        // Preview lines
        String playerName = (this.field_22787 != null && this.field_22787.method_1548() != null)
            ? this.field_22787.method_1548().method_1676()
            : "Player";
        // The name falls back to "Player" when no session name is available.
        context.method_25300(this.field_22793, "§d" + playerName, rx + rightW / 2, contentY + 28, 0xFFC4B5FD);

        context.method_25303(this.field_22793, "§7Cape: §f" + formatId(config.equippedCape),
            rx + 10, contentY + 52, 0xFFCBD5E1);
        context.method_25303(this.field_22793, "§7Aura: §f" + formatId(config.equippedAura),
            rx + 10, contentY + 68, 0xFFCBD5E1);
        context.method_25303(this.field_22793, "§7Tag: §f" + formatId(config.equippedTag),
            rx + 10, contentY + 84, 0xFFCBD5E1);
        // The skin line appears only when customSkinName is set.
        if (config.customSkinName != null && !config.customSkinName.isEmpty()) {
            context.method_25303(this.field_22793, "§7Skin: §b" + config.customSkinName,
                rx + 10, contentY + 100, 0xFF38BDF8);
        }

        // Unequip all button
        int ux = rx + 12;
        // Unequip All sits 28 px above the bottom of the preview panel; method_25402 uses the same
        // offsets.
        int uy = contentY + contentH - 28;
        int uw = rightW - 24;
        boolean uHov = mouseX >= ux && mouseX <= ux + uw && mouseY >= uy && mouseY <= uy + 20;
        DradevanUiDraw.drawRoundedRect(context, ux, uy, uw, 20, uHov ? 0xFF3B1526 : 0xFF1A1628);
        DradevanUiDraw.drawRoundedOutline(context, ux, uy, uw, 20, uHov ? 0xFFFB7185 : 0xFF33263F);
        context.method_25300(this.field_22793, "Unequip All", ux + uw / 2, uy + 6, 0xFFFDA4AF);

        // Done button
        int backW = 110;
        int backX = panelX + panelW - backW - 14;
        int backY = panelY + panelH - 28;
        boolean bHov = mouseX >= backX && mouseX <= backX + backW && mouseY >= backY && mouseY <= backY + 20;
        DradevanUiDraw.drawRoundedRect(context, backX, backY, backW, 20, bHov ? 0xFF8B5CF6 : 0xFF7C3AED);
        DradevanUiDraw.drawRoundedOutline(context, backX, backY, backW, 20, 0xFFC4B5FD);
        context.method_25300(this.field_22793, "Done", backX + backW / 2, backY + 6, 0xFFFFFFFF);
    }

    private static String formatId(String id) {
        // Null, empty and "none" show as "None". Other ids only swap underscores for spaces, so
        // "dragon_void" becomes "dragon void".
        if (id == null || id.isEmpty() || "none".equals(id)) return "None";
        return id.replace('_', ' ');
    }

    /**
     * Repeats the render height math for the input handlers, which keep no values from the last
     * frame. Screen width does not enter it.
     */
    private int getMaxScroll() {
        int panelH = Math.min(340, this.field_22790 - 70);
        int contentH = panelH - 108;
        String[][] list = ITEMS[activeCat];
        int totalH = list.length * CARD_H + Math.max(0, list.length - 1) * CARD_GAP;
        return Math.max(0, totalH - contentH);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            // Each wheel unit moves 24 px, and a positive amount scrolls toward the top. Offset 30
            // with amount 1 becomes 6, while amount -3 from 50 is capped at maxScroll, 62 in the
            // aura example.
            this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset - verticalAmount * 24));
            return true;
        }
        // With nothing to scroll, the event goes to the parent handler.
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the left button (0) is handled here; others pass to super.
        if (click.method_74245() != 0) return super.method_25402(click, doubled);
        double mx = click.comp_4798();
        double my = click.comp_4799();
        int panelW = Math.min(540, this.field_22789 - 28);
        int panelH = Math.min(340, this.field_22790 - 70);
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = Math.max(44, (this.field_22790 - panelH) / 2 + 8);

        // Category tabs
        int tabY = panelY + 42;
        int tabX = panelX + 14;
        for (int i = 0; i < CATEGORIES.length; i++) {
            int tw = 74;
            if (mx >= tabX && mx <= tabX + tw && my >= tabY && my <= tabY + 20) {
                this.activeCat = i;
                // Switching tabs resets the scroll, since the old offset may exceed the new list's
                // range.
                this.scrollOffset = 0;
                return true;
            }
            tabX += tw + 6;
        }

        // List clicks (start drag or detect row)
        int contentY = tabY + 28;
        int contentH = panelH - 108;
        int rightW = 162;
        int listX = panelX + 14;
        int leftW = panelW - rightW - 36;

        // The press area spans the full list width, scrollbar strip included, and is tested before
        // the right-panel buttons.
        if (mx >= listX && mx <= listX + leftW && my >= contentY && my <= contentY + contentH) {
            this.draggingList = true;
            this.dragStartY = my;
            this.dragStartScroll = this.scrollOffset;
            this.totalDragMoved = 0;
            // Cleared first so a press in a gap between cards, or below the last card, selects
            // nothing.
            this.pendingClickItemId = null;

            String[][] list = ITEMS[activeCat];
            int cy = contentY - (int) Math.round(this.scrollOffset);
            for (int i = 0; i < list.length; i++) {
                // Rows are 44 px tall with a 6 px gap, so a press at cy + 46 falls in the gap and
                // leaves no pending row.
                if (my >= cy && my <= cy + CARD_H) {
                    this.pendingClickItemId = list[i][0];
                    break;
                }
                cy += CARD_H + CARD_GAP;
            }
            // Consumes the press even if no row matched, so nothing behind the list receives it.
            return true;
        }

        // Right-panel buttons
        int rx = panelX + 14 + leftW + 10;
        int ux = rx + 12;
        int uy = contentY + contentH - 28;
        int uw = rightW - 24;
        if (mx >= ux && mx <= ux + uw && my >= uy && my <= uy + 20) {
            // Unequip all
            config.equippedCape = "none";
            config.equippedAura = "none";
            config.equippedTag = "none";
            config.save();
            return true;
        }

        int backW = 110;
        int backX = panelX + panelW - backW - 14;
        int backY = panelY + panelH - 28;
        if (mx >= backX && mx <= backX + backW && my >= backY && my <= backY + 20) {
            // Done goes through method_25419, which saves and returns to the parent.
            this.method_25419();
            return true;
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (this.draggingList && click.method_74245() == 0) {
            int maxScroll = getMaxScroll();
            double dy = click.comp_4799() - this.dragStartY;
            // Keeps the largest distance seen, so dragging 10 px and back to the start still
            // counts as a drag, not a click.
            this.totalDragMoved = Math.max(this.totalDragMoved, Math.abs(dy));
            if (maxScroll > 0) {
                // Movement is measured from the press point, not per event. Pressing at offset 50
                // and moving 40 px down gives 10; moving 40 px up gives min(62, 90) = 62 in the
                // aura example.
                this.scrollOffset = Math.max(0, Math.min(maxScroll, this.dragStartScroll - dy));
            }
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (this.draggingList && click.method_74245() == 0) {
            this.draggingList = false;
            // A short press without real dragging counts as a click on the row
            if (this.totalDragMoved < 6 && this.pendingClickItemId != null) {
                setEquipped(activeCat, this.pendingClickItemId);
            }
            // Reset so a later release cannot re-apply a stale row.
            this.pendingClickItemId = null;
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        // Saves again even though each change already saved, so closing always leaves the config
        // written.
        this.config.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
