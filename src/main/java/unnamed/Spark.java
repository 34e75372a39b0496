/*
 * A particle that flies outward from a base point: an actor's position minus an offset, or else a
 * given centre. Each tick its screen position is recomputed as the base plus radius times cos and
 * sin divided by 1024, and the radius then grows by a velocity that ramps up to a cap. Hidden
 * sparks (visible 0) also drift in angle and drop background effect 33 every tick. Visible sparks
 * toggle between two frames of effect sheet 34. Either kind removes itself once it leaves the
 * camera view padded by half a screen on every side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Spark extends Actor3 {

    public int startAngle;
    public int radius;
    public int angle;
    public int screenX;
    public int screenY;
    public int[] frameOrder;
    int frame;
    public int velocity;
    public int baseX;
    public int baseY;
    public int lifetime;
    public int visible;

    public Spark(final int angle, final int baseRadius, final Actor actorB, final Actor actorA, final int visible,
            final int offsetX, final int offsetY, final int centerX, final int centerY, final boolean hasTarget) {
        this.frameOrder = new int[]{0, 2, 1, 3, 7, 4};
        this.angle = angle;
        this.radius = baseRadius;
        if (actorB != null) {
            this.baseX = actorB.x - offsetX;
            this.baseY = actorB.y - offsetY;
        } else {
            this.baseX = centerX;
            this.baseY = centerY;
        }
        this.visible = visible;
        this.lifetime = this.lifetime;
        // The hit is applied only when hasTarget is set and actorA exists. actorA's spawnX is
        // shown as the damage.
        if (hasTarget && actorA != null) {
            actorA.startStun();
            EffectList.addBg(actorA.x, actorA.y + actorA.speed - 10, 11);
            Game.world.showText("-" + actorA.spawnX, 0, actorA.x + 0, actorA.y + actorA.speed - 15, 1, -2);
        }
        // startAngle is copied after angle is set, so the two start out equal.
        this.startAngle = this.angle;
    }

    public void paint(final Graphics graphics) {
        try {
            if (this.visible != 0) {
                final Image image = Assets.getEffectImage(34);
                if (image != null) {
                    // Effect sheet 34 holds 24x15 frames stacked vertically, and frame picks the row.
                    graphics.drawRegion(image, 0, this.frame * 15, 24, 15, 0, this.screenX, this.screenY, 3);
                }
            }
        } catch (Exception ex) {
            Log.print("loi vu khi xoia");
        }
    }

    public void tick() {
        // The position uses the radius from before this tick's growth. For example, at angle 0
        // with radius 100 and cos 1024, screenX is baseX + 100.
        this.screenX = this.baseX + MathUtil.cos(this.angle) * this.radius / 1024;
        this.screenY = this.baseY + MathUtil.sin(this.angle) * this.radius / 1024;
        if (this.visible == 0) {
            // For hidden sparks startAngle jumps 30 per tick while angle steps only 10 while they
            // differ, so the flight direction slowly turns.
            this.startAngle += 30;
            if (this.startAngle > 360) {
                this.startAngle -= 360;
            }
            if (this.angle != this.startAngle) {
                this.angle += 10;
                if (this.angle > 360) {
                    this.angle -= 360;
                }
            }
            // The hidden velocity climbs 0, 2, ... 14, 16 and then stops. The visible velocity
            // climbs 0, 8, 16, 24.
            if (this.velocity < 15) {
                this.velocity += 2;
            }
            EffectList.addBg(this.screenX, this.screenY, 33);
        } else {
            if (this.velocity < 24) {
                this.velocity += 8;
            }
            // The frame toggles between 0 and 1 every fourth game tick.
            if (Game.tick % 4 == 0) {
                if (this.frame < 1) {
                    ++this.frame;
                } else {
                    this.frame = 0;
                }
            }
        }
        this.radius += this.velocity;
        // The kept area runs horizontally from cameraX - width/2 to cameraX + 1.5*width, and
        // vertically the same way with the height.
        if (this.screenX < GameWorld.cameraX - Game.screenWidth / 2 || this.screenX > GameWorld.cameraX + Game.screenWidth + Game.screenWidth / 2 || this.screenY < GameWorld.cameraY - Game.screenHeight / 2 || this.screenY > GameWorld.cameraY + Game.screenHeight + Game.screenHeight / 2) {
            if (Game.world.sprites.contains(this)) {
                Game.world.sprites.removeElement(this);
            }
            if (GameWorld.effects.contains(this)) {
                GameWorld.effects.removeElement(this);
            }
        }
    }
}
