/*
 * Runs an in-game editor where each enabled module in DradevanHudConfig is drawn at its stored spot
 * and can be dragged, or resized with a corner grip. Position is stored as a percentage of screen
 * width and height, and size as a scale factor; both are turned into pixels each time they are
 * used. A press picks a module and a mode, and dragging updates target values, with optional
 * snapping to the screen center or to other modules' corners. Each drawn frame eases the live
 * module toward those targets, and release commits the targets and saves. Pills in the top bar
 * toggle snapping, reset defaults, open the tools screen or close the editor.
 */
package site.dradevan.client;

import java.util.Map;

import net.minecraft.class_437;

public class DradevanHudScreen extends class_437 {
    /**
     * Bounds for targetScale while resizing, so a drag can never push a module below half size or
     * above double size.
     */
    private static final float MIN_SCALE = 0.5F;
    private static final float MAX_SCALE = 2.0F;
    /**
     * Pixels of drag per 1.0 of scale: a 60 px drag adds 0.5, so a module at 1.0 goes to 1.5.
     */
    private static final double SCALE_PIXELS = 120.0D;
    private static final int GRIP_SIZE = 9;
    /**
     * Distance in pixels within which a dragged module's corner jumps to the screen center or to
     * another module's corner.
     */
    private static final float SNAP_THRESHOLD_PX = 6.0F;

    private final DradevanHudConfig config;
    private final net.minecraft.class_437 parent;
    /**
     * Id of the module under the current press, or null when none is held; while it is set, each
     * drawn frame eases that module toward the targets.
     */
    private String draggingId = null;
    private String selectedId = null;
    /**
     * Chooses whether a held press changes scale (true) or position (false).
     */
    private boolean resizing = false;
    private boolean snapEnabled = true;
    /**
     * Cursor position inside the module at press time, subtracted during drag so the module keeps
     * its grip point instead of jumping to the cursor.
     */
    private float dragOffsetX = 0.0F;
    private float dragOffsetY = 0.0F;
    /**
     * Position the held module is heading to, in percent of the screen; the draw method eases
     * toward it and release writes it directly.
     */
    private float targetPctX = 0.0F;
    private float targetPctY = 0.0F;
    private float resizeStartScale = 1.0F;
    private float targetScale = 1.0F;
    /**
     * Press point of a resize; scale is derived from the total distance from here, not from
     * per-event offsets.
     */
    private double resizeStartX = 0.0D;
    private double resizeStartY = 0.0D;
    /**
     * Zero means no frame has been drawn yet, which makes the first frame use a fixed 16 ms step.
     */
    private long lastFrameNs = 0L;
    /**
     * Pixel coordinate of the snap line to draw, or -1 when no snap is active on that axis.
     */
    private int activeSnapGuideX = -1;
    private int activeSnapGuideY = -1;

    /**
     * Filled by layoutTopButtons before both drawing and hit testing, so pills and clicks always
     * agree on the current width.
     */
    private int snapBtnX;
    private int snapBtnW;
    private int resetBtnX;
    private int resetBtnW;
    private int toolsBtnX;
    private int toolsBtnW;
    private int doneBtnX;
    private int doneBtnW;

    public DradevanHudScreen(DradevanHudConfig config) {
        this(config, null, true);
    }

    public DradevanHudScreen(DradevanHudConfig config, net.minecraft.class_437 parent) {
        this(config, parent, true);
    }

    public DradevanHudScreen(DradevanHudConfig config, net.minecraft.class_437 parent, boolean compact) {
        super(net.minecraft.class_2561.method_43470("Dradevan HUD Editor"));
        this.config = config;
        this.parent = parent;
    }

    /**
     * Converts the stored percent to pixels, e.g. x 25 on a 400 px wide screen gives round(0.25 *
     * 400) = 100; the crosshair ignores its stored value and is always centered.
     */
    private int moduleX(DradevanHudConfig.HudModule m) {
        if ("crosshair".equals(m.id)) {
            int[] sz = moduleSize(net.minecraft.class_310.method_1551(), m);
            return this.field_22789 / 2 - sz[0] / 2;
        }
        return Math.round(m.x / 100.0F * this.field_22789);
    }

