/*
 * Draws full-screen weather and seasonal overlays on a J2ME Graphics each frame, plus small
 * weather icons. render reads the HUD state, stops early when weather is off, and passes screen
 * size, tick, weather and season to renderWeather. renderWeather lays a translucent season tint
 * and accent particles, then one weather effect chosen by number. All animated effects share one
 * fixed pool of pseudo-random positions and seeds, built once by initParticles and moved by
 * formulas of the tick, so no particle state changes between frames. drawCalls tallies the
 * primitives issued for the last frame, using fixed estimates for the sun and cloud helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WeatherRenderer {

    /**
     * Indexed by season: each entry holds an RGB colour and an alpha for the full-screen tint.
     * Entry 0 is never read because renderWeather requires season > 0, and alphas above 44 are
     * capped there.
     */
    static final int[][] WEATHER_COLORS = {
            {0x000000, 0}, {0xFFB7D5, 28}, {0xFFE08A, 18}, {0xFF9A3C, 32},
            {0xBFD9FF, 32}, {0x5A2A7A, 44}, {0xFFC860, 24}, {0xCFE6FF, 28},
            {0xFFB45A, 28}
    };

    /**
     * Accent particle palettes, also indexed by season; an empty array means that season draws no
     * accent particles.
     */
    static final int[][] WEATHER_ACCENTS = {
            new int[0], {0xFFC4DC, 0xFF9EC4}, new int[0],
            {0xF07A28, 0xD8502A, 0xE8B030}, {0xFFFFFF}, {0xFF9A3C, 0xB070F8},
            {0xE8412C, 0xFFD24A}, {0xFFFFFF, 0xD8F0FF}, {0xFFB45A, 0xFF7A30}
    };
    /**
     * Upper bound for particleCount and the length of the shared particle arrays, so every count
     * it returns stays within them.
     */
    static final int MAX_PARTICLES = 160;
    /**
     * Parallel arrays: 16-bit base X and Y positions and an 8-bit seed whose low bits pick speed,
     * colour and size in the draw helpers. They are null until initParticles runs, and every
     * helper reading them depends on that call having happened.
     */
    private static int[] particleX, particleY, particleSeed;
    /**
     * Zeroed at the start of each frame and incremented per drawn primitive, so it holds the count
     * for the last frame.
     */
    public static int drawCalls;
    /**
     * Eight directions of length about 8 at 45-degree steps; drawWeatherIcon multiplies by r+3 and
     * divides by 8 to place sun ray dots.
     */
    static final int[] RAY_DX = {8, 6, 0, -6, -8, -6, 0, 6};
    static final int[] RAY_DY = {0, 6, 8, 6, 0, -6, -8, -6};

    static void initParticles() {
        // The null check makes initialisation run once; later calls reuse the same layout.
        if (particleX != null) return;
        particleX = new int[MAX_PARTICLES];
        particleY = new int[MAX_PARTICLES];
        particleSeed = new int[MAX_PARTICLES];
        // Fixed-seed LCG so the particle layout is the same on every run
        int seed = 0x2545F491;
        for (int i = 0; i < MAX_PARTICLES; i++) {
            // Each value takes bits 8 and up of the next LCG state, skipping the weaker low bits:
            // X and Y get 16 bits (0..65535), the seed 8 bits (0..255).
            seed = seed * 1103515245 + 12345;
            particleX[i] = seed >>> 8 & 0xFFFF;
            seed = seed * 1103515245 + 12345;
            particleY[i] = seed >>> 8 & 0xFFFF;
            seed = seed * 1103515245 + 12345;
            particleSeed[i] = seed >>> 8 & 0xFF;
        }
    }
    /**
     * Quality 2 or higher scales 72 particles by screen area relative to 76800 pixels, clamped to
     * 72..160; 320x240 gives 72, and 640x480 gives 288, clamped to 160. The long arithmetic keeps
     * the product from overflowing int. Quality 1 gives 24; anything lower gives 0, which turns
     * most effects off.
     */
    public static int particleCount(int quality, int w, int h) {
        if (quality >= 2) return Math.max(72, Math.min(MAX_PARTICLES,
                (int) (72L * Math.max(1, w) * Math.max(1, h) / 76800L)));
        if (quality == 1) return 24;
        return 0;
    }
    public static void render(Graphics g) {
        drawCalls = 0;
        // Nothing is drawn when HUD weather is disabled, or while the world map is open unless
        // alerts are enabled; drawCalls still reads 0 for such frames.
        if (!WeatherHud.enabled || WorldMapScene.open && !WeatherHud.alertsEnabled) return;
        try {
            // With effects off the season is passed as 0, which skips the tint and accents. Any
            // Throwable from drawing is swallowed, so it does not propagate out of the caller's
            // paint.
            renderWeather(g, Game.screenWidth, Game.screenHeight, Game.tick,
                    WeatherHud.currentWeather,
                    WeatherHud.effectsOn ? WeatherHud.seasonIndex : 0,
                    WeatherHud.effectMode);
        } catch (Throwable ignored) {}
    }

    public static void renderWeather(Graphics g, int w, int h, int elapsed,
                                     int weather, int season, int quality) {
        drawCalls = 0;
        Game.resetGraphics(g);
        // Must precede every helper below, since they index the particle arrays directly.
        initParticles();
        int maxParticles = particleCount(quality, w, h);
        boolean dense = quality >= 2;
        // Season 0 or out-of-range values skip the tint and accents. The alpha goes into the top
        // byte; season 4 gives 0x20BFD9FF.
        if (season > 0 && season < WEATHER_COLORS.length) {
            int tint = Math.min(44, WEATHER_COLORS[season][1]) << 24
                    | WEATHER_COLORS[season][0];
            FishingEffects.fillTiledRect(g, 0, 0, w, h, tint);
            drawCalls++;
            // Season 5 on dense quality adds a faint orange band over the bottom quarter.
            if (season == 5 && dense) {
                FishingEffects.fillTiledRect(g, 0, h - h / 4, w, h / 4, 0x14FF8A30);
                drawCalls++;
            }
            int[] palette = WEATHER_ACCENTS[season];
            // Under weather 3 and 6 the accents still draw, so the same leading particle slots
            // appear twice with different motion.
            if (palette.length > 0 && maxParticles > 0 && weather != 2
                    && weather != 4) {
                // Dense quality uses half the pool for accents, otherwise a third: quality 1 gives
                // 24/3 = 8, a 72-particle dense frame gives 36.
                int particleDrawn = dense ? maxParticles / 2 : maxParticles / 3;
                // The season, not the weather, is passed as the weather argument, so the branches
                // in drawParticles select by season index.
                drawParticles(g, w, h, elapsed, season, palette, particleDrawn);
            }
        }
        switch (weather) {
            case 1:
                // The dense sun is counted by formula, 4 + 4*(h/4+1), which is 248 for h = 240.
                // Quality 1 draws only a quarter disc centred on the top-right corner; quality 0
                // draws nothing.
                if (dense) {
                    FishingEffects.drawSun(g, 256);
                    drawCalls += 4 + 4 * (h / 4 + 1);
                } else if (maxParticles > 0) {
                    g.setColor(0xFFF0A0);
                    g.fillArc(w - 14, -14, 28, 28, 0, 360);
                    drawCalls++;
                }
                break;
            case 2:
                drawRain(g, w, h, elapsed, maxParticles, dense);
                break;
            case 3:
                drawSnow(g, w, h, elapsed, maxParticles, dense);
                break;
            case 4:
                drawWind(g, w, h, elapsed, maxParticles, dense);
                break;
            case 5:
                // Dense quality uses the cloud helper, counted as 9 primitives; quality 1 uses a
                // single grey wash.
                if (dense) {
                    FishingEffects.drawClouds(g, 256);
                    drawCalls += 9;
                } else if (maxParticles > 0) {
                    FishingEffects.fillTiledRect(g, 0, 0, w, h, 0x30C8D0DA);
                    drawCalls++;
                }
                break;
            case 6:
                drawFlurry(g, w, h, elapsed, maxParticles);
                break;
            // Weather 0 and unknown values draw only the season layer.
            case 0:
            default:
                break;
        }
    }
    /**
     * For positive limit, returns 0..limit-1, so negative positions wrap to the far edge: wrap(-5,
     * 10) is 5 where -5 % 10 is -5. A zero limit throws ArithmeticException.
     */
    static int wrap(int value, int limit) {
        int r = value % limit;
        return r < 0 ? r + limit : r;
    }

    static void drawRain(Graphics g, int w, int h, int t, int count, boolean dense) {
        // Quality 0 draws no rain at all, not even the wash.
        if (count <= 0) return;
        if (dense) {
            FishingEffects.fillTiledRect(g, 0, 0, w, h, 0x1830486A);
            drawCalls++;
        }
        for (int i = 0; i < count; i++) {
            // Speed 9..16 from the low three seed bits. Drops fall speed px per tick and drift
            // left a quarter of that; wrapping over w+40 and h+20, then subtracting 20 and 10,
            // lets them enter and leave off-screen instead of popping in at the edge.
            int speed = 9 + (particleSeed[i] & 7);
            int x = wrap(particleX[i] - t * speed / 4, w + 40) - 20;
            int y = wrap(particleY[i] + t * speed, h + 20) - 10;
            g.setColor((particleSeed[i] & 1) == 0 ? 0xB8D4F4 : 0x8FB4E0);
            // Each streak leans 2 px left and is 7..10 px long.
            g.drawLine(x, y, x - 2, y + 7 + (particleSeed[i] & 3));
            drawCalls++;
        }
        if (dense) {
            g.setColor(0xD0E4FA);
            // Splashes reuse the first count/6 particles at fixed spots in the lower half. phase =
            // (t + seed) mod 12 shows each for 4 of every 12 ticks as a 1 px high line growing 1,
            // 3, 5, 7 px wide.
            for (int i = 0; i < count / 6; i++) {
                int phase = wrap(t + particleSeed[i], 12);
                if (phase < 4) {
                    int cx = wrap(particleX[i] * 3, w);
                    int cy = h - 8 - particleY[i] % Math.max(1, h / 2);
                    g.fillRect(cx - phase, cy, 1 + phase * 2, 1);
                    drawCalls++;
                }
            }
        }
    }

    static void drawSnow(Graphics g, int w, int h, int t, int count, boolean dense) {
        if (count <= 0) return;
        if (dense) {
            FishingEffects.fillTiledRect(g, 0, 0, w, h, 0x18E8F2FF);
            drawCalls++;
        }
        for (int i = 0; i < count; i++) {
            // Flakes fall 1..4 half-pixels per tick. The sway parses as (t/6 + seed) & 15, and the
            // next line folds 0..15 into 0..7..0, so x swings back and forth every 96 ticks while
            // drifting right at t/5.
            int speed = 1 + (particleSeed[i] & 3);
            int wave = t / 6 + particleSeed[i] & 15;
            wave = wave < 8 ? wave : 15 - wave;
            int x = wrap(particleX[i] + wave - 4 + t / 5, w);
            int y = wrap(particleY[i] + t * speed / 2, h + 8) - 4;
            // Dense quality draws 2 or 3 px flakes; otherwise bit 2 picks 2 or 1 px.
            int size = dense ? 2 + (particleSeed[i] & 1)
                    : (particleSeed[i] & 4) != 0 ? 2 : 1;
            g.setColor((particleSeed[i] & 8) != 0 ? 0xFFFFFF : 0xE4EEFA);
            g.fillRect(x, y, size, size);
            drawCalls++;
        }
    }

    static void drawWind(Graphics g, int w, int h, int t, int count, boolean dense) {
        if (count <= 0) return;
        // The sandy wash is drawn even at quality 1, stronger when dense (alpha 0x38 against
        // 0x24).
        FishingEffects.fillTiledRect(g, 0, 0, w, h, (dense ? 0x38 : 0x24) << 24 | 0xC8A060);
        drawCalls++;
        for (int i = 0; i < count; i++) {
            // Streaks move right at 10..17 px per tick and creep up or down by t/3, by seed bit 0;
            // each is 8..15 px long.
            int speed = 10 + (particleSeed[i] & 7);
            int x = wrap(particleX[i] + t * speed, w + 40) - 20;
            int y = wrap(particleY[i] + (t / 3) * ((particleSeed[i] & 1) == 0 ? 1 : -1), h);
            g.setColor((particleSeed[i] & 2) != 0 ? 0xE8C888 : 0xC09858);
            g.drawLine(x, y, x + 8 + (particleSeed[i] & 7), y);
            drawCalls++;
        }
    }

    static void drawFlurry(Graphics g, int w, int h, int t, int count) {
        if (count <= 0) return;
        // The first half become gust strokes of two segments whose midpoint lifts by up to 1 px as
        // (t/4 + seed) & 7 folds into 0..3..0, size 12..27 px. The next count/4 become flecks:
        // count 24 gives 12 strokes (24 primitives) and 6 flecks.
        int half = count / 2;
        for (int i = 0; i < half; i++) {
            int speed = 12 + (particleSeed[i] & 7);
            int x = wrap(particleX[i] + t * speed, w + 60) - 30;
            int y = wrap(particleY[i], h);
            int size = 12 + (particleSeed[i] & 15);
            int sway = t / 4 + particleSeed[i] & 7;
            sway = sway < 4 ? sway : 7 - sway;
            g.setColor((particleSeed[i] & 1) == 0 ? 0xF0F6FC : 0xD8E6F2);
            g.drawLine(x, y, x + size / 2, y - sway / 2);
            g.drawLine(x + size / 2, y - sway / 2, x + size, y);
            drawCalls += 2;
        }
        for (int i = half; i < count && i < half + count / 4; i++) {
            int speed = 9 + (particleSeed[i] & 3);
            int x = wrap(particleX[i] + t * speed, w + 20) - 10;
            // Flecks move right at 9..12 px per tick; the folded phase adds a 0..14 px bob on top
            // of a steady t/2 fall.
            int phase = t / 3 + particleSeed[i] & 15;
            int y = wrap(particleY[i] + (phase < 8 ? phase : 15 - phase) * 2
                    + t / 2, h);
            g.setColor((particleSeed[i] & 2) != 0 ? 0x6CBF4A : 0xC8A040);
            g.fillRect(x, y, 3, 2);
            drawCalls++;
        }
    }

    /**
     * The palette must be non-empty, since its length is used as a divisor; seeds are 0..255, so
     * the palette index is never negative.
     */
    static void drawParticles(Graphics g, int w, int h, int t, int weather,
                              int[] palette, int drawn) {
        for (int i = 0; i < drawn; i++) {
            int seed = particleSeed[i];
            int x;
            int y;
            // Seasons 5 and 8 rise from the bottom at t/2 px per tick with a side jitter of -3..4
            // px; y spans h down to -9.
            if (weather == 5 || weather == 8) {
                x = wrap(particleX[i] + (t / 8 + seed & 7) - 3, w);
                y = h - wrap(particleY[i] + t / 2, h + 10);
            } else if (weather == 6 || weather == 7) {
                x = wrap(particleX[i] + t / 6, w);
                y = wrap(particleY[i] + t * (1 + (seed & 1)) / 3, h);
                if (weather == 7 && (t + seed & 31) > 4) continue;
            } else {
                // Other seasons fall half or one px per tick with a 0..7 px triangle sway on top
                // of a t/2 rightward drift.
                int sway = t / 5 + seed & 15;
                x = wrap(particleX[i] + t / 2 + (sway < 8 ? sway : 15 - sway), w);
                y = wrap(particleY[i] + t * (1 + (seed & 1)) / 2, h + 6) - 3;
            }
            g.setColor(palette[seed % palette.length]);
            // Season 8 uses fixed 3x4 rectangles; others take 2 or 3 px per side from seed bits 1
            // and 2.
            if (weather == 8) g.fillRect(x, y, 3, 4);
            else g.fillRect(x, y, (seed & 2) != 0 ? 3 : 2, (seed & 4) != 0 ? 3 : 2);
            drawCalls++;
        }
    }
    /**
     * Weather 0..6 first tries sprite 70 + weather at scale size/16 (at least 1) and returns if
     * UiDraw reports it drawn. Otherwise the label goes to MessageCounter and a vector icon of
     * radius max(3, size/4) is drawn; size 16 gives r = 4.
     */
    public static void drawWeatherIcon(Graphics g, int weather, int cx, int cy, int size) {
        if (weather >= 0 && weather <= 6
                && UiDraw.drawIconCentered(g, 70 + weather, cx, cy,
                        Math.max(1, size / 16), -1)) return;
        MessageCounter.record("ThoiTietVe.veIcon vector");
        int r = Math.max(3, size / 4);
        switch (weather) {
            case 1:
                g.setColor(0xF5A623);
                // Ray dots sit about r+3 from the centre; with r = 4 the right-hand dot starts at
                // cx + 6.
                for (int k = 0; k < 8; k++)
                    g.fillRect(cx + RAY_DX[k] * (r + 3) / 8 - 1,
                            cy + RAY_DY[k] * (r + 3) / 8 - 1, 2, 2);
                g.setColor(0xFFC93C);
                g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
                break;
            case 2:
                drawCloud(g, cx, cy - r / 2, r, 0xB4BDCA, 0xE6EBF2);
                g.setColor(0x3B8FE8);
                // Three short slanted drops at -r, 0 and +r under the cloud.
                for (int k = -1; k <= 1; k++)
                    g.drawLine(cx + k * r, cy + r / 2 + 1, cx + k * r - 1, cy + r / 2 + 4);
                break;
            case 3:
                drawCloud(g, cx, cy - r / 2, r, 0xB4BDCA, 0xF4F8FC);
                g.setColor(0x5AA8E8);
                // Each flake is a 3x3 plus sign; the middle one sits 2 px lower.
                for (int k = -1; k <= 1; k++) {
                    int px = cx + k * r;
                    int py = cy + r / 2 + 2 + (k == 0 ? 2 : 0);
                    g.fillRect(px - 1, py, 3, 1);
                    g.fillRect(px, py - 1, 1, 3);
                }
                break;
            case 4:
                g.setColor(0xC08A40);
                // Three 2 px bars r/2+1 apart: the middle is 2r wide, the top and bottom r/2
                // shorter, with the bottom also starting r/2 further right.
                for (int k = -1; k <= 1; k++)
                    g.fillRect(cx - r + (k == 1 ? r / 2 : 0), cy + k * (r / 2 + 1),
                            r * 2 - (k == 0 ? 0 : r / 2), 2);
                g.setColor(0xE8C888);
                g.fillRect(cx + r - 2, cy - r / 2 - 2, 2, 2);
                break;
            case 5:
                g.setColor(0x8A94A6);
                // k & 1 is 1 for both -1 and 1, so the outer bars start 1 px left of the middle
                // one, which is 2 px wider.
                for (int k = -1; k <= 1; k++)
                    g.fillRect(cx - r - (k & 1), cy + k * (r / 2 + 1),
                            r * 2 + (k == 0 ? 2 : 0), 2);
                break;
            case 6:
                g.setColor(0x4AA8C8);
                g.fillRect(cx - r, cy - r / 2, r * 2 - 2, 2);
                g.fillRect(cx + r - 3, cy - r / 2 - 2, 2, 2);
                g.fillRect(cx - r + 2, cy + r / 3, r * 2 - 1, 2);
                g.fillRect(cx + r, cy + r / 3 + 2, 2, 2);
                g.fillRect(cx - r, cy + r - 1, r + 2, 2);
                break;
            default:
                // Reached by weather 0 whose sprite was not drawn and by any value outside 0..6: a
                // sun partly behind a cloud.
                g.setColor(0xFFC93C);
                g.fillArc(cx - r + 2, cy - r - 1, r * 2 - 2, r * 2 - 2, 0, 360);
                drawCloud(g, cx - 1, cy + 1, r - 1, 0xC8D0DA, 0xFFFFFF);
                break;
        }
    }

    /**
     * Shadow discs 1 px larger go down first, then lit discs over them, leaving a 1 px shadow rim;
     * the final rectangle fills between the disc bottoms to give a flat base.
     */
    static void drawCloud(Graphics g, int cx, int cy, int r, int shadow, int lit) {
        g.setColor(shadow);
        g.fillArc(cx - r - 1, cy - r / 2 - 1, r + 2, r + 2, 0, 360);
        g.fillArc(cx - r / 2 - 1, cy - r - 1, r + 4, r + 4, 0, 360);
        g.fillArc(cx, cy - r / 2 - 1, r + 2, r + 2, 0, 360);
        g.setColor(lit);
        g.fillArc(cx - r, cy - r / 2, r, r, 0, 360);
        g.fillArc(cx - r / 2, cy - r, r + 2, r + 2, 0, 360);
        g.fillArc(cx + 1, cy - r / 2, r, r, 0, 360);
        g.fillRect(cx - r + 1, cy, r * 2 - 1, r / 2 + 1);
    }
}
