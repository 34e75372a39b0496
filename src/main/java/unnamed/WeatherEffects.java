/*
 * Runs two particle effects from one pool of 140 slots held in parallel static arrays. Slots 0–59
 * are a trail spawned behind the moving player by drawTrail; slots 60–139 are full-screen weather
 * driven by render. themeIndex, effectIndex and densityIndex are loaded once on first use and
 * written back through saveSettings by the option listeners. Each frame measures elapsed
 * milliseconds, clamped to 0..100, and spawns from a time accumulator into free slots. It then
 * ages, moves and draws every active particle. Positions are in sixteenths of a pixel and
 * velocities are scaled by dt/16, so a velocity of 16 moves one pixel per 16 ms.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Quản lý các hiệu ứng thời tiết/sự kiện trên bản đồ (tuyết, hoa đào, mưa...)
 * và hiệu ứng vệt chạy theo nhân vật.
 */
public class WeatherEffects {
    static final String[] themeNames = {"Tắt", "Ngũ sắc", "Vàng kim", "Băng lam", "Tím huyễn", "Lửa"};
    static final String[] effectNames = {"Tắt", "Hoa đào", "Tuyết", "Lá vàng", "Mưa", "Đom đóm"};
    static final String[] densityNames = {"", "Ít", "Vừa", "Nhiều"};
    /**
     * Index 0 of themeNames and effectNames turns that effect off; densityIndex stays at 1 or more
     * because densityNames[0] is blank.
     */
    static int themeIndex = 1;
    static int effectIndex = 1;
    static int densityIndex = 2;

    private static boolean settingsLoaded;

    /**
     * Half-open ranges: [0, 60) for the trail, [60, 140) for weather.
     */
    private static final int TRAIL_START = 0;
    private static final int TRAIL_END = 60;
    private static final int WEATHER_START = 60;
    private static final int WEATHER_END = 140;
    private static final int MAX_PARTICLES = 140;

    /**
     * Per slot: position and velocity in sixteenths of a pixel, life counting down in milliseconds
     * from maxLife, and an RGB color. A slot is in use only while particleActive is set.
     */
    private static final int[] particleX = new int[MAX_PARTICLES];
    private static final int[] particleY = new int[MAX_PARTICLES];
    private static final int[] particleVelX = new int[MAX_PARTICLES];
    private static final int[] particleVelY = new int[MAX_PARTICLES];
    private static final int[] particleLife = new int[MAX_PARTICLES];
    private static final int[] particleMaxLife = new int[MAX_PARTICLES];
    private static final int[] particleColor = new int[MAX_PARTICLES];
    private static final boolean[] particleActive = new boolean[MAX_PARTICLES];
    private static final Random random = new Random();

    /**
     * One sway cycle of ten horizontal offsets between -2 and 2 pixels.
     */
    private static final int[] swayOffsets = {0, 1, 2, 2, 1, 0, -1, -2, -2, -1};
    private static final int[][] themePalettes = {
            {16777215},
            {16728160, 16751152, 16769088, 5302384, 4243711, 7366911, 14704895},
            {16764992, 16756768, 16770698, 16762976},
            {4249855, 8450303, 3184895, 11073791},
            {13660415, 16744672, 9984255, 15771903},
            {16748576, 16760880, 16734232, 16769136}
    };
    /**
     * Row half-widths for shape sizes 0 to 4; size n has 2n + 1 rows.
     */
    private static final int[][] shapeRows = {
            {0}, {0, 1, 0}, {1, 2, 2, 2, 1},
            {1, 2, 3, 3, 3, 2, 1},
            {1, 3, 3, 4, 4, 4, 3, 3, 1}
    };
    private static final int[] petalColors = {16758725, 16748459, 16766688};
    private static final int[] leafColors = {14721072, 13135904, 10506264, 14200896};

    /**
     * 0 means no previous frame, and that frame then counts as 16 ms.
     */
    private static long lastRenderTime;
    private static long lastTrailTime;
    /**
     * -9999 means no player position has been recorded.
     */
    private static int lastTouchX = -9999;
    private static int lastTouchY;
    private static int trailAccumulator;
    private static int renderAccumulator;