    private int moduleY(DradevanHudConfig.HudModule m) {
        if ("crosshair".equals(m.id)) {
            int[] sz = moduleSize(net.minecraft.class_310.method_1551(), m);
            return this.field_22790 / 2 - sz[1] / 2;
        }
        return Math.round(m.y / 100.0F * this.field_22790);
    }

    /**
     * Returns {width, height} in pixels for the module as reported by
     * DradevanClientMod.getWidgetSize.
     */
    private int[] moduleSize(net.minecraft.class_310 mc, DradevanHudConfig.HudModule m) {
        return DradevanClientMod.getWidgetSize(mc, m.id, true);
    }

    /**
     * Places the grip so it overhangs the module's right edge by 2 px: px 100 and width 40 give
     * 100 + 40 + 2 - 9 = 133.
     */
    private int gripX(int px, int[] sz) {
        return px + sz[0] + 2 - GRIP_SIZE;
    }

    private int gripY(int py, int[] sz) {
        return py + sz[1] + 2 - GRIP_SIZE;
    }

    /**
     * The hit area is the grip widened by 2 px on the left and top and 1 px on the right and
     * bottom; with gx 133 it spans 131 to 143.
     */
    private boolean inGrip(double mx, double my, int px, int py, int[] sz) {
        int gx = gripX(px, sz);
        int gy = gripY(py, sz);
        return mx >= gx - 2 && mx <= gx + GRIP_SIZE + 1 && my >= gy - 2 && my <= gy + GRIP_SIZE + 1;
    }

    /**
     * Lays pills out right to left with 5 px gaps; on a 400 px screen Done starts at 336, Mod Menu
     * at 265, Reset at 214 and Snap at 145.
     */
    private void layoutTopButtons() {
        int right = this.field_22789 - 10;
        this.doneBtnW = 54;
        this.doneBtnX = right - this.doneBtnW;
        this.toolsBtnW = 66;
        this.toolsBtnX = this.doneBtnX - this.toolsBtnW - 5;
        this.resetBtnW = 46;
        this.resetBtnX = this.toolsBtnX - this.resetBtnW - 5;
        this.snapBtnW = 64;
        this.snapBtnX = this.resetBtnX - this.snapBtnW - 5;
    }

    @Override
    public void method_25394(net.minecraft.class_332 ctx, int mouseX, int mouseY, float delta) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        long nowNs = System.nanoTime();
        // Frame time in seconds, capped at 0.05 so a long pause cannot make the easing leap.
        float dt = this.lastFrameNs == 0L ? 0.016F : Math.min(0.05F, (nowNs - this.lastFrameNs) / 1_000_000_000.0F);
        this.lastFrameNs = nowNs;

        if (this.draggingId != null) {
            DradevanHudConfig.HudModule dm = this.config.modules.get(this.draggingId);
            if (dm != null) {
                // Frame-rate independent easing factor: at dt 0.016 it is about 0.40 of the
                // remaining gap per frame, at the 0.05 cap about 0.80.
                float alpha = 1.0F - (float) Math.exp(-32.0D * dt);
                if (this.resizing) {
                    dm.scale += (this.targetScale - dm.scale) * alpha;
                    // Exponential easing never quite arrives, so values this close are set equal
                    // to the target.
                    if (Math.abs(this.targetScale - dm.scale) < 0.002F) {
                        dm.scale = this.targetScale;
                    }
                } else {
                    dm.x += (this.targetPctX - dm.x) * alpha;
                    dm.y += (this.targetPctY - dm.y) * alpha;
                    if (Math.abs(this.targetPctX - dm.x) < 0.01F) {
                        dm.x = this.targetPctX;
                    }
                    if (Math.abs(this.targetPctY - dm.y) < 0.01F) {
                        dm.y = this.targetPctY;
                    }
                }
            }
        }

        DradevanUiDraw.drawMenuBackground(ctx, this.field_22789, this.field_22790, this.config.dradevanBackground);

