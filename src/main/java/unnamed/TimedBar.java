/*
 * Countdown bar toward an end timestamp: the constructor fixes the total span, update derives
 * percent and finished from the clock, and drawBar paints frame, fill and text, showing the
 * percent from the last update call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TimedBar {

    private long endTimeMillis;
    private int barWidth = 60;
    public boolean finished;

    public String label = "";
    int totalMillis;
    int percent;

    public TimedBar(long endTimeMillis, String label) {
        this.label = label;
        this.endTimeMillis = endTimeMillis;
        totalMillis = (int) (this.endTimeMillis - System.currentTimeMillis());
        // Clamped to 1 so the later divisions never divide by zero.
        if (totalMillis <= 0) {
            totalMillis = 1;
        }
    }

    public void drawBar(Graphics g, int x, int y) {
        // Example: 10000 ms total with 2500 ms left fills 45 of the 60 pixels.
        int filled = (int) (barWidth - Math.max(0L, endTimeMillis - System.currentTimeMillis()) * barWidth / totalMillis);
        g.drawRegion(GameWorld.barImages[1], 0, 9, 62, 9, 0, x, y, 0);
        g.drawRegion(GameWorld.barImages[0], 0, 7, filled, 7, 0, x, y + 1, 0);
        Fonts.shadow.drawAligned(g, label, x + barWidth / 2 + 1, y - 10 + 1 - 3, 2);
        Fonts.light.drawAligned(g, label, x + barWidth / 2, y - 10 - 3, 2);
        Fonts.light.drawAligned(g, percent + "%", x + barWidth / 2, y, 2);
    }

    public void update() {
        percent = (int) (100 - (Math.max(0L, endTimeMillis - System.currentTimeMillis()) * 100 / totalMillis));
        if (endTimeMillis - System.currentTimeMillis() <= 0) {
            finished = true;
        }
    }
}
