/*
 * Runs a Monster that bobs vertically in a cycle and pauses between bobs; it only follows its
 * target during a pause-free moment (cooldown 0). enterVectorBehavior starts a 12-tick hit flash
 * aimed at the first actor in the vector and calls startLanding on every actor in it. paint draws
 * the frame raised by shakeY and the flash moving outward along the stored angle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ShakeSprite extends Monster {
    private int shakeY;
    private int angle;
    private int hitTimer;
    private boolean hit;
    public static byte[] shakeMap = new byte[]{0, 1, 2, 2};
    private int shakeVel = 0;
    private int shakeDir = 1;
    private int cooldown = 0;
    private boolean atTarget = false;

    public ShakeSprite() {
        this.airTimer = 0;
    }

    public void paint(Graphics g) {
        if (this.drawFull(g)) {
            return;
        }
        if (!this.dead) {
            g.drawImage(Assets.shadow, this.x, this.y, 3);
            if (this.debuffs != null) {
                for (int i = 0; i < this.debuffs.size(); ++i) {
                    ((Effect3) this.debuffs.elementAt(i)).paint(g, this.x, this.y);
                }
            }
            if (Assets.spriteEntries[this.spriteId].image != null) {
                // Draws a 20x31 frame from the row given by shakeMap for the current width,
                // mirrored for width 3, anchored at its bottom centre.
                g.drawRegion(Assets.spriteEntries[this.spriteId].image, 0, shakeMap[this.width] * 31, 20, 31, this.width == 3 ? 2 : 0, this.x + this.offsetX, this.y - this.shakeY + this.airTimer + this.offsetY + this.speed, 33);
                if (this.hit) {
                    // The flash radius steps through 0, 10, 20 and 30 px as hitTimer goes from 0
                    // to 11, while the frame row steps from 3 down to 0. The cos and sin values
                    // are scaled down by 2^10, and y is negated for screen coordinates.
                    int vx = 10 * (this.hitTimer / 3) * MathUtil.cos(this.angle) >> 10;
                    int vy = -(10 * (this.hitTimer / 3) * MathUtil.sin(this.angle)) >> 10;
                    vx += this.x;
                    vy += this.y - 25;
                    g.drawRegion(Assets.getEffectImage(33), 0, (11 - this.hitTimer) / 3 * 14, 14, 14, 0, vx, vy, 3);
                }
                if (this.buffs != null) {
                    for (int i = 0; i < this.buffs.size(); ++i) {
                        ((Effect3) this.buffs.elementAt(i)).paint(g, this.x, this.y);
                    }
                }
            }
        }
        this.paintComponents(g);
    }

    public void update() {
        super.update();
        // Starting from velocity 0, the offsets added are 0, 2, 4, 6, 4, 2, 0, -2, -4, -6, -4, -2.
        // shakeY peaks at 18 and returns to 0, then an 8-tick pause begins.
        if (this.cooldown == 0) {
            this.shakeY += this.shakeVel;
            this.shakeVel += this.shakeDir * 2;
            if (MathUtil.abs(this.shakeVel) > 4) {
                this.shakeDir *= -1;
            }
            if (this.shakeVel == 0 && this.shakeDir == 1) {
                this.cooldown = 8;
            }
        }
        // The pause does not count down while the sprite stands on its target, and atTarget is
        // taken from the previous tick's position.
        if (this.cooldown > 0 && !this.atTarget) {
            --this.cooldown;
        }
        if (this.x == this.targetX && this.y == this.targetY) {
            this.atTarget = true;
        } else {
            this.atTarget = false;
        }
        if (!this.dead && this.hit) {
            ++this.hitTimer;
            if (this.hitTimer >= 12) {
                this.hit = false;
                this.hitTimer = 0;
            }
        }
    }

    public void followTarget() {
        if (this.canAct() && this.cooldown == 0) {
            super.followTarget();
        }
    }

    /**
     * A new hit is ignored while a flash is running. Each hit actor shows its current hp as "-"
     * plus that number.
     */
    public void enterVectorBehavior(Vector vector, byte action) {
        if (this.hit) {
            return;
        }
        Actor actor = (Actor) vector.elementAt(0);
        this.hit = true;
        this.hitTimer = 0;
        this.angle = MathUtil.angle(actor.x - this.x, -(actor.y - this.y));
        if (vector != null && vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                Actor actor2 = (Actor) vector.elementAt(i);
                if (actor2 != null) {
                    int hp = actor2.hp;
                    actor2.startLanding();
                    Game.world.showText(new StringBuffer("-").append(hp).toString(), 0, actor2.x + 0, actor2.y + actor2.speed - 15, 1, -2);
                }
            }
        }
    }
}
