/*
 * Draws small pixel-art icons on a dark rounded square, picking one of several fixed 8x8 cell
 * patterns by a string id. ICON_IDS and ICON_LABELS are parallel arrays, so the same index gives
 * an icon's id and its label, for building a picker. BlockIconView renders whichever id it holds
 * and repaints when setIconId changes it.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Procedurally drawn 8x8 pixel-art icons. */
public final class MinecraftIcons {
    /**
     * Order must match ICON_LABELS. onDraw matches each of these ids, and any id it does not match
     * draws the grass pattern.
     */
    public static final String[] ICON_IDS = {"grass", "sword", "obsidian", "pearl", "dradevan", "command", "redstone", "tnt", "star"};
    public static final String[] ICON_LABELS = {"Terrain Block", "Crystal Blade", "Obsidian", "Ender Sphere", "Dradevan Core", "Logic Core", "Redstone", "Blaster Block", "Astral Star"};
    private MinecraftIcons() {}

    public static final class BlockIconView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        /**
         * Never null: both the constructor and the setter map null to "grass".
         */
        private String iconId;

        public BlockIconView(Context c, String id) {
            super(c);
            iconId = id == null ? "grass" : id;
            paint.setStyle(Paint.Style.FILL);
        }

        public void setIconId(String id) {
            iconId = id == null ? "grass" : id;
            // invalidate schedules onDraw so the new pattern appears.
            invalidate();
        }

        /**
         * Fills a w-by-h block of grid cells starting at cell (gx, gy), each cell u pixels square
         * and offset by (x, y). For example, with u=10, gx=6 and w=2, the block spans x+60 to
         * x+80.
         */
        private void px(Canvas c, float x, float y, float u, int gx, int gy, int w, int h, int col) {
            paint.setColor(col);
            c.drawRect(x + gx * u, y + gy * u, x + (gx + w) * u, y + (gy + h) * u, paint);
        }

