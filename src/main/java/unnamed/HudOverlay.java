/*
 * Draws the world-screen HUD: a rounded label pill with a colored dot, and a floating "+N EXP"
 * counter beside it. addExp sums gains that arrive within 40 ticks of each other into one text,
 * and drawExpFloat shows it for 45 ticks after the last gain. formatStatus builds and caches the
 * status text from the remaining seconds. drawHudLabel takes positions from either the recent
 * fields or the configured base values, and moves the EXP text down when it would collide with the
 * label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudOverlay {

    private static int baseX = 4;
    private static int baseY = 20;
    private static int baseWidth = 120;
    private static int expX;
    private static int expY;
    private static int hudX;
    private static int hudY;
    private static int hudTick = -1000;

    public static boolean hasLabel = false;
    private static String labelText = "";
    
    private static int lastMinute = -1;
    private static String lastSuffix;
    private static boolean lastNegative = false;
    
    private static long expTotal;
    private static int expTick = -1000;
    private static String expText;

    public static void configure(int screenWidth) {
        baseX = 4;
        // Used by drawHudLabel as the right edge for the EXP text.
        baseWidth = screenWidth - 2;
        baseY = 37;
    }

    private static boolean isRecent() {
        int ticksAgo = Game.tick - hudTick;
        return ticksAgo >= 0 && ticksAgo <= 4;
    }

    static float fontSize() {
        return GraphicsText.isLargeScreen() ? 7.4f : 7.0f;
    }

    /**
     * Width is the text width plus 17: the text starts 12 px in, after the dot, and 5 px pad the
     * right end. The two nested rounded fills leave a 1 px dark border. Returns the width so
     * callers can place items beside the pill.
     */
    public static int drawLabel(Graphics g, int x, int y, String text, int borderColor) {
        float fontSize = fontSize();
        int height = 12;
        int width = MapLabels.textWidth(text, fontSize, 1) + 17;
        
        PanelRenderer.fillRoundRect(g, x, y, width, height, height / 2, 0x1b0e06);
        PanelRenderer.fillRoundRect(g, x + 1, y + 1, width - 2, height - 2, height / 2 - 1, 0xfafbfd);
        
        g.setColor(borderColor);
        g.fillArc(x + 4, y + height / 2 - 3, 6, 6, 0, 360);
        
        TextRenderer textRenderer = TextRenderer.instance;
        if (textRenderer != null) {
            textRenderer.drawText(g, text, x + 12, y + (height - textRenderer.getFontHeight(fontSize)) / 2, fontSize, 1, 0x3a2412, 0);
        } else {
            GraphicsText.drawTextCentered(g, text, x + 12, y, height, 3, 0x3a2412, 0);
        }
        return width;
    }

    /**
     * A negative secondsLeft means the time is unknown: minutes become -1 and only a fixed waiting
     * suffix is shown. Otherwise minutes print as h:mm, so 3725 seconds gives 62 minutes and
     * "1:02". worldName is appended only when it is not empty.
     */
    public static String formatStatus(int secondsLeft, String worldName) {
        boolean stopped = secondsLeft < 0;
        int minutes = stopped ? -1 : secondsLeft / 60;
        // Rebuilt only when the minutes value, the sign or the worldName reference changes. An equal
        // string held in a different object also triggers a rebuild.
        if (minutes != lastMinute || stopped != lastNegative || worldName != lastSuffix) {
            lastMinute = minutes;
            lastNegative = stopped;
            lastSuffix = worldName;
            StringBuffer buf = new StringBuffer("Auto");
            if (stopped) {
                buf.append(" · đang hỏi máy chủ…");
            } else {
                buf.append(" · ").append(minutes / 60).append(':').append(minutes % 60 < 10 ? "0" : "").append(minutes % 60);
                if (worldName != null && worldName.length() > 0) {
                    buf.append(" · ").append(worldName);
                }
            }
            labelText = buf.toString();
        }
        return labelText;
    }

    public static void drawHudLabel(Graphics g, String label, boolean highlighted, int fallbackY) {
        // Draws nothing unless the world is the current screen and its mode is not 2.
        if (Game.currentScreen != Game.world || Game.world == null || Game.world.mode == 2) {
            return;
        }
        Game.resetGraphics(g);
        boolean recent = isRecent();
        hasLabel = label != null;
        int textRight = recent ? hudX : baseWidth;
        int labelBottom = recent ? hudY : baseY;
        if (label != null) {
            // labelTop holds the label's x and labelLeft its y.
            int labelTop = recent ? expX : baseX;
            int labelLeft = recent ? expY : fallbackY;
            int labelWidth = drawLabel(g, labelTop, labelLeft, label, highlighted ? 0x36962e : 0x2f66c4);
            if (expText != null) {
                float fontSize = smallFontSize();
                int infoWidth = MapLabels.textWidth(expText, fontSize, 2);
                // When the label's right edge plus 4 reaches the EXP text's left edge and the
                // label's bottom is below the EXP baseline, the EXP text moves to 2 px under the
                // 12 px label.
                if (labelTop + labelWidth + 4 > textRight - infoWidth && labelLeft + 12 > labelBottom) {
                    labelBottom = labelLeft + 14;
                }
            }
        }
        drawExpFloat(g, textRight, labelBottom);
    }

    /**
     * Gains more than 40 ticks apart, or a tick that went backwards, start a fresh total: +5 at
     * tick 100 and +7 at tick 130 show "+12 EXP", and a later +3 at tick 200 shows "+3 EXP".
     */
    public static void addExp(int amount) {
        int ticksAgo = Game.tick - expTick;
        if (ticksAgo < 0 || ticksAgo > 40) {
            expTotal = 0L;
        }
        expTotal += amount;
        expTick = Game.tick;
        expText = new StringBuffer("+").append(expTotal).append(" EXP").toString();
    }

    static float smallFontSize() {
        return GraphicsText.isLargeScreen() ? 7.2f : 6.6f;
    }

    static void drawExpFloat(Graphics g, int worldX, int worldY) {
        int ticksAgo = Game.tick - expTick;
        if (expText == null || ticksAgo < 0 || ticksAgo > 45) {
            return;
        }
        float fontSize = smallFontSize();
        int color = 0xffd23a;
        if (ticksAgo > 39) {
            color = PanelRenderer.blendColor(color, 0x121828, ticksAgo - 39, 8);
        }
        // During the first 4 ticks the text starts up to 4 px lower and rises; from tick 40 its
        // color goes through blendColor toward the outline color.
        MapLabels.drawOutlinedText(g, expText, worldX, worldY + (ticksAgo < 4 ? 4 - ticksAgo : 0), fontSize, 2, color, 0x121828, 1);
    }

}
