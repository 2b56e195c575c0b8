/*
 * The launcher's small view kit, in the pages' dark slate and violet palette: dp conversion,
 * styled labels, rounded backgrounds, press feedback, segmented tabs, named line icons and a pill
 * switch. Views are built in code, so everything here takes a Context.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Holds only static helpers and nested views; the private constructor keeps it from being
 * instantiated.
 */
final class UiKit {

    /**
     * Palette used by the helpers below: ACCENT with ACCENT_STROKE marks active or primary
     * elements, CARD with CARD_STROKE frames surfaces, and TEXT and MUTED colour active and
     * inactive labels, as applySegmentStyle and PillToggleView show.
     */
    static final int ACCENT = 0xFF8B5CF6;
    static final int ACCENT_STROKE = 0xFFA855F7;
    static final int CARD = 0xFF101729;
    static final int CARD_STROKE = 0xFF23304A;
    static final int TEXT = 0xFFF8FAFC;
    static final int MUTED = 0xFF94A3B8;

    private UiKit() {
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.0, dp(ctx, 10) gives 20,
     * and at density 1.5, dp(ctx, 1) gives round(1.5) = 2.
     */
    static int dp(Context ctx, float value) {
        return Math.round(value * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * sp goes to setTextSize, which reads it as scaled pixels, so labels follow the user's font
     * size setting; bold only picks the style of the default typeface.
     */
    static TextView text(Context ctx, String value, float sp, int argb, boolean bold) {
        TextView t = new TextView(ctx);
        t.setText(value);
        t.setTextSize(sp);
        t.setTextColor(argb);
        t.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        return t;
    }

    /**
     * Each call builds a new GradientDrawable, so views never share one mutable background.
     */
    static Drawable rounded(Context ctx, int fill, int stroke, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(ctx, radiusDp));
        // The stroke stays at least 1 pixel even where 1 dp rounds down to 0, as at density 0.4.
        d.setStroke(Math.max(1, dp(ctx, 1)), stroke);
        return d;
    }

    /**
     * Button and card backgrounds differ only in fill, stroke and radius: buttons use 10 dp
     * corners, cards 12 dp.
     */
    static Drawable accentBtnBg(Context ctx) {
        return rounded(ctx, ACCENT, ACCENT_STROKE, 10);
    }

    static Drawable ghostBtnBg(Context ctx) {
        return rounded(ctx, 0x1AF8FAFC, CARD_STROKE, 10);
    }

    static Drawable cardBg(Context ctx) {
        return rounded(ctx, CARD, CARD_STROKE, 12);
    }

    /**
     * Shrinks the view a little while it is pressed. The listener returns false, so the press
     * still reaches the view's own click handling.
     */
    static void attachSpringTouch(View v) {
        // Replaces any touch listener set earlier on the view; scaling runs around the view's
        // pivot, by default its centre.
        v.setOnTouchListener((view, e) -> {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // UP and CANCEL both restore full size, so a press that slides off or is taken by
                // a parent does not leave the view shrunk.
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
            }
            return false;
        });
    }

    static void applySegmentStyle(TextView tab, boolean active) {
        Context ctx = tab.getContext();
        // Both states use 8 dp corners and a stroke, so switching a tab changes colour but not its
        // outline size; the inactive fill is fully transparent.
        tab.setBackground(active ? rounded(ctx, ACCENT, ACCENT_STROKE, 8) : rounded(ctx, 0x00000000, CARD_STROKE, 8));
        tab.setTextColor(active ? TEXT : MUTED);
    }

    /** A line icon drawn from its name; an unknown name draws a dot. */
    static class VectorIconView extends View {
        /**
         * Null becomes an empty string, because a switch on a null String throws; the empty name
         * then draws the default dot.
         */
        private final String name;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        VectorIconView(Context ctx, String name, int argb) {
            super(ctx);
            this.name = name != null ? name : "";
            paint.setColor(argb);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas c) {
            float w = getWidth();
            float h = getHeight();
            // Icons are traced on a 24 by 24 grid; the largest centred square is used, e.g. a 48
            // by 36 view gives s = 36, a shift of 6 to the right and a scale of 1.5.
            float s = Math.min(w, h);
            // Before layout, or when either side is zero, nothing is drawn.
            if (s <= 0) return;
            // The save and restore pair keeps the translate and scale from leaking into later
            // drawing on this canvas.
            c.save();
            c.translate((w - s) / 2f, (h - s) / 2f);
            c.scale(s / 24f, s / 24f);
            // The width is in grid units, so it scales with the icon: 2.2 becomes 3.3 pixels at
            // scale 1.5.
            paint.setStrokeWidth(2.2f);
            // The path is reused across frames, so it must be cleared before each icon is traced.
            path.reset();
            switch (name) {
                case "upload":
                    path.moveTo(12, 16); path.lineTo(12, 4);
                    path.moveTo(7, 9); path.lineTo(12, 4); path.lineTo(17, 9);
                    path.moveTo(4, 16); path.lineTo(4, 20); path.lineTo(20, 20); path.lineTo(20, 16);
                    break;
                case "plus":
                    path.moveTo(12, 5); path.lineTo(12, 19);
                    path.moveTo(5, 12); path.lineTo(19, 12);
                    break;
                case "play":
                    path.moveTo(7, 4); path.lineTo(19, 12); path.lineTo(7, 20); path.close();
                    break;
                case "folder":
                    path.moveTo(3, 6); path.lineTo(9, 6); path.lineTo(11, 8); path.lineTo(21, 8);
                    path.lineTo(21, 19); path.lineTo(3, 19); path.close();
                    break;
                case "save":
                    path.moveTo(5, 4); path.lineTo(16, 4); path.lineTo(20, 8); path.lineTo(20, 20);
                    path.lineTo(5, 20); path.close();
                    path.moveTo(8, 4); path.lineTo(8, 9); path.lineTo(15, 9); path.lineTo(15, 4);
                    break;
                case "grid":
                    for (int i = 0; i < 4; i++) {
                        // Four lines each way at 4, 9.33, 14.67 and 20 split the 4 to 20 square
                        // into three by three cells.
                        float p = 4 + i * 16f / 3f;
                        path.moveTo(p, 4); path.lineTo(p, 20);
                        path.moveTo(4, p); path.lineTo(20, p);
                    }
                    break;
                case "magnet":
                    path.moveTo(6, 4); path.lineTo(6, 12);
                    // The arc begins at (6, 12), where the line just ended, and sweeps -180
                    // degrees from the left through the bottom to (18, 12), forming the U.
                    path.arcTo(new RectF(6, 6, 18, 18), 180, -180);
                    path.lineTo(18, 4);
                    path.moveTo(6, 8); path.lineTo(10, 8);
                    path.moveTo(14, 8); path.lineTo(18, 8);
                    break;
                case "reset":
                    // addArc starts a new contour and leaves a 60 degree gap at the top, between
                    // 240 and 300 degrees, beside which the arrow head is drawn.
                    path.addArc(new RectF(5, 5, 19, 19), -60, 300);
                    path.moveTo(15, 3); path.lineTo(16, 7); path.lineTo(20, 6);
                    break;
                case "trash":
                    path.moveTo(4, 7); path.lineTo(20, 7);
                    path.moveTo(9, 7); path.lineTo(9, 4); path.lineTo(15, 4); path.lineTo(15, 7);
                    path.moveTo(6, 7); path.lineTo(7, 20); path.lineTo(17, 20); path.lineTo(18, 7);
                    break;
                default:
                    path.addCircle(12, 12, 3, Path.Direction.CW);
                    break;
            }
            c.drawPath(path, paint);
            c.restore();
        }
    }

    /** A pill switch: violet with the knob right when on, slate with the knob left when off. */
    static class PillToggleView extends View {
        interface OnCheckedChangeListener {
            void onCheckedChanged(PillToggleView view, boolean checked);
        }

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF track = new RectF();
        /**
         * Only setChecked changes this; taps go through it with notify true, so user taps reach
         * the listener while code can set the state silently.
         */
        private boolean checked;
        private OnCheckedChangeListener listener;

        PillToggleView(Context ctx, boolean checked) {
            super(ctx);
            this.checked = checked;
            // setOnClickListener also makes the view clickable, so taps arrive without further
            // setup.
            setOnClickListener(v -> setChecked(!this.checked, true));
        }

        void setOnCheckedChangeListener(OnCheckedChangeListener l) {
            listener = l;
        }

        /** Changes the state; the listener hears of it only when notify is true. */
        void setChecked(boolean value, boolean notify) {
            // Setting the current value again does nothing, with no redraw and no callback, so a
            // listener that sets the same value does not loop.
            if (checked == value) return;
            checked = value;
            // The redraw is scheduled before the listener runs, so the new colours appear even if
            // the listener throws.
            invalidate();
            if (notify && listener != null) listener.onCheckedChanged(this, value);
        }

        @Override
        protected void onDraw(Canvas c) {
            float w = getWidth();
            float h = getHeight();
            if (w <= 0 || h <= 0) return;
            track.set(0, 0, w, h);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checked ? ACCENT : CARD_STROKE);
            // A corner radius of half the height makes both ends full semicircles.
            c.drawRoundRect(track, h / 2f, h / 2f, paint);
            paint.setColor(TEXT);
            // The knob is inset by one eighth of the height, at least 1 pixel: at h = 40 the inset
            // is 5 and r = 15; its centre sits h/2 from an end, so it is concentric with that
            // rounded end.
            float r = h / 2f - Math.max(1f, h / 8f);
            c.drawCircle(checked ? w - h / 2f : h / 2f, h / 2f, r, paint);
        }
    }
}