        // Grid lines start below the top bar; vertical ones from y 35, horizontal ones from y 64.
        int gridCol = 0x10A78BFA;
        for (int gx = 32; gx < this.field_22789; gx += 32) {
            ctx.method_25294(gx, 35, gx + 1, this.field_22790, gridCol);
        }
        for (int gy = 64; gy < this.field_22790; gy += 32) {
            ctx.method_25294(0, gy, this.field_22789, gy + 1, gridCol);
        }

        ctx.method_25294(this.field_22789 / 2, 35, this.field_22789 / 2 + 1, this.field_22790, 0x26A78BFA);
        ctx.method_25294(0, this.field_22790 / 2, this.field_22789, this.field_22790 / 2 + 1, 0x2638BDF8);

        // Snap guides show only while moving a module, not while resizing.
        if (this.draggingId != null && !this.resizing) {
            if (this.activeSnapGuideX >= 0) {
                ctx.method_25294(this.activeSnapGuideX - 1, 35, this.activeSnapGuideX + 2, this.field_22790, 0x33A855F7);
                ctx.method_25294(this.activeSnapGuideX, 35, this.activeSnapGuideX + 1, this.field_22790, 0xDDA855F7);
            }
            if (this.activeSnapGuideY >= 0) {
                ctx.method_25294(0, this.activeSnapGuideY - 1, this.field_22789, this.activeSnapGuideY + 2, 0x3338BDF8);
                ctx.method_25294(0, this.activeSnapGuideY, this.field_22789, this.activeSnapGuideY + 1, 0xDD38BDF8);
            }
        }

        // The modules themselves are drawn by DradevanClientMod; the loop below only adds outlines,
        // highlights and grips on top.
        DradevanClientMod.renderHudModules(ctx, mc, true);

        // The footer module: the held module always wins, otherwise the first hovered one in map
        // order.
        DradevanHudConfig.HudModule activeHud = null;
        for (DradevanHudConfig.HudModule m : this.config.modules.values()) {
            if (!m.enabled) {
                continue;
            }
            int px = moduleX(m);
            int py = moduleY(m);
            int[] sz = moduleSize(mc, m);
            boolean isDragging = m.id.equals(this.draggingId);
            boolean isSel = m.id.equals(this.selectedId);
            // mouseY > 36 keeps the top bar from counting as hovering a module under it.
            boolean hoveringBox = mouseY > 36 && mouseX >= px - 3 && mouseX <= px + sz[0] + 3 && mouseY >= py - 3 && mouseY <= py + sz[1] + 3;

            if (isDragging || (activeHud == null && hoveringBox)) {
                activeHud = m;
            }

            int border = isDragging ? 0xFFC084FC
                    : isSel ? 0xDD8B5CF6
                    : hoveringBox ? 0xCC38BDF8
                    : 0x4094A3B8;

            if (isDragging) {
                DradevanUiDraw.drawRoundedRect(ctx, px - 4, py - 4, sz[0] + 8, sz[1] + 8, 0x248B5CF6);
            } else if (hoveringBox) {
                DradevanUiDraw.drawRoundedRect(ctx, px - 3, py - 3, sz[0] + 6, sz[1] + 6, 0x1638BDF8);
            }

            DradevanUiDraw.drawRoundedOutline(ctx, px - 2, py - 2, sz[0] + 4, sz[1] + 4, border);

            // Short ticks mark only the two top corners of a held, selected or hovered module.
            if (isDragging || isSel || hoveringBox) {
                ctx.method_25294(px - 2, py - 2, px + 2, py - 1, border);
                ctx.method_25294(px - 2, py - 2, px - 1, py + 2, border);
                ctx.method_25294(px + sz[0] - 2, py - 2, px + sz[0] + 2, py - 1, border);
                ctx.method_25294(px + sz[0] + 1, py - 2, px + sz[0] + 2, py + 2, border);
            }

            // Every enabled module gets a grip, including the crosshair, which can be resized but
            // not moved.
            int gx = gripX(px, sz);
            int gy = gripY(py, sz);
            boolean gripActive = isDragging && this.resizing;
            boolean gripHover = mouseY > 36 && inGrip(mouseX, mouseY, px, py, sz);
            int gripCol = gripActive ? 0xFF38BDF8 : gripHover ? 0xFFC084FC : 0x888B5CF6;
            DradevanUiDraw.drawRoundedRect(ctx, gx, gy, GRIP_SIZE, GRIP_SIZE, 0xE60B1120);
            DradevanUiDraw.drawRoundedOutline(ctx, gx, gy, GRIP_SIZE, GRIP_SIZE, gripCol);
            ctx.method_25294(gx + 3, gy + GRIP_SIZE - 4, gx + GRIP_SIZE - 3, gy + GRIP_SIZE - 3, gripCol);
            ctx.method_25294(gx + GRIP_SIZE - 4, gy + 3, gx + GRIP_SIZE - 3, gy + GRIP_SIZE - 3, gripCol);
        }

