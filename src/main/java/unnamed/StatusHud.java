/*
 * Holds a single status banner decoded from type -112 messages and draws it as a top-centred
 * panel. The panel shows a title, a subtitle, an optional footer, a countdown and an optional
 * progress bar. loadFromStream fills the static fields and records the receipt time and the
 * player's hp. render hides the banner (state 0) as soon as the player's hp differs from that
 * recorded value. The drawn panel is registered as a hit region that runs HudStatusCallback, which
 * sends a type -112 message.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class StatusHud {

    /**
     * 0 means hidden, and render returns immediately.
     */
    static int state;

    static String title = "";
    static String subtitle = "";
    static String footer = "";
    static int remainingSeconds = -1;
    static int progressType = -1;
    static long startTime;
    /**
     * Integer.MIN_VALUE marks an unknown hp and turns off the hp-change check.
     */
    static int baseHp = Integer.MIN_VALUE;

    private static final Action refreshCallback = new HudStatusCallback();

    /**
     * Returns MIN_VALUE when there is no world or player, or when reading hp throws.
     */
    static int getCurrentHp() {
        try {
            return Game.world != null && Game.world.player != null ? Game.world.player.hp : Integer.MIN_VALUE;
        } catch (final Throwable t) {
            return Integer.MIN_VALUE;
        }
    }

    public static boolean loadFromStream(final CacheEntry2 message) {
        // Only a missing or wrong-type message returns false. A decode failure still returns true
        // but hides the banner, and any fields read before the failure stay set.
        if (message == null || message.type != -112) {
            return false;
        }
        try {
            final DataInputStream is = message.getInput();
            // The read order must match the sender: a state byte, three UTF strings, the seconds
            // as a short, then a progress byte.
            state = is.readByte();
            title = is.readUTF();
            subtitle = is.readUTF();
            footer = is.readUTF();
            remainingSeconds = is.readShort();
            progressType = is.readByte();
            // The countdown runs from local receipt time, not from any server time.
            startTime = System.currentTimeMillis();
            baseHp = getCurrentHp();
        } catch (final Throwable t) {
            state = 0;
        }
        return true;
    }

    public static int getRemainingSeconds() {
        if (remainingSeconds < 0) {
            return -1;
        }
        // Elapsed whole seconds are subtracted and the result is clamped at 0. Example: 90 s with
        // 31.5 s elapsed gives 59.
        final int n = remainingSeconds - (int) ((System.currentTimeMillis() - startTime) / 1000L);
        return (n < 0) ? 0 : n;
    }

    static String formatTime(final int secs) {
        final int minutes = secs / 60;
        final int seconds = secs % 60;
        // Formats as mm:ss, so 125 gives "02:05". Minutes are not capped, so 100 minutes or more
        // print three digits.
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    static int getBarWidth() {
        // Width is 42% of the screen clamped to 150..260, then limited to the content width.
        // Example: a 480 px screen gives 201.
        return Math.min(UiWidgets.getContentRight() - UiWidgets.getContentLeft(), Math.min(260, Math.max(150, Game.screenWidth * 42 / 100)));
    }

    /**
     * Moves the banner 3 px below any "hud-" region that starts in the top third of the screen and
     * overlaps the banner horizontally. An exception keeps the offset computed so far.
     */
    static int getTopOffset(final int x, final int width) {
        int contentTop = UiWidgets.getContentTop() + 2;
        try {
            for (int regionCount = HitRegions.getRegionCount(), i = 0; i < regionCount; ++i) {
                final String regionText = HitRegions.getRegionText(i);
                if (regionText != null && regionText.startsWith("hud-")) {
                    final int[] regionRect = HitRegions.getRegionRect(i);
                    if (regionRect != null && regionRect[1] <= Game.screenHeight / 3 && regionRect[0] < x + width && regionRect[0] + regionRect[2] > x) {
                        contentTop = Math.max(contentTop, regionRect[1] + regionRect[3] + 3);
                    }
                }
            }
        } catch (final Throwable t) {
        }
        return contentTop;
    }

    public static void render(final Graphics graphics) {
        if (state == 0) {
            return;
        }
        // A change in hp hides the banner until the next message arrives, and this check runs even
        // when graphics is null.
        if (baseHp != Integer.MIN_VALUE && getCurrentHp() != baseHp) {
            state = 0;
            return;
        }
        if (graphics == null) {
            return;
        }
        final int barWidth = getBarWidth();
        final int lineHeight = GraphicsText.getLineHeight(1);
        final int lineHeight2 = GraphicsText.getLineHeight(2);
        final int lineHeight3 = GraphicsText.getLineHeight(3);
        final int remainingSeconds = getRemainingSeconds();
        final int pad = 5;
        final int barH = (progressType >= 0) ? 5 : 0;
        // Height is at least HitRegions.minRegion, so the banner stays tappable.
        final int height = Math.max(pad + lineHeight + lineHeight2 + ((footer.length() > 0) ? lineHeight3 : 0) + ((barH > 0) ? (barH + 3) : 0) + pad, HitRegions.minRegion);
        final int left = (Game.screenWidth - barWidth) / 2;
        final int topOffset = getTopOffset(left, barWidth);
        UiWidgets.drawPanel(graphics, left, topOffset, barWidth, height);
        graphics.setColor((state == 2) ? 15238686 : 15238686);
        graphics.fillRect(left + 4, topOffset + pad, 3, height - 2 * pad);
        final int textX = left + 12;
        final int textW = barWidth - 12 - pad;
        final String timeText = (remainingSeconds >= 0) ? formatTime(remainingSeconds) : null;
        // The title's width shrinks to leave room for the time text drawn at the right edge.
        final int timeW = (timeText == null) ? 0 : (GraphicsText.getTextWidth(timeText, 4) + 6);
        int lineY = topOffset + pad;
        GraphicsText.drawText(graphics, GraphicsText.truncateText(title, 1, textW - timeW), textX, lineY, 1, 3810322, 0);
        if (timeText != null) {
            // During the last 30 seconds the time is drawn in a different colour.
            GraphicsText.drawText(graphics, timeText, left + barWidth - pad, lineY, 4, (remainingSeconds <= 30) ? 13120032 : 8017460, 1);
        }
        GraphicsText.drawText(graphics, GraphicsText.truncateText(subtitle, 2, textW), textX, lineY += lineHeight, 2, 3810322, 0);
        if (footer.length() > 0) {
            GraphicsText.drawText(graphics, GraphicsText.truncateText(footer, 3, textW), textX, lineY += lineHeight2, 3, 8017460, 0);
            lineY += lineHeight3;
        } else {
            lineY += lineHeight2;
        }
        if (barH > 0) {
            PanelRenderer.drawProgressBar(graphics, textX, lineY + 2, textW, barH, progressType, 100L, 2);
        }
        // The hit region covers the whole panel under the id "phong_rieng".
        HitRegions.addRegionTranslated(graphics, left, topOffset, barWidth, height, refreshCallback, "phong_rieng");
    }
}
