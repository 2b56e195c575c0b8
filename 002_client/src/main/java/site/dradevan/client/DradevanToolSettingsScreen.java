/*
 * Builds a settings panel for one tool, chosen by a tool id string, and lets the user edit that
 * tool's values in the shared DradevanHudConfig. The id picks a list of Row descriptors: on/off
 * toggles, integer sliders, float sliders, or per-module scale sliders. A set of small geometry
 * helpers computes every rectangle from the screen size and row count, so drawing and hit-testing
 * always agree. Mouse press, drag and release handlers route values through getNumber/setNumber
 * and getBool/setBool, which map each row's field string onto a config field. The config is saved
 * after each change and again when the screen closes, before returning to the parent screen.
 */
package site.dradevan.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Sliders and toggles for tool-kit values.
 */
public class DradevanToolSettingsScreen extends class_437 {
    /**
     * Shared with other screens; every edit writes into it directly, so there is no separate draft
     * copy to discard.
     */
    private final DradevanHudConfig config;
    private final class_437 parent;
    private final String toolId;
    /**
     * Fixed at construction from toolId; its size drives panel height, so the layout never changes
     * while the screen is open.
     */
    private final List<Row> rows;

    private enum Kind {
        TOGGLE,
        INT,
        FLOAT
    }

    /**
     * Immutable description of one editable line: how to draw it, which config field it maps to
     * through a string key, and the slider range used to turn pixels into values.
     */
    private static final class Row {
        final String labelKey;
        final String field;
        final Kind kind;
        /**
         * min and max define the slider mapping; for toggles they are unused placeholders (0 and
         * 1).
         */
        final float min;
        final float max;
        final String unit;
        /** Set for {@code scale} rows; {@code null} for config fields. */
        final String moduleId;

        Row(String labelKey, String field, Kind kind, float min, float max, String unit, String moduleId) {
            this.labelKey = labelKey;
            this.field = field;
            this.kind = kind;
            this.min = min;
            this.max = max;
            this.unit = unit;
            this.moduleId = moduleId;
        }
    }

    /**
     * Row being dragged, set on a slider press and cleared on release; while it is non-null, drag
     * events edit this row even if the pointer leaves its track.
     */
    private Row draggingRow = null;

    public DradevanToolSettingsScreen(DradevanHudConfig config, class_437 parent) {
        this(config, parent, "zoom");
    }

    public DradevanToolSettingsScreen(DradevanHudConfig config, class_437 parent, String toolId) {
        super(class_2561.method_43471("dradevan.tool." + toolId));
        this.config = config;
        this.parent = parent;
        // A null id falls back to "zoom" so buildRows always gets a switch key.
        this.toolId = toolId == null ? "zoom" : toolId;
        this.rows = buildRows(this.toolId);
    }

    private static void addToggle(List<Row> rows, String labelKey, String field) {
        rows.add(new Row(labelKey, field, Kind.TOGGLE, 0f, 1f, "", null));
    }

    private static void addInt(List<Row> rows, String labelKey, String field, int min, int max, String unit) {
        rows.add(new Row(labelKey, field, Kind.INT, min, max, unit, null));
    }

    private static void addFloat(List<Row> rows, String labelKey, String field, float min, float max, String unit) {
        rows.add(new Row(labelKey, field, Kind.FLOAT, min, max, unit, null));
    }

    private static void addScale(List<Row> rows, String moduleId) {
        // Scale rows share one field key, "scale", and are told apart by moduleId, which getNumber
        // and setNumber use to look up the module in config.modules.
        rows.add(new Row("dradevan.tool.scale", "scale", Kind.FLOAT, 0.5f, 2.0f, "", moduleId));
    }