        @Override
        protected void onDraw(Canvas c) {
            super.onDraw(c);
            final float w = getWidth();
            final float h = getHeight();
            // Drawing into the largest centered square keeps the icon square in any view. A
            // 200x100 view gives s=100, x0=50 and y0=0.
            final float s = Math.min(w, h);
            final float x0 = (w - s) * 0.5f;
            final float y0 = (h - s) * 0.5f;
            paint.setColor(0xFF0F172A);
            rect.set(x0, y0, x0 + s, y0 + s);
            // The corner radius is 18% of the square's side.
            c.drawRoundRect(rect, s * 0.18f, s * 0.18f, paint);
            final float inset = s * 0.10f;
            final float ox = x0 + inset;
            final float oy = y0 + inset;
            // The grid is inset 10% on each side and split into 8 cells; with s=100, inset is 10
            // and u=(100-20)/8=10.
            final float u = (s - inset * 2f) / 8f;
            // Later px calls paint over earlier ones, so each pattern lays down its base fill
            // first and then the details on top.
            if ("sword".equals(iconId)) {
                px(c, ox, oy, u, 6, 0, 2, 2, 0xFF67E8F9); px(c, ox, oy, u, 5, 1, 2, 2, 0xFF22D3EE);
                px(c, ox, oy, u, 4, 2, 2, 2, 0xFF06B6D4); px(c, ox, oy, u, 3, 3, 2, 2, 0xFF0891B2);
                px(c, ox, oy, u, 1, 4, 3, 1, 0xFFF59E0B); px(c, ox, oy, u, 3, 5, 1, 2, 0xFFF59E0B);
                px(c, ox, oy, u, 1, 6, 2, 1, 0xFF92400E); px(c, ox, oy, u, 0, 7, 2, 1, 0xFF78350F);
            } else if ("obsidian".equals(iconId)) {
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFF1E1B2E); px(c, ox, oy, u, 1, 1, 2, 2, 0xFF3B0764);
                px(c, ox, oy, u, 5, 2, 2, 2, 0xFF581C87); px(c, ox, oy, u, 2, 5, 3, 2, 0xFF4C1D95);
                px(c, ox, oy, u, 6, 6, 1, 1, 0xFFA855F7); px(c, ox, oy, u, 2, 2, 1, 1, 0xFFC084FC);
            } else if ("pearl".equals(iconId)) {
                px(c, ox, oy, u, 2, 1, 4, 6, 0xFF0F766E); px(c, ox, oy, u, 1, 2, 6, 4, 0xFF14B8A6);
                px(c, ox, oy, u, 2, 2, 4, 4, 0xFF2DD4BF); px(c, ox, oy, u, 3, 3, 2, 2, 0xFF042F2E);
                px(c, ox, oy, u, 2, 2, 1, 1, 0xFFCCFBF1);
            } else if ("dradevan".equals(iconId) || "creeper".equals(iconId)) {
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFF15192B); px(c, ox, oy, u, 0, 0, 8, 1, 0xFF312E81);
                px(c, ox, oy, u, 0, 7, 8, 1, 0xFF312E81); px(c, ox, oy, u, 1, 1, 1, 3, 0xFFA78BFA);
                px(c, ox, oy, u, 6, 1, 1, 3, 0xFFA78BFA); px(c, ox, oy, u, 2, 3, 1, 2, 0xFF8B5CF6);
                px(c, ox, oy, u, 5, 3, 1, 2, 0xFF8B5CF6); px(c, ox, oy, u, 3, 5, 2, 2, 0xFF38BDF8);
                px(c, ox, oy, u, 3, 1, 2, 1, 0xFFE0E7FF);
            } else if ("command".equals(iconId)) {
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFFC27849); px(c, ox, oy, u, 1, 1, 6, 6, 0xFFA15D35);
                px(c, ox, oy, u, 2, 2, 4, 4, 0xFF1E293B); px(c, ox, oy, u, 3, 2, 2, 1, 0xFF38BDF8);
                px(c, ox, oy, u, 2, 3, 1, 2, 0xFF22C55E); px(c, ox, oy, u, 5, 3, 1, 2, 0xFFEF4444);
                px(c, ox, oy, u, 3, 5, 2, 1, 0xFFFACC15);
            } else if ("redstone".equals(iconId)) {
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFF991B1B); px(c, ox, oy, u, 1, 1, 6, 6, 0xFFDC2626);
                px(c, ox, oy, u, 2, 2, 2, 2, 0xFFF87171); px(c, ox, oy, u, 5, 4, 2, 2, 0xFFEF4444);
                px(c, ox, oy, u, 1, 5, 2, 2, 0xFFB91C1C);
            } else if ("tnt".equals(iconId)) {
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFFDC2626); px(c, ox, oy, u, 0, 2, 8, 4, 0xFFF8FAFC);
                px(c, ox, oy, u, 1, 3, 1, 2, 0xFF0F172A); px(c, ox, oy, u, 3, 3, 2, 2, 0xFF0F172A);
                px(c, ox, oy, u, 6, 3, 1, 2, 0xFF0F172A); px(c, ox, oy, u, 0, 0, 2, 2, 0xFFB91C1C);
                px(c, ox, oy, u, 6, 6, 2, 2, 0xFFB91C1C);
            } else if ("star".equals(iconId)) {
                px(c, ox, oy, u, 3, 0, 2, 8, 0xFFE0E7FF); px(c, ox, oy, u, 0, 3, 8, 2, 0xFFE0E7FF);
                px(c, ox, oy, u, 2, 2, 4, 4, 0xFFC4B5FD); px(c, ox, oy, u, 3, 3, 2, 2, 0xFFFFFFFF);
            } else {
                // Fallback used for "grass" and for any id not matched above. The green top rows
                // are painted over the brown fill.
                px(c, ox, oy, u, 0, 0, 8, 8, 0xFF7C4D2B); px(c, ox, oy, u, 1, 4, 2, 2, 0xFF6B3F21);
                px(c, ox, oy, u, 5, 5, 2, 2, 0xFF5D361B); px(c, ox, oy, u, 0, 0, 8, 2, 0xFF4ADE80);
                px(c, ox, oy, u, 0, 2, 2, 1, 0xFF22C55E); px(c, ox, oy, u, 3, 2, 2, 2, 0xFF22C55E);
                px(c, ox, oy, u, 6, 2, 2, 1, 0xFF16A34A);
            }
        }
    }
}