        DradevanUiDraw.drawTopBar(ctx, this.field_22793, this.field_22789, "HUD Editor", 268);

        layoutTopButtons();
        drawTopPill(ctx, this.snapBtnX, 7, this.snapBtnW, 20, this.snapEnabled ? "Snap: ON" : "Snap: OFF", mouseX, mouseY,
                this.snapEnabled ? 0xFF15313E : 0xFF131C30, this.snapEnabled ? 0xFF38BDF8 : 0xFF28354D, this.snapEnabled ? 0xFFBAE6FD : 0xFF94A3B8);
        drawTopPill(ctx, this.resetBtnX, 7, this.resetBtnW, 20, "Reset", mouseX, mouseY, 0xFF131C30, 0xFF28354D, 0xFFE2E8F0);
        drawTopPill(ctx, this.toolsBtnX, 7, this.toolsBtnW, 20, "Mod Menu", mouseX, mouseY, 0xFF131C30, 0xFF28354D, 0xFFE2E8F0);
        drawTopPill(ctx, this.doneBtnX, 7, this.doneBtnW, 20, "Done", mouseX, mouseY, 0xFF7C3AED, 0xFFC4B5FD, 0xFFFFFFFF);

        // Shows the active module's id, position and scale, or usage hints when none is active.
        String footer = activeHud != null
                ? String.format("%s  ·  X %.1f%%  ·  Y %.1f%%  ·  Scale %.2fx  ·  Right-click for settings",
                        activeHud.id.toUpperCase(), activeHud.x, activeHud.y, activeHud.scale)
                : "Drag to move  ·  Corner resizes  ·  Right-click module settings  ·  ESC to save";
        int fw = this.field_22793.method_1727(footer);
        int pw = fw + 18;
        int fx = (this.field_22789 - pw) / 2;
        // Keeps the footer at least 40 px from the top on very short screens.
        int fy = Math.max(40, this.field_22790 - 24);
        DradevanUiDraw.drawRoundedRect(ctx, fx, fy, pw, 18, 0xE60B1120);
        DradevanUiDraw.drawRoundedOutline(ctx, fx, fy, pw, 18, activeHud != null ? 0xAA8B5CF6 : 0xFF28354D);
        ctx.method_25300(this.field_22793, footer, fx + pw / 2, fy + 5, activeHud != null ? 0xFFF8FAFC : 0xFFCBD5E1);
    }

    private void drawTopPill(net.minecraft.class_332 ctx, int x, int y, int w, int h, String label, int mouseX, int mouseY, int bg, int border, int fg) {
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        // The Done pill is recognized by its own background value and gets a lighter hover fill of
        // the same hue; the others share one hover fill.
        int fill = hov ? (bg == 0xFF7C3AED ? 0xFF8B5CF6 : 0xFF1F2C48) : bg;
        int out = hov ? 0xFFC4B5FD : border;
        DradevanUiDraw.drawRoundedRect(ctx, x, y, w, h, fill);
        DradevanUiDraw.drawRoundedOutline(ctx, x, y, w, h, out);
        ctx.method_25300(this.field_22793, label, x + w / 2, y + 6, hov ? 0xFFFFFFFF : fg);
    }

    private boolean hitRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    @Override
    public boolean method_25402(net.minecraft.class_11909 click, boolean doubled) {
        double mx = click.comp_4798();
        double my = click.comp_4799();
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        layoutTopButtons();

        // Left presses in the top bar are always consumed, even between pills, so they never start
        // a drag on a module under the bar.
        if (click.method_74245() == 0 && my <= 34) {
            if (hitRect(mx, my, this.snapBtnX, 7, this.snapBtnW, 20)) {
                this.snapEnabled = !this.snapEnabled;
                return true;
            }
            if (hitRect(mx, my, this.resetBtnX, 7, this.resetBtnW, 20)) {
                // Defaults are saved at once, not only on close.
                this.config.resetDefaults();
                this.config.save();
                return true;
            }
            if (hitRect(mx, my, this.toolsBtnX, 7, this.toolsBtnW, 20)) {
                // Saves before leaving; the tools screen receives this editor's parent, so closing
                // it skips the editor.
                this.config.save();
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new DradevanToolsScreen(this.config, this.parent));
                }
                return true;
            }
            if (hitRect(mx, my, this.doneBtnX, 7, this.doneBtnW, 20)) {
                this.method_25419();
                return true;
            }
            return true;
        }

        // Right press over any enabled module's box, the crosshair included, opens its settings
        // with this editor as parent so it can return here.
        if (click.method_74245() == 1) {
            for (DradevanHudConfig.HudModule m : this.config.modules.values()) {
                if (!m.enabled) {
                    continue;
                }
                int px = moduleX(m);
                int py = moduleY(m);
                int[] sz = moduleSize(mc, m);
                if (mx >= px - 3 && mx <= px + sz[0] + 3 && my >= py - 3 && my <= py + sz[1] + 3) {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new DradevanToolSettingsScreen(this.config, this, m.id));
                    }
                    return true;
                }
            }
            return super.method_25402(click, doubled);
        }

        if (click.method_74245() != 0) {
            return super.method_25402(click, doubled);
        }

        for (DradevanHudConfig.HudModule m : this.config.modules.values()) {
            if (!m.enabled) {
                continue;
            }
            int px = moduleX(m);
            int py = moduleY(m);
            int[] sz = moduleSize(mc, m);
            // Grip is tested before the crosshair skip, so the crosshair can be resized but never
            // dragged; the first match in map order wins.
            if (inGrip(mx, my, px, py, sz)) {
                this.draggingId = m.id;
                this.selectedId = m.id;
                this.resizing = true;
                this.resizeStartScale = m.scale;
                this.targetScale = m.scale;
                this.resizeStartX = mx;
                this.resizeStartY = my;
                return true;
            }
            if ("crosshair".equals(m.id)) {
                continue;
            }
            // Targets start at the current position so the first drawn frame does not move the
            // module before any drag.
            if (mx >= px - 3 && mx <= px + sz[0] + 3 && my >= py - 3 && my <= py + sz[1] + 3) {
                this.draggingId = m.id;
                this.selectedId = m.id;
                this.resizing = false;
                this.dragOffsetX = (float) (mx - px);
                this.dragOffsetY = (float) (my - py);
                this.targetPctX = m.x;
                this.targetPctY = m.y;
                this.activeSnapGuideX = -1;
                this.activeSnapGuideY = -1;
                return true;
            }
        }
        // A left press on empty space clears the selection.
        this.selectedId = null;
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(net.minecraft.class_11909 click, double offsetX, double offsetY) {
        if (this.draggingId != null) {
            DradevanHudConfig.HudModule m = this.config.modules.get(this.draggingId);
            if (m != null) {
                if (this.resizing) {
                    // Uses whichever axis moved further, keeping its sign: dx 150 and dy 20 give
                    // 1.0 + 150/120 = 2.25, clamped to 2.0; dragging left or up shrinks.
                    double dx = click.comp_4798() - this.resizeStartX;
                    double dy = click.comp_4799() - this.resizeStartY;
                    double delta = Math.abs(dx) >= Math.abs(dy) ? dx : dy;
                    float next = this.resizeStartScale + (float) (delta / SCALE_PIXELS);
                    this.targetScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, next));
                    return true;
                }
                // Skips position updates while the screen has no size, which avoids dividing by
                // zero below.
                if (this.field_22789 > 0 && this.field_22790 > 0) {
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    int[] sz = moduleSize(mc, m);
                    float rawPxX = (float) (click.comp_4798() - this.dragOffsetX);
                    float rawPxY = (float) (click.comp_4799() - this.dragOffsetY);
                    this.activeSnapGuideX = -1;
                    this.activeSnapGuideY = -1;

                    // The center has priority, since other modules are tried only on an axis still
                    // at -1; among others the first in map order within range wins. Example: width
                    // 400 and module width 40 give center 180, so a raw 184 snaps to 180 with the
                    // guide at 200.
                    if (this.snapEnabled) {
                        float centerPxX = this.field_22789 * 0.5F - sz[0] * 0.5F;
                        float centerPxY = this.field_22790 * 0.5F - sz[1] * 0.5F;
                        if (Math.abs(rawPxX - centerPxX) <= SNAP_THRESHOLD_PX) {
                            rawPxX = centerPxX;
                            this.activeSnapGuideX = this.field_22789 / 2;
                        }
                        if (Math.abs(rawPxY - centerPxY) <= SNAP_THRESHOLD_PX) {
                            rawPxY = centerPxY;
                            this.activeSnapGuideY = this.field_22790 / 2;
                        }

                        for (Map.Entry<String, DradevanHudConfig.HudModule> entry : this.config.modules.entrySet()) {
                            DradevanHudConfig.HudModule other = entry.getValue();
                            if (!other.enabled || other.id.equals(m.id)) {
                                continue;
                            }
                            int ox = moduleX(other);
                            int oy = moduleY(other);
                            if (this.activeSnapGuideX < 0 && Math.abs(rawPxX - ox) <= SNAP_THRESHOLD_PX) {
                                rawPxX = ox;
                                this.activeSnapGuideX = ox;
                            }
                            if (this.activeSnapGuideY < 0 && Math.abs(rawPxY - oy) <= SNAP_THRESHOLD_PX) {
                                rawPxY = oy;
                                this.activeSnapGuideY = oy;
                            }
                        }
                    }

                    // Keeps the module on screen: 4 px from the sides, below the top bar at 38,
                    // and 26 px above the bottom; sizes under 20 by 16 are treated as that size.
                    float minY = 38.0F;
                    rawPxX = Math.max(4.0F, Math.min(this.field_22789 - Math.max(20, sz[0]) - 4.0F, rawPxX));
                    rawPxY = Math.max(minY, Math.min(this.field_22790 - Math.max(16, sz[1]) - 26.0F, rawPxY));
                    // Converts to percent with a final clamp, e.g. 180 px of 400 becomes 45.0.
                    this.targetPctX = Math.max(0.40F, Math.min(96F, rawPxX / this.field_22789 * 100.0F));
                    this.targetPctY = Math.max(1.0F, Math.min(95F, rawPxY / this.field_22790 * 100.0F));
                    return true;
                }
            }
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(net.minecraft.class_11909 click) {
        if (this.draggingId != null) {
            DradevanHudConfig.HudModule dm = this.config.modules.get(this.draggingId);
            if (dm != null) {
                // Commits the target directly, since easing may not have finished when the button
                // is released.
                if (this.resizing) {
                    dm.scale = targetScale;
                } else {
                    dm.x = this.targetPctX;
                    dm.y = this.targetPctY;
                }
            }
            this.draggingId = null;
            this.resizing = false;
            this.activeSnapGuideX = -1;
            this.activeSnapGuideY = -1;
            // Every completed move or resize is saved at once.
            this.config.save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25419() {
        this.config.save();
        if (this.field_22787 != null && this.parent != null) {
            this.field_22787.method_1507(this.parent);
        } else {
            super.method_25419();
        }
    }
}