    /**
     * Several ids are aliases for the same rows, such as both sprint spellings and the inventory
     * variants; any id not listed yields an empty list, which render reports with the "empty"
     * message.
     */
    private List<Row> buildRows(String id) {
        List<Row> out = new ArrayList<>();
        switch (id) {
            case "zoom" -> {
                addInt(out, "dradevan.zoom.fov", "zoomFov", 10, 90, " deg");
                addInt(out, "dradevan.zoom.duration", "zoomDurationMs", 0, 1000, " ms");
            }
            case "hitboxes" -> addInt(out, "dradevan.tool.hitboxMaxDistance", "hitboxMaxDistance", 0, 256, " blocks");
            case "freelook" -> addFloat(out, "dradevan.tool.freelookSensitivity", "freelookSensitivity", 0.1f, 5.0f, "x");
            case "fullbright" -> addFloat(out, "dradevan.tool.fullbrightStrength", "fullbrightStrength", 0f, 1f, "");
            case "toggleSprint", "toggle-sprint" -> {
                addToggle(out, "dradevan.tool.sprintShowChip", "sprintShowChip");
                addScale(out, "toggle-sprint");
            }
            case "potions" -> {
                addInt(out, "dradevan.tool.potionsMaxRows", "potionsMaxRows", 1, 12, " rows");
                addScale(out, "potions");
            }
            case "stopwatch" -> {
                addToggle(out, "dradevan.tool.stopwatchShowHours", "stopwatchShowHours");
                addScale(out, "stopwatch");
            }
            case "session-stats" -> {
                addToggle(out, "dradevan.tool.sessionShowDistance", "sessionShowDistance");
                addScale(out, "session-stats");
            }
            case "crosshair" -> {
                addInt(out, "dradevan.tool.crosshairLength", "crosshairLength", 2, 12, " px");
                addScale(out, "crosshair");
            }
            case "inventory", "inventoryHud", "inventoryShowArmor", "inventoryShowDurabilityNumbers" -> {
                addToggle(out, "dradevan.tool.inventoryShowCount", "inventoryShowCount");
                addScale(out, "inventory");
            }
            case "fps" -> {
                addToggle(out, "dradevan.tool.fpsShowLabel", "fpsShowLabel");
                addScale(out, "fps");
            }
            case "cps" -> addInt(out, "dradevan.tool.cpsWindowMs", "cpsWindowMs", 250, 5000, " ms");
            case "server" -> {
                addToggle(out, "dradevan.tool.serverShowPing", "serverShowPing");
                addScale(out, "server");
            }
            case "coords" -> {
                addToggle(out, "dradevan.tool.coordsShowFacing", "coordsShowFacing");
                addScale(out, "coords");
            }
            case "keystrokes" -> {
                addToggle(out, "dradevan.tool.keystrokesShowMouse", "keystrokesShowMouse");
                addScale(out, "keystrokes");
            }
            case "armor" -> {
                addToggle(out, "dradevan.tool.armorShowDurability", "armorShowDurability");
                addScale(out, "armor");
            }
            case "dradevanBackground", "dradevanGuiTheme", "inventoryTheme", "customTitleScreen" ->
                addFloat(out, "dradevan.tool.menuBackgroundOpacity", "menuBackgroundOpacity", 0f, 1f, "");
            default -> {
                // Other tools have no config rows.
            }
        }
        return out;
    }

    /**
     * Panel is at most 420 px wide with a 16 px margin each side; for example a 480 px wide screen
     * gives width 420 and x (480 - 420) / 2 = 30.
     */
    private int panelW() { return Math.min(420, this.field_22789 - 32); }
    /**
     * Header of 54 px, 30 px per row and 40 px for the back button; at least one row slot is
     * reserved so the empty message has room. With 2 rows this is 54 + 60 + 40 = 154.
     */
    private int panelH() { return 54 + Math.max(1, rows.size()) * 30 + 40; }
    private int panelX() { return (this.field_22789 - panelW()) / 2; }
    /**
     * Centers vertically with an 8 px downward nudge but never above y 44. On a 270 px tall screen
     * with 2 rows: (270 - 154) / 2 + 8 = 66.
     */
    private int panelY() { return Math.max(44, (this.field_22790 - panelH()) / 2 + 8); }
    private int sliderX() { return panelX() + 18; }
    private int sliderW() { return panelW() - 36; }
    /**
     * Continuing that example, row 0's label sits at 66 + 54 = 120 and its track at 136; row 1's
     * label is at 150.
     */
    private int rowLabelY(int index) { return panelY() + 54 + index * 30; }
    private int rowTrackY(int index) { return rowLabelY(index) + 16; }
    /**
     * The toggle box is 40 px wide and right-aligned inside the slider area.
     */
    private int toggleX() { return sliderX() + sliderW() - 40; }
    /**
     * Uses the same one-row minimum as panelH so the button stays inside the card; in the 2-row
     * example it lands at 66 + 54 + 60 + 6 = 186.
     */
    private int backY() { return panelY() + 54 + Math.max(1, rows.size()) * 30 + 6; }

