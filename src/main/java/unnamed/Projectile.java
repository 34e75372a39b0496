/*
 * Moves an effect toward a point just off its owner actor each tick and draws it. The constructor
 * chooses the start point from kind and side. tick re-aims every frame from the owner's current
 * position, stepping speed units along the heading; MathUtil's cos and sin products are shifted
 * right by 10 bits, which divides them by 1024. Each tick also adds a background trail effect.
 * When the hit box overlaps the target box, tick adds a foreground effect and removes this object
 * from EffectList.fgList. paint picks one of two images by side and passes frame to drawRegion as
 * the transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Homing projectile that flies toward its owner actor. On contact it shows the owner's pending
 * damage (spawnX) as flying text, stuns the owner and removes itself.
 */
public class Projectile extends Effect {

    /**
     * This is the point being homed on. While owner is non-null, tick recomputes it from the
     * owner's position every frame.
     */
    int targetX;
    int targetY;
    int speed;
    int stepX;
    int stepY;
    int angle;
    int side;
    Actor owner;
    int deltaX;
    int deltaY;
    /**
     * The owner's height is captured once here. It sets both the vertical aim offset and the size
     * of the target box, even if the owner's height changes later.
     */
    int ownerHeight;

    /** Frame width [0] and height [1] of each missile head sheet, filled by Assets.getImage. */
    public static final short[][] sizes = new short[2][256];

    /** Sheet row and transform for each of the 16 directions. */
    public static final byte[] rowTable = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    // MIDP rotations turn clockwise on screen: 270 turns a frame a quarter counter-clockwise.
    public static final byte[] colTable = {0, 0, 0, 0, 6, 6, 6, 6, 3, 3, 3, 3, 5, 5, 5, 5};

    /** Direction 0-15 nearest to an angle in degrees; 0 is right, 4 up. */
    public static int angleToIndex(int angle) {
        // Doubling the angle and adding 22 before dividing by 45 rounds it to the nearest
        // 22.5-degree sector. For example, 100 gives (200 + 22) / 45 = 4, and a normalized 350
        // gives (700 + 22) / 45 = 16, which % 16 wraps to 0.
        return (MathUtil.normalizeAngle(angle) * 2 + 22) / 45 % 16;
    }

    public Projectile(Actor owner, int kind, int side, int speed) {
        this.owner = owner;
        this.kind = kind;
        // With side 0, kind 0 starts above-left of the owner, kind 1 above-right, kind 2
        // below-right and any other kind below-left, 100 units off on each axis. With any other
        // side, the start is 200 units above the owner and 10 or 20 units to one side.
        if (kind == 0) {
            x = owner.x - (side == 0 ? 100 : 20);
            y = owner.y - 100 - (side == 0 ? 0 : 100);
            targetX = owner.x + (side == 0 ? 0 : -20);
        } else if (kind == 1) {
            x = owner.x + (side == 0 ? 100 : -10);
            y = owner.y - 100 - (side == 0 ? 0 : 100);
            targetX = owner.x + (side == 0 ? 0 : -10);
        } else if (kind == 2) {
            x = owner.x + (side == 0 ? 100 : 10);
            y = owner.y + (side == 0 ? 100 : -200);
            targetX = owner.x + (side == 0 ? 0 : 10);
        } else {
            x = owner.x - (side == 0 ? 100 : 20);
            y = owner.y + (side == 0 ? 100 : -200);
            targetX = owner.x + (side == 0 ? 0 : 20);
        }
        targetY = owner.y;
        this.side = side;
        // The step is computed here so that stepX and stepY hold values before the first tick,
        // which recomputes them.
        angle = MathUtil.angle(x - owner.x, owner.y - (owner.height >> 1) - y);
        this.speed = speed;
        stepX = speed * MathUtil.cos(angle) >> 10;
        stepY = speed * MathUtil.sin(angle) >> 10;
        ownerHeight = owner.height;
    }

    @Override
    public void tick() {
        if (owner != null) {
            if (kind == 0) {
                targetX = owner.x + (side == 0 ? -4 : -20);
                targetY = owner.y - (side == 15 ? 0 : 0);
            } else if (kind == 1) {
                targetX = owner.x + (side == 0 ? 8 : -10);
                targetY = owner.y - (side == 10 ? 0 : 0);
            } else if (kind == 2) {
                targetX = owner.x + (side == 0 ? 4 : 10);
                targetY = owner.y + (side == 15 ? 0 : 0);
            } else {
                targetX = owner.x + (side == 0 ? -8 : 20);
                targetY = owner.y + (side == 20 ? 0 : 0);
            }
        }
        // Subtracting half of ownerHeight aims the step at a point halfway up the owner above
        // targetY.
        deltaX = targetX - x;
        deltaY = targetY - (ownerHeight >> 1) - y;
        angle = MathUtil.angle(deltaX, deltaY);
        // For example, speed 8 with a cos value of 512 gives 8 * 512 >> 10 = 4 units per tick on
        // x.
        stepX = speed * MathUtil.cos(angle) >> 10;
        stepY = speed * MathUtil.sin(angle) >> 10;
        x += stepX;
        y += stepY;
        EffectList.addBg(x, y, side == 0 ? 32 : 29);
        // Compares a 40-unit box around the projectile with an ownerHeight-sized box centred on
        // the target. The x ranges are passed first, then the y ranges.
        if (Assets.intersects(x - 20, x + 20, targetX - ownerHeight / 2, targetX + ownerHeight / 2, y - 20, y + 20, targetY - ownerHeight / 2, targetY + ownerHeight / 2)) {
            EffectList.addFg(targetX, targetY - 10, side == 0 ? 38 : 30);
            // The rest of this tick still runs after the removal, so frame is still set below on
            // the frame of the hit.
            EffectList.fgList.removeElement(this);
            if (owner != null) {
                // The shown text is "-" followed by spawnX; for example, a spawnX of 35 shows
                // "-35".
                int damage = owner.spawnX;
                owner.startStun();
                Game.world.showText(new StringBuffer("-").append(damage).toString(), 0, owner.x + 0, owner.y + owner.speed - 15, 1, -2);
            }
        }
        // Side 1 leaves frame unchanged, because paint draws that side with a fixed transform of
        // 5.
        if (side != 1) {
            if (kind == 0) {
                frame = 0;
            } else if (kind == 1) {
                frame = 2;
            } else if (kind == 3) {
                frame = 1;
            } else {
                frame = 7;
            }
        }
    }

    @Override
    public void paint(Graphics gc) {
        // Nothing is drawn while the image is unavailable. Anchor 3 centres the region on x and y.
        if (side == 1) {
            if (Assets.getImage(4) != null) {
                gc.drawRegion(Assets.getImage(4), 0, 0, 24, 24, 5, x, y, 3);
            }
        } else if (Assets.getEffectImage(31) != null) {
            gc.drawRegion(Assets.getEffectImage(31), 0, 0, 20, 20, frame, x, y, 3);
        }
    }
}
