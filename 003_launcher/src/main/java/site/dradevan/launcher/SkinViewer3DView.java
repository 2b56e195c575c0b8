/*
 * Draws a player skin as an animated blocky figure on a plain Canvas and manages where each
 * username's skin comes from. Every frame onDraw builds boxes for the body parts and cape. Each
 * box's corners are rotated locally, then by the shared yaw and pitch, and perspective-projected;
 * emitFace keeps only faces turned toward the viewer as Quads, which are depth-sorted and painted
 * back to front. setUsername tries a custom file, a saved alias, the static cache and then a
 * background download, in that order, and the static helpers keep file, preferences and cache in
 * step. A self-reposting ticker animates only while the view can be seen.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DradeVan 3D skin viewer: a software-projected blocky player model with a
 * cape, an optional waving arm and a drag-to-rotate camera.
 *
 * No GL — each face is cut from the player skin and drawn as two textured
 * triangles with nearest-neighbor filtering so the texture stays pixel-crisp.
 * Capes cycle through four styles (Nebula, Cyber, Emerald, Obsidian) plus
 * Off via cycleCape.
 *
 * Lifecycle:
 * - Frame ticker (~30fps) is only running while the view is attached, visible
 *   in the hierarchy, and not paused. Call setAnimationPaused(true) when
 *   hiding the host fragment/tab so the ticker stops posting work.
 */
public final class SkinViewer3DView extends View {

    // ─── Capes ───────────────────────────────────────────────────────────────
    public static final String[] CAPE_IDS    = {"nebula", "cyber", "emerald", "obsidian", "none"};
    /**
     * CAPE_LABELS is indexed by the same capeIndex as CAPE_IDS, so both arrays must keep the same
     * length and order; the last entry, "none", has no texture and onDraw adds no cape for it.
     */
    public static final String[] CAPE_LABELS = {"Cape: Nebula", "Cape: Cyber", "Cape: Emerald",
                                                "Cape: Obsidian", "Cape: Off"};

    // ─── Skin cache / custom skins ───────────────────────────────────────────
    private static final Map<String, Bitmap> SKIN_CACHE = Collections.synchronizedMap(new HashMap<>());
    /**
     * Main-looper handler that the download thread in setUsername uses to hand the decoded bitmap
     * back to the UI thread; SKIN_CACHE above is static, so a skin loaded by one view instance is
     * reused by every other instance in the process.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Resolves the on-disk custom-skin file for a username (case-insensitive). */
    public static File getCustomSkinFile(Context ctx, String username) {
        // Null or blank names fall back to "steve", and the name is lowercased so "Alex" and
        // "alex" map to the same file.
        String safe = (username == null || username.trim().isEmpty())
            ? "steve" : username.trim().toLowerCase();
        // Every character outside a-z, 0-9, underscore and hyphen becomes an underscore, so "
        // Alex.B " ends up as alex_b.png.
        safe = safe.replaceAll("[^a-z0-9_\\-]", "_");
        File dir = new File(ctx.getFilesDir(), "custom_skins");
        // The directory is created on demand, so callers can write to the returned file straight
        // away.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, safe + ".png");
    }

    /** Returns the skin name saved for this username, or an empty string. */
    public static String getSavedSkinName(Context ctx, String username) {
        // Same key normalisation as getCustomSkinFile but without the character replacement;
        // returns an empty string when nothing was saved.
        String key = (username == null || username.trim().isEmpty())
            ? "steve" : username.trim().toLowerCase();
        return ctx.getSharedPreferences("dradevan_custom_skins_v1", Context.MODE_PRIVATE)
            .getString("name_" + key, "");
    }

    /** Saves the skin name to look up for this username and drops its custom skin file. */
    public static void setSavedSkinName(Context ctx, String username, String skinName) {
        String key = (username == null || username.trim().isEmpty())
            ? "steve" : username.trim().toLowerCase();
        // A null name is stored as an empty string, which setUsername treats as no alias and so
        // looks up the plain username.
        String value = skinName == null ? "" : skinName.trim();
        ctx.getSharedPreferences("dradevan_custom_skins_v1", Context.MODE_PRIVATE)
            .edit().putString("name_" + key, value).apply();
        // Choosing a named skin deletes any custom file for this user, so setUsername's disk check
        // cannot shadow the alias on the next load.
        File f = getCustomSkinFile(ctx, username);
        if (f.exists()) f.delete();
        // Only the entry under the username key is evicted; a bitmap cached under the alias's own
        // key stays and is reused.
        SKIN_CACHE.remove(key);
    }

    /** Persists a Bitmap as the custom skin for this username on disk. */
    public static void saveCustomSkinBitmap(Context ctx, String username, Bitmap bmp) throws Exception {
        File f = getCustomSkinFile(ctx, username);
        // The stream is closed in finally even if compress or flush throws; the exception still
        // reaches the caller, and the cache below is then left unchanged.
        FileOutputStream out = new FileOutputStream(f);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        String key = (username == null || username.trim().isEmpty())
            ? "steve" : username.trim().toLowerCase();
        // Cached under the lowercased username, which is the cache key setUsername uses for a user
        // with no saved alias.
        SKIN_CACHE.put(key, bmp);
    }

    /** Removes the custom skin for this username, reverting to the online skin. */
    public static void clearCustomSkin(Context ctx, String username) {
        String key = (username == null || username.trim().isEmpty())
            ? "steve" : username.trim().toLowerCase();
        File f = getCustomSkinFile(ctx, username);
        // Both the file and the alias are removed, so the next setUsername falls through to
        // downloading the skin under the plain username.
        if (f.exists()) f.delete();
        ctx.getSharedPreferences("dradevan_custom_skins_v1", Context.MODE_PRIVATE)
            .edit().remove("name_" + key).apply();
        // Evicting the entry stops the next lookup from returning the old custom bitmap instead of
        // fetching.
        SKIN_CACHE.remove(key);
    }