    private boolean sliderHit(double mx, double my, int trackY) {
        // The vertical hit band runs from 3 px above to 8 px below the track top, wider than the 5
        // px track, so the knob is easy to grab.
        return mx >= sliderX() && mx <= sliderX() + sliderW() && my >= trackY - 3 && my <= trackY + 8;
    }

    private boolean toggleHit(double mx, double my, int index) {
        int y = rowLabelY(index);
        return mx >= toggleX() && mx <= toggleX() + 40 && my >= y - 2 && my <= y + 16;
    }

    private boolean backHit(double mx, double my) {
        return mx >= sliderX() && mx <= sliderX() + sliderW() && my >= backY() && my <= backY() + 20;
    }

    /**
     * Reads the current value as a float for display and slider position. An unknown field gives
     * 0, and a scale row whose module is absent reads as 1.0.
     */
    private float getNumber(Row row) {
        DradevanHudConfig.ToolSettings t = config.toolSettings;
        return switch (row.field) {
            case "zoomFov" -> config.zoomFov;
            case "zoomDurationMs" -> config.zoomDurationMs;
            case "hitboxMaxDistance" -> t.hitboxMaxDistance;
            case "freelookSensitivity" -> t.freelookSensitivity;
            case "fullbrightStrength" -> t.fullbrightStrength;
            case "potionsMaxRows" -> t.potionsMaxRows;
            case "crosshairLength" -> t.crosshairLength;
            case "cpsWindowMs" -> t.cpsWindowMs;
            case "menuBackgroundOpacity" -> t.menuBackgroundOpacity;
            case "scale" -> {
                DradevanHudConfig.HudModule m = config.modules.get(row.moduleId);
                yield m == null ? 1.0f : m.scale;
            }
            default -> 0f;
        };
    }

    /**
     * Integer fields are rounded here because sliders produce continuous floats. Only zoomFov and
     * scale are clamped locally; a scale row whose module is absent is silently ignored.
     */
    private void setNumber(Row row, float value) {
        DradevanHudConfig.ToolSettings t = config.toolSettings;
        switch (row.field) {
            case "zoomFov" -> config.zoomFov = Math.max(10.0f, Math.min(90.0f, value));
            case "zoomDurationMs" -> config.zoomDurationMs = Math.round(value);
            case "hitboxMaxDistance" -> t.hitboxMaxDistance = Math.round(value);
            case "freelookSensitivity" -> t.freelookSensitivity = value;
            case "fullbrightStrength" -> t.fullbrightStrength = value;
            case "potionsMaxRows" -> t.potionsMaxRows = Math.round(value);
            case "crosshairLength" -> t.crosshairLength = Math.round(value);
            case "cpsWindowMs" -> t.cpsWindowMs = Math.round(value);
            case "menuBackgroundOpacity" -> t.menuBackgroundOpacity = value;
            case "scale" -> {
                DradevanHudConfig.HudModule m = config.modules.get(row.moduleId);
                if (m != null) m.scale = Math.max(0.5f, Math.min(2.0f, value));
            }
            default -> {
            }
        }
        // Runs after every write, whichever field changed, including zoomFov, which lives on the
        // config rather than on toolSettings.
        config.toolSettings.clamp();
    }

