/*
 * Draws a per-player aura in two independent passes: tickAuraParticles runs once per client tick
 * and spawns dust and accent particles, while render runs per frame and writes colored quads into
 * one custom layer. Both passes pick players the same way, resolving an aura id through
 * resolveAuraForPlayer and mapping it to a palette with paletteFor, where a null palette means the
 * player is skipped. The only shared mutable state is tickCounter, which drives the particle pass,
 * while quad animation runs on wall-clock time. Quad drawing flows from render through the ring,
 * ribbon, shard and arc helpers down to emitQuadDoubleSided.
 */
package site.dradevan.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Renders a spinning aura around every player with an equipped aura: particles each
 * client tick plus glow rings, ribbons, shards and arcs drawn as custom colored quads.
 *
 * <p>In first person the local player's own aura is drawn fainter and reduced to
 * the ground rings and a shard cloud.
 */
public final class DradevanAuraRenderer {

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private DradevanAuraRenderer() {}

    /**
     * Colors per aura: two RGB quad colors, two packed RGB dust colors, and a style
     * index that picks the particle accents and the ribbon / halo / arc variants:
     *   0 amethyst_halo
     *   1 dragon_void
     *   2 frost_ring
     *   3 solar_spark
     *   4 thunder_pulse
     *   5 sakura_bloom
     */
    private record AuraPalette(int r1, int g1, int b1, int r2, int g2, int b2, int dustRgb1, int dustRgb2, int style) {}

    /**
     * Null and any unknown id, including "none", yield null, which every caller treats as no aura.
     * The quad RGB values and dust hex colors are set independently and need not match;
     * thunder_pulse, for one, uses a different first hue for quads than for dust.
     */
    private static AuraPalette paletteFor(String aura) {
        if (aura == null) return null;
        return switch (aura) {
            case "frost_ring" -> new AuraPalette(56, 189, 248, 224, 242, 254, 0x38BDF8, 0xBAE6FD, 2);
            case "dragon_void" -> new AuraPalette(168, 85, 247, 236, 72, 153, 0x9333EA, 0xF472B6, 1);
            case "thunder_pulse" -> new AuraPalette(56, 189, 248, 165, 243, 252, 0x0EA5E9, 0xE0F2FE, 4);
            case "sakura_bloom" -> new AuraPalette(244, 114, 182, 253, 230, 138, 0xF472B6, 0xFCE7F3, 5);
            case "amethyst_halo" -> new AuraPalette(192, 132, 252, 56, 189, 248, 0xC084FC, 0x67E8F9, 0);
            case "solar_spark" -> new AuraPalette(251, 191, 36, 249, 115, 22, 0xFBBF24, 0xFB923C, 3);
            default -> null;
        };
    }

    /** Local player uses CONFIG (instant toggle feedback); remote uses presence map. */
    private static String resolveAuraForPlayer(class_310 client, class_1657 p) {
        if (p == null) return "none";
        // Identity comparison against the local player picks the config path, so a local change
        // shows at once instead of waiting for presence data.
        if (p == client.field_1724) {
            String a = DradevanClientMod.CONFIG.equippedAura;
            return a != null ? a : "none";
        }
        // Remote players are looked up by profile name; without a profile the empty string is
        // passed to the presence lookup.
        String name = p.method_7334() != null ? p.method_7334().name() : "";
        return DradevanClientPresence.getEquippedAura(name);
    }

    /**
     * Counts only ticks that got past the early returns; it sets the helix phase, the spawn
     * cadence and the accent choice, and only the tick pass reads or writes it.
     */
    private static int tickCounter = 0;

