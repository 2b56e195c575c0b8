/*
 * Builds three launcher pages (profiles, a HUD layout editor and accounts) as view trees created
 * in code, each written into a host FrameLayout that is cleared first. Every page reads its data
 * from act.store, and most buttons write back through the store and then call the same populate
 * method again, so rebuilding the page is how it shows new state. The HUD studio loads a module
 * list from a JSON file in the active profile's config folder. It edits that list in memory
 * through a drag canvas and an inspector, and writes it back only when Save HUD is pressed. Small
 * helpers for pills, square icon buttons and two drawn icons are shared by the pages.
 */
package site.dradevan.launcher;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static page builders and helpers; the private constructor below keeps it from being
 * created.
 */
final class MobilePcPages {
  private MobilePcPages() {}

  /**
   * Builds a rounded pill with an optional 13dp icon and an optional label. It uses the accent
   * background when filled and the ghost background otherwise. A null iconName gives a label-only
   * pill, as the Disabled profile button uses; a null or empty label gives an icon-only pill.
   */
  private static LinearLayout makeIconPillBtn(Context ctx, String iconName, String label, boolean filled, View.OnClickListener onClick) {
    LinearLayout b = new LinearLayout(ctx);
    b.setOrientation(LinearLayout.HORIZONTAL);
    b.setGravity(Gravity.CENTER);
    b.setBackground(filled ? UiKit.accentBtnBg(ctx) : UiKit.ghostBtnBg(ctx));
    b.setPadding(UiKit.dp(ctx, 10), UiKit.dp(ctx, 6), UiKit.dp(ctx, 10), UiKit.dp(ctx, 6));

    if (iconName != null) {
      UiKit.VectorIconView icon = new UiKit.VectorIconView(ctx, iconName, 0xFFF8FAFC);
      LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(UiKit.dp(ctx, 13), UiKit.dp(ctx, 13));
      // The gap after the icon is added only when a label follows it, so an icon-only pill stays
      // centred without trailing space.
      if (label != null && !label.isEmpty()) {
        ip.rightMargin = UiKit.dp(ctx, 5);
      }
      b.addView(icon, ip);
    }
    if (label != null && !label.isEmpty()) {
      b.addView(UiKit.text(ctx, label, 10f, 0xFFF8FAFC, true));
    }
    UiKit.attachSpringTouch(b);
    // A null listener leaves the pill with no click action, though the spring touch feedback is
    // still attached.
    if (onClick != null) {
      b.setOnClickListener(onClick);
    }
    return b;
  }

  /**
   * Builds a square button with a centred icon on a rounded background, corner radius 8. The size
   * argument, in dp, only sets the icon size here; callers set the button's own size in their
   * layout params.
   */
  private static FrameLayout makeSquareIconBtn(Context ctx, String iconName, int iconColor, int bgColor, int strokeColor, int size, View.OnClickListener onClick) {
    FrameLayout b = new FrameLayout(ctx);
    b.setBackground(UiKit.rounded(ctx, bgColor, strokeColor, 8));
    UiKit.VectorIconView icon = new UiKit.VectorIconView(ctx, iconName, iconColor);
    // The icon is half the requested size but at least 12dp. For example size 30 gives 15dp, while
    // size 20 or 22 gives 10 or 11 and is raised to 12dp.
    int iconSize = UiKit.dp(ctx, Math.max(12, size / 2));
    b.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
    UiKit.attachSpringTouch(b);
    if (onClick != null) {
      b.setOnClickListener(onClick);
    }
    return b;
  }

  /**
   * Rebuilds the profiles page: a header with upload and new-profile buttons, a horizontal strip
   * of profile cards, and a card for configuring the active profile. Edits in that card stay in
   * local holders until Save Changes writes them to the active profile through the store and
   * rebuilds the page.
   */
  static void populateProfilesPage(MainActivity act, FrameLayout host) {
    // A null host is ignored. Clearing the host first makes each call a full rebuild, which the
    // click handlers below depend on to show changes.
    if (host == null) return;
    host.removeAllViews();

    ScrollView scroll = new ScrollView(act);
    scroll.setVerticalScrollBarEnabled(false);
    LinearLayout col = new LinearLayout(act);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setPadding(UiKit.dp(act, 2), UiKit.dp(act, 2), UiKit.dp(act, 2), UiKit.dp(act, 14));
    // -1 and -2 are the framework values for MATCH_PARENT and WRAP_CONTENT, used throughout this
    // class. The column wraps its height so the ScrollView can scroll it.
    scroll.addView(col, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    host.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    // Header row
    LinearLayout header = new LinearLayout(act);
    header.setOrientation(LinearLayout.HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    hlp.bottomMargin = UiKit.dp(act, 10);

    LinearLayout headerText = new LinearLayout(act);
    headerText.setOrientation(LinearLayout.VERTICAL);
    headerText.addView(UiKit.text(act, "Play & Profiles", 16.5f, 0xFFF8FAFC, true));
    headerText.addView(UiKit.text(act, "Configure Minecraft 1.21.11 profiles, mod loaders, and isolated launch directories.", 9.8f, 0xFF94A3B8, false));
    // Zero width with weight 1 lets the title block take whatever width the two header buttons
    // leave.
    header.addView(headerText, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));

    header.addView(makeIconPillBtn(act, "upload", "Upload Profile (.zip)", false, v -> act.launchImportProfileZipPicker()));
    LinearLayout newBtn = makeIconPillBtn(act, "plus", "New Profile", true, v -> act.showCreateProfileDialog());
    LinearLayout.LayoutParams nbp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    nbp.leftMargin = UiKit.dp(act, 7);
    header.addView(newBtn, nbp);
    col.addView(header, hlp);

    // The profile list and active profile are read once per build. Every closure below captures
    // these values, so after the store changes the page must be rebuilt to see the new state.
    List<LauncherStore.Profile> profiles = act.store.getProfiles();
    LauncherStore.Profile activeProfile = act.store.getActiveProfile();

    // Horizontal Scroll Profiles Strip
    HorizontalScrollView hscroll = new HorizontalScrollView(act);
    hscroll.setHorizontalScrollBarEnabled(false);
    LinearLayout row = new LinearLayout(act);
    row.setOrientation(LinearLayout.HORIZONTAL);
    hscroll.addView(row);
    
    LinearLayout.LayoutParams hsParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    hsParams.bottomMargin = UiKit.dp(act, 12);

    for (int i = 0; i < profiles.size(); i++) {
      LauncherStore.Profile p = profiles.get(i);
      boolean supported = LauncherStore.isSupportedMcVersion(p.mcVersion);
      // A card counts as current only when its version is supported and its id matches the active
      // profile. An unsupported active profile therefore gets no highlight and shows Disabled
      // instead of Play.
      boolean isCurrent = supported && p.id.equals(activeProfile.id);

      LinearLayout pcard = new LinearLayout(act);
      pcard.setOrientation(LinearLayout.VERTICAL);
      
      pcard.setBackground(UiKit.rounded(act, isCurrent ? 0xFF17223B : 0xFF101729, isCurrent ? 0xFF8B5CF6 : 0xFF23304A, 12));
      pcard.setClipToOutline(true);
      // Unsupported profiles stay visible but are dimmed to 48% alpha, and lose their upload
      // button further down.
      pcard.setAlpha(supported ? 1f : 0.48f);
      LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(UiKit.dp(act, 196), WRAP_CONTENT);
      // Every card after the first gets a 9dp left gap, so the strip has no leading margin.
      if (i > 0) pp.leftMargin = UiKit.dp(act, 9);

      // Card Cover Image (48dp)
      FrameLayout coverFrame = new FrameLayout(act);
      ImageView coverImg = new ImageView(act);
      coverImg.setImageResource(R.drawable.dradevan_hero_bg);
      coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
      coverFrame.addView(coverImg, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

      GradientDrawable overlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
          new int[] {0x66070B16, 0xCC101729});
      View overlayV = new View(act);
      overlayV.setBackground(overlay);
      coverFrame.addView(overlayV, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

      LinearLayout topRow = new LinearLayout(act);
      topRow.setOrientation(LinearLayout.HORIZONTAL);
      topRow.setGravity(Gravity.CENTER_VERTICAL);
      topRow.setPadding(UiKit.dp(act, 8), UiKit.dp(act, 7), UiKit.dp(act, 8), UiKit.dp(act, 4));
      
      // Any loader value other than "fabric" is labelled Vanilla in the badge.
      String loaderName = "fabric".equals(p.loader) ? "Fabric" : "Vanilla";
      TextView badge = UiKit.text(act, loaderName + " " + p.mcVersion, 8.2f, 0xFFF8FAFC, true);
      badge.setBackground(UiKit.rounded(act, 0xCC070B16, 0xFF23304A, 5));
      badge.setPadding(UiKit.dp(act, 6), UiKit.dp(act, 2), UiKit.dp(act, 6), UiKit.dp(act, 2));
      topRow.addView(badge);
      if (!supported) {
        View flushSpacer = new View(act);
        // The zero-width weighted spacer pushes the lock badge to the right edge of the cover row.
        topRow.addView(flushSpacer, new LinearLayout.LayoutParams(0, 1, 1f));
        TextView lockBadge = UiKit.text(act, "Disabled · 26.3 / 1.21.11", 7.8f, 0xFFFCA5A5, true);
        lockBadge.setBackground(UiKit.rounded(act, 0xCC450A0A, 0x88EF4444, 5));
        lockBadge.setPadding(UiKit.dp(act, 5), UiKit.dp(act, 2), UiKit.dp(act, 5), UiKit.dp(act, 2));
        topRow.addView(lockBadge);
      }
      coverFrame.addView(topRow, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));

      pcard.addView(coverFrame, new LinearLayout.LayoutParams(MATCH_PARENT, UiKit.dp(act, 48)));

      // Bottom Body
      LinearLayout body = new LinearLayout(act);
      body.setOrientation(LinearLayout.VERTICAL);
      body.setPadding(UiKit.dp(act, 10), UiKit.dp(act, 8), UiKit.dp(act, 10), UiKit.dp(act, 10));

      LinearLayout titleRow = new LinearLayout(act);
      titleRow.setOrientation(LinearLayout.HORIZONTAL);
      titleRow.setGravity(Gravity.CENTER_VERTICAL);

      MinecraftIcons.BlockIconView bi = new MinecraftIcons.BlockIconView(act, p.icon);
      LinearLayout.LayoutParams bip = new LinearLayout.LayoutParams(UiKit.dp(act, 24), UiKit.dp(act, 24));
      bip.rightMargin = UiKit.dp(act, 8);
      titleRow.addView(bi, bip);

      LinearLayout namewrap = new LinearLayout(act);
      namewrap.setOrientation(LinearLayout.VERTICAL);
      TextView pname = UiKit.text(act, p.name, 11.5f, 0xFFF8FAFC, true);
      pname.setSingleLine(true);
      pname.setEllipsize(TextUtils.TruncateAt.END);
      namewrap.addView(pname);
      
      // The RAM figure comes from the store-wide heap setting, not from the profile, so every card
      // shows the same value. For example a heap of 3072 MB prints "3.0 GB RAM". Locale.US fixes
      // the decimal point.
      TextView stats = UiKit.text(act, supported ? String.format(Locale.US, "%.1f GB RAM · %s", act.store.getHeapMb() / 1024f, p.preset) : "Disabled · 26.3 / 1.21.11 only", 8.8f, 0xFF94A3B8, false);
      stats.setSingleLine(true);
      stats.setEllipsize(TextUtils.TruncateAt.END);
      namewrap.addView(stats);
      titleRow.addView(namewrap, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
      body.addView(titleRow);

      // Actions row
      LinearLayout actions = new LinearLayout(act);
      actions.setOrientation(LinearLayout.HORIZONTAL);
      actions.setGravity(Gravity.CENTER_VERTICAL);
      LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      alp.topMargin = UiKit.dp(act, 9);

      // The button has three states. Unsupported profiles get no icon and the label Disabled. The
      // current profile gets a filled Play pill. Any other supported profile gets a ghost Select
      // pill.
      LinearLayout playBtn = makeIconPillBtn(act, supported ? "play" : null, !supported ? "Disabled" : (isCurrent ? "Play" : "Select"), isCurrent, v -> {
        // Unsupported profiles only show a toast and never become active.
        if (!supported) {
          act.toast("MC " + p.mcVersion + " is disabled. Supported: 26.3 & 1.21.11.");
          return;
        }
        // The profile is made active and the home state refreshed before either branch runs. A
        // current profile then launches; a non-current one triggers a rebuild so the highlight and
        // the configure card move to it.
        act.store.setActiveProfile(p.id);
        act.refreshHomeState();
        if (isCurrent) {
          act.startStandaloneLaunch(null);
        } else {
          populateProfilesPage(act, host);
        }
      });
      playBtn.setPadding(UiKit.dp(act, 8), UiKit.dp(act, 5), UiKit.dp(act, 8), UiKit.dp(act, 5));
      actions.addView(playBtn, new LinearLayout.LayoutParams(0, UiKit.dp(act, 30), 1f));

      FrameLayout folderBtn = makeSquareIconBtn(act, "folder", 0xFF94A3B8, 0xFF0A0F1D, 0xFF23304A, 30, v -> {
        // Opens the directory browser for this card's profile, whether or not it is active or
        // supported.
        act.showProfileDirectoryBrowser(p, act.store.getProfileDir(p));
      });
      LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(UiKit.dp(act, 30), UiKit.dp(act, 30));
      dlp.leftMargin = UiKit.dp(act, 6);
      actions.addView(folderBtn, dlp);

      if (supported) {
        // The active profile is switched before the world picker opens, with no home refresh or
        // rebuild. The picker callback, which is not part of this page, works from whatever
        // profile is then active.
        FrameLayout uploadBtn = makeSquareIconBtn(act, "upload", 0xFF6EE7B7, 0x2234D399, 0x5534D399, 30, v -> {
          act.store.setActiveProfile(p.id);
          act.launchWorldZipPicker();
        });
        LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(UiKit.dp(act, 30), UiKit.dp(act, 30));
        ulp.leftMargin = UiKit.dp(act, 6);
        actions.addView(uploadBtn, ulp);
      }

      body.addView(actions, alp);
      pcard.addView(body);
      row.addView(pcard, pp);
    }

    // Configure state
    String[] currentLoader = {activeProfile.loader};
    String[] currentPreset = {activeProfile.preset};
    String[] currentIcon = {activeProfile.icon};

    // The card strip is added to the column only after the loop has filled it, which places it
    // below the header.
    col.addView(hscroll, hsParams);

    // Configure configuration card
    LinearLayout cfgCard = new LinearLayout(act);
    cfgCard.setOrientation(LinearLayout.VERTICAL);
    cfgCard.setBackground(UiKit.cardBg(act));
    cfgCard.setPadding(UiKit.dp(act, 14), UiKit.dp(act, 12), UiKit.dp(act, 14), UiKit.dp(act, 12));

    LinearLayout cfgTitleRow = new LinearLayout(act);
    cfgTitleRow.setOrientation(LinearLayout.HORIZONTAL);
    cfgTitleRow.setGravity(Gravity.CENTER_VERTICAL);
    
    LinearLayout cfgTitleWrap = new LinearLayout(act);
    cfgTitleWrap.setOrientation(LinearLayout.VERTICAL);
    cfgTitleWrap.addView(UiKit.text(act, "Configure: " + activeProfile.name, 13.5f, 0xFFF8FAFC, true));
    // The path is middle-ellipsized so both its root and the profile folder name stay visible when
    // it is too long.
    TextView cfgPath = UiKit.text(act, act.store.getProfileDir(activeProfile).getAbsolutePath(), 8.8f, 0xFF64748B, false);
    cfgPath.setTypeface(Typeface.MONOSPACE);
    cfgPath.setSingleLine(true);
    cfgPath.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    cfgTitleWrap.addView(cfgPath);
    cfgTitleRow.addView(cfgTitleWrap, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));

    // The rename field is built before the Save button so the Save lambda can read it. It is
    // placed in the left options column further down.
    EditText renameInput = new EditText(act);
    renameInput.setText(activeProfile.name);
    renameInput.setTextColor(0xFFF8FAFC);
    renameInput.setHintTextColor(0xFF64748B);
    renameInput.setTextSize(11.5f);
    renameInput.setSingleLine(true);
    renameInput.setBackground(UiKit.rounded(act, 0xFF070B16, 0xFF23304A, 8));
    renameInput.setPadding(UiKit.dp(act, 10), UiKit.dp(act, 6), UiKit.dp(act, 10), UiKit.dp(act, 6));

    cfgTitleRow.addView(makeIconPillBtn(act, "save", "Save Changes", false, v -> {
      String newName = renameInput.getText().toString().trim();
      // A blank or whitespace-only name keeps the current name; loader, preset and icon are always
      // overwritten from the pending holders.
      if (!newName.isEmpty()) {
        activeProfile.name = newName;
      }
      activeProfile.loader = currentLoader[0];
      activeProfile.preset = currentPreset[0];
      activeProfile.icon = currentIcon[0];
      // The active Profile object is changed in place before upsertProfile is called. The rebuild
      // afterwards re-reads everything from the store.
      act.store.upsertProfile(activeProfile);
      act.refreshHomeState();
      act.toast("Saved profile " + activeProfile.name);
      populateProfilesPage(act, host);
    }));
    // Launch starts whatever profile the store holds as active. Unsaved pill or name edits in this
    // card are not applied first.
    LinearLayout launchBtn = makeIconPillBtn(act, "play", "Launch", true, v -> act.startStandaloneLaunch(null));
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    llp.leftMargin = UiKit.dp(act, 6);
    cfgTitleRow.addView(launchBtn, llp);
    cfgCard.addView(cfgTitleRow);

    LinearLayout opts = new LinearLayout(act);
    opts.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    olp.topMargin = UiKit.dp(act, 10);

    // Left options column
    LinearLayout leftCol = new LinearLayout(act);
    leftCol.setOrientation(LinearLayout.VERTICAL);
    // The left and right option columns split the width 0.9 to 1.1 by weight. The 12dp right
    // margin separates them.
    LinearLayout.LayoutParams hclp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 0.9f);
    hclp.rightMargin = UiKit.dp(act, 12);

    leftCol.addView(UiKit.text(act, "Profile Name", 9.8f, 0xFF94A3B8, true));
    LinearLayout.LayoutParams niLp = new LinearLayout.LayoutParams(MATCH_PARENT, UiKit.dp(act, 34));
    niLp.topMargin = UiKit.dp(act, 4);
    niLp.bottomMargin = UiKit.dp(act, 8);
    leftCol.addView(renameInput, niLp);

    leftCol.addView(UiKit.text(act, "Mod Loader (MC 1.21.11)", 9.8f, 0xFF94A3B8, true));
    LinearLayout loaderRow = new LinearLayout(act);
    loaderRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams lrl = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    lrl.topMargin = UiKit.dp(act, 4);
    
    // Each pill is highlighted only on an exact match. A stored loader that is neither "fabric"
    // nor "vanilla" leaves both unhighlighted until one is tapped.
    TextView eloA = makeTinyPill(act, "Fabric (Recommended)", "fabric".equals(currentLoader[0]));
    TextView eloB = makeTinyPill(act, "Vanilla", "vanilla".equals(currentLoader[0]));
    
    // Both pills are restyled on every tap so exactly one shows as active after any click.
    eloA.setOnClickListener(v -> {
      currentLoader[0] = "fabric";
      styleTinyPill(act, eloA, true);
      styleTinyPill(act, eloB, false);
    });
    eloB.setOnClickListener(v -> {
      currentLoader[0] = "vanilla";
      styleTinyPill(act, eloA, false);
      styleTinyPill(act, eloB, true);
    });
    loaderRow.addView(eloA);
    LinearLayout.LayoutParams elb = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    elb.leftMargin = UiKit.dp(act, 6);
    loaderRow.addView(eloB, elb);
    leftCol.addView(loaderRow, lrl);

    opts.addView(leftCol, hclp);

    // Right options column
    LinearLayout rightCol = new LinearLayout(act);
    rightCol.setOrientation(LinearLayout.VERTICAL);
    rightCol.addView(UiKit.text(act, "Optimization Preset", 9.8f, 0xFF94A3B8, true));
    
    LinearLayout resRow = new LinearLayout(act);
    resRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams rrl = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    rrl.topMargin = UiKit.dp(act, 4);
    rrl.bottomMargin = UiKit.dp(act, 8);
    
    // options and optLabels are parallel arrays: the stored preset values sit at the same index as
    // their display labels.
    String[] options = {"low-end", "balanced", "competitive"};
    String[] optLabels = {"Low-End", "Balanced", "Competitive"};
    TextView[] resBtns = new TextView[3];
    for (int i = 0; i < 3; i++) {
      // The index is copied into a final local so each lambda keeps its own position rather than
      // the loop variable.
      final int index = i;
      resBtns[i] = makeTinyPill(act, optLabels[i], options[i].equals(currentPreset[0]));
      // A tap stores the chosen value and restyles all three pills by index, leaving only the
      // tapped one active.
      resBtns[i].setOnClickListener(v -> {
        currentPreset[0] = options[index];
        for (int k = 0; k < 3; k++) {
          styleTinyPill(act, resBtns[k], k == index);
        }
      });
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      if (i > 0) lp.leftMargin = UiKit.dp(act, 5);
      resRow.addView(resBtns[i], lp);
    }
    rightCol.addView(resRow, rrl);

    rightCol.addView(UiKit.text(act, "Profile Icon", 9.8f, 0xFF94A3B8, true));
    HorizontalScrollView iconScroll = new HorizontalScrollView(act);
    iconScroll.setHorizontalScrollBarEnabled(false);
    LinearLayout iconRow = new LinearLayout(act);
    iconRow.setOrientation(LinearLayout.HORIZONTAL);
    
    LinearLayout.LayoutParams isLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    isLp.topMargin = UiKit.dp(act, 5);

    String[] PACK_ICONS = MinecraftIcons.ICON_IDS;
    // The tile array is filled as the loop runs. Every click handler later walks the whole array,
    // which is complete by the time any tile can be tapped.
    FrameLayout[] iconViews = new FrameLayout[PACK_ICONS.length];
    for (int i = 0; i < PACK_ICONS.length; i++) {
      final String ico = PACK_ICONS[i];
      final int index = i;
      FrameLayout iBtn = new FrameLayout(act);
      // A tile is highlighted on an exact id match. A stored "creeper" icon also highlights the
      // "dradevan" tile, though the holder keeps "creeper" until a tile is tapped.
      boolean isSel = ico.equals(currentIcon[0]) || ("dradevan".equals(ico) && "creeper".equals(currentIcon[0]));
      iBtn.setBackground(UiKit.rounded(act, isSel ? 0x338B5CF6 : 0xFF0A0F1D, isSel ? 0xFF8B5CF6 : 0xFF23304A, 8));
      iBtn.setPadding(UiKit.dp(act, 4), UiKit.dp(act, 4), UiKit.dp(act, 4), UiKit.dp(act, 4));
      
      MinecraftIcons.BlockIconView blockIv = new MinecraftIcons.BlockIconView(act, ico);
      iBtn.addView(blockIv, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
      UiKit.attachSpringTouch(iBtn);
      // A tap records the tile's id and repaints every tile's background, so only the tapped index
      // looks selected.
      iBtn.setOnClickListener(v -> {
        currentIcon[0] = ico;
        for (int k = 0; k < iconViews.length; k++) {
          boolean sel = (k == index);
          iconViews[k].setBackground(UiKit.rounded(act, sel ? 0x338B5CF6 : 0xFF0A0F1D, sel ? 0xFF8B5CF6 : 0xFF23304A, 8));
        }
      });
      iconViews[i] = iBtn;
      LinearLayout.LayoutParams ipl = new LinearLayout.LayoutParams(UiKit.dp(act, 32), UiKit.dp(act, 32));
      if (i > 0) ipl.leftMargin = UiKit.dp(act, 5);
      iconRow.addView(iBtn, ipl);
    }
    iconScroll.addView(iconRow);
    rightCol.addView(iconScroll, isLp);

    opts.addView(rightCol, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.1f));

    cfgCard.addView(opts, olp);

    col.addView(cfgCard);
  }