    private boolean getBool(Row row) {
        DradevanHudConfig.ToolSettings t = config.toolSettings;
        return switch (row.field) {
            case "sprintShowChip" -> t.sprintShowChip;
            case "stopwatchShowHours" -> t.stopwatchShowHours;
            case "sessionShowDistance" -> t.sessionShowDistance;
            case "inventoryShowCount" -> t.inventoryShowCount;
            case "fpsShowLabel" -> t.fpsShowLabel;
            case "serverShowPing" -> t.serverShowPing;
            case "coordsShowFacing" -> t.coordsShowFacing;
            case "keystrokesShowMouse" -> t.keystrokesShowMouse;
            case "armorShowDurability" -> t.armorShowDurability;
            default -> false;
        };
    }

    private void setBool(Row row, boolean value) {
        DradevanHudConfig.ToolSettings t = config.toolSettings;
        switch (row.field) {
            case "sprintShowChip" -> t.sprintShowChip = value;
            case "stopwatchShowHours" -> t.stopwatchShowHours = value;
            case "sessionShowDistance" -> t.sessionShowDistance = value;
            case "inventoryShowCount" -> t.inventoryShowCount = value;
            case "fpsShowLabel" -> t.fpsShowLabel = value;
            case "serverShowPing" -> t.serverShowPing = value;
            case "coordsShowFacing" -> t.coordsShowFacing = value;
            case "keystrokesShowMouse" -> t.keystrokesShowMouse = value;
            case "armorShowDurability" -> t.armorShowDurability = value;
            default -> {
            }
        }
    }

    /**
     * The INT check comes first, so integer rows always show rounded value plus unit. Scale and
     * freelook rows print two decimals and an "x", while the two 0 to 1 fields show a percentage,
     * for example fullbrightStrength 0.42 gives "42%".
     */
    private String formatValue(Row row) {
        float value = getNumber(row);
        if (row.kind == Kind.INT) return Math.round(value) + row.unit;
        if ("scale".equals(row.field)) return String.format("%.2fx", value);
        if ("menuBackgroundOpacity".equals(row.field) || "fullbrightStrength".equals(row.field)) {
            return Math.round(value * 100f) + "%";
        }
        if ("freelookSensitivity".equals(row.field)) return String.format("%.2fx", value);
        return String.format("%.1f", value) + row.unit;
    }

    private void drawSlider(class_332 ctx, Row row, int index, int mx, int my) {
        int labelY = rowLabelY(index);
        int trackY = rowTrackY(index);
        String label = class_2561.method_43471(row.labelKey).getString() + "  " + formatValue(row);
        // Progress is the value's fraction of the row's range, for example zoomFov 50 in 10..90
        // gives 0.5. Only non-toggle rows reach here, so max is never equal to min.
        float progress = (getNumber(row) - row.min) / (row.max - row.min);

        ctx.method_25303(this.field_22793, label, sliderX(), labelY, 0xFFCBD5E1);
        ctx.method_25294(sliderX(), trackY, sliderX() + sliderW(), trackY + 5, 0xFF12192B);
        DradevanClientMod.drawRectBorder(ctx, sliderX(), trackY, sliderW(), 5, 0xFF334155);

        // The fill width is clamped to the track so an out-of-range stored value cannot draw past
        // either end.
        int fillW = Math.max(0, Math.min(sliderW(), Math.round(progress * sliderW())));
        ctx.method_25294(sliderX(), trackY, sliderX() + fillW, trackY + 5, 0xFF8B5CF6);
        // The knob is 6 px wide and centered on the fill edge.
        int knobX = sliderX() + fillW - 3;
        boolean hover = sliderHit(mx, my, trackY);
        ctx.method_25294(knobX, trackY - 2, knobX + 6, trackY + 7, hover ? 0xFFC4B5FD : 0xFFF8FAFC);
    }