    private static int randomInt(int bound) {
        // Clears the sign bit so the result is 0..bound-1; a bound of 0 or less gives 0.
        return bound <= 0 ? 0 : (random.nextInt() & 0x7FFFFFFF) % bound;
    }

    private static int blendColor(int from, int to, int step, int total) {
        if (total <= 0) return from;
        // Interpolates each channel in sixths, with step/total rounded down into 0..6. Black to
        // white at step 3 of 6 gives 127 per channel, 0x7F7F7F.
        int t = step * 6 / total;
        if (t > 6) t = 6;
        if (t < 0) t = 0;
        return ((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t / 6) << 16
                | ((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t / 6) << 8
                | ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t / 6);
    }

    static void loadSettings() {
        if (settingsLoaded) return;
        // Set before reading, so a missing or failed read is not retried.
        settingsLoaded = true;
        try {
            String saved = SaveStorage.readString("htbbhu");
            if (saved == null || saved.length() < 5) return;
            // Reads single digits at positions 0, 2 and 4, as writeSettings writes them: "1,2,3"
            // gives theme 1, effect 2 and density 3. An out-of-range value keeps the current
            // setting, and density 0 is rejected.
            int th = saved.charAt(0) - '0';
            int ef = saved.charAt(2) - '0';
            int de = saved.charAt(4) - '0';
            if (th >= 0 && th < themeNames.length) themeIndex = th;
            if (ef >= 0 && ef < effectNames.length) effectIndex = ef;
            if (de >= 1 && de < densityNames.length) densityIndex = de;
        } catch (Throwable ignored) {
        }
    }

    private static void writeSettings() {
        try {
            SaveStorage.writeString("htbbhu",
                    new StringBuffer()
                            .append(themeIndex).append(',')
                            .append(effectIndex).append(',')
                            .append(densityIndex)
                            .toString());
        } catch (Throwable ignored) {
        }
    }

    private static void clearParticles(int from, int to) {
        for (int i = from; i < to; ++i) {
            particleActive[i] = false;
        }
    }

    /**
     * Rebuilds the menu with current values and selects item i, so a listener can reopen it on the
     * item it changed.
     */
    static void showMenu(int i) {
        loadSettings();
        Vector items = new Vector();
        items.addElement(new MenuItem("Di chuyển: " + themeNames[themeIndex], new ThemeOptionListener()));
        items.addElement(new MenuItem("Màn hình: " + effectNames[effectIndex], new ScreenEffectOptionListener()));
        items.addElement(new MenuItem("Mật độ: " + densityNames[densityIndex], new DensityOptionListener()));
        items.addElement(new MenuItem("Tắt hết hiệu ứng", new DisableEffectsListener()));
        Game.menu.show(items, 2);
        Game.menu.selected = i;
    }

    private static int findFreeSlot(int from, int to) {
        for (int i = from; i < to; ++i) {
            if (!particleActive[i]) return i;
        }
        return -1;
    }

    private static void spawnTrailParticle(int worldX, int worldY, int velX, int velY) {
        int slot = findFreeSlot(TRAIL_START, TRAIL_END);
        // With the trail range full, findFreeSlot returns -1 and this particle is dropped.
        if (slot < 0) return;
        particleActive[slot] = true;
        // Jittered -4..4 pixels sideways and 3 to 26 pixels above the player.
        particleX[slot] = (worldX + randomInt(9) - 4) * 16;
        particleY[slot] = (worldY - 3 - randomInt(24)) * 16;
        int life = 6 + randomInt(14);
        // Flies against the movement direction, scaled by a random 6..19. Moving right (velX 16)
        // with factor 10 gives -10 plus jitter of -6..6. An upward push is added: 10 for theme 5,
        // 3 otherwise.
        particleVelX[slot] = -velX * life / 16 + randomInt(13) - 6;
        particleVelY[slot] = -velY * life / 16 + randomInt(9) - 4 - (themeIndex == 5 ? 10 : 3);
        particleMaxLife[slot] = 450 + randomInt(350);
        int[] palette = themePalettes[themeIndex];
        particleColor[slot] = palette[randomInt(palette.length)];
        particleLife[slot] = particleMaxLife[slot];
    }

    private static void drawShape(Graphics syso, int cx, int cy, int shapeIdx, int color) {
        int[] shape = shapeRows[shapeIdx];
        syso.setColor(color);
        for (int row = 0; row < shape.length; ++row) {
            // Each row is 2 * halfWidth + 1 pixels wide, centred on cx, and the first row sits
            // shapeIdx above cy. Size 1 draws one pixel, then three, then one.
            syso.fillRect(cx - shape[row], cy - shapeIdx + row, 2 * shape[row] + 1, 1);
        }
    }

    private static void drawParticle(Graphics syso, int idx, int cx, int cy) {
        int age = particleMaxLife[idx] - particleLife[idx];
        // Size shrinks from 3 to 1 as life runs out. With maxLife 600 and life 300 it is 1 + 900 /
        // 600 = 2; only a full-life particle computes 4, hence the cap.
        int size = 1 + particleLife[idx] * 3 / particleMaxLife[idx];
        if (size > 3) size = 3;
        int color = particleColor[idx];
        // Theme 5 blends from a fixed start color to the particle's color over the first half of
        // life, then toward a fixed end color.
        if (themeIndex == 5) {
            color = age * 2 < particleMaxLife[idx]
                    ? blendColor(16769136, particleColor[idx], age * 2, particleMaxLife[idx])
                    : blendColor(particleColor[idx], 10491904, age * 2 - particleMaxLife[idx], particleMaxLife[idx]);
        }
        drawShape(syso, cx, cy, size, color);
        if (size >= 2) {
            // A smaller inner shape, halfway to white, gives a bright core.
            drawShape(syso, cx, cy, size - 1, blendColor(color, 0x00FFFFFF, 3, 6));
        }
        if (age * 3 < particleMaxLife[idx] * 2) {
            syso.setColor(0x00FFFFFF);
            syso.fillRect(cx, cy, 1, 1);
        }
        // Every third slot also shows a cross-shaped glint in the first half of its life, on 70 ms
        // and off 70 ms.
        if (idx % 3 == 0 && age * 2 < particleMaxLife[idx] && age / 70 % 2 == 0) {
            syso.setColor(blendColor(0x00FFFFFF, color, 2, 6));
            syso.fillRect(cx - size - 2, cy, 2 * size + 5, 1);
            syso.fillRect(cx, cy - size - 2, 1, 2 * size + 5);
        }
    }

    public static void drawTrail(Graphics syso) {
        loadSettings();
        long now = System.currentTimeMillis();
        int dt = lastTrailTime == 0L ? 16 : (int) (now - lastTrailTime);
        lastTrailTime = now;
        // A backwards clock or a gap over 100 ms counts as 100, so a stall cannot throw particles
        // far.
        if (dt < 0 || dt > 100) dt = 100;

        // Forgetting the player position stops a stale point from counting as movement when a
        // theme is turned back on.
        if (themeIndex == 0) {
            clearParticles(TRAIL_START, TRAIL_END);
            lastTouchX = -9999;
            return;
        }

        PlayerState player = Game.world.player;
        if (player != null) {
            short px = player.x;
            short py = player.y;
            int dx = px - lastTouchX;
            int dy = py - lastTouchY;
            // Movement needs a previous position, a change, and a step under 80 on each axis; a
            // bigger jump spawns nothing.
            boolean moving = lastTouchX != -9999
                    && (dx != 0 || dy != 0) && dx < 80 && dx > -80 && dy < 80 && dy > -80;
            lastTouchX = px;
            lastTouchY = py;
            if (moving) {
                // The larger axis is scaled to 16: dx 3 and dy -1 give dist 3, vx 16 and vy -5.
                int dist = Math.max(dx < 0 ? -dx : dx, dy < 0 ? -dy : dy);
                int vx = dx * 16 / dist;
                int vy = dy * 16 / dist;
                // Density scales the rate. At density 2 and 16 ms per frame the accumulator gains
                // 32, spawns one and keeps 2; standing still drops the remainder.
                trailAccumulator += dt * densityIndex;
                while (trailAccumulator >= 30) {
                    trailAccumulator -= 30;
                    spawnTrailParticle(px, py, vx, vy);
                }
            } else {
                trailAccumulator = 0;
            }
        }

        // Existing particles keep ageing and moving even when there is no player.
        for (int i = TRAIL_START; i < TRAIL_END; ++i) {
            if (!particleActive[i]) continue;
            particleLife[i] -= dt;
            if (particleLife[i] <= 0) {
                particleActive[i] = false;
            } else {
                particleX[i] += particleVelX[i] * dt / 16;
                particleY[i] += particleVelY[i] * dt / 16;
                // Speed decays by dt/512 each frame; theme 5 also gains upward speed of dt/16, so
                // its particles rise.
                particleVelX[i] = particleVelX[i] * (512 - dt) / 512;
                particleVelY[i] = particleVelY[i] * (512 - dt) / 512 - (themeIndex == 5 ? dt / 16 : 0);
                drawParticle(syso, i, particleX[i] / 16, particleY[i] / 16);
            }
        }
    }

    private static void spawnParticle(int screenW, int screenH) {
        int slot = findFreeSlot(WEATHER_START, WEATHER_END);
        if (slot < 0) return;
        particleActive[slot] = true;
        // Fireflies appear across the width and in the lower five sixths of the height, drift in
        // random directions and live 3 to 6 seconds.
        if (effectIndex == 5) {
            particleX[slot] = randomInt(screenW) * 16;
            particleY[slot] = (screenH / 6 + randomInt(screenH * 5 / 6)) * 16;
            particleVelX[slot] = randomInt(9) - 4;
            particleVelY[slot] = randomInt(9) - 4;
            particleMaxLife[slot] = 3000 + randomInt(3000);
            particleColor[slot] = randomInt(2) == 0 ? 14221152 : 0x00FFF080;
        } else {
            // Falling effects start up to 19 pixels above the top, across the width plus a third
            // more to the right because all of them drift left.
            particleX[slot] = randomInt(screenW + screenW / 3) * 16;
            particleY[slot] = -randomInt(20) * 16;
            particleMaxLife[slot] = 30000;
            if (effectIndex == 1) {
                particleVelX[slot] = -4 - randomInt(5);
                particleVelY[slot] = 10 + randomInt(10);
                particleColor[slot] = petalColors[randomInt(petalColors.length)];
            } else if (effectIndex == 2) {
                particleVelX[slot] = -2 - randomInt(3);
                particleVelY[slot] = 8 + randomInt(12);
                particleColor[slot] = randomInt(3) == 0 ? 14216447 : 0x00FFFFFF;
            } else if (effectIndex == 3) {
                particleVelX[slot] = -6 - randomInt(6);
                particleVelY[slot] = 12 + randomInt(10);
                particleColor[slot] = leafColors[randomInt(leafColors.length)];
            } else { // mưa
                // Rain starts up to a full screen height above the top.
                particleY[slot] = -randomInt(screenH) * 16;
                particleVelX[slot] = -26;
                particleVelY[slot] = 150 + randomInt(60);
                particleColor[slot] = randomInt(2) == 0 ? 10275071 : 13164799;
            }
        }
        particleLife[slot] = particleMaxLife[slot];
    }

    private static void drawFallingParticle(Graphics syso, int idx, int px, int py, long now) {
        if (effectIndex == 5) { // đom đóm nhấp nháy
            // Fireflies blink in 220 ms phases offset by slot index: hidden in one phase of five,
            // and showing a cross in another.
            if ((now / 220L + idx) % 5L == 0L) return;
            syso.setColor(particleColor[idx]);
            syso.fillRect(px, py, 3, 3);
            if ((now / 220L + idx) % 5L == 2L) {
                syso.fillRect(px - 2, py + 1, 7, 1);
                syso.fillRect(px + 1, py - 2, 1, 7);
            }
            return;
        }
        // Phase advances every 160 ms, offset by slot index, so neighbours sway out of step;
        // leaves sway twice as far.
        int sway = swayOffsets[(int) ((now / 160L + idx) % swayOffsets.length)];
        syso.setColor(particleColor[idx]);
        if (effectIndex == 1) { // cánh hoa
            syso.fillRect(px + sway, py, 5, 3);
            syso.fillRect(px + sway + 1, py + 3, 3, 1);
            syso.fillRect(px + sway + 1, py - 1, 2, 1);
        } else if (effectIndex == 2) { // bông tuyết
            int size = 2 + idx % 3;
            syso.fillRect(px + sway, py, size, size);
        } else if (effectIndex == 3) { // lá vàng
            syso.fillRect(px + sway * 2, py, 5, 3);
            syso.fillRect(px + sway * 2 + 2, py - 1, 3, 1);
            syso.fillRect(px + sway * 2 - 1, py + 3, 2, 1);
        } else { // giọt mưa
            syso.drawLine(px, py, px - 3, py + 12);
            syso.drawLine(px + 1, py, px - 2, py + 12);
        }
    }

    static void render(Graphics syso) {
        if (Game.currentScreen != Game.world) return;
        loadSettings();
        // Resetting here makes the first frame after a pause count as 16 ms.
        if (effectIndex == 0 || Game.menu.visible || Game.dialog != null) {
            lastRenderTime = 0L;
            return;
        }

        long now = System.currentTimeMillis();
        int dt = lastRenderTime == 0L ? 16 : (int) (now - lastRenderTime);
        lastRenderTime = now;
        if (dt < 0 || dt > 100) dt = 100;

        int screenW = Game.screenWidth;
        int screenH = Game.screenHeight;
        syso.setClip(0, 0, screenW, screenH);

        // Cap is 26 for rain, 10 for fireflies and 16 otherwise, times density: rain at density 3
        // allows 78, within the 80 weather slots.
        int maxParticles = (effectIndex == 4 ? 26 : effectIndex == 5 ? 10 : 16) * densityIndex;
        int active = 0;
        for (int i = WEATHER_START; i < WEATHER_END; ++i) {
            if (particleActive[i]) active++;
        }
        // One spawn per interval, 24 ms for rain and 160 ms otherwise. Intervals that pass at the
        // cap are still used up, so no burst follows.
        renderAccumulator += dt;
        int spawnInterval = effectIndex == 4 ? 24 : 160;
        while (renderAccumulator >= spawnInterval) {
            renderAccumulator -= spawnInterval;
            if (active < maxParticles) {
                spawnParticle(screenW, screenH);
                active++;
            }
        }

        for (int i = WEATHER_START; i < WEATHER_END; ++i) {
            if (!particleActive[i]) continue;
            particleLife[i] -= dt;
            // Each firefly has a 1 in 40 chance per frame of a new random velocity.
            if (effectIndex == 5 && randomInt(40) == 0) {
                particleVelX[i] = randomInt(9) - 4;
                particleVelY[i] = randomInt(9) - 4;
            }
            particleX[i] += particleVelX[i] * dt / 16;
            particleY[i] += particleVelY[i] * dt / 16;
            int px = particleX[i] / 16;
            int py = particleY[i] / 16;
            // Removed when life ends, below the bottom, or past the left edge; fireflies are also
            // removed past the right edge or above the top.
            boolean outOfBounds = particleLife[i] <= 0
                    || py > screenH + 10 || px < -20
                    || (effectIndex == 5 && (px > screenW + 10 || py < -10));
            if (outOfBounds) {
                particleActive[i] = false;
                continue;
            }
            // particles still off screen stay alive but are not drawn
            if (px <= screenW + 10 && py >= -30) {
                drawFallingParticle(syso, i, px, py, now);
            }
        }
    }

    static void resetParticles(int from, int to) {
        clearParticles(from, to);
    }

    static void saveSettings() {
        writeSettings();
    }
}