    /** Public helper so the launcher UI can pass a pre-decoded Bitmap
     * and trigger an immediate refresh. */
    public void applyCustomSkinBitmap(Bitmap bmp) {
        // A null bitmap is ignored and the current texture stays.
        if (bmp == null) return;
        skinBitmap = bmp;
        // The face crops were cut from the previous skin; nulling cachedFaceSource and clearing
        // the map releases them before the next cropSafe call.
        cachedFaceSource = null;
        faceCache.clear();
        // Nothing is persisted here; the bitmap lives in this view only until the next setUsername
        // or reloadSkin.
        invalidate();
    }

    /**
     * Reload whatever skin is currently active for this view's username,
     * e.g. after saving or clearing a custom skin.
     */
    public void reloadSkin() {
        String u = currentUsername;
        // Blanking the name defeats setUsername's early return for an unchanged name and forces
        // the full lookup again; if no name was ever set, this loads the default "Steve" skin.
        currentUsername = "";
        setUsername(u);
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Texture slicing (cached so we don't re-crop the skin every frame)
    // ───────────────────────────────────────────────────────────────────────────
    private final Map<String, Bitmap> faceCache = new HashMap<>();
    /**
     * Crops in faceCache are valid only for this exact bitmap instance; cropSafe compares by
     * reference and clears the map when a different skin arrives.
     */
    private Bitmap cachedFaceSource;

    // CAPE textures: 20x32 px, one back and one inner texture per style
    private final Bitmap[] capeBackTextures  = new Bitmap[4];
    /**
     * Indexed by capeIndex 0 to 3; index 4 ("none") has no entry.
     */
    private final Bitmap[] capeInnerTextures = new Bitmap[4];

    // ─── State ──────────────────────────────────────────────────────────────
    private String currentUsername = "";
    /**
     * yaw and pitch are camera angles in radians applied by rotateCamera; resetRotation restores
     * this same starting pair.
     */
    private float yaw = 0.0f;
    private float pitch = 0.06f;
    private boolean waveEnabled = true;
    private boolean hatEnabled = true;
    private int capeIndex = 0;  // index into CAPE_IDS
    private boolean dragging = false;
    /**
     * Last pointer position, so each ACTION_MOVE turns the camera by a delta instead of jumping to
     * an absolute angle.
     */
    private float lastTouchX, lastTouchY;

    // ─── Paints / geometry scratch ────────────────────────────────────────────
    private final Paint facePaint = new Paint();
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint platformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix triMatrix = new Matrix();
    private final Path quadPath = new Path();
    private final RectF platformRect = new RectF();
    /**
     * At most eight boxes of six faces, 48 quads, are added per frame, so this capacity never
     * needs to grow.
     */
    private final List<Quad> quads = new ArrayList<>(96);

    // Animation clock
    private long startTimeMs = System.currentTimeMillis();

    // Current skin texture.
    private Bitmap skinBitmap;

    // ─── Frame ticker ────────────────────────────────────────────────────────
    private boolean running = false;
    /**
     * Set only by setAnimationPaused; it keeps the ticker stopped whatever the attach and
     * visibility state.
     */
    private boolean manuallyPaused = false;
    private final Runnable frameTicker = new Runnable() {
        @Override public void run() {
            // The running check ends a tick that was already queued when the ticker was switched
            // off.
            if (!running) return;
            invalidate();
            // Re-posting itself keeps a single chain going; 33 ms per tick gives roughly 30
            // invalidations a second.
            postDelayed(this, 33); // ~30fps
        }
    };

    /**
     * Kept separately because getVisibility reports only this view's own flag; onAttachedToWindow
     * and onWindowVisibilityChanged keep it current.
     */
    private boolean windowVisible = true;

    private void updateTickerState() {
        // All four conditions must hold, so a visible view inside a hidden window stays stopped.
        boolean shouldRun = isAttachedToWindow() && windowVisible
            && getVisibility() == View.VISIBLE && !manuallyPaused;
        // Returning when nothing changed avoids posting a second tick into an already running
        // chain.
        if (shouldRun == running) return;
        running = shouldRun;
        // Removing pending callbacks before posting ensures only one ticker chain exists at a
        // time.
        removeCallbacks(frameTicker);
        if (running) post(frameTicker);
    }

    /**
     * Public kill-switch for host fragments/tabs: when paused, the frame
     * ticker stops posting work to this view even if it stays attached.
     */
    public void setAnimationPaused(boolean paused) {
        // Repeated calls with the same value do nothing.
        if (manuallyPaused == paused) return;
        manuallyPaused = paused;
        updateTickerState();
    }

    public SkinViewer3DView(Context ctx) {
        super(ctx);
        // Filtering, anti-aliasing and dithering are all off, so an 8-pixel face stretched over
        // many screen pixels keeps hard pixel edges.
        facePaint.setFilterBitmap(false);
        facePaint.setAntiAlias(false);
        facePaint.setDither(false);

        // A generated texture is present from construction, so onDraw has a skin before
        // setUsername has loaded anything.
        this.skinBitmap = createFallbackSkin();

        // Build all cape textures once — they're immutable and we draw them
        // onto quads in the projected 3d box.
        for (int i = 0; i < 4; i++) {
            // Back textures get the frame and decorations; inner ones are only the darkened
            // gradient.
            capeBackTextures[i]  = createCapeBitmap(i, false);
            capeInnerTextures[i] = createCapeBitmap(i, true);
        }
    }

    public boolean isWaveEnabled() { return waveEnabled; }
    public void setWaveEnabled(boolean enabled) { this.waveEnabled = enabled; invalidate(); }

    public boolean isHatEnabled() { return hatEnabled; }
    public void setHatEnabled(boolean enabled) { this.hatEnabled = enabled; invalidate(); }

    /**
     * capeIndex always stays within 0 to 4 because cycleCape wraps it by the array length.
     */
    public String getCapeLabel() { return CAPE_LABELS[capeIndex]; }
    public void cycleCape() {
        // Wraps after "none": index 4 goes back to 0.
        capeIndex = (capeIndex + 1) % CAPE_IDS.length;
        invalidate();
    }

    /** Snap back to default rotation. */
    public void resetRotation() {
        yaw = 0.0f;
        pitch = 0.06f;
        invalidate();
    }

    // ─── Lifecycle ──────────────────────────────────────────────────────────
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Seeds windowVisible from the window's current state before deciding whether to start the
        // ticker.
        windowVisible = getWindowVisibility() == View.VISIBLE;
        updateTickerState();
    }

    @Override protected void onDetachedFromWindow() {
        // Stops the ticker directly and drops the pending tick; the next onAttachedToWindow
        // recomputes the state and restarts it.
        running = false;
        removeCallbacks(frameTicker);
        super.onDetachedFromWindow();
    }

    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == View.VISIBLE;
        updateTickerState();
    }

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Re-evaluates the ticker whenever a visibility change is reported for this view.
        updateTickerState();
    }

    // ─── Touch ───────────────────────────────────────────────────────────────
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                dragging = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Asks the parent not to intercept, so a scrolling container cannot take over the
                // drag partway through.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // 0.018 rad per pixel: a 100 px horizontal drag turns the model by 1.8 rad.
                    // Yaw is unbounded and simply wraps through sin and cos.
                    yaw += dx * 0.018f;
                    // Dragging up (negative dy) raises pitch; a 100 px upward drag would add 1.4
                    // rad, which the clamp holds at 1.15 so the camera never flips over the top.
                    pitch = Math.max(-1.15f, Math.min(1.15f, pitch - dy * 0.014f));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Lifting or cancelling hands interception back to the parent.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    // ─── Draw ────────────────────────────────────────────────────────────────
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Views of 4 px or less draw nothing, which also rules out a zero scale.
        if (w <= 4 || h <= 4) return;

        float cx = w * 0.5f;
        // Model sits a touch below center.
        float cy = h * 0.52f;
        // Converts model units to pixels. The figure spans 32 units vertically (head top at -14,
        // feet at 18); on a 400x600 view scale = min(144, 480) / 36 = 4, so the model stands about
        // 128 px tall.
        float scale = Math.min(w * 0.36f, h * 0.80f) / 36.0f;

        // Seconds since construction drive every sine below, so animation speed does not depend on
        // the frame rate.
        float t = (System.currentTimeMillis() - startTimeMs) / 1000.0f;

        // Idle motion: gentle bob, head sway, arm wave.
        float bodyBob = (float) Math.sin(t * 2.2f) * 0.20f;
        float swaySide = (float) Math.sin(t * 1.5f) * 0.04f;
        // While waving, the left arm's Z angle swings between about 1.99 and 2.71 rad and is
        // negated in the call: at -2.35 the box centre, 4 units below the shoulder, lands about
        // 2.8 units above it, raising the arm. Without waving it hangs at a slight 0.06 rad.
        float armSwivelZ = waveEnabled ? 2.35f + (float) Math.sin(t * 6.0f) * 0.36f : 0.06f;
        float armSwivelX = waveEnabled ? -0.35f : 0.0f;

        // Last frame's quads are dropped; everything is rebuilt against the current time and
        // camera.
        quads.clear();

        Bitmap tex = skinBitmap != null ? skinBitmap : createFallbackSkin();
        // Skins at least 64 tall carry separate left-limb regions at (32,48) and (16,48); shorter
        // skins reuse the right limbs' regions (40,16) and (0,16) for the left side.
        boolean altModel = tex.getHeight() >= 64;

        // ── Head ──
        float headY = -10.0f + bodyBob;
        // Head: an 8x8x8 box whose unfolded texture starts at (0,0), tilted about its local X axis
        // by swaySide.
        addTexturedBox(tex, 8, 8, 8, 0, headY, 0, swaySide, 0, 0, 0, 0, 8, 8, 8, cx, cy, scale);

        // The hat uses the texture block at (32,0) on a box 0.7 unit larger, so its faces lie
        // outside the head's and sort as nearer.
        if (hatEnabled) {
            // Outer hat layer scaled slightly for separation.
            addTexturedBox(tex, 8.7f, 8.7f, 8.7f, 0, headY, 0, swaySide, 0, 0, 32, 0, 8, 8, 8, cx, cy, scale);
        }

        // ── Body ──
        float bodyY = bodyBob * 0.4f;
        // Body: an 8x12x4 box with texture block (16,16), bobbing at 40 percent of the head's
        // amplitude.
        addTexturedBox(tex, 8, 12, 4, 0, bodyY, 0, 0, 0, 0, 16, 16, 8, 12, 4, cx, cy, scale);

        // ── Arms (pivoted at the shoulder) ──
        float armY = bodyY - 4.0f;

        // right arm, slight idle swing
        addPivotedBox(tex, 4, 12, 4, -6.0f, armY, 0, 0, 4.0f, 0, (float) Math.sin(t * 2.0f) * 0.05f, 0, -0.05f, 40, 16, 4, 12, 4, cx, cy, scale);
        // left arm — the one that waves
        int leftArmUx = altModel ? 32 : 40;
        int leftArmUy = altModel ? 48 : 16;
        // The pivot sits at the shoulder and the box hangs 4 units below it before rotation, so
        // rotations swing the arm around the shoulder rather than its centre.
        addPivotedBox(tex, 4, 12, 4, 6.0f, armY, 0, 0, 4.0f, 0,
                      armSwivelX, 0, -armSwivelZ, leftArmUx, leftArmUy, 4, 12, 4, cx, cy, scale);

        // ── Legs ──
        addTexturedBox(tex, 4, 12, 4, -2.0f, 12.0f, 0, 0, 0, 0, 0, 16, 4, 12, 4, cx, cy, scale);
        // The legs are static; the left leg uses the lower-half region only when altModel is set.
        addTexturedBox(tex, 4, 12, 4, 2.0f, 12.0f, 0, 0, 0, 0, altModel ? 16 : 0, altModel ? 48 : 16, 4, 12, 4, cx, cy, scale);

        // ── Cape (thin box hanging from the back of the body) ──
        if (capeIndex >= 0 && capeIndex < 4) {
            // Sway of up to 0.045 rad added on top of a fixed -0.20 rad tilt about X.
            float capeSwishY = (float) Math.sin(t * 2.5f) * 0.045f;
            float capeTopY = bodyY - 5.8f;
            // The cape's 0.45 half thickness plus the body's 2-unit half depth is 2.45, so
            // centring it at 2.55 behind the body leaves a small gap at its back.
            float capeZ = -2.55f;
            float capeHalfTilt = -0.20f - capeSwishY;
            int edgeColor = getCapeEdgeColor(capeIndex);
            // An oy of 8, half the 16-unit height, puts the pivot on the cape's top edge; the
            // negative X tilt then moves the lower edge backward (8 * sin(-0.2) is about -1.6 in
            // z) while the top stays at the shoulders.
            addTexturedCapeBox(10, 16, 0.90f, 0f, capeTopY, capeZ, 0, 8.0f, -0.55f, capeHalfTilt, 0, 0,
                               capeBackTextures[capeIndex], capeInnerTextures[capeIndex], edgeColor, cx, cy, scale);
        }

        // Sort back-to-front for painter's algorithm.
        Collections.sort(quads, new Comparator<Quad>() {
            // Ascending depth: after rotateCamera a larger z is nearer the viewer (the projection
            // enlarges it), so far faces are painted first and nearer faces cover them.
            @Override public int compare(Quad a, Quad b) {
                return Float.compare(a.depth, b.depth);
            }
        });

        for (int i = 0; i < quads.size(); i++) {
            Quad q = quads.get(i);
            // Textured faces are affine-mapped; faces with a null texture, the cape's thin edges,
            // are filled with their solid colour.
            if (q.tex != null) {
                drawTexturedQuad(canvas, q);
            } else {
                quadPath.reset();
                quadPath.moveTo(q.x0, q.y0);
                quadPath.lineTo(q.x1, q.y1);
                quadPath.lineTo(q.x2, q.y2);
                quadPath.lineTo(q.x3, q.y3);
                quadPath.close();
                shadePaint.setStyle(Paint.Style.FILL);
                shadePaint.setColor(q.solidColor);
                canvas.drawPath(quadPath, shadePaint);
            }
            // Each face then gets a dark overlay whose alpha is shade * 255; a body back face with
            // shade 0.14 gets alpha 35, and faces with shade 0 skip this path.
            if (q.shade > 0.01f) {
                quadPath.reset();
                quadPath.moveTo(q.x0, q.y0);
                quadPath.lineTo(q.x1, q.y1);
                quadPath.lineTo(q.x2, q.y2);
                quadPath.lineTo(q.x3, q.y3);
                quadPath.close();
                shadePaint.setStyle(Paint.Style.FILL);
                shadePaint.setColor(Color.argb((int)(q.shade * 255f), 4, 6, 14));
                canvas.drawPath(quadPath, shadePaint);
            }
        }
    }

    // ─── Cape bitmap assets ───────────────────────────────────────────────────
    private int getCapeEdgeColor(int idx) {
        // Solid colour for the cape's four untextured edge faces; index 0 and any other unknown
        // index fall through to the last value.
        if (idx == 1) return 0xFF0E7490;
        if (idx == 2) return 0xFF065F46;
        if (idx == 3) return 0xFF1E1B4B;
        return 0xFF4C1D95;
    }

    private static Bitmap createCapeBitmap(int capeIdx, boolean inner) {
        int w = 20;
        int h = 32;
        // 20x32 pixels, the same 5:8 aspect as the 10x16-unit cape face it is stretched onto.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();

        int deep, mid, base, accent, edge, symbol;
        if (capeIdx == 1) { // Cyber (deep navy & electric teal)
            deep = 0xFF082F49; mid = 0xFF0E7490; base = 0xFF070B16; accent = 0xFF22D3EE;
            edge = 0xFF38BDF8; symbol = 0xFFF8FAFC;
        } else if (capeIdx == 2) { // Emerald (rich forest green & mint)
            deep = 0xFF064E3B; mid = 0xFF059669; base = 0xFF070B16; accent = 0xFF10B981;
            edge = 0xFF34D399; symbol = 0xFFF8FAFC;
        } else if (capeIdx == 3) { // Obsidian (dark indigo & violet)
            deep = 0xFF1E1B4B; mid = 0xFF151C2E; base = 0xFF070B16; accent = 0xFF4C1D95;
            edge = 0xFF8B5CF6; symbol = 0xFFA78BFA;
        } else { // Nebula (mystic purple & cyan), also the fallback
            deep = 0xFF3B0764; mid = 0xFF6D28D9; base = 0xFF090D1A; accent = 0xFF38BDF8;
            edge = 0xFFC4B5FD; symbol = 0xFFF8FAFC;
        }

        // Vertical gradient: the top 45 percent of rows blend deep to mid and the rest mid to
        // base. Row 0 (t = 0) is pure deep, row 31 (t = 1) pure base, and row 14 (t about 0.452)
        // falls in the second branch at about 0.003, essentially mid.
        for (int y = 0; y < h; y++) {
            float t = y / (float)(h - 1);
            int col;
            if (t < 0.45f) col = blendColor(deep, mid, t / 0.45f);
            else col = blendColor(mid, base, (t - 0.45f) / 0.55f);
            // The inner side is pulled 45 percent toward a fixed dark colour so it reads darker
            // than the outside.
            if (inner) col = blendColor(col, 0xFF070B16, 0.45f);
            p.setColor(col);
            c.drawRect(0, y, w, y + 1, p);
        }

        // Only the outward texture is decorated; the inner one stays a plain gradient.
        if (!inner) {
            // Diagonal watermark streak.
            p.setColor(Color.argb(65, Color.red(accent), Color.green(accent), Color.blue(accent)));
            for (int i = 4; i < 26; i++) {
                // Row i gets a 4-pixel run starting at x = i / 2, so the streak runs from x 2 on
                // row 4 to x 12 on row 25, moving one pixel right every two rows.
                int rx = (i / 2) % w;
                c.drawRect(rx, i, Math.min(w, rx + 4), i + 1, p);
            }
            // Edge frame.
            p.setColor(edge);
            c.drawRect(0, 0, w, 1, p);
            // The bottom border is two rows thick; the other three sides are one pixel.
            c.drawRect(0, h - 2, w, h, p);
            c.drawRect(0, 0, 1, h, p);
            c.drawRect(w - 1, 0, w, h, p);

            p.setColor(Color.argb(90, Color.red(edge), Color.green(edge), Color.blue(edge)));
            c.drawRect(2, 2, w - 2, 3, p);
            c.drawRect(2, h - 4, w - 2, h - 3, p);

            // Front corner ropes/tassels.
            p.setColor(symbol);
            c.drawRect(4, 9, 7, 13, p);
            c.drawRect(5, 13, 8, 16, p);
            c.drawRect(6, 16, 9, 19, p);
            c.drawRect(7, 19, 10, 21, p);

            c.drawRect(13, 9, 16, 13, p);
            c.drawRect(12, 13, 15, 16, p);
            c.drawRect(11, 16, 14, 19, p);
            c.drawRect(10, 19, 13, 21, p);

            // Bottom knot.
            p.setColor(accent);
            c.drawRect(8, 21, 12, 23, p);
            c.drawRect(9, 23, 11, 24, p);

            // Tiny center mark.
            p.setColor(edge);
            c.drawRect(9, 6, 11, 8, p);
        }

        return b;
    }

    private static int blendColor(int colorA, int colorB, float amount) {
        // Amounts outside 0..1 are clamped to the end colours. Each channel interpolates linearly
        // and truncates, so red 100 to 200 at 0.25 gives 125; Color.rgb makes the result fully
        // opaque whatever the inputs' alpha.
        float t = Math.max(0f, Math.min(1f, amount));
        int ar = Color.red(colorA), ag = Color.green(colorA), ab = Color.blue(colorA);
        int br = Color.red(colorB), bg = Color.green(colorB), bb = Color.blue(colorB);
        return Color.rgb((int)(ar + (br - ar) * t), (int)(ag + (bg - ag) * t), (int)(ab + (bb - ab) * t));
    }

    private void drawTexturedQuad(Canvas canvas, Quad q) {
        float tw = q.tex.getWidth();
        float th = q.tex.getHeight();

        // The first triangle maps texture corners top-left, top-right and bottom-right onto quad
        // corners 0, 1, 2; the second maps top-left, bottom-right and bottom-left onto 0, 2, 3.
        // Together the two affine maps cover the whole projected quad.
        float[] src1 = {0, 0, tw, 0, tw, th};
        float[] dst1 = {q.x0, q.y0, q.x1, q.y1, q.x2, q.y2};
        // setPolyToPoly returns false for a collapsed triangle, and that half is then skipped.
        if (triMatrix.setPolyToPoly(src1, 0, dst1, 0, 3)) {
            canvas.save();
            quadPath.reset();
            quadPath.moveTo(q.x0, q.y0);
            quadPath.lineTo(q.x1, q.y1);
            quadPath.lineTo(q.x2, q.y2);
            quadPath.close();
            // Clipping to the triangle keeps the rest of the transformed bitmap from spilling
            // across the shared diagonal.
            canvas.clipPath(quadPath);
            // facePaint has filtering off, giving nearest-neighbour sampling.
            canvas.drawBitmap(q.tex, triMatrix, facePaint);
            canvas.restore();
        }

        float[] src2 = {0, 0, tw, th, 0, th};
        float[] dst2 = {q.x0, q.y0, q.x2, q.y2, q.x3, q.y3};
        if (triMatrix.setPolyToPoly(src2, 0, dst2, 0, 3)) {
            canvas.save();
            quadPath.reset();
            quadPath.moveTo(q.x0, q.y0);
            quadPath.lineTo(q.x2, q.y2);
            quadPath.lineTo(q.x3, q.y3);
            quadPath.close();
            canvas.clipPath(quadPath);
            canvas.drawBitmap(q.tex, triMatrix, facePaint);
            canvas.restore();
        }
    }

    // ─── Projection helpers ──────────────────────────────────────────────────
    private void addTexturedBox(Bitmap skin, float w, float h, float d,
                                float ox, float oy, float oz,
                                float rx, float ry, float rz,
                                int uvX, int uvY, int uW, int uH, int uD,
                                float cx, float cy, float scale) {
        // A plain box is a pivoted box with zero offset, so it rotates about its own centre.
        addPivotedBox(skin, w, h, d, ox, oy, oz, 0, 0, 0, rx, ry, rz, uvX, uvY, uW, uH, uD, cx, cy, scale);
    }

    // (px, py, pz) is the pivot position, added after rotation;
    // (ox, oy, oz) offsets the box from its pivot before rotation.
    private void addPivotedBox(Bitmap skin, float w, float h, float d,
                               float px, float py, float pz,
                               float ox, float oy, float oz,
                               float rx, float ry, float rz,
                               int uvX, int uvY, int uW, int uH, int uD,
                               float cx, float cy, float scale) {
        // Half extents; the box is built centred on the origin in model units.
        float hw = w * 0.5f, hh = h * 0.5f, hd = d * 0.5f;

        // Corners 0 to 3 form the +Z face as top-left, top-right, bottom-right, bottom-left seen
        // from +Z, and 4 to 7 form the -Z face in the same order seen from -Z. emitFace culling
        // and drawTexturedQuad's texture orientation both depend on this order.
        float[][] v = {
            {-hw, -hh, hd}, {hw, -hh, hd}, {hw, hh, hd}, {-hw, hh, hd},
            {hw, -hh, -hd}, {-hw, -hh, -hd}, {-hw, hh, -hd}, {hw, hh, -hd}
        };

        float[][] wv = new float[8][3];
        float[][] pv = new float[8][3];
        // Perspective constant: a corner at camera depth z is scaled by 96 / (96 - z), so z = 4
        // gives about 1.04 and z = -4 about 0.96. Model depths stay far below 96, so the divisor
        // stays positive.
        float fov = 96.0f;

        for (int i = 0; i < 8; i++) {
            float x = v[i][0] + ox;
            float y = v[i][1] + oy;
            float z = v[i][2] + oz;

            // Order per corner: offset from the pivot, local rotation, move to the pivot, camera
            // rotation, then projection.
            float[] rotatedPart = rotateLocal(x, y, z, rx, ry, rz);
            x = rotatedPart[0] + px;
            y = rotatedPart[1] + py;
            z = rotatedPart[2] + pz;

            float[] wr = rotateCamera(x, y, z);
            // Camera-space corners are kept for the depth average in emitFace.
            wv[i] = wr;

            float depth = wr[2];
            float p = fov / (fov - depth);
            pv[i][0] = cx + wr[0] * scale * p;
            pv[i][1] = cy + wr[1] * scale * p;
            pv[i][2] = depth;
        }

        // Front (+Z) → skin front at (uvX + uD, uvY + uD)
        emitFace(pv, wv, 0, 1, 2, 3, cropSafe(skin, uvX + uD, uvY + uD, uW, uH), 0, 0.0f);
        // Back
        emitFace(pv, wv, 4, 5, 6, 7, cropSafe(skin, uvX + uD + uW + uD, uvY + uD, uW, uH), 0, 0.14f);
        // Side at -X — uses U range uvX..uvX+uD
        emitFace(pv, wv, 5, 0, 3, 6, cropSafe(skin, uvX, uvY + uD, uD, uH), 0, 0.10f);
        // Side at +X — uses U range uvX+uD+uW..uvX+2uD+uW
        emitFace(pv, wv, 1, 4, 7, 2, cropSafe(skin, uvX + uD + uW, uvY + uD, uD, uH), 0, 0.10f);
        // Top
        emitFace(pv, wv, 5, 4, 1, 0, cropSafe(skin, uvX + uD, uvY, uW, uD), 0, 0.04f);
        // Bottom
        emitFace(pv, wv, 3, 2, 7, 6, cropSafe(skin, uvX + uD + uW, uvY, uW, uD), 0, 0.22f);
    }

    /**
     * Same corner transform and projection as addPivotedBox, but the two large faces take whole
     * prebuilt textures instead of skin crops, and the four thin edges are drawn in the solid
     * edgeColor.
     */
    private void addTexturedCapeBox(float w, float h, float d,
                                    float px, float py, float pz,
                                    float ox, float oy, float oz,
                                    float rx, float ry, float rz,
                                    Bitmap backTex, Bitmap innerColor, int edgeColor,
                                    float cx, float cy, float scale) {
        float hw = w * 0.5f, hh = h * 0.5f, hd = d * 0.5f;
        float[][] v = {
            {-hw, -hh, hd}, {hw, -hh, hd}, {hw, hh, hd}, {-hw, hh, hd},
            {hw, -hh, -hd}, {-hw, -hh, -hd}, {-hw, hh, -hd}, {hw, hh, -hd}
        };

        float[][] wv = new float[8][3];
        float[][] pv = new float[8][3];
        float fov = 96.0f;

        for (int i = 0; i < 8; i++) {
            float x = v[i][0] + ox;
            float y = v[i][1] + oy;
            float z = v[i][2] + oz;

            float[] rotatedPart = rotateLocal(x, y, z, rx, ry, rz);
            x = rotatedPart[0] + px;
            y = rotatedPart[1] + py;
            z = rotatedPart[2] + pz;

            float[] wr = rotateCamera(x, y, z);
            wv[i] = wr;

            float depth = wr[2];
            float p = fov / (fov - depth);
            pv[i][0] = cx + wr[0] * scale * p;
            pv[i][1] = cy + wr[1] * scale * p;
            pv[i][2] = depth;
        }

        // The +Z face, which looks toward the body, gets the darker inner texture; the -Z face,
        // seen from behind the player, gets the decorated back texture.
        emitFace(pv, wv, 0, 1, 2, 3, innerColor, edgeColor, 0.12f);
        emitFace(pv, wv, 4, 5, 6, 7, backTex, edgeColor, 0.0f);
        // A null texture makes onDraw fill these edges with edgeColor; their shade values darken
        // them further.
        emitFace(pv, wv, 5, 0, 3, 6, null, edgeColor, 0.18f);
        emitFace(pv, wv, 1, 4, 7, 2, null, edgeColor, 0.18f);
        emitFace(pv, wv, 5, 4, 1, 0, null, edgeColor, 0.08f);
        emitFace(pv, wv, 3, 2, 7, 6, null, edgeColor, 0.25f);
    }

    /**
     * Adds a Quad only if its corners appear clockwise on screen; winding alone decides which box
     * faces are visible.
     */
    private void emitFace(float[][] pv, float[][] wv,
                          int i0, int i1, int i2, int i3,
                          Bitmap tex, int solidColor, float shade) {
        // Twice the signed screen area of triangle i0, i1, i2; with y growing downward it is
        // positive for faces toward the viewer. Unrotated front face: corners 0, 1, 2 give
        // (2hw)(2hh) - 0 > 0 and it is kept; back face 4, 5, 6 gives (-2hw)(2hh) < 0 and it is
        // culled.
        float area = (pv[i1][0] - pv[i0][0]) * (pv[i2][1] - pv[i0][1])
                   - (pv[i1][1] - pv[i0][1]) * (pv[i2][0] - pv[i0][0]);
        if (area <= 0f) return;

        Quad q = new Quad();
        q.x0 = pv[i0][0]; q.y0 = pv[i0][1];
        q.x1 = pv[i1][0]; q.y1 = pv[i1][1];
        q.x2 = pv[i2][0]; q.y2 = pv[i2][1];
        q.x3 = pv[i3][0]; q.y3 = pv[i3][1];
        // One depth per face, the mean camera-space z of its four corners, is the key onDraw sorts
        // on.
        q.depth = (wv[i0][2] + wv[i1][2] + wv[i2][2] + wv[i3][2]) * 0.25f;
        q.tex = tex;
        q.solidColor = solidColor;
        q.shade = shade;
        quads.add(q);
    }

    private float[] rotateLocal(float x, float y, float z, float rx, float ry, float rz) {
        // Rotation order is Z, then X, then Y; zero angles skip their trig calls without changing
        // the result.
        if (rz != 0) {
            float cz = (float) Math.cos(rz), sz = (float) Math.sin(rz);
            float nx = x * cz - y * sz, ny = x * sz + y * cz;
            x = nx; y = ny;
        }
        if (rx != 0) {
            float cx = (float) Math.cos(rx), sx = (float) Math.sin(rx);
            float ny = y * cx - z * sx, nz = y * sx + z * cx;
            y = ny; z = nz;
        }
        if (ry != 0) {
            float cy = (float) Math.cos(ry), sy = (float) Math.sin(ry);
            float nx = x * cy + z * sy, nz = -x * sy + z * cy;
            x = nx; z = nz;
        }
        return new float[] { x, y, z };
    }

    private float[] rotateCamera(float x, float y, float z) {
        // Yaw about Y is applied first, then pitch about X, so pitch always tilts around the
        // screen's horizontal axis whatever the yaw.
        float cy = (float) Math.cos(yaw), sy = (float) Math.sin(yaw);
        float nx = x * cy + z * sy, nz = -x * sy + z * cy;
        x = nx; z = nz;

        float cp = (float) Math.cos(pitch), sp = (float) Math.sin(pitch);
        float ny = y * cp - z * sp, nz2 = y * sp + z * cp;
        y = ny; z = nz2;
        return new float[] { x, y, z };
    }

    private Bitmap cropSafe(Bitmap bmp, int x, int y, int w, int h) {
        if (bmp == null) return null;
        // Cache entries belong to one source bitmap, compared by reference; a new skin drops every
        // crop.
        if (bmp != cachedFaceSource) {
            faceCache.clear();
            cachedFaceSource = bmp;
        }
        // The key is the requested rectangle, e.g. "8,8,8,8" for the head front, so later frames
        // reuse the crop instead of allocating a new bitmap.
        String key = x + "," + y + "," + w + "," + h;
        Bitmap c = faceCache.get(key);
        if (c != null) return c;

        // The rectangle is clamped inside the bitmap with at least 1x1 size; a request starting at
        // y 48 on a 32-tall skin gives sy 31 and sh 1, a one-row strip instead of an exception.
        int sx = Math.max(0, Math.min(bmp.getWidth() - 1, x));
        int sy = Math.max(0, Math.min(bmp.getHeight() - 1, y));
        int sw = Math.max(1, Math.min(w, bmp.getWidth() - sx));
        int sh = Math.max(1, Math.min(h, bmp.getHeight() - sy));
        
        c = Bitmap.createBitmap(bmp, sx, sy, sw, sh);
        faceCache.put(key, c);
        return c;
    }

    // ─── Skin texture load ────────────────────────────────────────────────────
    public void setUsername(final String username) {
        // Null or blank names become "Steve"; comparing with currentUsername makes repeated calls
        // with the same name return at once.
        String clean = (username == null || username.trim().isEmpty()) ? "Steve" : username.trim();
        if (clean.equals(currentUsername)) return;
        currentUsername = clean;
        // This lowercase username keys custom skins; cacheKey below uses the possibly aliased
        // lookup name instead.
        final String key = clean.toLowerCase();

        // First check if a custom skin exists for this username on disk. If so,
        // use it immediately instead of fetching from the online source.
        File customFile = getCustomSkinFile(getContext(), clean);
        // Files of 64 bytes or less are ignored, and decoded images smaller than 32x32 fall
        // through to the online path.
        if (customFile.isFile() && customFile.length() > 64) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inScaled false keeps the decoded image at the file's pixel size instead of
            // density-scaling it, so the UV coordinates still match.
            opts.inScaled = false;
            Bitmap custom = BitmapFactory.decodeFile(customFile.getAbsolutePath(), opts);
            if (custom != null && custom.getWidth() >= 32 && custom.getHeight() >= 32) {
                SKIN_CACHE.put(key, custom);
                skinBitmap = custom;
                cachedFaceSource = null;
                faceCache.clear();
                invalidate();
                return; // skip the online fetch entirely
            }
        }

        // No custom skin → fetch the skin for this username from the online skin services.
        String savedName = getSavedSkinName(getContext(), clean);
        // A saved alias replaces the username for the lookup, so both the cache and the download
        // use the alias.
        final String lookupName = (savedName == null || savedName.isEmpty()) ? clean : savedName;
        final String cacheKey = lookupName.toLowerCase();
        Bitmap cached = SKIN_CACHE.get(cacheKey);
        if (cached != null) {
            skinBitmap = cached;
            cachedFaceSource = null;
            faceCache.clear();
            invalidate();
            return;
        }
        final String cleanRef = clean;
        // Network work runs off the UI thread; a failed download leaves the current texture in
        // place.
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                Bitmap ready = fetchSkinBitmap(lookupName);
                if (ready == null) return;
                // The result is cached even if this view has since switched names, so a later
                // request for it is served from memory.
                SKIN_CACHE.put(cacheKey, ready);
                final Bitmap f = ready;
                MAIN.post(new Runnable() {
                    @Override public void run() {
                        // Drops the result if setUsername was called with another name meanwhile,
                        // so a slow download cannot overwrite the newer skin.
                        if (!cleanRef.equals(currentUsername)) return;
                        skinBitmap = f;
                        cachedFaceSource = null;
                        faceCache.clear();
                        invalidate();
                    }
                });
            }
        }, "dradevan-skin3d");
        // Marked daemon so this thread does not keep the VM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static Bitmap fetchSkinBitmap(String username) {
        String encoded = username;
        // If encoding throws, the raw name is used unchanged.
        try { encoded = URLEncoder.encode(username, "UTF-8"); } catch (Throwable ignored) {}
        String[] sources = new String[] {
            "https://minotar.net/skin/" + encoded,
            "https://mc-heads.net/skin/" + encoded
        };
        // Sources are tried in order; the first to answer HTTP 200 with an image of at least 64x32
        // wins. Errors and rejected images move on to the next source, and null is returned when
        // all fail.
        for (String source : sources) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(source).openConnection();
                conn.setInstanceFollowRedirects(true);
                // Each attempt is bounded by 6 s to connect and 6 s per read.
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 DradevanLauncherAndroid");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    Bitmap decoded = BitmapFactory.decodeStream(in);
                    in.close();
                    if (decoded != null && decoded.getWidth() >= 64
                        && decoded.getHeight() >= 32) {
                        return decoded;
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                // The connection is released on every path, success included.
                if (conn != null) conn.disconnect();
            }
        }
        return null;
    }

    private static Bitmap createFallbackSkin() {
        // 64x64 placeholder painted in the same unfolded layout the renderer reads, including the
        // lower-half limb regions, so altModel is true for it.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();

        p.setColor(0xFFC89B7B);
        c.drawRect(0, 0, 32, 16, p);
        p.setColor(0xFF2B2118);
        c.drawRect(8, 0, 16, 10, p);
        c.drawRect(0, 8, 8, 11, p);
        c.drawRect(16, 8, 32, 11, p);
        c.drawRect(24, 8, 32, 16, p);

        p.setColor(0xFFFFFFFF);
        c.drawRect(9, 12, 11, 13, p);
        c.drawRect(13, 12, 15, 13, p);
        p.setColor(0xFF6366F1);
        c.drawRect(10, 12, 11, 13, p);
        c.drawRect(13, 12, 14, 13, p);

        p.setColor(0xFF1E1B4B);
        c.drawRect(16, 16, 40, 32, p);
        p.setColor(0xFF8B5CF6);
        c.drawRect(22, 22, 26, 26, p);

        p.setColor(0xFF312E81);
        c.drawRect(40, 16, 56, 32, p);
        c.drawRect(32, 48, 48, 64, p);
        p.setColor(0xFFC89B7B);
        c.drawRect(40, 27, 56, 32, p);
        c.drawRect(32, 59, 48, 64, p);

        p.setColor(0xFF1E293B);
        c.drawRect(0, 16, 16, 32, p);
        c.drawRect(16, 48, 32, 64, p);
        return b;
    }

    /**
     * One projected face: four screen corners in texture order, the averaged camera depth used for
     * sorting, and either a texture or, when tex is null, a solid colour; shade is the overlay
     * opacity from 0 to 1.
     */
    private static final class Quad {
        float x0, y0, x1, y1, x2, y2, x3, y3;
        float depth;
        Bitmap tex;
        int solidColor;
        float shade;
    }
}