    private void drawToggle(class_332 ctx, Row row, int index, int mx, int my) {
        int y = rowLabelY(index);
        boolean enabled = getBool(row);
        boolean hover = toggleHit(mx, my, index);

        ctx.method_25303(this.field_22793, class_2561.method_43471(row.labelKey).getString(), sliderX(), y + 2, 0xFFCBD5E1);
        int tx = toggleX();
        ctx.method_25294(tx, y, tx + 40, y + 14, enabled ? 0x3822C55E : 0x1AFFFFFF);
        DradevanClientMod.drawRectBorder(ctx, tx, y, 40, 14, hover ? 0xAA8B5CF6 : (enabled ? 0x8822C55E : 0x33FFFFFF));
        ctx.method_25300(this.field_22793, enabled ? "ON" : "OFF", tx + 20, y + 3, enabled ? 0xFF34D399 : 0xFF94A3B8);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        DradevanUiDraw.drawMenuBackground(ctx, this.field_22789, this.field_22790, config.dradevanBackground);
        DradevanUiDraw.drawTopBar(ctx, this.field_22793, this.field_22789, "hudclient.example", 200);
        int px = panelX(), py = panelY();
        DradevanUiDraw.drawGlassCard(ctx, px, py, panelW(), panelH());

        ctx.method_25303(this.field_22793, class_2561.method_43471("dradevan.tool." + toolId).getString(), px + 18, py + 14, 0xFFF8FAFC);
        ctx.method_25303(this.field_22793, class_2561.method_43471("dradevan.tool.hint").getString(), px + 18, py + 30, 0xFF94A3B8);

        // The header is always drawn, and the empty message replaces rows when the tool has none.
        if (rows.isEmpty()) {
            ctx.method_25303(this.field_22793, class_2561.method_43471("dradevan.tool.empty").getString(), sliderX(), py + 60, 0xFF64748B);
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.kind == Kind.TOGGLE) drawToggle(ctx, row, i, mouseX, mouseY);
            else drawSlider(ctx, row, i, mouseX, mouseY);
        }

        boolean backHover = backHit(mouseX, mouseY);
        ctx.method_25294(sliderX(), backY(), sliderX() + sliderW(), backY() + 20, backHover ? 0xFF232F4A : 0xFF161E32);
        DradevanClientMod.drawRectBorder(ctx, sliderX(), backY(), sliderW(), 20, backHover ? 0xAA8B5CF6 : 0x33FFFFFF);
        ctx.method_25300(this.field_22793, class_2561.method_43471("dradevan.tool.back").getString(), sliderX() + sliderW() / 2, backY() + 6, 0xFFE2E8F0);
    }

    private void applySlider(Row row, double mx) {
        // Maps the pointer x to a 0..1 fraction clamped at both ends, then into the row's range.
        // For example, with sliderX 48 and width 384, x 240 gives 0.5, so zoomFov becomes 10 + 0.5
        // * 80 = 50.
        float progress = (float) Math.max(0.0, Math.min(1.0, (mx - sliderX()) / sliderW()));
        setNumber(row, row.min + progress * (row.max - row.min));
        // Saves on every press and drag step, so values persist even if the screen is never closed
        // normally.
        config.save();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button index 0 is handled here; any other button goes to the superclass.
        if (click.method_74245() != 0) return super.method_25402(click, doubled);
        double mx = click.comp_4798(), my = click.comp_4799();
        // Rows are tested in order and the first hit wins; a toggle flips and saves at once, while
        // a slider hit also starts a drag.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.kind == Kind.TOGGLE) {
                if (toggleHit(mx, my, i)) {
                    setBool(row, !getBool(row));
                    config.save();
                    return true;
                }
            } else if (sliderHit(mx, my, rowTrackY(i))) {
                draggingRow = row;
                applySlider(row, mx);
                return true;
            }
        }
        // Checked after the rows, so it runs only when no row was hit.
        if (backHit(mx, my)) { this.method_25419(); return true; }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (draggingRow != null) {
            // Only the x position matters, so vertical motion during a drag is ignored.
            applySlider(draggingRow, click.comp_4798());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Ending a drag clears the row and saves once more, and the release is consumed.
        if (draggingRow != null) {
            draggingRow = null;
            config.save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        config.save();
        // Returns to the parent when both the client field and the parent are set; otherwise the
        // superclass's close behavior runs.
        if (this.field_22787 != null && this.parent != null) this.field_22787.method_1507(this.parent);
        else super.method_25419();
    }
}