    /** Spawns aura particles around every player with a real aura. */
    public static void tickAuraParticles(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) return;
        // Returning here before the increment means the helix phase and cadence pick up where they
        // stopped rather than skipping ahead.
        if (client.method_1493()) return;
        tickCounter++;
        // First-person state is read once per tick and reused for every player; a null options
        // object counts as not first person.
        boolean localFirstPerson = client.field_1690 != null && client.field_1690.method_31044().method_31034();
        for (class_1657 p : client.field_1687.method_18456()) {
            // The same player filter is applied again in render, so particles and quads go to the
            // same set of players.
            if (p == null || p.method_5767() || p.method_7325()) continue;
            boolean isLocal = p == client.field_1724;
            // Squared distance is compared with 48 squared, so remote players beyond 48 blocks get
            // no particles, a shorter range than the 64 used for quads.
            if (!isLocal && p.method_5858(client.field_1724) > 48 * 48) continue;
            String aura = resolveAuraForPlayer(client, p);
            AuraPalette pal = paletteFor(aura);
            if (pal == null) continue;
            boolean fp = isLocal && localFirstPerson;
            // Spawn cadence: local player in first person every third tick, remote players every second tick.
            if (fp && tickCounter % 3 != 0) continue;
            // A local player in third person passes both checks and spawns every tick; remote
            // players spawn on ticks 2, 4, 6 and a first-person local player on 3, 6, 9.
            if (!isLocal && tickCounter % 2 != 0) continue;
            class_243 pos = p.method_73189();
            double baseY = pos.field_1351;
            // The helix phase advances 0.34 rad per tick, so one full turn takes about 18.5 ticks
            // (2π / 0.34).
            double angle = tickCounter * 0.34;
            // In first person the ring is pushed outward so the dust stays clear of the camera.
            double sideRadius = fp ? 0.92 : 0.72;
            // Double helix of dust rising around the body.
            // In FP: 1 arm instead of 2.
            for (int arm = 0; arm < (fp ? 1 : 2); arm++) {
                // The second arm is offset by π to sit on the opposite side, and a random offset
                // of up to ±0.175 rad keeps successive puffs from lining up exactly.
                double a = angle + arm * Math.PI + (Math.random() - 0.5) * 0.35;
                double px = pos.field_1352 + Math.cos(a) * sideRadius;
                double pz = pos.field_1350 + Math.sin(a) * sideRadius;
                // Height climbs 0.09 per tick and wraps every 1.45, so dust spawns 0.25 to 1.70
                // above the feet, arm 1 shifted by 0.85; at tick 20, 1.8 % 1.45 = 0.35 gives 0.60
                // for arm 0, and 2.65 % 1.45 = 1.20 gives 1.45 for arm 1.
                double py = baseY + 0.25 + (tickCounter * 0.09 + arm * 0.85) % 1.45;
                // The horizontal velocity (-sin a, cos a) is tangent to the circle, so dust drifts
                // in the direction of increasing angle while rising 0.028 to 0.048.
                double vx = -Math.sin(a) * 0.025;
                double vy = 0.028 + Math.random() * 0.02;
                double vz = Math.cos(a) * 0.025;
                int rgb = (arm == 0) ? pal.dustRgb1 : pal.dustRgb2;
                // Arm 0 uses the first dust color and arm 1 the second; the second constructor
                // argument drops from 0.85 to 0.65 in first person.
                client.field_1687.method_8406(new class_2390(rgb, fp ? 0.65f : 0.85f), px, py, pz, vx, vy, vz);
            }
            // Style-specific body accents
            if (tickCounter % 2 == 0) {
                double a = angle * 1.45 + Math.random() * Math.PI * 2.0;
                // The accent lands at a random angle, at 0.85 to 1.2 times sideRadius, and 0.18 to
                // 1.73 above the feet.
                double r = sideRadius * (0.85 + Math.random() * 0.35);
                double px = pos.field_1352 + Math.cos(a) * r;
                double pz = pos.field_1350 + Math.sin(a) * r;
                double py = baseY + 0.18 + Math.random() * 1.55;
                // Most styles alternate between two particle types, the first on multiples of 4
                // ticks; style 4 always uses one type, and an unknown style falls back to the
                // default.
                class_2394 accent = switch (pal.style) {
                    case 0 -> (tickCounter % 4 == 0) ? class_2398.field_11207 : class_2398.field_28479;
                    case 1 -> (tickCounter % 4 == 0) ? class_2398.field_23190 : class_2398.field_11249;
                    case 2 -> (tickCounter % 4 == 0) ? class_2398.field_28013 : class_2398.field_28479;
                    case 3 -> (tickCounter % 4 == 0) ? class_2398.field_27783 : class_2398.field_11207;
                    case 4 -> class_2398.field_29644;
                    case 5 -> (tickCounter % 4 == 0) ? class_2398.field_43379 : class_2398.field_11207;
                    default -> class_2398.field_11207;
                };
                client.field_1687.method_8406(accent, px, py, pz, 0, 0.018, 0);
            }
        }
    }

    /**
     * Collects qualifying players and palettes first, then queues a single draw on AURA_GLOW_LAYER
     * whose callback builds the quads for every aura.
     */
    public static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || client.field_1724 == null || client.field_1690 == null) return;
        // Unlike the tick pass, options must be non-null here because they are read without a
        // guard.
        boolean localFirstPerson = client.field_1690.method_31044().method_31034();

        class_243 cam = client.field_1773.method_19418().method_71156();
        long nowMs = System.currentTimeMillis();
        // Time wraps every 120 seconds, so 125,500 ms becomes 5.5 s and every animation phase
        // restarts at each wrap.
        double timeSec = (nowMs % 120_000L) / 1000.0;
        // One pulse value scales the ground ring and halo alphas each frame, so they brighten and
        // dim in step.
        float pulse = 0.82f + 0.18f * class_3532.method_15374((float) (timeSec * 3.2));

        // Parallel lists: index i of targets pairs with index i of palettes, and the callback
        // reads both by the same index, so they must stay the same length.
        List<class_1657> targets = new ArrayList<>();
        List<AuraPalette> palettes = new ArrayList<>();
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p == null || p.method_5767() || p.method_7325()) continue;
            // Remote players farther than 64 blocks are skipped.
            if (p != client.field_1724 && p.method_5858(client.field_1724) > 64 * 64) continue;
            AuraPalette pal = paletteFor(resolveAuraForPlayer(client, p));
            if (pal == null) continue;
            targets.add(p);
            palettes.add(pal);
        }
        // With no targets no draw is queued at all.
        if (targets.isEmpty()) return;

        // A fresh matrix stack whose only transform is the negated camera position, so the
        // vertices below are written in world coordinates.
        class_4587 matrices = new class_4587();
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        // Every quad of every player goes through this one callback, consumer and layer.
        context.commandQueue().method_73483(matrices, AURA_GLOW_LAYER, (entry, consumer) -> {
            for (int idx = 0; idx < targets.size(); idx++) {
                class_1657 p = targets.get(idx);
                AuraPalette pal = palettes.get(idx);
                boolean fp = (p == client.field_1724) && localFirstPerson;
                // Center and vertical extent come from the bounding box; a box from x 10.2 to 10.8
                // gives cx 10.5.
                class_238 pBox = p.method_5829();
                float cx = (float) ((pBox.field_1323 + pBox.field_1320) * 0.5);
                float feetY = (float) pBox.field_1322;
                float headY = (float) pBox.field_1325;
                float cz = (float) ((pBox.field_1321 + pBox.field_1324) * 0.5);

                // The two ground rings sit 0.04 and 0.045 above the feet, so the stacked rings
                // keep distinct heights.
                float groundY = feetY + 0.04f;
                // FP: the ground rings are drawn at reduced opacity.
                float outerAlphaScale = fp ? 0.55f : 1.0f;
                // Wide faint ring from radius 0.52 to 0.92, fading to zero at its outer edge; at
                // full pulse in third person its inner alpha is 42, and in first person 23.
                drawGlowRing(entry, consumer, cx, groundY, cz,
                        0.52f, 0.92f, 36,
                        pal.r1, pal.g1, pal.b1, (int) (42 * pulse * outerAlphaScale), 0);
                // Narrower, brighter band from 0.60 to 0.72 inside the wide ring, alpha 115 inside
                // and 18 outside, scaled the same way.
                drawGlowRing(entry, consumer, cx, groundY + 0.005f, cz,
                        0.60f, 0.72f, 36,
                        pal.r2, pal.g2, pal.b2,
                        (int) (115 * pulse * outerAlphaScale), (int) (18 * pulse * outerAlphaScale));

                if (fp) {
                    // FP: only a smaller, fainter shard cloud on a wider orbit.
                    drawOrbitingShards(entry, consumer, cx, feetY, cz, timeSec,
                            0.88f, 6, pal, 0.55f);
                } else {
                    // Ribbon helix + shard cloud
                    int ribbonCount = (pal.style == 2 || pal.style == 1) ? 3 : 2;
                    // Frost and void styles get three ribbons and the rest two, spaced evenly
                    // around the circle, 120° apart for three.
                    for (int arm = 0; arm < ribbonCount; arm++) {
                        // Thunder ribbons turn at 3.2 rad per second, the others at 1.85.
                        double armPhase = timeSec * (pal.style == 4 ? 3.2 : 1.85)
                                + arm * (Math.PI * 2.0 / ribbonCount);
                        // Odd arms take the second color, so with three ribbons arms 0 and 2 share
                        // the first.
                        boolean useAlt = (arm % 2) == 1;
                        int rr = useAlt ? pal.r2 : pal.r1;
                        int gg = useAlt ? pal.g2 : pal.g1;
                        int bb = useAlt ? pal.b2 : pal.b1;
                        // Each later arm is 0.05 wider, so three frost ribbons sit at radii 0.76,
                        // 0.81 and 0.86.
                        float radius = (pal.style == 2 ? 0.76f : 0.66f) + arm * 0.05f;
                        float tilt = pal.style == 2 ? 0.42f : 0.18f;
                        // Ribbons start 0.18 above the feet and span 1.38 upward; only thunder
                        // enables jitter.
                        drawSpiralRibbon(entry, consumer, cx, feetY + 0.18f, cz, radius, 1.38f,
                                armPhase, tilt, rr, gg, bb, pal.style == 4);
                    }
                    // Third person draws twelve shards at base radius 0.74 with full opacity,
                    // against six at 0.88 and 0.55 opacity in first person.
                    drawOrbitingShards(entry, consumer, cx, feetY, cz, timeSec, 0.74f, 12, pal, 1.0f);

                    // Halo above the head
                    if (pal.style != 1 && pal.style != 4) {
                        // Void and thunder styles skip this block; the others get a wide colored
                        // ring and a thinner white band 0.004 above it, floating 0.20 over the box
                        // top.
                        float haloY = headY + 0.20f + class_3532.method_15374((float) (timeSec * 2.4)) * 0.035f;
                        drawGlowRing(entry, consumer, cx, haloY, cz,
                                0.24f, 0.48f, 28,
                                pal.r1, pal.g1, pal.b1, (int) (72 * pulse), 0);
                        drawGlowRing(entry, consumer, cx, haloY + 0.004f, cz,
                                0.31f, 0.38f, 28, 255, 255, 255, (int) (165 * pulse), (int) (45 * pulse));
                    }
                    // Thunder style only: lightning arcs through the body
                    if (pal.style == 4) {
                        drawLightningArcs(entry, consumer, cx, feetY + 0.15f, cz, 0.68f, 1.55f, timeSec, pal);
                    }
                }
            }
        });
    }

    /** Filled quad ring strip at fixed Y, alpha blending from the inner to the outer edge. */
    private static void drawGlowRing(class_4587.class_4665 entry, class_4588 vc, float cx, float y, float cz,
                                     float rInner, float rOuter, int segs,
                                     int r, int g, int b, int aInner, int aOuter) {
        // Each segment is one quad between consecutive angles, 10° each for 36 segments; inner
        // corners carry aInner and outer corners aOuter, so alpha is blended across the strip.
        for (int i = 0; i < segs; i++) {
            double a0 = (Math.PI * 2.0 * i) / segs;
            double a1 = (Math.PI * 2.0 * (i + 1)) / segs;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float ix0 = cx + c0 * rInner, iz0 = cz + s0 * rInner;
            float ix1 = cx + c1 * rInner, iz1 = cz + s1 * rInner;
            float ox0 = cx + c0 * rOuter, oz0 = cz + s0 * rOuter;
            float ox1 = cx + c1 * rOuter, oz1 = cz + s1 * rOuter;
            // inner→outer strip, double-sided so the ring never vanishes from below
            emitQuadDoubleSided(entry, vc,
                    ix0, y, iz0, r, g, b, aInner,
                    ox0, y, oz0, r, g, b, aOuter,
                    ox1, y, oz1, r, g, b, aOuter,
                    ix1, y, iz1, r, g, b, aInner);
        }
    }

    /** Vertical ribbon spiraling up the body. Each ribbon carries a soft low-alpha
     * bloom quad AND a brighter, lighter center core quad.
     * @param jitter adds a fast radial wobble along the ribbon. */
    private static void drawSpiralRibbon(class_4587.class_4665 entry, class_4588 vc, float cx, float baseY, float cz,
                                          float radius, float heightSpan, double phase,
                                          float waveTilt, int r, int g, int b, boolean jitter) {
        // Each of the 22 steps writes two double-sided quads, bloom and core, so one ribbon costs
        // 44 quads or 352 vertices.
        int steps = 22;
        double arcLen = Math.PI * 1.45; // about three quarters of a turn each ribbon
        for (int i = 0; i < steps; i++) {
            float t0 = i / (float) steps;
            float t1 = (i + 1) / (float) steps;
            // fade toward the very top + very bottom so ends feather out
            float fade0 = class_3532.method_15374(t0 * (float) Math.PI);
            float fade1 = class_3532.method_15374(t1 * (float) Math.PI);
            double a0 = phase + t0 * arcLen;
            double a1 = phase + t1 * arcLen;
            // radial breathing — whole ribbon expands/contracts for extra motion read
            float r0 = radius + class_3532.method_15374((float) (phase + t0 * 5.0)) * 0.06f;
            float r1 = radius + class_3532.method_15374((float) (phase + t1 * 5.0)) * 0.06f;
            // Jitter varies far faster along the ribbon (27 per unit t) and over time (9 times
            // phase) than the breathing, adding a fine wobble scaled by 0.05.
            float j0 = jitter ? class_3532.method_15374((float) (t0 * 27.0 + phase * 9.0)) * 0.05f : 0f;
            float j1 = jitter ? class_3532.method_15374((float) (t1 * 27.0 + phase * 9.0)) * 0.05f : 0f;
            float x0 = cx + (float) Math.cos(a0) * (r0 + j0);
            float z0 = cz + (float) Math.sin(a0) * (r0 + j0);
            // Height rises linearly with t, and the sin(2a) term bobs it by up to waveTilt twice
            // per turn, so frost ribbons at 0.42 tilt more than others at 0.18.
            float y0 = baseY + t0 * heightSpan + (float) Math.sin(a0 * 2.0) * waveTilt;
            float x1 = cx + (float) Math.cos(a1) * (r1 + j1);
            float z1 = cz + (float) Math.sin(a1) * (r1 + j1);
            float y1 = baseY + t1 * heightSpan + (float) Math.sin(a1 * 2.0) * waveTilt;
            // Each quad spans vertically between the two step points, and its half-height narrows
            // toward the ends: about 0.029 where fade is 0, up to 0.065 at full fade.
            float bloomHalf = 0.065f * (0.45f + 0.55f * fade0);
            float bloomHalf1 = 0.065f * (0.45f + 0.55f * fade1);
            int ba0 = (int) (95 * fade0);
            int ba1 = (int) (95 * fade1);
            // soft bloom in the same hue at low alpha
            emitQuadDoubleSided(entry, vc,
                    x0, y0 - bloomHalf, z0, r, g, b, ba0,
                    x0, y0 + bloomHalf, z0, r, g, b, ba0,
                    x1, y1 + bloomHalf1, z1, r, g, b, ba1,
                    x1, y1 - bloomHalf1, z1, r, g, b, ba1);
            // bright core hugging the ribbon center
            float coreHalf = 0.020f * (0.4f + 0.6f * fade0);
            float coreHalf1 = 0.020f * (0.4f + 0.6f * fade1);
            int ca0 = (int) (185 * fade0);
            int ca1 = (int) (185 * fade1);
            // The core color is the ribbon color lifted by 90 per channel and capped at 255; 56,
            // 189, 248 becomes 146, 255, 255.
            int cr = Math.min(255, r + 90);
            int cg = Math.min(255, g + 90);
            int cb = Math.min(255, b + 90);
            emitQuadDoubleSided(entry, vc,
                    x0, y0 - coreHalf, z0, cr, cg, cb, ca0,
                    x0, y0 + coreHalf, z0, cr, cg, cb, ca0,
                    x1, y1 + coreHalf1, z1, cr, cg, cb, ca1,
                    x1, y1 - coreHalf1, z1, cr, cg, cb, ca1);
        }
    }

    /** Diamond crossed-quad "shards" orbiting and rising around the body, each with
     * a white core.
     * @param alphaScale fraction of normal opacity (FP self-view = fainter). */
    private static void drawOrbitingShards(class_4587.class_4665 entry, class_4588 vc, float cx, float feetY, float cz,
                                            double timeSec, float baseRadius, int count,
                                            AuraPalette pal, float alphaScale) {
        for (int i = 0; i < count; i++) {
            float seed = i / (float) count;
            // Each shard climbs from 0.12 to 1.87 above the feet and restarts at the bottom; at
            // 0.42 cycles per second one climb takes about 2.4 s, and seed spreads the shards
            // evenly along it.
            double cycle = (timeSec * 0.42 + seed) % 1.0;
            // Size and alpha both scale with fade, evaluated on the same cycle times π curve the
            // ribbons use for their ends.
            float fade = class_3532.method_15374((float) (cycle * Math.PI));
            // Angular speed depends on i % 3 (1.2, 1.55 or 1.9 rad per second), so shards drift
            // apart instead of orbiting as a rigid ring.
            double angle = timeSec * (1.2 + (i % 3) * 0.35) + seed * Math.PI * 2.0;
            float rad = baseRadius + class_3532.method_15374((float) (timeSec * 2.1 + i * 1.7)) * 0.14f;
            float sx = cx + (float) Math.cos(angle) * rad;
            float sy = feetY + 0.12f + (float) cycle * 1.75f;
            float sz = cz + (float) Math.sin(angle) * rad;
            boolean alt = (i % 2) == 1;
            int r = alt ? pal.r2 : pal.r1;
            int g = alt ? pal.g2 : pal.g1;
            int b = alt ? pal.b2 : pal.b1;
            // Base size is 0.055, 0.067 or 0.079 by i % 3, halved at the low end of fade.
            float glowSize = (0.055f + (i % 3) * 0.012f) * (0.5f + 0.5f * fade);
            int ga = (int) (110 * fade * alphaScale);
            drawCrossDiamond(entry, vc, sx, sy, sz, glowSize, r, g, b, ga);
            // core pip — brighter, white, smaller
            float coreSize = glowSize * 0.48f;
            // At full fade the glow alpha is 110 and the core 215; with first-person alphaScale
            // 0.55 they become 60 and 118.
            int ca = (int) (215 * fade * alphaScale);
            drawCrossDiamond(entry, vc, sx, sy, sz, coreSize, 255, 255, 255, ca);
        }
    }

    /** Short jagged "zap" arcs climbing the body; their shape jumps to a new
     * seeded layout about 14 times a second. */
    private static void drawLightningArcs(class_4587.class_4665 entry, class_4588 vc, float cx, float baseY, float cz,
                                            float radius, float heightSpan, double timeSec,
                                            AuraPalette pal) {
        // ~14 steps/sec; all three bolts are redrawn from the current step.
        long stepSeed = (long) (timeSec * 14.0);
        for (int bolt = 0; bolt < 3; bolt++) {
            // Start angles advance by 1.37 rad per step and the three bolts sit 2.09 rad apart,
            // wrapped into one turn.
            double baseAngle = ((stepSeed * 1.37) + bolt * 2.09) % (Math.PI * 2.0);
            int segs = 6;
            float px = cx + (float) Math.cos(baseAngle) * radius;
            float py = baseY;
            float pz = cz + (float) Math.sin(baseAngle) * radius;
            // Six segments climb from baseY to baseY + heightSpan; each new point wobbles in angle
            // by up to 0.28 rad and in radius by 0.10, and becomes the start of the next segment.
            for (int s = 1; s <= segs; s++) {
                float t = s / (float) segs;
                double a = baseAngle + Math.sin(stepSeed * 3.1 + bolt * 7.0 + s * 2.3) * 0.28;
                float rOff = radius + (float) Math.cos(stepSeed * 2.7 + s * 4.1 + bolt) * 0.10f;
                float nx = cx + (float) Math.cos(a) * rOff;
                float ny = baseY + t * heightSpan;
                float nz = cz + (float) Math.sin(a) * rOff;
                float w = 0.022f;
                // Each segment is a thin quad widened ±0.022 along x only, running from the first
                // palette color at alpha 145 at its bottom to the second at 165 at its top.
                emitQuadDoubleSided(entry, vc,
                        px - w, py, pz, pal.r1, pal.g1, pal.b1, 145,
                        px + w, py, pz, pal.r1, pal.g1, pal.b1, 145,
                        nx + w, ny, nz, pal.r2, pal.g2, pal.b2, 165,
                        nx - w, ny, nz, pal.r2, pal.g2, pal.b2, 165);
                px = nx; py = ny; pz = nz;
            }
        }
    }

    /** Crossed plane pairs forming a diamond — two double-sided quads at 90°. */
    private static void drawCrossDiamond(class_4587.class_4665 entry, class_4588 vc, float x, float y, float z,
                                          float size, int r, int g, int b, int a) {
        // Vertical half-height is 1.35 times size, so a diamond is taller than wide; size 0.055
        // gives 0.074 up and down and 0.055 sideways.
        float h = size * 1.35f;
        // XY plane pair + YZ plane pair
        emitQuadDoubleSided(entry, vc, x, y + h, z, r, g, b, a, x + size, y, z, r, g, b, a,
                x, y - h, z, r, g, b, a, x - size, y, z, r, g, b, a);
        // The second quad shares the top and bottom tips but spreads along z, crossing the first
        // at right angles so the shard reads from any yaw.
        emitQuadDoubleSided(entry, vc, x, y + h, z, r, g, b, a, x, y, z + size, r, g, b, a,
                x, y - h, z, r, g, b, a, x, y, z - size, r, g, b, a);
    }

    /** Quad emitted twice with reversed winding → visible from either side. */
    private static void emitQuadDoubleSided(class_4587.class_4665 entry, class_4588 vc,
                                             float x0, float y0, float z0, int r0, int g0, int b0, int a0,
                                             float x1, float y1, float z1, int r1, int g1, int b1, int a1,
                                             float x2, float y2, float z2, int r2, int g2, int b2, int a2,
                                             float x3, float y3, float z3, int r3, int g3, int b3, int a3) {
        // Callers pass corners in perimeter order; the four go out as given and then in reverse,
        // so each call writes eight vertices.
        vc.method_56824(entry, x0, y0, z0).method_1336(r0, g0, b0, a0);
        vc.method_56824(entry, x1, y1, z1).method_1336(r1, g1, b1, a1);
        vc.method_56824(entry, x2, y2, z2).method_1336(r2, g2, b2, a2);
        vc.method_56824(entry, x3, y3, z3).method_1336(r3, g3, b3, a3);
        // reversed winding back side
        vc.method_56824(entry, x3, y3, z3).method_1336(r3, g3, b3, a3);
        vc.method_56824(entry, x2, y2, z2).method_1336(r2, g2, b2, a2);
        vc.method_56824(entry, x1, y1, z1).method_1336(r1, g1, b1, a1);
        vc.method_56824(entry, x0, y0, z0).method_1336(r0, g0, b0, a0);
    }

    /**
     * Aura layer for untextured colored quads.
     */
    private static final class_1921 AURA_GLOW_LAYER = class_1921.method_75940(
            "dradevan_aura_glow",
            class_12247.method_75927(class_10799.field_56825)
                    .method_75937()
                    .method_75938()
    );
}
