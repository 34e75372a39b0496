/*
 * A drop marker that either blinks a two-frame icon (kind 0) or streams rising sparks, and sends
 * one collect request once the player comes near. tick adds sparks while the marker is on screen
 * and handles collection for target markers. paint draws and ages the sparks, removing each one
 * when its layer falls below zero. Sparks only move when paint runs on screen, so their motion
 * follows the paint rate and visibility.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite2 extends Effect {
    public byte kind = 0;
    /**
     * Indexes 4 and 5 are used only for sparks whose speed is exactly 5 or 15; every other spark
     * uses layer / 10, so a fresh layer of 15 to 34 picks index 1 to 3 and a layer under 10 picks
     * index 0.
     */
    private static int[] sparkColors = new int[]{15006715, 11598072, 7994363, 4062203, 16383610, 16682106};
    boolean hit = false;
    boolean collected = false;
    /** Drop slot id sent back when the player collects it; 0 draws no sparks. */
    short slot;
    /**
     * Counts paint calls from 0 to 11; frame / 6 picks the first or second 24-pixel row of the
     * blink image.
     */
    private int frame = 0;
    Vector sparks = new Vector();

    public AnimatedSprite2(int x, int y, short id, byte sparkType, boolean isTarget) {
        this.hit = isTarget;
        this.x = x;
        this.y = y;
        this.slot = id;
        this.kind = sparkType;
        this.collected = false;
    }

    public void tick() {
        int startDeg;
        // Two sparks per update, only for nonzero slots of nonzero kind near the camera.
        if (this.slot != 0
                && this.kind != 0
                && this.x + 20 > GameWorld.cameraX
                && this.x - 20 < GameWorld.cameraX + Game.screenWidth
                && this.y > GameWorld.cameraY
                && this.y < GameWorld.cameraY + Game.screenHeight) {
            for (int i = 0; i < 2; i++) {
                startDeg = Assets.random(360);
                // Picks a point on a ring around the marker from a random angle; multiplying by 18
                // and shifting right by 10 turns the sine and cosine values into a pixel offset.
                int dx = (MathUtil.sin(MathUtil.normalizeAngle(startDeg)) * 18) >> 10;
                int dy = -(MathUtil.cos(MathUtil.normalizeAngle(startDeg)) * 18) >> 10;
                // Adding -(dy / 3) squashes the vertical offset to about two thirds, e.g. dy = -12
                // becomes -8, making the ring an ellipse; the starting layer of 15 plus random(20)
                // sets how many paint calls the spark lives.
                Coord c = new Coord(this.x + dx, this.y + dy + (-(dy / 3)), (byte) (15 + Assets.random(20)));
                c.speed = (byte) Assets.random(20);
                this.sparks.addElement(c);
            }
        }

        // A target marker whose slot no longer matches the world's pending index clears the
        // background list for kind 1 or the foreground list for kind 0; a matching one sends its
        // collect request within 17 units of the player, and collected stops repeats.
        if (this.hit) {
            if (this.slot != Game.world.pendingIndex) {
                if (this.kind == 1) {
                    EffectList.bgList.removeAllElements();
                } else if (this.kind == 0) {
                    EffectList.fgList.removeAllElements();
                }
            } else if (!this.collected && MathUtil.distance(this.x, this.y, Game.world.player.x, Game.world.player.y) < 17) {
                GameClient.getInstance().sendCollect(this.x, this.y, this.slot);
                Game.world.selected = null;
                AutoTarget.clearTargets();
                this.collected = true;
            }
        }

    }

    public void paint(Graphics graphics) {
        if (this.x + 20 > GameWorld.cameraX
                && this.x - 20 < GameWorld.cameraX + Game.screenWidth
                && this.y > GameWorld.cameraY
                && this.y - 40 < GameWorld.cameraY + Game.screenHeight) {
            if (this.kind == 0) {
                // Anchor 3 is HCENTER | VCENTER, so the 39 by 24 frame is centred on the marker.
                graphics.drawRegion(Assets.getBlinkImage(), 0, this.frame / 6 * 24, 39, 24, 0, this.x, this.y, 3);
                ++this.frame;
                if (this.frame >= 12) {
                    this.frame = 0;
                }
            } else {
                for (int i = 0; i < this.sparks.size(); ++i) {
                    Coord spark = (Coord) this.sparks.elementAt(i);
                    if (spark.speed == 5) {
                        graphics.setColor(sparkColors[4]);
                    } else if (spark.speed == 15) {
                        graphics.setColor(sparkColors[5]);
                    } else {
                        graphics.setColor(sparkColors[spark.layer / 10]);
                    }
                    // Each spark is a one-pixel-wide streak whose height shrinks with layer; e.g.
                    // layer 30 draws 11 pixels ending at spark.y.
                    graphics.fillRect(spark.x, spark.y - (1 + spark.layer / 3), 1, 1 + spark.layer / 3);
                    spark.y -= 2;
                    --spark.layer;
                    if (spark.layer < 0) {
                        // Stepping i back after the removal keeps the element that shifts into
                        // slot i from being skipped.
                        this.sparks.removeElementAt(i);
                        --i;
                    }
                }
            }

        }
    }
}