  /**
   * One entry of the HUD editor's module list, holding both layout and on/off state. The canvas
   * draws and drags it and the inspector edits it. The same instances are saved to and loaded from
   * the JSON config.
   */
  private static final class HudModItem {
    final String id;
    final String label;
    final String category;
    boolean enabled;
    /**
     * x and y are percentages of the canvas width and height, not pixels. The drag code keeps them
     * within 0..92 and 0..90.
     */
    float x;
    float y;
    /**
     * The constructor's position is kept here so both reset buttons can restore it.
     */
    final float defX;
    final float defY;
    /**
     * These defaults match the values the single-widget reset writes back, and applySavedMod
     * clamps loaded values to 0.6..2.0 for scale and 0..1 for opacity.
     */
    float scale = 1.0f;
    float opacity = 0.85f;
    /**
     * A "#RRGGBB" string, parsed for drawing through parseColorSafe and compared against
     * HUD_SWATCH_HEX by the inspector.
     */
    String color;
    boolean boxed;

    HudModItem(String id, String label, String category, boolean enabled, float x, float y, String color, boolean boxed) {
      this.id = id;
      this.label = label;
      this.category = category;
      this.enabled = enabled;
      this.x = x;
      this.y = y;
      this.defX = x;
      this.defY = y;
      this.color = color;
      this.boxed = boxed;
    }
  }

  /**
   * Parallel arrays: each int colour is the same colour as the hex string at the same index. The
   * swatch row draws from the ints and stores the strings.
   */
  private static final int[] HUD_SWATCHES = {0xFFF8FAFC, 0xFFA855F7, 0xFF34D399, 0xFF38BDF8, 0xFFFBBF24, 0xFFFB7185};
  private static final String[] HUD_SWATCH_HEX = {"#F8FAFC", "#A855F7", "#34D399", "#38BDF8", "#FBBF24", "#FB7185"};

