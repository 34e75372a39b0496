/*
 * Shows a countdown marker on the battle map. The duration is split into minutes and seconds,
 * update counts wall-clock seconds down from startTime, and draw paints an icon and, when focused
 * and tied to a Bubble, an mm : ss label above it. A non-negative ownerId ties the timer to a
 * Bubble added to Game.current.bubbles. Reset reuses or removes that Bubble, so one timer object
 * can be recycled without piling extra bubbles into the shared list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CountdownTimer extends BattleActor {
    public Bubble bubble;
    public short ownerId;
    public int minutes;
    public int seconds;
    long startTime;
    byte remaining;
    byte offsetY;
    byte iconType;
    public boolean showIcon;
    String label;

    public CountdownTimer(int type, int ownerId, int x, int y, String title, String description, int actNo, int duration, boolean showIcon, byte offsetY, byte iconType) {
        this.ownerId = 0;
        minutes = 0;
        startTime = 0L;
        label = "";
        typeId = (short) type;
        this.ownerId = (short) ownerId;
        posX = (short) x;
        posY = (short) y;
        kind = 10;
        this.title = title;
        // Example: a duration of 125 gives minutes 2 and seconds 5.
        minutes = duration / 60;
        seconds = duration % 60;
        bubble = null;
        this.showIcon = showIcon;
        startTime = System.currentTimeMillis();
        this.offsetY = offsetY;
        this.iconType = iconType;
        if (ownerId > -1) {
            bubble = new Bubble(ownerId, x + 16, y + 16 + offsetY, actNo);
            Game.current.bubbles.addElement(bubble);
        }
    }

    public void reset(int type, int ownerId, int x, int y, String title, String description, int actNo, int duration, boolean showIcon, byte offsetY, byte iconType) {
        typeId = (short) type;
        this.ownerId = (short) ownerId;
        posX = (short) x;
        posY = (short) y;
        kind = 10;
        this.title = title;
        minutes = duration / 60;
        seconds = duration % 60;
        this.showIcon = showIcon;
        startTime = System.currentTimeMillis();
        this.offsetY = offsetY;
        this.iconType = iconType;
        // An existing Bubble is retargeted in place and keeps its list entry and position; a
        // negative ownerId removes it from the shared list.
        if (ownerId > -1) {
            if (this.bubble != null) {
                this.bubble.offset = 1;
                this.bubble.ownerId = (short) ownerId;
                this.bubble.actNo = (byte) actNo;
            } else {
                this.bubble = new Bubble(ownerId, x + 16, y + 16 + offsetY, actNo);
                Game.current.bubbles.addElement(this.bubble);
            }
        } else if (this.bubble != null) {
            Game.current.bubbles.removeElement(this.bubble);
            this.bubble = null;
        }
    }

    public void draw(Graphics g) {
        if (GameData.timerIcons != null) {
            // Icon 0 is used with no Bubble, icon 2 with one, and icon 1 whenever showIcon is
            // false.
            if (showIcon) {
                if (bubble == null) {
                    g.drawImage(GameData.timerIcons[0], posX, posY, 0);
                } else {
                    g.drawImage(GameData.timerIcons[2], posX, posY, 0);
                }
            } else {
                g.drawImage(GameData.timerIcons[1], posX, posY, 0);
            }
        }
        if (focused) {
            if (minutes > -1 && bubble != null) {
                int width = FontInfo.fonts[iconType].getWidth(label);
                g.setColor(1593912);
                // The box is the label width plus 5 wide and 14 tall, centred on posX + 16 and
                // raised by bubble.offset + 15.
                g.fillRect(posX + 16 - width / 2 - 3, posY - ((bubble == null) ? 8 : (bubble.offset + 15)), width + 5, 14);
                g.setColor(16772608);
                g.drawRect(posX + 16 - width / 2 - 3, posY - ((bubble == null) ? 8 : (bubble.offset + 15)), width + 5, 14);
                FontInfo.fonts[iconType].drawString(g, label, posX + 16, posY - ((bubble == null) ? 8 : (bubble.offset + 15)), 2);
            }
            if (Effects.marker != null) {
                // Game.frameCount % 8 makes the marker bob down by 0 to 7 pixels in a repeating
                // cycle.
                Effects.marker.draw(0, posX + 16, posY - ((bubble == null) ? 8 : bubble.offset) + Game.frameCount % 8, 0, 33, g);
            }
        }
    }

    public void update() {
        // remaining is seconds minus the whole seconds since startTime; once it goes below zero a
        // minute is taken, the clock restarts and seconds becomes 59. Example: with minutes 2 and
        // seconds 5, six seconds in gives -1, so minutes becomes 1 and remaining 59, shown as 01 :
        // 59.
        remaining = (byte) (int) (seconds - (System.currentTimeMillis() - startTime) / 1000L);
        if (remaining < 0) {
            --minutes;
            startTime = System.currentTimeMillis();
            seconds = 59;
            remaining = (byte) seconds;
        }
        if (focused && minutes > -1 && bubble != null) {
            label = ((minutes < 10) ? ("0" + minutes) : (minutes + "")) + " : " + ((remaining < 10) ? ("0" + remaining) : (remaining + ""));
        }
        super.update();
    }

    public void setPosition(short x, short y) {
    }
}