  /**
   * Returns a new list of fresh items on every call, all disabled, so callers can change it
   * freely. List order matters: the canvas draws in this order, touch picks from the end first,
   * and the studio selects the first entry at start.
   */
  private static List<HudModItem> defaultHudModules() {
    List<HudModItem> list = new ArrayList<>();
    // HUD Category
    list.add(new HudModItem("fps", "FPS Counter", "hud", false, 3f, 5f, "#A855F7", true));
    list.add(new HudModItem("cps", "CPS Counter", "hud", false, 3f, 15f, "#34D399", true));
    list.add(new HudModItem("server", "Server & Ping", "hud", false, 63f, 5f, "#A855F7", true));
    list.add(new HudModItem("health-indicator", "Health Indicator", "hud", false, 35f, 70f, "#34D399", true));
    list.add(new HudModItem("coords", "Coordinates", "hud", false, 3f, 25f, "#38BDF8", true));
    list.add(new HudModItem("nether-coords", "Nether Coords", "hud", false, 3f, 34f, "#FB7185", true));
    list.add(new HudModItem("compass", "Compass", "hud", false, 36f, 4f, "#38BDF8", true));
    list.add(new HudModItem("keystrokes", "Keystrokes", "hud", false, 3f, 42f, "#A855F7", true));
    list.add(new HudModItem("armor", "Armor Status", "hud", false, 78f, 60f, "#34D399", true));
    list.add(new HudModItem("inventory", "Inventory HUD", "hud", false, 52f, 66f, "#A855F7", true));
    list.add(new HudModItem("toggle-sprint", "Toggle Sprint", "hud", false, 3f, 84f, "#34D399", true));
    list.add(new HudModItem("reach", "Reach Display", "hud", false, 36f, 84f, "#FBBF24", true));
    list.add(new HudModItem("combo", "Combo Counter", "hud", false, 56f, 84f, "#FB7185", true));
    list.add(new HudModItem("attack-cooldown", "Crit Charge", "hud", false, 41f, 54f, "#34D399", true));
    list.add(new HudModItem("totems", "Totem Counter", "hud", false, 78f, 44f, "#FBBF24", true));
    list.add(new HudModItem("crystals", "Crystal PvP HUD", "hud", false, 74f, 20f, "#A855F7", true));
    list.add(new HudModItem("arrows", "Arrow Counter", "hud", false, 78f, 34f, "#F8FAFC", true));
    list.add(new HudModItem("pearls", "Pearl & Gap HUD", "hud", false, 74f, 27f, "#A855F7", true));
    list.add(new HudModItem("potions", "Potion Effects", "hud", false, 76f, 12f, "#A855F7", true));
    list.add(new HudModItem("stopwatch", "Stopwatch", "hud", false, 34f, 14f, "#38BDF8", true));
    list.add(new HudModItem("session-stats", "Session Stats", "hud", false, 34f, 24f, "#34D399", true));
    list.add(new HudModItem("speed", "Speedometer", "hud", false, 3f, 54f, "#38BDF8", true));
    list.add(new HudModItem("biome", "Biome Display", "hud", false, 3f, 64f, "#38BDF8", true));
    list.add(new HudModItem("ram", "Memory Usage", "hud", false, 3f, 74f, "#34D399", true));
    list.add(new HudModItem("clock", "Real-Time Clock", "hud", false, 76f, 84f, "#A855F7", true));
    // The crosshair is the only HUD-category module that starts without a dark box.
    list.add(new HudModItem("crosshair", "Crosshair", "hud", false, 48f, 47f, "#A855F7", false));

    // Visual Mods Category (Visual / Perf / QoL)
    list.add(new HudModItem("fullbright", "Fullbright (Max Gamma)", "visual", false, 0f, 0f, "#FBBF24", false));
    list.add(new HudModItem("low-fire", "Low Fire Overlay", "visual", false, 0f, 0f, "#FB7185", false));
    list.add(new HudModItem("low-shield", "Low Shield", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("no-hurt-cam", "No Hurt Cam", "visual", false, 0f, 0f, "#34D399", false));
    list.add(new HudModItem("no-pumpkin", "No Pumpkin Blur", "visual", false, 0f, 0f, "#FBBF24", false));
    list.add(new HudModItem("clean-overlays", "Clean Overlays (No Vignette)", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("toggle-sneak", "Toggle Sneak", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("zoom", "Zoom (4x Smooth)", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("freelook", "Freelook 360", "visual", false, 0f, 0f, "#A855F7", false));
    list.add(new HudModItem("reduce-particles", "Low Ambient Particles (FPS)", "visual", false, 0f, 0f, "#34D399", false));
    list.add(new HudModItem("no-block-particles", "No Block Break Dust (FPS)", "visual", false, 0f, 0f, "#A855F7", false));
    list.add(new HudModItem("no-fog", "No Fog (Clear + FPS)", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("no-weather", "Clear Weather (No Rain FPS)", "visual", false, 0f, 0f, "#FBBF24", false));
    list.add(new HudModItem("no-clouds", "No Clouds (FPS Boost)", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("no-view-bob", "No View Bobbing", "visual", false, 0f, 0f, "#38BDF8", false));
    list.add(new HudModItem("auto-memory-trim", "Auto RAM Cleaner", "visual", false, 0f, 0f, "#34D399", false));

    return list;
  }

  /**
   * Resolves the HUD config file inside the active profile's folder, at config/dradevan-hud.json.
   * It creates the config folder as a side effect and ignores whether mkdirs succeeded, so callers
   * must still handle a failed read or write.
   */
  private static File getHudConfigFile(MainActivity act) {
    LauncherStore.Profile p = act.store.getActiveProfile();
    File configDir = new File(act.store.getProfileDir(p), "config");
    if (!configDir.exists()) {
      configDir.mkdirs();
    }
    return new File(configDir, "dradevan-hud.json");
  }

  /**
   * Starts from the defaults and overlays whatever the config file holds. Both the list and the id
   * map point at the same item objects, so updating through either one changes the returned list.
   */
  private static List<HudModItem> loadHudModules(MainActivity act) {
    List<HudModItem> mods = defaultHudModules();
    Map<String, HudModItem> map = new LinkedHashMap<>();
    for (int i = 0; i < mods.size(); i++) {
      map.put(mods.get(i).id, mods.get(i));
    }

    File configFile = getHudConfigFile(act);
    // A missing file, or a path that is not a regular file, returns the plain defaults.
    if (!configFile.isFile()) {
      return mods;
    }

    try {
      FileInputStream fis = new FileInputStream(configFile);
      // At most 128 KiB is read, in a single read call. For example a 2 KiB file gives a 2048-byte
      // buffer.
      byte[] buf = new byte[(int) Math.min(configFile.length(), 128 * 1024)];
      int r = fis.read(buf);
      fis.close();
      // An empty read returns the defaults before any JSON parsing.
      if (r <= 0) {
        return mods;
      }
      String jsonStr = new String(buf, 0, r, StandardCharsets.UTF_8);
      JSONObject root = new JSONObject(jsonStr);

      // "modules" is accepted in two shapes: an object keyed by module id, or an array of objects
      // that each carry an "id".
      Object modulesObj = root.opt("modules");
      if (modulesObj instanceof JSONObject) {
        JSONObject obj = (JSONObject) modulesObj;
        for (HudModItem m : mods) {
          JSONObject mObj = obj.optJSONObject(m.id);
          // The server and potion modules also accept entries stored under "ping" and "potion-hud"
          // when their own id is absent.
          if (mObj == null && "server".equals(m.id)) {
            mObj = obj.optJSONObject("ping");
          }
          if (mObj == null && "potions".equals(m.id)) {
            mObj = obj.optJSONObject("potion-hud");
          }
          if (mObj != null) {
            applySavedMod(m, mObj);
          }
        }
      } else if (modulesObj instanceof JSONArray) {
        JSONArray arr = (JSONArray) modulesObj;
        for (int i = 0; i < arr.length(); i++) {
          JSONObject mObj = arr.optJSONObject(i);
          if (mObj != null) {
            String id = mObj.optString("id", "");
            // The array form maps the same two alternate ids before looking up the item. Unknown
            // ids are skipped.
            if ("ping".equals(id)) id = "server";
            if ("potion-hud".equals(id)) id = "potions";
            HudModItem target = map.get(id);
            if (target != null) {
              applySavedMod(target, mObj);
            }
          }
        }
      }

      // Load settings
      JSONObject st = root.optJSONObject("settings");
      if (st != null) {
        syncSettingIn(st, map, "fullbright", "fullbright");
        syncSettingIn(st, map, "toggleSprint", "toggle-sprint");
        syncSettingIn(st, map, "toggleSneak", "toggle-sneak");
        syncSettingIn(st, map, "lowFire", "low-fire");
        syncSettingIn(st, map, "lowShield", "low-shield");
        syncSettingIn(st, map, "noHurtCam", "no-hurt-cam");
        syncSettingIn(st, map, "noPumpkinBlur", "no-pumpkin");
        syncSettingIn(st, map, "cleanOverlays", "clean-overlays");
        syncSettingIn(st, map, "zoom", "zoom");
        syncSettingIn(st, map, "freelook", "freelook");
        syncSettingIn(st, map, "reduceParticles", "reduce-particles");
        syncSettingIn(st, map, "noBlockParticles", "no-block-particles");
        syncSettingIn(st, map, "noFog", "no-fog");
        syncSettingIn(st, map, "noWeather", "no-weather");
        syncSettingIn(st, map, "noClouds", "no-clouds");
        syncSettingIn(st, map, "noViewBob", "no-view-bob");
        syncSettingIn(st, map, "autoMemoryTrim", "auto-memory-trim");
      }
    } catch (Throwable ignored) {
    }
    return mods;
  }

  /**
   * Copies one boolean from the settings object into the module with the given id, only when both
   * the key and the module exist. optBoolean falls back to the current value, so a non-boolean
   * entry leaves the module as it was.
   */
  private static void syncSettingIn(JSONObject st, Map<String, HudModItem> map, String jsonKey, String mId) {
    if (st.has(jsonKey) && map.containsKey(mId)) {
      map.get(mId).enabled = st.optBoolean(jsonKey, map.get(mId).enabled);
    }
  }

  /**
   * Overlays one saved entry on a module. Each missing key keeps the module's current value.
   */
  private static void applySavedMod(HudModItem m, JSONObject mObj) {
    m.enabled = mObj.optBoolean("enabled", m.enabled);
    m.x = (float) mObj.optDouble("x", m.x);
    m.y = (float) mObj.optDouble("y", m.y);
    double scaleVal = mObj.optDouble("scale", m.scale);
    // Scale is clamped to 0.6..2.0 and opacity to 0..1. For example a saved scale of 2.5 loads as
    // 2.0 and an opacity of -0.2 loads as 0.
    m.scale = (float) Math.max(0.6, Math.min(2.0, scaleVal));
    double opVal = mObj.optDouble("opacity", m.opacity);
    m.opacity = (float) Math.max(0.0, Math.min(1.0, opVal));
    String colStr = mObj.optString("color", m.color);
    // A colour is accepted only if it starts with "#"; anything else keeps the current colour. The
    // value is not validated further here, and parseColorSafe covers that when drawing.
    if (colStr != null && colStr.startsWith("#")) {
      m.color = colStr;
    }
    m.boxed = mObj.optBoolean("boxed", m.boxed);
  }

  /**
   * Writes the module list back into the active profile's HUD config and returns whether the write
   * finished. The existing file is read first so top-level keys and settings keys this code does
   * not manage are kept.
   */
  private static boolean saveHudModules(MainActivity act, List<HudModItem> mods) {
    try {
      File configFile = getHudConfigFile(act);
      JSONObject root = new JSONObject();
      if (configFile.isFile()) {
        // If the old file cannot be read or parsed, saving continues from an empty root instead of
        // failing.
        try {
          FileInputStream fis = new FileInputStream(configFile);
          byte[] buf = new byte[(int) Math.min(configFile.length(), 128 * 1024)];
          int r = fis.read(buf);
          fis.close();
          if (r > 0) {
            root = new JSONObject(new String(buf, 0, r, StandardCharsets.UTF_8));
          }
        } catch (Throwable ignored) {}
      }

      JSONArray arr = new JSONArray();
      JSONObject st = root.optJSONObject("settings");
      // The existing settings object is updated in place, so keys not listed below keep their old
      // values.
      if (st == null) st = new JSONObject();

      for (int i = 0; i < mods.size(); i++) {
        HudModItem m = mods.get(i);
        
        // Mirrors the enabled state of modules into flat boolean keys under "settings", using the
        // same key names the loader reads through syncSettingIn, plus four more keys for HUD
        // modules.
        if ("toggle-sprint".equals(m.id)) st.put("toggleSprint", m.enabled);
        if ("toggle-sneak".equals(m.id)) st.put("toggleSneak", m.enabled);
        if ("fullbright".equals(m.id)) st.put("fullbright", m.enabled);
        if ("low-fire".equals(m.id)) st.put("lowFire", m.enabled);
        if ("low-shield".equals(m.id)) st.put("lowShield", m.enabled);
        if ("no-hurt-cam".equals(m.id)) st.put("noHurtCam", m.enabled);
        if ("no-pumpkin".equals(m.id)) st.put("noPumpkinBlur", m.enabled);
        if ("clean-overlays".equals(m.id)) st.put("cleanOverlays", m.enabled);
        if ("zoom".equals(m.id)) st.put("zoom", m.enabled);
        if ("freelook".equals(m.id)) st.put("freelook", m.enabled);
        if ("reduce-particles".equals(m.id)) st.put("reduceParticles", m.enabled);
        if ("no-block-particles".equals(m.id)) st.put("noBlockParticles", m.enabled);
        if ("no-fog".equals(m.id)) st.put("noFog", m.enabled);
        if ("no-weather".equals(m.id)) st.put("noWeather", m.enabled);
        if ("no-clouds".equals(m.id)) st.put("noClouds", m.enabled);
        if ("no-view-bob".equals(m.id)) st.put("noViewBob", m.enabled);
        if ("auto-memory-trim".equals(m.id)) st.put("autoMemoryTrim", m.enabled);

        if ("potions".equals(m.id)) st.put("potions", m.enabled);
        if ("stopwatch".equals(m.id)) st.put("stopwatch", m.enabled);
        if ("session-stats".equals(m.id)) st.put("sessionStats", m.enabled);
        if ("crosshair".equals(m.id)) st.put("showCrosshair", m.enabled);

        JSONObject mObj = new JSONObject();
        mObj.put("id", m.id);
        mObj.put("label", m.label);
        mObj.put("enabled", m.enabled);
        // Positions are rounded to one decimal and scale and opacity to two. For example x = 37.26
        // gives round(372.6) = 373 and is stored as 37.3.
        mObj.put("x", Math.round(m.x * 10) / 10.0);
        mObj.put("y", Math.round(m.y * 10) / 10.0);
        mObj.put("color", m.color);
        mObj.put("scale", Math.round(m.scale * 100) / 100.0);
        mObj.put("opacity", Math.round(m.opacity * 100) / 100.0);
        mObj.put("boxed", m.boxed);
        arr.put(mObj);
      }
      // Modules are always written in the array form, whichever form the file held before.
      root.put("modules", arr);
      root.put("settings", st);
      FileOutputStream fos = new FileOutputStream(configFile);
      // toString(2) writes indented JSON in UTF-8, replacing the whole file.
      try {
        fos.write(root.toString(2).getBytes(StandardCharsets.UTF_8));
      } finally {
        fos.close();
      }
      // True only when the write and close finished. Any exception, including from
      // getHudConfigFile or JSON put, returns false for the toast.
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Parses a colour string and returns the fallback instead of throwing when the text is null or
   * not a colour Color.parseColor accepts.
   */
  private static int parseColorSafe(String hex, int defaultCol) {
    try {
      return Color.parseColor(hex);
    } catch (Throwable t) {
      return defaultCol;
    }
  }

  /**
   * A smaller version of makeIconPillBtn for the dense studio header, with an 11dp icon, 8.3sp
   * label and tighter padding. It follows the same rules for a null icon, empty label or null
   * listener.
   */
  private static LinearLayout makeCompactHudBtn(Context ctx, String iconName, String label, boolean filled, View.OnClickListener onClick) {
    LinearLayout b = new LinearLayout(ctx);
    b.setOrientation(LinearLayout.HORIZONTAL);
    b.setGravity(Gravity.CENTER);
    b.setBackground(filled ? UiKit.accentBtnBg(ctx) : UiKit.ghostBtnBg(ctx));
    b.setPadding(UiKit.dp(ctx, 6), UiKit.dp(ctx, 4), UiKit.dp(ctx, 6), UiKit.dp(ctx, 4));
    if (iconName != null) {
      UiKit.VectorIconView icon = new UiKit.VectorIconView(ctx, iconName, 0xFFF8FAFC);
      LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(UiKit.dp(ctx, 11), UiKit.dp(ctx, 11));
      if (label != null && !label.isEmpty()) ip.rightMargin = UiKit.dp(ctx, 4);
      b.addView(icon, ip);
    }
    if (label != null && !label.isEmpty()) {
      b.addView(UiKit.text(ctx, label, 8.3f, 0xFFF8FAFC, true));
    }
    UiKit.attachSpringTouch(b);
    if (onClick != null) b.setOnClickListener(onClick);
    return b;
  }

  /**
   * Preview surface for the HUD editor. It draws every enabled HUD-category module as a sample
   * widget over a cropped background and lets the user drag widgets to change their x and y. It
   * shares the module objects with the studio pane, so drags change the same items the inspector
   * and Save use.
   */
  private static final class PvpHudCanvasView extends View {
    /**
     * Called when a widget is grabbed and on every drag move, so the pane can follow the selection
     * and the live position.
     */
    interface OnSelectionListener {
      void onChanged(HudModItem selected);
    }

    /**
     * The list is kept by reference, not copied. Changes made by the pane show up on the next
     * invalidate.
     */
    private final List<HudModItem> modules;
    private HudModItem selected;
    private final OnSelectionListener listener;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tmpRect = new RectF();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    private Bitmap bgBitmap;
    private Bitmap logoBitmap;

    private boolean showGrid = true;
    private boolean snapEnabled = true;

    /**
     * draggingItem is set only between a touch that lands on a widget and the matching up or
     * cancel. The offsets keep the grab point under the finger.
     */
    private HudModItem draggingItem;
    private float dragOffX;
    private float dragOffY;
    /**
     * Each widget's last drawn rectangle, keyed by module id and rebuilt on every draw. Touch
     * handling tests against it, so only widgets shown in the last frame can be grabbed.
     */
    private final Map<String, RectF> hitBoxes = new LinkedHashMap<>();

    /**
     * Both bitmaps are decoded once here. Drawing checks each for null and skips the background or
     * logo if decoding failed.
     */
    PvpHudCanvasView(Context ctx, List<HudModItem> modules, HudModItem selected, OnSelectionListener listener) {
      super(ctx);
      this.modules = modules;
      this.selected = selected;
      this.listener = listener;
      this.bgBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.dradevan_hero_bg);
      this.logoBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.dradevan_logo);
      textPaint.setTypeface(Typeface.MONOSPACE);
      subPaint.setTypeface(Typeface.MONOSPACE);
      borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Changes only the highlight and redraws. It does not call the listener, so the pane updates
     * its inspector itself when it uses this.
     */
    void setSelected(HudModItem s) {
      this.selected = s;
      invalidate();
    }

    void setShowGrid(boolean show) {
      this.showGrid = show;
      invalidate();
    }

    /**
     * No redraw is needed because snapping only affects later drag moves.
     */
    void setSnapEnabled(boolean snap) {
      this.snapEnabled = snap;
    }

    /**
     * Draws in layers from back to front: background, scrim, optional grid, then widgets in list
     * order, so later modules paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas c) {
      super.onDraw(c);
      int w = getWidth();
      int h = getHeight();
      // Views of 4px or less on a side draw nothing and so record no hit boxes.
      if (w <= 4 || h <= 4) return;

      float dp = getResources().getDisplayMetrics().density;

      // Draw background image (center-cropped)
      if (bgBitmap != null) {
        // Center-crops the bitmap to the view's aspect ratio. For example a 1920x1080 bitmap
        // (ratio 1.78) in an 800x400 view (ratio 2.0) keeps the full width and crops the height to
        // 1920/2 = 960, offset (1080-960)/2 = 60 rows from the top.
        float targetRatio = (float) w / h;
        float bmpRatio = (float) bgBitmap.getWidth() / bgBitmap.getHeight();
        if (bmpRatio > targetRatio) {
          int cropWidth = (int) (bgBitmap.getHeight() * targetRatio);
          int offsetX = (bgBitmap.getWidth() - cropWidth) / 2;
          srcRect.set(offsetX, 0, offsetX + cropWidth, bgBitmap.getHeight());
        } else {
          int cropHeight = (int) (bgBitmap.getWidth() / targetRatio);
          int offsetY = (bgBitmap.getHeight() - cropHeight) / 2;
          srcRect.set(0, offsetY, bgBitmap.getWidth(), offsetY + cropHeight);
        }
        dstRect.set(0, 0, w, h);
        c.drawBitmap(bgBitmap, srcRect, dstRect, bgPaint);
      }

      // Draw semi-transparent scrim
      boxPaint.setColor(0x9A070B16);
      c.drawRect(0, 0, w, h, boxPaint);

      // Grid
      if (showGrid) {
        // The grid lines are at least 1px thick, or 0.7dp on dense screens.
        gridPaint.setStrokeWidth(Math.max(1f, 0.7f * dp));
        gridPaint.setColor(0x16FFFFFF);
        // Nine lines each way split the view into tenths. Two more lines then mark the centre.
        for (int i = 1; i < 10; i++) {
          float x = (w * i) / 10f;
          float y = (h * i) / 10f;
          c.drawLine(x, 0, x, h, gridPaint);
          c.drawLine(0, y, w, y, gridPaint);
        }
        gridPaint.setColor(0x338B5CF6);
        // Draw center lines
        c.drawLine(w * 0.5f, 0, w * 0.5f, h, gridPaint);
        c.drawLine(0, h * 0.5f, w, h * 0.5f, gridPaint);
      }

      // Boxes are cleared every frame so disabled or off-category modules stop being hit targets
      // right away.
      hitBoxes.clear();
      // Draw HUD overlays
      for (int i = 0; i < modules.size(); i++) {
        HudModItem m = modules.get(i);
        if (!"hud".equals(m.category)) continue;
        if (!m.enabled) continue;
        drawWidget(c, m, w, h, dp);
      }
    }

    /**
     * Draws the shared in-game box: a tinted fill with the given alpha, a border that is thicker
     * and highlighted when selected, and an optional left accent stripe. The stripe is 2dp wide
     * but at least 2px.
     */
    private void drawInGameBox(Canvas c, float left, float top, float width, float height, int alpha, int accentHex, boolean leftAccent, boolean isSel, float dp) {
      // Semi-transparent dark background in in-game style
      boxPaint.setColor(Color.argb(alpha, 9, 11, 16));
      c.drawRect(left, top, left + width, top + height, boxPaint);

      // Border, highlighted when selected
      borderPaint.setStrokeWidth(Math.max(1f, (isSel ? 1.4f : 0.85f) * dp));
      borderPaint.setColor(isSel ? 0xFF8B5CF6 : 0x2CFFFFFF);
      c.drawRect(left, top, left + width, top + height, borderPaint);

      // Colored accent stripe
      if (leftAccent) {
        boxPaint.setColor(accentHex);
        c.drawRect(left, top, left + Math.max(2f, 2f * dp), top + height, boxPaint);
      }
    }

    /**
     * Lays out and draws one widget. It turns the percentage position into pixels, chooses a size
     * by module id (fixed for special widgets, text-measured for the rest), clamps the box inside
     * the view, records it for hit testing, and then hands off to the matching drawing routine.
     */
    private void drawWidget(Canvas c, HudModItem m, int w, int h, float dp) {
      // Scale is clamped again at draw time, so values set in memory outside 0.6..2.0 still draw
      // within that range.
      float sc = Math.max(0.6f, Math.min(2.0f, m.scale));
      // For example x = 50 on a 1000px-wide view puts the box's left edge at 500px before
      // clamping.
      float x = (m.x / 100f) * w;
      float y = (m.y / 100f) * h;

      int accent = parseColorSafe(m.color, 0xFFA855F7);
      boolean isSel = (selected != null && selected.id.equals(m.id));
      // Opacity sets box alpha out of 212 with a floor of 0.12. For example opacity 0.85 gives
      // 180, and opacity 0 still gives 25, so a box never becomes fully invisible.
      int opacityInt = (int) (212 * Math.max(0.12f, m.opacity));

      String id = m.id;
      boolean isKeystrokes = "keystrokes".equals(id);
      boolean isServer = "server".equals(id);
      float wBox;
      float hBox;
      
      // Special widgets have fixed dp sizes multiplied by scale. For example the keystrokes box at
      // 2x density and scale 1 is 136x124px.
      if (isKeystrokes) {
        wBox = 68f * dp * sc;
        hBox = 62f * dp * sc;
      } else if (isServer) {
        wBox = 114f * dp * sc;
        hBox = 26f * dp * sc;
      } else if ("armor".equals(id)) {
        wBox = 58f * dp * sc;
        hBox = 48f * dp * sc;
      } else if ("inventory".equals(id)) {
        wBox = 118f * dp * sc;
        hBox = 44f * dp * sc;
      } else if ("potions".equals(id)) {
        wBox = 74f * dp * sc;
        hBox = 34f * dp * sc;
      } else if ("session-stats".equals(id)) {
        wBox = 86f * dp * sc;
        hBox = 27f * dp * sc;
      } else if ("health-indicator".equals(id)) {
        wBox = 104f * dp * sc;
        hBox = 28f * dp * sc;
      } else if ("attack-cooldown".equals(id)) {
        wBox = 66f * dp * sc;
        hBox = 16f * dp * sc;
      } else if ("compass".equals(id)) {
        wBox = 92f * dp * sc;
        hBox = 16f * dp * sc;
      } else if ("crosshair".equals(id)) {
        wBox = 18f * dp * sc;
        hBox = 18f * dp * sc;
      } else {
        // Plain widgets are sized to fit their text: label plus a space, then value, plus 15dp of
        // padding. The same measure is used when drawing, so the value fits inside the box.
        String[] lblVal = widgetLabelValue(id);
        textPaint.setTextSize(dp * 8.2f * sc);
        textPaint.setFakeBoldText(true);
        float lblW = textPaint.measureText(lblVal[0] + " ");
        float valW = textPaint.measureText(lblVal[1]);
        float textPad = 15f * dp * sc;
        wBox = lblW + valW + textPad;
        hBox = 18f * dp * sc;
      }

      // Clamp bounds
      float pad = 3f * dp;
      float finalX = Math.max(pad, Math.min(w - wBox - pad, x));
      float finalY = Math.max(pad, Math.min(h - hBox - pad, y));

      RectF box = new RectF(finalX, finalY, finalX + wBox, finalY + hBox);
      // A copy is stored so later changes to box cannot alter the recorded hit area.
      hitBoxes.put(id, new RectF(box));

      // Special widgets return after drawing. Only the text widgets reach the standard layout at
      // the end.
      if (isKeystrokes) {
        drawKeystrokes(c, box, sc, dp, opacityInt, accent, isSel);
        return;
      }

      if ("armor".equals(id)) {
        drawArmorBoxes(c, box, sc, dp, opacityInt, accent, m.boxed, isSel);
        return;
      }

      if ("potions".equals(id)) {
        drawPotionBoxes(c, box, sc, dp, opacityInt, accent, m.boxed, isSel);
        return;
      }

      if ("inventory".equals(id)) {
        drawInventoryBox(c, box, sc, dp, opacityInt, accent, isSel);
        return;
      }

      if ("crosshair".equals(id)) {
        drawCrosshair(c, box, sc, dp, accent, isSel);
        return;
      }

      if ("health-indicator".equals(id)) {
        // Player name, distance, health text and health bar
        if (m.boxed) {
          drawInGameBox(c, box.left, box.top, box.width(), box.height(), opacityInt, accent, true, isSel, dp);
        } else if (isSel) {
          // Unboxed: selection outline only
          borderPaint.setStrokeWidth(1.3f * dp);
          borderPaint.setColor(0xFF8B5CF6);
          c.drawRect(box, borderPaint);
        }

        float tx = box.left + 6f * dp * sc;
        // Top Line
        textPaint.setTextSize(7.5f * dp * sc);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xFFF8FAFC);
        c.drawText("Steve", tx, box.top + 9f * dp * sc, textPaint);

        subPaint.setTextSize(6.6f * dp * sc);
        subPaint.setColor(0xFF94A3B8);
        c.drawText("2.8m", box.right - 20f * dp * sc, box.top + 9f * dp * sc, subPaint);

        // Middle Line
        subPaint.setColor(0xFF34D399);
        c.drawText("15.5 / 20 +4 ❤", tx, box.top + 17.5f * dp * sc, subPaint);

        // Bottom Progress Bar
        float barY = box.top + 21f * dp * sc;
        float barW = box.width() - 10f * dp * sc;
        this.boxPaint.setColor(0xFF1E293B);
        c.drawRect(tx, barY, tx + barW, barY + 3.2f * dp * sc, this.boxPaint);

        this.boxPaint.setColor(accent);
        c.drawRect(tx, barY, tx + barW * 0.78f, barY + 3.2f * dp * sc, this.boxPaint);

        // Overflow sliver on top of the bar
        this.boxPaint.setColor(0xFFFBBF24);
        c.drawRect(tx, barY, tx + barW * 0.2f, barY + 1f * dp * sc, this.boxPaint);
        return;
      }

      if ("attack-cooldown".equals(id)) {
        // cooldown crit block style
        if (m.boxed) {
          drawInGameBox(c, box.left, box.top, box.width(), box.height(), opacityInt, accent, true, isSel, dp);
        }

        textPaint.setTextSize(6.8f * dp * sc);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(accent);
        c.drawText("CRIT READY", box.left + 5.5f * dp * sc, box.top + 8.5f * dp * sc, textPaint);

        // Crit charge bar
        this.boxPaint.setColor(accent);
        c.drawRect(box.left + 5.5f * dp * sc, box.top + 11.5f * dp * sc, box.right - 4.5f * dp * sc, box.top + 13.5f * dp * sc, this.boxPaint);
        return;
      }

      if ("compass".equals(id)) {
        // Compass strip, always boxed
        this.boxPaint.setColor(Color.argb(opacityInt, 9, 11, 16));
        c.drawRect(box, this.boxPaint);

        borderPaint.setStrokeWidth(Math.max(1f, (isSel ? 1.4f : 0.85f) * dp));
        borderPaint.setColor(isSel ? 0xFF8B5CF6 : 0x2CFFFFFF);
        c.drawRect(box, borderPaint);

        // Accent top line
        this.boxPaint.setColor(accent);
        c.drawRect(box.left, box.top, box.right, box.top + Math.max(2f, 1.8f * dp), this.boxPaint);

        textPaint.setTextSize(7.2f * dp * sc);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xFFF8FAFC);
        
        String display = "NW · N 358° · NE";
        float textW = textPaint.measureText(display);
        // Subtracting half of (descent + ascent) centres the text vertically, because ascent is
        // negative. The extra 0.8dp nudges it slightly down.
        float baseY = box.centerY() - (textPaint.descent() + textPaint.ascent()) * 0.5f + 0.8f * dp;
        c.drawText(display, box.centerX() - textW * 0.5f, baseY, textPaint);
        return;
      }

      if (isServer) {
        if (m.boxed) {
          drawInGameBox(c, box.left, box.top, box.width(), box.height(), opacityInt, accent, true, isSel, dp);
        } else if (isSel) {
          borderPaint.setStrokeWidth(1.3f * dp);
          borderPaint.setColor(0xFF8B5CF6);
          c.drawRect(box, borderPaint);
        }
        drawServerWidget(c, box, sc, dp);
        return;
      }

      if ("session-stats".equals(id)) {
        if (m.boxed) {
          drawInGameBox(c, box.left, box.top, box.width(), box.height(), opacityInt, accent, true, isSel, dp);
        } else if (isSel) {
          borderPaint.setStrokeWidth(1.3f * dp);
          borderPaint.setColor(0xFF8B5CF6);
          c.drawRect(box, borderPaint);
        }

        float tx = box.left + 6f * dp * sc;
        subPaint.setTextSize(7.2f * dp * sc);
        subPaint.setFakeBoldText(true);
        subPaint.setColor(0xFF94A3B8);
        c.drawText("SESSION", tx, box.top + 10.5f * dp * sc, subPaint);

        textPaint.setTextSize(7.8f * dp * sc);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xFFF8FAFC);
        float valX = tx + 35f * dp * sc;
        c.drawText("12:34", valX, box.top + 10.5f * dp * sc, textPaint);

        subPaint.setColor(0xFF94A3B8);
        c.drawText("DIST", tx, box.top + 21f * dp * sc, subPaint);
        textPaint.setColor(0xFF34D399);
        c.drawText("1.4km", valX, box.top + 21f * dp * sc, textPaint);
        return;
      }

      // Standard layout box
      if (m.boxed) {
        drawInGameBox(c, box.left, box.top, box.width(), box.height(), opacityInt, accent, true, isSel, dp);
      } else if (isSel) {
        // Unboxed: selection outline only
        borderPaint.setStrokeWidth(1.3f * dp);
        borderPaint.setColor(0xFF8B5CF6);
        c.drawRect(box, borderPaint);
      }

      String[] lblVal = widgetLabelValue(id);
      textPaint.setTextSize(dp * 8.2f * sc);
      textPaint.setFakeBoldText(true);
      
      float baseY = box.centerY() - (textPaint.descent() + textPaint.ascent()) * 0.5f;
      textPaint.setColor(0xFF94A3B8);
      c.drawText(lblVal[0], box.left + 6.5f * dp * sc, baseY, textPaint);
      
      // The label is measured with a trailing space, as in the sizing branch, so the value starts
      // one space after the label.
      float labelWidth = textPaint.measureText(lblVal[0] + " ");
      textPaint.setColor(0xFFF8FAFC);
      c.drawText(lblVal[1], box.left + 6.5f * dp * sc + labelWidth, baseY, textPaint);
    }

    /**
     * Draws the server widget's inside: a 17dp square logo tile centred vertically at the left,
     * then a host line with a port and ping line under it. The box itself is drawn by the caller.
     */
    private void drawServerWidget(Canvas c, RectF box, float sc, float dp) {
      // Server Widget Box
      float iconSize = 17f * dp * sc;
      float iconLeft = box.left + 5.5f * dp * sc;
      float iconTop = box.centerY() - iconSize * 0.5f;

      // Draw logo background box
      boxPaint.setColor(0xFF141824);
      c.drawRect(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize, boxPaint);
      borderPaint.setStrokeWidth(Math.max(1f, 0.7f * dp));
      borderPaint.setColor(0x30FFFFFF);
      c.drawRect(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize, borderPaint);

      // Draw actual logo bitmap
      if (logoBitmap != null) {
        float padding = 2f * dp * sc;
        tmpRect.set(iconLeft + padding, iconTop + padding, iconLeft + iconSize - padding, iconTop + iconSize - padding);
        // A null source rectangle scales the whole logo bitmap into the padded tile.
        c.drawBitmap(logoBitmap, null, tmpRect, bgPaint);
      }

      // Text labels
      float textLeft = iconLeft + iconSize + 5f * dp * sc;
      textPaint.setTextSize(8f * dp * sc);
      textPaint.setFakeBoldText(true);
      textPaint.setColor(0xFFF8FAFC);
      c.drawText("mc.server.example", textLeft, box.top + 10.5f * dp * sc, textPaint);

      subPaint.setTextSize(6.8f * dp * sc);
      subPaint.setFakeBoldText(false);
      subPaint.setColor(0xFF34D399);
      c.drawText("Port 25565 · 24ms", textLeft, box.top + 10.5f * dp * sc + 9.5f * dp * sc, subPaint);
    }

    /**
     * Draws a keystrokes grid: W on top, A S D, then LMB and RMB at half width each, and a
     * full-width space bar. It ignores the boxed flag and always draws its own key caps. Row
     * heights are 15+2+15+2+13+2+11 = 60dp times scale, which fits the 62dp box.
     */
    private void drawKeystrokes(Canvas c, RectF box, float sc, float dp, int alpha, int accent, boolean isSel) {
      float spacing = 2f * dp * sc;
      // Three keys and two gaps fill the width. For example a 136px box with 4px spacing gives
      // keys of (136 - 8) / 3 ≈ 42.7px.
      float keySz = (box.width() - 2f * spacing) / 3f;
      float hKey = 15f * dp * sc;
      
      float rowTop = box.top;
      
      // Row 1: W
      int keybg = Color.argb(alpha, 9, 11, 16);
      // W is drawn as pressed in the accent colour, with alpha 25 above the normal keys but capped
      // at 240. For example 180 becomes 205.
      int keybgPressed = Color.argb(Math.min(240, alpha + 25), Color.red(accent), Color.green(accent), Color.blue(accent));
      drawKeyCap(c, box.left + keySz + spacing, rowTop, keySz, hKey, "W", keybgPressed, 0xFFFFFFFF, accent, sc, dp);

      // Row 2: A S D
      float row2 = rowTop + hKey + spacing;
      drawKeyCap(c, box.left, row2, keySz, hKey, "A", keybg, 0xFFE2E8F0, 0x2CFFFFFF, sc, dp);
      drawKeyCap(c, box.left + keySz + spacing, row2, keySz, hKey, "S", keybg, 0xFFE2E8F0, 0x2CFFFFFF, sc, dp);
      drawKeyCap(c, box.left + (keySz + spacing) * 2, row2, keySz, hKey, "D", keybg, 0xFFE2E8F0, 0x2CFFFFFF, sc, dp);

      // Row 3: LMB RMB
      float row3 = row2 + hKey + spacing;
      float halfKeySz = (box.width() - spacing) * 0.5f;
      float hSmallKey = 13f * dp * sc;
      drawKeyCap(c, box.left, row3, halfKeySz, hSmallKey, "LMB", keybg, 0xFFCBD5E1, 0x2CFFFFFF, sc * 0.85f, dp);
      drawKeyCap(c, box.left + halfKeySz + spacing, row3, halfKeySz, hSmallKey, "RMB", keybg, 0xFFCBD5E1, 0x2CFFFFFF, sc * 0.85f, dp);

      // Row 4: SPACE
      float row4 = row3 + hSmallKey + spacing;
      drawKeyCap(c, box.left, row4, box.width(), 11f * dp * sc, "SPACE", keybg, 0xFFCBD5E1, 0x2CFFFFFF, sc * 0.8f, dp);

      // The selection outline sits 2px outside the box, so it does not cover the key borders.
      if (isSel) {
        borderPaint.setStrokeWidth(1.3f * dp);
        borderPaint.setColor(0xFF8B5CF6);
        c.drawRect(box.left - 2f, box.top - 2f, box.right + 2f, box.bottom + 2f, borderPaint);
      }
    }

    /**
     * Draws one key cap: a fill, a border at least 1px wide, and the label centred both ways.
     */
    private void drawKeyCap(Canvas c, float left, float top, float w, float h, String label, int bgHex, int textHex, int strokeHex, float sc, float dp) {
      boxPaint.setColor(bgHex);
      c.drawRect(left, top, left + w, top + h, boxPaint);

      borderPaint.setStrokeWidth(Math.max(1f, 0.8f * dp));
      borderPaint.setColor(strokeHex);
      c.drawRect(left, top, left + w, top + h, borderPaint);

      textPaint.setTextSize(7.2f * dp * sc);
      textPaint.setFakeBoldText(true);
      textPaint.setColor(textHex);
      float textW = textPaint.measureText(label);
      float baseY = top + h * 0.5f - (textPaint.descent() + textPaint.ascent()) * 0.5f;
      c.drawText(label, left + (w - textW) * 0.5f, baseY, textPaint);
    }

    /**
     * Draws three stacked armor rows, each boxed on its own when boxed is set, with the label on
     * the left and a right-aligned value. Row height is (box height - two gaps) / 3, for example
     * (48 - 4) / 3 ≈ 14.7dp at scale 1.
     */
    private void drawArmorBoxes(Canvas c, RectF box, float sc, float dp, int alpha, int accent, boolean boxed, boolean isSel) {
      // Row headers: Helm, Chest, Boots
      String[] lbls = {"Helm", "Chest", "Boots"};
      String[] desc = {"100%", "96%", "92%"};
      float spacing = 2f * dp * sc;
      float totalH = box.height();
      float itemH = (totalH - 2 * spacing) / 3f;

      for (int i = 0; i < 3; i++) {
        float top = box.top + i * (itemH + spacing);
        if (boxed) {
          // Rows pass false for selection, and one outline is drawn around the whole group
          // afterwards.
          drawInGameBox(c, box.left, top, box.width(), itemH, alpha, accent, true, false, dp);
        }
        
        // Labels
        textPaint.setTextSize(7.2f * dp * sc);
        textPaint.setFakeBoldText(true);
        float baseY = top + itemH * 0.5f - (textPaint.descent() + textPaint.ascent()) * 0.5f;
        
        textPaint.setColor(0xFF94A3B8);
        c.drawText(lbls[i], box.left + 5.5f * dp * sc, baseY, textPaint);
        
        textPaint.setColor(0xFF34D399);
        float valW = textPaint.measureText(desc[i]);
        c.drawText(desc[i], box.right - valW - 4f * dp * sc, baseY, textPaint);
      }
      if (isSel) {
        borderPaint.setStrokeWidth(1.3f * dp);
        borderPaint.setColor(0xFF8B5CF6);
        c.drawRect(box.left - 2f, box.top - 2f, box.right + 2f, box.bottom + 2f, borderPaint);
      }
    }

    /**
     * Same layout as the armor rows but with two entries. Each row is (height - one gap) / 2, for
     * example (34 - 2) / 2 = 16dp at scale 1.
     */
    private void drawPotionBoxes(Canvas c, RectF box, float sc, float dp, int alpha, int accent, boolean boxed, boolean isSel) {
      String[] items = {"Speed II", "Regen"};
      String[] times = {"45s", "12s"};
      float spacing = 2f * dp * sc;
      float totalH = box.height();
      float itemH = (totalH - spacing) * 0.5f;

      for (int i = 0; i < 2; i++) {
        float top = box.top + i * (itemH + spacing);
        if (boxed) {
          drawInGameBox(c, box.left, top, box.width(), itemH, alpha, accent, true, false, dp);
        }
        
        textPaint.setTextSize(7.3f * dp * sc);
        textPaint.setFakeBoldText(true);
        float baseY = top + itemH * 0.5f - (textPaint.descent() + textPaint.ascent()) * 0.5f;
        
        textPaint.setColor(0xFFF8FAFC);
        c.drawText(items[i], box.left + 5.5f * dp * sc, baseY, textPaint);
        
        textPaint.setColor(0xFFC084FC);
        float valW = textPaint.measureText(times[i]);
        c.drawText(times[i], box.right - valW - 4f * dp * sc, baseY, textPaint);
      }
      if (isSel) {
        borderPaint.setStrokeWidth(1.3f * dp);
        borderPaint.setColor(0xFF8B5CF6);
        c.drawRect(box.left - 2f, box.top - 2f, box.right + 2f, box.bottom + 2f, borderPaint);
      }
    }

    /**
     * Draws an inventory panel that is always boxed: accent header, title and count, a 9x3 slot
     * grid with the first six slots filled, and a narrow column of four slots to the right.
     */
    private void drawInventoryBox(Canvas c, RectF box, float sc, float dp, int alpha, int accent, boolean isSel) {
      this.boxPaint.setColor(Color.argb(alpha, 9, 11, 16));
      c.drawRect(box, this.boxPaint);

      borderPaint.setStrokeWidth(Math.max(1f, (isSel ? 1.4f : 0.85f) * dp));
      borderPaint.setColor(isSel ? 0xFF8B5CF6 : 0x2CFFFFFF);
      c.drawRect(box, borderPaint);

      // Accent header stripe
      this.boxPaint.setColor(accent);
      c.drawRect(box.left, box.top, box.right, box.top + Math.max(2f, 1.8f * dp), this.boxPaint);

      // Header text
      textPaint.setTextSize(6.6f * dp * sc);
      textPaint.setFakeBoldText(true);
      textPaint.setColor(0xFFF8FAFC);
      c.drawText("Inventory", box.left + 4f * dp * sc, box.top + 9.5f * dp * sc, textPaint);

      // Slots limit count display
      subPaint.setTextSize(6.4f * dp * sc);
      subPaint.setColor(0xFF94A3B8);
      c.drawText("6/27", box.right - 18f * dp * sc, box.top + 9.5f * dp * sc, subPaint);

      // Draw 9x3 slot grid
      float stLeft = box.left + 4f * dp * sc;
      float stTop = box.top + 12.5f * dp * sc;
      float slotSize = 8.4f * dp * sc;
      float padSlot = 1.4f * dp * sc;

      int[] slotColors = {0xFF38BDF8, 0xFF34D399, 0xFFFBBF24, 0xFFA855F7, 0xFFFB7185, 0xFFE2E8F0};
      
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 9; col++) {
          float px = stLeft + col * (slotSize + padSlot);
          float py = stTop + row * (slotSize + padSlot);

          this.boxPaint.setColor(0x66161B28);
          c.drawRect(px, py, px + slotSize, py + slotSize, this.boxPaint);
          
          borderPaint.setStrokeWidth(Math.max(0.7f, 0.55f * dp));
          borderPaint.setColor(0x24FFFFFF);
          c.drawRect(px, py, px + slotSize, py + slotSize, borderPaint);

          // Draw colorful inventory items
          int idx = row * 9 + col;
          // idx counts slots row by row, so only the first six slots of the top row get a coloured
          // item.
          if (idx < 6) {
            this.boxPaint.setColor(slotColors[idx]);
            float offset = 1.8f * dp * sc;
            c.drawRect(px + offset, py + offset, px + slotSize - offset, py + slotSize - offset, this.boxPaint);
          }
        }
      }

      // Draw a 4-slot column on the right side
      float hbLeft = stLeft + 9 * (slotSize + padSlot) + 2.5f * dp * sc;
      float hbSize = 5.4f * dp * sc;
      float hbPad = 1.2f * dp * sc;

      for (int i = 0; i < 4; i++) {
        float py = stTop + i * (hbSize + hbPad);
        this.boxPaint.setColor(0x88161B28);
        c.drawRect(hbLeft, py, hbLeft + hbSize, py + hbSize, this.boxPaint);
        borderPaint.setColor(0x30A855F7);
        c.drawRect(hbLeft, py, hbLeft + hbSize, py + hbSize, borderPaint);
      }
    }

    /**
     * Draws a crosshair at the box centre: four arms at least 1.2px thick with a gap around the
     * centre, and an accent centre dot. It draws no background, and the boxed flag is not used.
     */
    private void drawCrosshair(Canvas c, RectF box, float sc, float dp, int accent, boolean isSel) {
      // custom widget box drawing of cross
      float cx = box.centerX();
      float cy = box.centerY();
      float halfLen = 5.5f * dp * sc;
      float halfGap = 2.2f * dp * sc;

      // Cross with highly contrast white/color lines
      this.boxPaint.setColor(0xFFF8FAFC);
      float linePx = Math.max(1.2f, 1.3f * dp * sc);

      // Horizontal crosshair sticks
      c.drawRect(cx - halfLen, cy - linePx * 0.5f, cx - halfGap, cy + linePx * 0.5f, this.boxPaint);
      c.drawRect(cx + halfGap, cy - linePx * 0.5f, cx + halfLen, cy + linePx * 0.5f, this.boxPaint);

      // Vertical crosshair sticks
      c.drawRect(cx - linePx * 0.5f, cy - halfLen, cx + linePx * 0.5f, cy - halfGap, this.boxPaint);
      c.drawRect(cx - linePx * 0.5f, cy + halfGap, cx + linePx * 0.5f, cy + halfLen, this.boxPaint);

      // Colored center dot
      this.boxPaint.setColor(accent);
      float dotSize = linePx * 0.6f;
      c.drawRect(cx - dotSize, cy - dotSize, cx + dotSize, cy + dotSize, this.boxPaint);

      if (isSel) {
        borderPaint.setStrokeWidth(1.2f * dp);
        borderPaint.setColor(0xFF8B5CF6);
        c.drawRect(box, borderPaint);
      }
    }

    /**
     * Sample label and value text for the plain widgets. An id not listed falls back to its
     * upper-cased id with an empty value, so a new module still gets a sized, drawable box.
     */
    private static String[] widgetLabelValue(String id) {
      if ("fps".equals(id)) return new String[] {"FPS", "240"};
      if ("cps".equals(id)) return new String[] {"CPS", "12 | 9"};
      if ("coords".equals(id)) return new String[] {"XYZ", "124 64 -88 (N)"};
      if ("nether-coords".equals(id)) return new String[] {"NETHER", "15, -11"};
      if ("toggle-sprint".equals(id)) return new String[] {"SPRINT", "Toggled"};
      if ("reach".equals(id)) return new String[] {"REACH", "2.84 b"};
      if ("combo".equals(id)) return new String[] {"COMBO", "4 Hits"};
      if ("totems".equals(id)) return new String[] {"TOTEMS", "3"};
      if ("crystals".equals(id)) return new String[] {"CPVP", "32C · 64O"};
      if ("arrows".equals(id)) return new String[] {"ARROWS", "64"};
      if ("pearls".equals(id)) return new String[] {"PVP", "16P · 8G"};
      if ("stopwatch".equals(id)) return new String[] {"TIME", "04:12"};
      if ("speed".equals(id)) return new String[] {"SPEED", "5.61 b/s"};
      if ("biome".equals(id)) return new String[] {"BIOME", "Plains"};
      if ("ram".equals(id)) return new String[] {"RAM", "48% (740MB)"};
      if ("clock".equals(id)) return new String[] {"CLOCK", "02:45 PM"};
      return new String[] {id.toUpperCase(Locale.US), ""};
    }

    /**
     * Handles grab, drag and release of widgets. Positions are written straight into the shared
     * module objects as percentages, and the listener is told on grab and on every move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      int w = getWidth();
      int h = getHeight();
      if (w <= 4 || h <= 4) return false;

      float ex = event.getX();
      float ey = event.getY();

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          draggingItem = null;
          // check in reverse to manipulate topmost drawn item
          for (int i = modules.size() - 1; i >= 0; i--) {
            HudModItem m = modules.get(i);
            RectF box = hitBoxes.get(m.id);
            if (box != null && box.contains(ex, ey)) {
              draggingItem = m;
              selected = m;
              // The offset from the box's top-left corner is kept so the widget does not jump to
              // put its corner under the finger.
              dragOffX = ex - box.left;
              dragOffY = ey - box.top;
              
              // keep parent scroll views from intercepting the drag
              if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
              }
              if (listener != null) {
                listener.onChanged(selected);
              }
              invalidate();
              return true;
            }
          }
          // A touch that misses every widget returns false, so the touch is not consumed here and
          // the view gets no further events for that gesture.
          return false;

        case MotionEvent.ACTION_MOVE:
          if (draggingItem != null) {
            float px = ex - dragOffX;
            float py = ey - dragOffY;
            
            // The box's new left and top are turned back into percentages. For example px = 300 on
            // a 1000px view gives x = 30.
            float newX = (px / w) * 100f;
            float newY = (py / h) * 100f;

            // snap to a 2% grid
            if (snapEnabled) {
              // Snapping rounds to the nearest multiple of 2. For example 37.3 becomes
              // round(18.65) × 2 = 38.
              newX = Math.round(newX / 2f) * 2f;
              newY = Math.round(newY / 2f) * 2f;
            }

            // Stored positions stay within 0..92 for x and 0..90 for y. drawWidget still clamps
            // the drawn box against its real size.
            draggingItem.x = Math.max(0f, Math.min(92f, newX));
            draggingItem.y = Math.max(0f, Math.min(90f, newY));
            
            invalidate();
            if (listener != null) {
              listener.onChanged(draggingItem);
            }
            return true;
          }
          return false;

        // Release or cancel ends the drag and gives back touch interception to parent views. The
        // selection stays.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (draggingItem != null) {
            draggingItem = null;
            if (getParent() != null) {
              getParent().requestDisallowInterceptTouchEvent(false);
            }
            return true;
          }
          return false;
      }
      // Actions not handled above, such as extra pointers, go to the default View handling.
      return super.onTouchEvent(event);
    }
  }

  /**
   * Builds the HUD studio: a header toolbar, the drag canvas on the left, and an inspector with a
   * module list on the right. All of them edit one module list loaded from the active profile's
   * config. Nothing is written to disk until Save HUD is pressed.
   */
  static void populatePvpHudStudioPane(MainActivity act, FrameLayout host) {
    if (host == null) return;
    host.removeAllViews();

    List<HudModItem> modules = loadHudModules(act);
    // The first default module is selected at start. The defaults list is never empty, so index 0
    // always exists.
    final HudModItem[] selected = {modules.get(0)};

    final PvpHudCanvasView[] canvasRef = new PvpHudCanvasView[1];
    final boolean[] gridOn = {true};
    final boolean[] snapOn = {true};

    // The inspector and list redraw routines are stored in holders because the callbacks below
    // must call them before the lambdas are written. Both are filled before this method returns,
    // and no callback can fire before then.
    Runnable[] refreshInspectorRef = new Runnable[1];
    Runnable[] renderListRef = new Runnable[1];

    // Define vertical root container
    LinearLayout root = new LinearLayout(act);
    root.setOrientation(LinearLayout.VERTICAL);
    host.addView(root, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    // Top Header Row
    LinearLayout headerRow = new LinearLayout(act);
    headerRow.setOrientation(LinearLayout.HORIZONTAL);
    headerRow.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams lpHead = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    lpHead.bottomMargin = UiKit.dp(act, 5);

    LinearLayout textWrap = new LinearLayout(act);
    textWrap.setOrientation(LinearLayout.VERTICAL);
    textWrap.addView(UiKit.text(act, "PvP HUD Studio", 12.5f, 0xFFF8FAFC, true));
    textWrap.addView(UiKit.text(act, "Drag widgets on the live viewport or press Right Shift in-game.", 8.2f, 0xFF94A3B8, false));
    headerRow.addView(textWrap, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    root.addView(headerRow, lpHead);

    // Horizontal splitter
    LinearLayout hSplit = new LinearLayout(act);
    hSplit.setOrientation(LinearLayout.HORIZONTAL);
    // Height 0 with weight 1 lets the split area fill whatever height the header leaves.
    root.addView(hSplit, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));

    // Left: canvas viewport card
    LinearLayout canvasCard = new LinearLayout(act);
    canvasCard.setOrientation(LinearLayout.VERTICAL);
    canvasCard.setBackground(UiKit.rounded(act, 0xFF101729, 0xFF23304A, 10));
    canvasCard.setClipToOutline(true);
    // The canvas card takes about 60% of the width, at weights 1.48 to 1.
    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1.48f);
    clp.rightMargin = UiKit.dp(act, 7);

    View topStripe = new View(act);
    GradientDrawable strp = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0xFF8B5CF6, 0xFF3B82F6, 0xFFC4B5FD});
    topStripe.setBackground(strp);
    canvasCard.addView(topStripe, new LinearLayout.LayoutParams(MATCH_PARENT, UiKit.dp(act, 2)));

    // Canvas grab and drag events update the pane's selection and refresh the inspector, so the
    // X/Y readout follows the drag. The module list is not redrawn here.
    PvpHudCanvasView canvasView = new PvpHudCanvasView(act, modules, selected[0], mod -> {
      selected[0] = mod;
      refreshInspectorRef[0].run();
    });
    canvasRef[0] = canvasView;

    canvasCard.addView(canvasView, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));

    // Tip row under canvas
    LinearLayout canvasControls = new LinearLayout(act);
    canvasControls.setOrientation(LinearLayout.HORIZONTAL);
    canvasControls.setGravity(Gravity.CENTER_VERTICAL);
    canvasControls.setBackgroundColor(0xFF0A0F1D);
    canvasControls.setPadding(UiKit.dp(act, 8), UiKit.dp(act, 4), UiKit.dp(act, 8), UiKit.dp(act, 4));
    
    canvasControls.addView(UiKit.text(act, "Tip: Touch & drag widgets directly on the preview.", 8f, 0xFF94A3B8, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    
    TextView inGameIndicator = UiKit.text(act, "In-game: Right Shift", 7.8f, 0xFFE2E8F0, true);
    inGameIndicator.setBackground(UiKit.rounded(act, 0xFF17223B, 0xFF23304A, 4));
    inGameIndicator.setPadding(UiKit.dp(act, 5), UiKit.dp(act, 2), UiKit.dp(act, 5), UiKit.dp(act, 2));
    canvasControls.addView(inGameIndicator);

    canvasCard.addView(canvasControls);
    hSplit.addView(canvasCard, clp);

    // Right Sidebar: Configuration & Items Panel
    LinearLayout rightCard = new LinearLayout(act);
    rightCard.setOrientation(LinearLayout.VERTICAL);
    rightCard.setBackground(UiKit.cardBg(act));
    rightCard.setPadding(UiKit.dp(act, 8), UiKit.dp(act, 6), UiKit.dp(act, 8), UiKit.dp(act, 6));

    // Selected Editor details
    LinearLayout propsRow = new LinearLayout(act);
    propsRow.setOrientation(LinearLayout.HORIZONTAL);
    propsRow.setGravity(Gravity.CENTER_VERTICAL);

    LinearLayout propTextWrap = new LinearLayout(act);
    propTextWrap.setOrientation(LinearLayout.VERTICAL);
    TextView propTitle = UiKit.text(act, "FPS Counter", 10f, 0xFFF8FAFC, true);
    TextView propPos = UiKit.text(act, "X 3.0% · Y 5.0%", 7.8f, 0xFF64748B, false);
    propTextWrap.addView(propTitle);
    propTextWrap.addView(propPos);
    propsRow.addView(propTextWrap, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));

    UiKit.PillToggleView selModToggle = new UiKit.PillToggleView(act, true);
    // Switching the toggle changes the selected module's enabled flag, redraws the canvas, and
    // redraws the list so the row's own toggle matches.
    selModToggle.setOnCheckedChangeListener((view, ck) -> {
      if (selected[0] != null) {
        selected[0].enabled = ck;
        canvasView.invalidate();
        if (renderListRef[0] != null) renderListRef[0].run();
      }
    });
    propsRow.addView(selModToggle, new LinearLayout.LayoutParams(UiKit.dp(act, 30), UiKit.dp(act, 16)));
    rightCard.addView(propsRow);

    // Param sliders
    LinearLayout scalerRow = new LinearLayout(act);
    scalerRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams scRp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    scRp.topMargin = UiKit.dp(act, 4);

    // scale slider column
    LinearLayout scCol = new LinearLayout(act);
    scCol.setOrientation(LinearLayout.VERTICAL);
    
    LinearLayout sHead = new LinearLayout(act);
    sHead.setOrientation(LinearLayout.HORIZONTAL);
    sHead.addView(UiKit.text(act, "Scale", 8.0f, 0xFF94A3B8, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    TextView sVal = UiKit.text(act, "1.00x", 8.2f, 0xFFA78BFA, true);
    sHead.addView(sVal);
    scCol.addView(sHead);

    SeekBar sc = new SeekBar(act);
    // Progress 0..140 maps to scale 0.6 + p/100, that is 0.6 to 2.0. For example progress 40 gives
    // 1.00x.
    sc.setMax(140); // (0.6 -> 2.0)
    sc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
        // Only user drags change the module. Progress set from code (refreshInspector calling
        // setProgress) reports fromUser false, so it does not write back.
        if (u && selected[0] != null) {
          selected[0].scale = 0.6f + (p / 100f);
          sVal.setText(String.format(Locale.US, "%.2fx", selected[0].scale));
          canvasView.invalidate();
        }
      }
      @Override public void onStartTrackingTouch(SeekBar s) {}
      @Override public void onStopTrackingTouch(SeekBar s) {}
    });
    scCol.addView(sc, new LinearLayout.LayoutParams(MATCH_PARENT, UiKit.dp(act, 22)));
    LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f);
    slp.rightMargin = UiKit.dp(act, 4);
    scalerRow.addView(scCol, slp);

    // opacity slider column
    LinearLayout opCol = new LinearLayout(act);
    opCol.setOrientation(LinearLayout.VERTICAL);
    
    LinearLayout oHead = new LinearLayout(act);
    oHead.setOrientation(LinearLayout.HORIZONTAL);
    oHead.addView(UiKit.text(act, "Opacity", 8.0f, 0xFF94A3B8, false), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    TextView oVal = UiKit.text(act, "85%", 8.2f, 0xFFA78BFA, true);
    oHead.addView(oVal);
    opCol.addView(oHead);

    SeekBar op = new SeekBar(act);
    op.setMax(100);
    op.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
        if (u && selected[0] != null) {
          // Progress is the opacity percentage directly. For example 85 stores 0.85 and shows
          // "85%".
          selected[0].opacity = p / 100f;
          oVal.setText(p + "%");
          canvasView.invalidate();
        }
      }
      @Override public void onStartTrackingTouch(SeekBar s) {}
      @Override public void onStopTrackingTouch(SeekBar s) {}
    });
    opCol.addView(op, new LinearLayout.LayoutParams(MATCH_PARENT, UiKit.dp(act, 22)));
    scalerRow.addView(opCol, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    rightCard.addView(scalerRow, scRp);

    // Colors and styling row
    LinearLayout stylingRow = new LinearLayout(act);
    stylingRow.setOrientation(LinearLayout.HORIZONTAL);
    stylingRow.setGravity(Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams stRp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    stRp.topMargin = UiKit.dp(act, 3);
    stRp.bottomMargin = UiKit.dp(act, 5);

    // Draw swatches
    View[] swatchViews = new View[HUD_SWATCHES.length];
    // Each swatch stores its hex string from HUD_SWATCH_HEX into the selected module. The
    // inspector refresh then moves the highlighted border to it.
    for (int i = 0; i < HUD_SWATCHES.length; i++) {
      final int index = i;
      View sv = new View(act);
      sv.setBackground(UiKit.rounded(act, HUD_SWATCHES[i], 0x44FFFFFF, 9));
      UiKit.attachSpringTouch(sv);
      sv.setOnClickListener(v -> {
        if (selected[0] != null) {
          selected[0].color = HUD_SWATCH_HEX[index];
          canvasView.invalidate();
          refreshInspectorRef[0].run();
        }
      });
      swatchViews[i] = sv;
      LinearLayout.LayoutParams swlp = new LinearLayout.LayoutParams(UiKit.dp(act, 14), UiKit.dp(act, 14));
      if (i > 0) swlp.leftMargin = UiKit.dp(act, 4);
      stylingRow.addView(sv, swlp);
    }
    // The weighted spacer pushes the reset button and the Dark Box pill to the right end of the
    // row.
    stylingRow.addView(new View(act), new LinearLayout.LayoutParams(0, 1, 1f));

    // Reset selected widget
    FrameLayout resetArea = makeSquareIconBtn(act, "reset", 0xFF94A3B8, 0xFF0A0F1D, 0xFF23304A, 20, v -> {
      if (selected[0] != null) {
        selected[0].x = selected[0].defX;
        selected[0].y = selected[0].defY;
        selected[0].scale = 1.0f;
        selected[0].opacity = 0.85f;
        selected[0].boxed = true;
        canvasView.invalidate();
        refreshInspectorRef[0].run();
      }
    });
    LinearLayout.LayoutParams rslp = new LinearLayout.LayoutParams(UiKit.dp(act, 20), UiKit.dp(act, 20));
    rslp.rightMargin = UiKit.dp(act, 4);
    stylingRow.addView(resetArea, rslp);

    TextView boxedToggle = makeTinyPill(act, "Dark Box", true);
    boxedToggle.setTextSize(8.2f);
    boxedToggle.setPadding(UiKit.dp(act, 7), UiKit.dp(act, 3), UiKit.dp(act, 7), UiKit.dp(act, 3));
    // Flips the dark box for the selected module only. The pill's style is refreshed through the
    // inspector.
    boxedToggle.setOnClickListener(v -> {
      if (selected[0] != null) {
        selected[0].boxed = !selected[0].boxed;
        canvasView.invalidate();
        refreshInspectorRef[0].run();
      }
    });
    stylingRow.addView(boxedToggle);
    rightCard.addView(stylingRow, stRp);

    // Category selector tabs
    LinearLayout tabSelector = new LinearLayout(act);
    tabSelector.setOrientation(LinearLayout.HORIZONTAL);
    tabSelector.setBackground(UiKit.rounded(act, 0xFF0A0F1D, 0xFF23304A, 6));
    tabSelector.setPadding(UiKit.dp(act, 1), UiKit.dp(act, 1), UiKit.dp(act, 1), UiKit.dp(act, 1));

    // count mods
    int hudCount = 0;
    // Tab counts are taken once at build time. Every module not in "hud" is counted under the
    // second tab.
    int visCount = 0;
    for (HudModItem m : modules) {
      if ("hud".equals(m.category)) hudCount++;
      else visCount++;
    }

    TextView tabHud = UiKit.text(act, "HUD Modules (" + hudCount + ")", 8.4f, 0xFFF8FAFC, true);
    tabHud.setGravity(Gravity.CENTER);
    tabHud.setPadding(UiKit.dp(act, 5), UiKit.dp(act, 4), UiKit.dp(act, 5), UiKit.dp(act, 4));

    TextView tabVis = UiKit.text(act, "PvP & Perf (" + visCount + ")", 8.4f, 0xFF94A3B8, true);
    tabVis.setGravity(Gravity.CENTER);
    tabVis.setPadding(UiKit.dp(act, 5), UiKit.dp(act, 4), UiKit.dp(act, 5), UiKit.dp(act, 4));

    tabSelector.addView(tabHud, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    tabSelector.addView(tabVis, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    
    LinearLayout.LayoutParams tsp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    tsp.bottomMargin = UiKit.dp(act, 5);
    rightCard.addView(tabSelector, tsp);

    // Module list
    ScrollView modsScroll = new ScrollView(act);
    modsScroll.setVerticalScrollBarEnabled(false);
    LinearLayout modsList = new LinearLayout(act);
    modsList.setOrientation(LinearLayout.VERTICAL);
    modsScroll.addView(modsList);
    rightCard.addView(modsScroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));

    hSplit.addView(rightCard, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1f));

    // Which category tab is showing
    final boolean[] showVisuals = {false};

    // Copies the selected module's values into every inspector control: title, position, toggle,
    // both sliders with their labels, the Dark Box style and the swatch borders. It does nothing
    // when nothing is selected.
    refreshInspectorRef[0] = () -> {
      HudModItem s = selected[0];
      if (s == null) return;
      propTitle.setText(s.label);
      propPos.setText(String.format(Locale.US, "X %.1f%% · Y %.1f%%", s.x, s.y));
      selModToggle.setChecked(s.enabled, false);
      
      sVal.setText(String.format(Locale.US, "%.2fx", s.scale));
      // The inverse of the slider mapping, clamped to its range. For example scale 1.25 gives
      // round(65) = 65.
      sc.setProgress(Math.max(0, Math.min(140, Math.round((s.scale - 0.6f) * 100))));
      
      oVal.setText((Math.round(s.opacity * 100)) + "%");
      op.setProgress(Math.max(0, Math.min(100, Math.round(s.opacity * 100))));
      
      TextView tv = boxedToggle;
      styleTinyPill(act, tv, s.boxed);
      // The padding is set again because styleTinyPill replaces the background, and this pill uses
      // smaller padding than makeTinyPill sets.
      tv.setPadding(UiKit.dp(act, 7), UiKit.dp(act, 3), UiKit.dp(act, 7), UiKit.dp(act, 3));

      // update swatches
      for (int i = 0; i < HUD_SWATCH_HEX.length; i++) {
        if (swatchViews[i] != null) {
          // The match ignores case, so a loaded "#a855f7" still highlights its swatch.
          boolean isSel = HUD_SWATCH_HEX[i].equalsIgnoreCase(s.color);
          swatchViews[i].setBackground(UiKit.rounded(act, HUD_SWATCHES[i], isSel ? 0xFFFFFFFF : 0x44FFFFFF, 9));
        }
      }
    };

    // Restyles the two tabs and rebuilds the module rows for the shown category. Each row is a
    // fresh view with its own closures over the module.
    renderListRef[0] = () -> {
      UiKit.applySegmentStyle(tabHud, !showVisuals[0]);
      UiKit.applySegmentStyle(tabVis, showVisuals[0]);

      modsList.removeAllViews();
      String targetCat = showVisuals[0] ? "visual" : "hud";
      
      for (int i = 0; i < modules.size(); i++) {
        HudModItem m = modules.get(i);
        String cat = m.category;
        if (!targetCat.equals(cat)) continue;

        boolean isSel = (selected[0] != null && selected[0].id.equals(m.id));
        LinearLayout rowMod = new LinearLayout(act);
        rowMod.setOrientation(LinearLayout.HORIZONTAL);
        rowMod.setGravity(Gravity.CENTER_VERTICAL);
        rowMod.setBackground(UiKit.rounded(act, isSel ? 0xFF17223B : 0xFF0A0F1D, isSel ? 0xFF8B5CF6 : 0xFF23304A, 6));
        rowMod.setPadding(UiKit.dp(act, 7), UiKit.dp(act, 4), UiKit.dp(act, 7), UiKit.dp(act, 4));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rlp.bottomMargin = UiKit.dp(act, 3);

        // Tapping a row selects that module both in the pane and on the canvas, then refreshes the
        // inspector and redraws the list to move the row highlight.
        rowMod.setOnClickListener(v -> {
          selected[0] = m;
          canvasView.setSelected(m);
          refreshInspectorRef[0].run();
          renderListRef[0].run();
        });

        TextView nameLabel = UiKit.text(act, m.label, 9f, 0xFFF8FAFC, true);
        rowMod.addView(nameLabel, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));

        UiKit.PillToggleView toggle = new UiKit.PillToggleView(act, m.enabled);
        // A row toggle also selects its module, so the inspector switch shows the same state. The
        // list is not rebuilt here, so the old row highlight stays until the next rebuild.
        toggle.setOnCheckedChangeListener((v, ck) -> {
          m.enabled = ck;
          selected[0] = m;
          canvasView.setSelected(m);
          canvasView.invalidate();
          refreshInspectorRef[0].run();
        });
        rowMod.addView(toggle, new LinearLayout.LayoutParams(UiKit.dp(act, 28), UiKit.dp(act, 15)));

        modsList.addView(rowMod, rlp);
      }
    };

    // Toggle actions on tabs
    tabHud.setOnClickListener(v -> {
      showVisuals[0] = false;
      renderListRef[0].run();
    });
    tabVis.setOnClickListener(v -> {
      showVisuals[0] = true;
      renderListRef[0].run();
    });

    // Header toolbar: presets, grid, snap, reset all, save
    LinearLayout presetRow = new LinearLayout(act);
    presetRow.setOrientation(LinearLayout.HORIZONTAL);
    presetRow.setBackground(UiKit.rounded(act, 0xFF0A0F1D, 0xFF23304A, 6));
    presetRow.setPadding(UiKit.dp(act, 1), UiKit.dp(act, 1), UiKit.dp(act, 1), UiKit.dp(act, 1));
    String[] presetLabels = {"Minimal", "Competitive", "Clean"};
    // Three preset buttons in a segmented strip in the header.
    for (int i = 0; i < 3; i++) {
      final int presetIndex = i;
      TextView presetBtn = UiKit.text(act, presetLabels[i], 8.2f, 0xFF94A3B8, true);
      presetBtn.setPadding(UiKit.dp(act, 6), UiKit.dp(act, 4), UiKit.dp(act, 6), UiKit.dp(act, 4));
      UiKit.attachSpringTouch(presetBtn);
      presetBtn.setOnClickListener(v -> {
        // Each preset enables only its listed modules
        for (HudModItem m : modules) {
          String id = m.id;
          if (presetIndex == 0) {
            m.enabled = "fps".equals(id) || "server".equals(id) || "toggle-sprint".equals(id)
                || "fullbright".equals(id);
          } else if (presetIndex == 1) {
            m.enabled = "fps".equals(id) || "cps".equals(id) || "keystrokes".equals(id)
                || "server".equals(id) || "armor".equals(id) || "potions".equals(id)
                || "inventory".equals(id) || "toggle-sprint".equals(id) || "zoom".equals(id)
                || "fullbright".equals(id) || "hit-color".equals(id) || "low-fire".equals(id);
          } else {
            m.enabled = "fps".equals(id) || "coords".equals(id) || "stopwatch".equals(id)
                || "toggle-sprint".equals(id) || "fullbright".equals(id);
          }
        }
        canvasView.invalidate();
        refreshInspectorRef[0].run();
        if (renderListRef[0] != null) renderListRef[0].run();
        act.toast("Applied " + presetLabels[presetIndex] + " HUD preset");
      });
      presetRow.addView(presetBtn);
    }
    headerRow.addView(presetRow);

    // The Grid and Snap buttons flip their flag, pass it to the canvas and restyle themselves.
    // Their first look is set right after creation because the click lambda runs only on taps.
    LinearLayout gridBtn = makeCompactHudBtn(act, "grid", "Grid", true, (View v) -> {
      gridOn[0] = !gridOn[0];
      canvasView.setShowGrid(gridOn[0]);
      v.setBackground(gridOn[0] ? UiKit.rounded(act, 0x338B5CF6, 0xFF8B5CF6, 6) : UiKit.ghostBtnBg(act));
    });
    gridBtn.setBackground(UiKit.rounded(act, 0x338B5CF6, 0xFF8B5CF6, 6));
    LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    glp.leftMargin = UiKit.dp(act, 4);
    headerRow.addView(gridBtn, glp);

    LinearLayout snapBtn = makeCompactHudBtn(act, "magnet", "Snap", true, (View v) -> {
      snapOn[0] = !snapOn[0];
      canvasView.setSnapEnabled(snapOn[0]);
      v.setBackground(snapOn[0] ? UiKit.rounded(act, 0xFF0E293B, 0xFF38BDF8, 6) : UiKit.ghostBtnBg(act));
    });
    snapBtn.setBackground(UiKit.rounded(act, 0xFF0E293B, 0xFF38BDF8, 6));
    LinearLayout.LayoutParams snlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    snlp.leftMargin = UiKit.dp(act, 4);
    headerRow.addView(snapBtn, snlp);

    // Resets position, scale and opacity for every module. The boxed, colour and enabled values
    // are kept. The list is not redrawn because none of what it shows changes.
    FrameLayout resetAllBtn = makeSquareIconBtn(act, "reset", 0xFF94A3B8, 0xFF0A0F1D, 0xFF23304A, 22, v -> {
      for (HudModItem m : modules) {
        m.x = m.defX;
        m.y = m.defY;
        m.scale = 1.0f;
        m.opacity = 0.85f;
      }
      canvasView.invalidate();
      refreshInspectorRef[0].run();
      act.toast("Reset HUD widget positions");
    });
    LinearLayout.LayoutParams rslp2 = new LinearLayout.LayoutParams(UiKit.dp(act, 22), UiKit.dp(act, 22));
    rslp2.leftMargin = UiKit.dp(act, 4);
    headerRow.addView(resetAllBtn, rslp2);

    LinearLayout savePillBtn = makeCompactHudBtn(act, "save", "Save HUD", true, v -> {
      // Saves the in-memory list to the active profile. The toast names the profile that is active
      // when the button is pressed.
      boolean ok = saveHudModules(act, modules);
      act.toast(ok ? "Saved PvP HUD to " + act.store.getActiveProfile().name : "Could not save HUD config");
    });
    LinearLayout.LayoutParams lpSave = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    lpSave.leftMargin = UiKit.dp(act, 4);
    headerRow.addView(savePillBtn, lpSave);

    // Initial view update
    refreshInspectorRef[0].run();
    renderListRef[0].run();
  }

  /**
   * Rebuilds the accounts page: one card per stored account with switch and remove actions, then
   * cards for sign-in and for adding an offline account. Each change goes through the store and
   * then rebuilds the page.
   */
  static void populateAccountsPage(MainActivity act, FrameLayout host) {
    if (host == null) return;
    host.removeAllViews();

    ScrollView scroll = new ScrollView(act);
    scroll.setVerticalScrollBarEnabled(false);
    LinearLayout col = new LinearLayout(act);
    col.setOrientation(LinearLayout.VERTICAL);
    col.setPadding(UiKit.dp(act, 2), UiKit.dp(act, 2), UiKit.dp(act, 2), UiKit.dp(act, 16));
    scroll.addView(col, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    host.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    col.addView(UiKit.text(act, "Your Accounts", 16.5f, 0xFFF8FAFC, true));
    TextView tip = UiKit.text(act, "Sign in with a legitimate Microsoft account for online servers or add a local offline profile.", 10f, 0xFF94A3B8, false);
    LinearLayout.LayoutParams tLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    tLp.bottomMargin = UiKit.dp(act, 10);
    col.addView(tip, tLp);

    List<LauncherStore.Account> all = act.store.getAccounts();
    LauncherStore.Account active = act.store.getActiveAccount();

    for (int i = 0; i < all.size(); i++) {
      LauncherStore.Account a = all.get(i);
      // A null active account simply leaves every card un-highlighted.
      boolean isActive = (active != null && a.id.equals(active.id));

      boolean isMs = "microsoft".equals(a.type);
      LinearLayout card = new LinearLayout(act);
      card.setOrientation(LinearLayout.HORIZONTAL);
      card.setGravity(Gravity.CENTER_VERTICAL);
      card.setBackground(UiKit.rounded(act, isActive ? 0xFF17223B : 0xFF101729, isActive ? 0xFF8B5CF6 : 0xFF23304A, 11));
      card.setPadding(UiKit.dp(act, 12), UiKit.dp(act, 9), UiKit.dp(act, 12), UiKit.dp(act, 9));
      LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      cp.bottomMargin = UiKit.dp(act, 7);

      // Player head avatar from mc-heads
      ImageView faceView = new ImageView(act);
      faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      faceView.setBackground(UiKit.rounded(act, 0xFF0A0F1D, 0xFF23304A, 7));
      faceView.setClipToOutline(true);
      // The avatar address is built from the username and fetched through the engine, which fills
      // the ImageView.
      String url = "https://mc-heads.net/avatar/" + a.username + "/64";
      act.engine.loadRemoteIcon(url, faceView);

      LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(UiKit.dp(act, 30), UiKit.dp(act, 30));
      fp.rightMargin = UiKit.dp(act, 10);
      card.addView(faceView, fp);

      LinearLayout txtWrap = new LinearLayout(act);
      txtWrap.setOrientation(LinearLayout.VERTICAL);
      LinearLayout nameMaster = new LinearLayout(act);
      nameMaster.setOrientation(LinearLayout.HORIZONTAL);
      nameMaster.setGravity(Gravity.CENTER_VERTICAL);
      TextView nameTv = UiKit.text(act, a.username, 12.5f, 0xFFF8FAFC, true);
      nameMaster.addView(nameTv);
      TextView badgeTv = UiKit.text(act, isMs ? "Microsoft" : "Offline", 8.5f, isMs ? 0xFF22C55E : 0xFF94A3B8, true);
      badgeTv.setBackground(UiKit.rounded(act, isMs ? 0xFF0F291E : 0xFF0A0F1D, isMs ? 0xFF22C55E : 0xFF23304A, 5));
      badgeTv.setPadding(UiKit.dp(act, 6), UiKit.dp(act, 1), UiKit.dp(act, 6), UiKit.dp(act, 1));
      LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      bp.leftMargin = UiKit.dp(act, 7);
      nameMaster.addView(badgeTv, bp);
      txtWrap.addView(nameMaster);

      TextView uuidTv = UiKit.text(act, isMs ? "Verified Xbox Live & Minecraft Java profile" : "Local offline & LAN profile", 9.2f, 0xFF94A3B8, false);
      txtWrap.addView(uuidTv);
      card.addView(txtWrap, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));

      // The active account's pill has no click listener, so tapping it does nothing. Other
      // accounts switch to it and rebuild the page.
      TextView actBtn = makeTinyPill(act, isActive ? "Active Account" : "Use Account", isActive);
      if (!isActive) {
        actBtn.setOnClickListener(v -> {
          act.store.setActiveAccount(a.id);
          act.refreshHomeState();
          act.toast("Switched to " + a.username);
          populateAccountsPage(act, host);
        });
      }
      card.addView(actBtn);

      // The remove button appears only when there is more than one account, so the page never
      // offers to remove the last one.
      if (all.size() > 1) {
        FrameLayout trashBtn = makeSquareIconBtn(act, "trash", 0xFFFCA5A5, 0x33EF4444, 0x66EF4444, 28, v -> {
          act.store.removeAccount(a.id);
          act.refreshHomeState();
          act.toast("Removed " + a.username);
          populateAccountsPage(act, host);
        });
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(UiKit.dp(act, 28), UiKit.dp(act, 28));
        tp.leftMargin = UiKit.dp(act, 6);
        card.addView(trashBtn, tp);
      }

      col.addView(card, cp);
    }

    // Forms
    LinearLayout addRow = new LinearLayout(act);
    addRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams arp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    arp.topMargin = UiKit.dp(act, 4);

    // Microsoft OAuth Action Card
    LinearLayout msOAuthCard = new LinearLayout(act);
    msOAuthCard.setOrientation(LinearLayout.VERTICAL);
    msOAuthCard.setBackground(UiKit.rounded(act, 0xFF101729, 0xFF8B5CF6, 12));
    msOAuthCard.setPadding(UiKit.dp(act, 14), UiKit.dp(act, 12), UiKit.dp(act, 14), UiKit.dp(act, 12));
    // The two action cards share the row equally by weight, with a 10dp gap after the sign-in
    // card.
    LinearLayout.LayoutParams woLp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f);
    woLp.rightMargin = UiKit.dp(act, 10);

    LinearLayout msHead = new LinearLayout(act);
    msHead.setOrientation(LinearLayout.HORIZONTAL);
    msHead.setGravity(Gravity.CENTER_VERTICAL);
    
    // Draw Microsoft logo
    MicrosoftLogoView logoView = new MicrosoftLogoView(act);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(UiKit.dp(act, 20), UiKit.dp(act, 20));
    llp.rightMargin = UiKit.dp(act, 9);
    msHead.addView(logoView, llp);

    msHead.addView(UiKit.text(act, "Microsoft Account", 13f, 0xFFF8FAFC, true));
    msOAuthCard.addView(msHead);
    TextView msTip = UiKit.text(act, "Official Microsoft OAuth sign-in for DradevanSMP, Hypixel, skins, and online multiplayer.", 9.8f, 0xFF94A3B8, false);
    LinearLayout.LayoutParams mtp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    mtp.topMargin = UiKit.dp(act, 6);
    mtp.bottomMargin = UiKit.dp(act, 10);
    msOAuthCard.addView(msTip, mtp);

    LinearLayout msLoginBtn = new LinearLayout(act);
    msLoginBtn.setOrientation(LinearLayout.HORIZONTAL);
    msLoginBtn.setGravity(Gravity.CENTER);
    msLoginBtn.setBackground(UiKit.accentBtnBg(act));
    msLoginBtn.setPadding(UiKit.dp(act, 12), UiKit.dp(act, 8), UiKit.dp(act, 12), UiKit.dp(act, 8));
    UiKit.attachSpringTouch(msLoginBtn);
    
    // Microsoft logo symbol inside login button
    MicrosoftLogoView logoViewSmall = new MicrosoftLogoView(act);
    LinearLayout.LayoutParams llpSmall = new LinearLayout.LayoutParams(UiKit.dp(act, 13), UiKit.dp(act, 13));
    llpSmall.rightMargin = UiKit.dp(act, 7);
    msLoginBtn.addView(logoViewSmall, llpSmall);

    msLoginBtn.addView(UiKit.text(act, "Continue with Microsoft", 10.5f, 0xFFF8FAFC, true));
    // The login button only opens the sign-in dialog. Any account it adds shows up after the page
    // is rebuilt.
    msLoginBtn.setOnClickListener(v -> act.showMicrosoftLoginDialog());
    msOAuthCard.addView(msLoginBtn, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    addRow.addView(msOAuthCard, woLp);

    // Offline Action Card
    LinearLayout offCard = new LinearLayout(act);
    offCard.setOrientation(LinearLayout.VERTICAL);
    offCard.setBackground(UiKit.cardBg(act));
    offCard.setPadding(UiKit.dp(act, 14), UiKit.dp(act, 12), UiKit.dp(act, 14), UiKit.dp(act, 12));
    offCard.addView(UiKit.text(act, "Offline Account", 13f, 0xFFF8FAFC, true));
    TextView offTip = UiKit.text(act, "Single-player, LAN, and offline-compatible servers only. Legitimate Minecraft ownership is required for online servers.", 9.4f, 0xFF94A3B8, false);
    LinearLayout.LayoutParams otp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    otp.topMargin = UiKit.dp(act, 5);
    otp.bottomMargin = UiKit.dp(act, 8);
    offCard.addView(offTip, otp);

    LinearLayout offForm = new LinearLayout(act);
    offForm.setOrientation(LinearLayout.HORIZONTAL);
    offForm.setGravity(Gravity.CENTER_VERTICAL);
    EditText offName = new EditText(act);
    offName.setHint("Username (3-16 chars)");
    offName.setHintTextColor(0xFF64748B);
    offName.setTextColor(0xFFF8FAFC);
    offName.setTextSize(11f);
    offName.setSingleLine(true);
    offName.setBackground(UiKit.rounded(act, 0xFF070B16, 0xFF23304A, 8));
    offName.setPadding(UiKit.dp(act, 10), UiKit.dp(act, 6), UiKit.dp(act, 10), UiKit.dp(act, 6));
    offForm.addView(offName, new LinearLayout.LayoutParams(0, UiKit.dp(act, 34), 1f));

    LinearLayout addBtn = makeIconPillBtn(act, "plus", "Add", false, v -> {
      String txt = offName.getText().toString().trim();
      // The name is trimmed and must be 3 to 16 characters. For example "  ab  " trims to 2
      // characters and is rejected with a toast.
      if (txt.length() < 3 || txt.length() > 16) {
        act.toast("Enter a username (3-16 characters)");
        return;
      }
      // The store creates the account and returns it, and its username is used in the toast. The
      // page is then rebuilt so the new card appears.
      LauncherStore.Account created = act.store.addOfflineAccount(txt);
      act.refreshHomeState();
      act.toast("Active offline account: " + created.username);
      populateAccountsPage(act, host);
    });
    LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(WRAP_CONTENT, UiKit.dp(act, 34));
    ap.leftMargin = UiKit.dp(act, 7);
    offForm.addView(addBtn, ap);
    offCard.addView(offForm);
    addRow.addView(offCard, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
    col.addView(addRow, arp);
  }

  // Helper tiny pills
  private static TextView makeTinyPill(Context ctx, String text, boolean isActive) {
    TextView t = UiKit.text(ctx, text, 9.5f, 0xFFF8FAFC, true);
    t.setGravity(Gravity.CENTER);
    t.setPadding(UiKit.dp(ctx, 10), UiKit.dp(ctx, 5), UiKit.dp(ctx, 10), UiKit.dp(ctx, 5));
    styleTinyPill(ctx, t, isActive);
    UiKit.attachSpringTouch(t);
    return t;
  }

  /**
   * Switches both the text colour and the background between the active and idle looks, without
   * touching padding or listeners.
   */
  private static void styleTinyPill(Context ctx, TextView t, boolean isActive) {
    t.setTextColor(isActive ? 0xFFF8FAFC : 0xFFE2E8F0);
    t.setBackground(isActive ? UiKit.accentBtnBg(ctx) : UiKit.ghostBtnBg(ctx));
  }

  /**
   * Draws a four-square logo in a centred square whose side is the view's shorter dimension.
   */
  static final class MicrosoftLogoView extends View {
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

    MicrosoftLogoView(Context c) {
      super(c);
      p.setStyle(Paint.Style.FILL);
    }

    @Override protected void onDraw(Canvas canvas) {
      float size = Math.min(getWidth(), getHeight());
      float startX = (getWidth() - size) * 0.5f;
      float startY = (getHeight() - size) * 0.5f;
      
      // The gap is 8% of the side but at least 1.5px. For example a 20px view gives gap 1.6 and
      // squares of (20 - 1.6) / 2 = 9.2px.
      float gap = Math.max(1.5f, size * 0.08f);
      float chunkW = (size - gap) * 0.5f;

      // Top-Left: Red
      p.setColor(0xFFF25022);
      canvas.drawRect(startX, startY, startX + chunkW, startY + chunkW, p);

      // Top-Right: Green
      p.setColor(0xFF7FBA00);
      canvas.drawRect(startX + chunkW + gap, startY, startX + size, startY + chunkW, p);

      // Bottom-Left: Blue
      p.setColor(0xFF00A4EF);
      canvas.drawRect(startX, startY + chunkW + gap, startX + chunkW, startY + size, p);

      // Bottom-Right: Yellow
      p.setColor(0xFFFFB900);
      canvas.drawRect(startX + chunkW + gap, startY + chunkW + gap, startX + size, startY + size, p);
    }
  }

  /** Chevron that points up when expanded and down when collapsed. */
  static final class ChevronIconView extends View {
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean expanded;

    /**
     * Colour, a rounded 1.8dp stroke and the starting direction are set once here. Only the
     * direction changes later, through setExpanded.
     */
    ChevronIconView(Context context, boolean expanded) {
      super(context);
      this.expanded = expanded;
      p.setColor(0xFF94A3B8);
      p.setStyle(Paint.Style.STROKE);
      p.setStrokeCap(Paint.Cap.ROUND);
      p.setStrokeJoin(Paint.Join.ROUND);
      p.setStrokeWidth(UiKit.dp(context, 1.8f));
    }

    void setExpanded(boolean expanded) {
      this.expanded = expanded;
      invalidate();
    }

    /**
     * Draws a three-point open path centred in the view. The arms reach 28% of the shorter side
     * across and 16% up and down, and the apex sits above the centre when expanded and below it
     * when collapsed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
      float w = getWidth();
      float h = getHeight();
      float cx = w * 0.5f;
      float cy = h * 0.5f;
      float dx = Math.min(w, h) * 0.28f;
      float dy = Math.min(w, h) * 0.16f;
      Path path = new Path();
      if (expanded) {
        path.moveTo(cx - dx, cy + dy);
        path.lineTo(cx, cy - dy);
        path.lineTo(cx + dx, cy + dy);
      } else {
        path.moveTo(cx - dx, cy - dy);
        path.lineTo(cx, cy + dy);
        path.lineTo(cx + dx, cy - dy);
      }
      canvas.drawPath(path, p);
    }
  }
}
