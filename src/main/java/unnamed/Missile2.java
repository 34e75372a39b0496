/*
 * A homing projectile that flies from a source actor toward a target actor at a fixed speed. Every
 * tick it re-aims at the target's current position, raised by half the target's height. While in
 * flight it leaves trail effects chosen by kind. On the first tick its 40-pixel box overlaps the
 * target's box, it spawns hit effects chosen by kind and switches to an explosion animation from
 * icon 38 drawn at the target. After that animation it removes itself from the HUD sprite list and
 * the effects list. Kinds 6 and 7 draw no projectile image while in flight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Missile2 extends Actor3{
    int speed; // toc do bay
    int dx;
    int dy;
    int angle;
    int x;
    int y;
    int kind;
    int dxToTarget;
    int dyToTarget;
    int targetX;
    int targetY;
    int targetSize;
    Actor target;
    int frame;
    int rotation;
    FlyingParticle trail;
    int animFrame;
    boolean exploding;
    
    public Missile2(final Actor source, final Actor actorA, final int kind) {
        // The speed is 24 pixels per tick. cos and sin come back scaled by 1024, so shifting right
        // by 10 turns them into pixel steps.
        this.speed = 24;
        this.kind = kind;
        this.target = actorA;
        this.x = source.x;
        this.y = source.y - 54;
        this.targetX = actorA.x;
        this.targetY = actorA.y;
        // tick recomputes the angle, dx and dy before each move, so the values set here are never
        // used to move the missile.
        this.angle = MathUtil.angle(this.x - actorA.x, actorA.y - (actorA.height >> 1) - this.y);
        this.dx = this.speed * MathUtil.cos(this.angle) >> 10;
        this.dy = this.speed * MathUtil.sin(this.angle) >> 10;
        this.targetSize = actorA.height;
        if (kind < 6) {
            // The trail particle is made only for kinds below 6 and is placed at the target's
            // position. Kind 3 uses variant 1, every other kind uses variant 0.
            this.trail = new FlyingParticle(this.targetX, this.targetY, (kind == 3) ? 1 : 0, 0, 0, 0, false, false);
            EffectList.fgList.addElement(this.trail);
        }
        // The launch point is then moved to 31 pixels above the source. It is also shifted 30
        // pixels left when the source's width is 2, or right when it is 3.
        this.y = source.y - 31;
        if (source.width == 2) {
            this.x = source.x - 30;
        }
        else if (source.width == 3) {
            this.x = source.x + 30;
        }
        // The sprite row and rotation are chosen once, from the launch direction with y negated,
        // and are kept for the whole flight.
        final int index = Projectile.angleToIndex(MathUtil.angle(actorA.x - this.x, -(actorA.y - (actorA.height >> 1) - this.y)));
        this.frame = Projectile.rowTable[index];
        this.rotation = Projectile.colTable[index];
    }
    
    public void paint(final Graphics graphics) {
        if (!this.exploding) {
            if (Assets.getImage(this.kind) != null && this.kind != 6 && this.kind != 7) {
                // Anchor 3 is HCENTER|VCENTER, so the sprite is centred on the missile.
                graphics.drawRegion(Assets.getImage(this.kind), 0, this.frame * Projectile.sizes[1][this.kind], Projectile.sizes[0][this.kind], Projectile.sizes[1][this.kind], this.rotation, this.x, this.y, 3);
            }
        }
        else if (Assets.getIcon(38) != null) {
            // Anchor 33 is HCENTER|BOTTOM, so the explosion sits on the target's feet. Each frame
            // is a 27x27 row of the sheet.
            graphics.drawRegion(Assets.getIcon(38), 0, this.animFrame * 27, 27, 27, 0, this.targetX, this.targetY, 33);
        }
    }
    
    public void tick() {
        // With a null target, the missile keeps flying toward the last stored target point.
        if (this.target != null) {
            this.targetX = this.target.x;
            this.targetY = this.target.y;
        }
        this.dxToTarget = this.targetX - this.x;
        // The missile aims at the target's middle height, half of targetSize above the target's y.
        this.dyToTarget = this.targetY - (this.targetSize >> 1) - this.y;
        this.angle = MathUtil.angle(this.dxToTarget, this.dyToTarget);
        this.dx = this.speed * MathUtil.cos(this.angle) >> 10;
        this.dy = this.speed * MathUtil.sin(this.angle) >> 10;
        this.x += this.dx;
        this.y += this.dy;
        if (!this.exploding) {
            if (this.kind < 6) {
                EffectList.addBg(this.x, this.y, (this.kind == 3) ? 8 : 6);
            }
            else if (this.kind == 6) {
                EffectList.addBg(this.x, this.y, 46);
            }
        }
        // The hit test compares a 40x40 box around the missile with a square of side targetSize
        // centred on the target's stored position.
        if (Assets.intersects(this.x - 20, this.x + 20, this.targetX - this.targetSize / 2, this.targetX + this.targetSize / 2, this.y - 20, this.y + 20, this.targetY - this.targetSize / 2, this.targetY + this.targetSize / 2)) {
            // Hit effects run only on the first overlapping tick, because exploding is set just
            // after. Kind 3 adds four mode-0 impacts with amounts 18, 24, 28 and 32. The other
            // kinds below 6 trigger landing and add four mode-1 impacts of 40. Kind 6 only
            // triggers landing.
            if (!this.exploding) {
                if (this.kind == 3) {
                    this.addEffect(this.target, 0, 0, 18);
                    this.addEffect(this.target, 1, 0, 24);
                    this.addEffect(this.target, 2, 0, 28);
                    this.addEffect(this.target, 3, 0, 32);
                }
                else if (this.kind < 6) {
                    EffectList.addBg(this.targetX, this.targetY - 10, 30);
                    if (Game.hud.sprites.contains(this)) {
                        Game.hud.sprites.removeElement(this);
                    }
                    if (GameWorld.effects.contains(this)) {
                        GameWorld.effects.removeElement(this);
                    }
                    this.target.startLanding();
                    this.addEffect(this.target, 0, 1, 40);
                    this.addEffect(this.target, 1, 1, 40);
                    this.addEffect(this.target, 2, 1, 40);
                    this.addEffect(this.target, 3, 1, 40);
                }
                else if (this.kind == 6) {
                    if (Game.hud.sprites.contains(this)) {
                        Game.hud.sprites.removeElement(this);
                    }
                    if (GameWorld.effects.contains(this)) {
                        GameWorld.effects.removeElement(this);
                    }
                    this.target.startLanding();
                }
            }
            this.exploding = true;
        }
        // The explosion advances one frame on every even game frame. After frame 4 the missile
        // removes itself and resets, so five frames (0..4) are shown.
        if (this.exploding && Game.frameCount % 2 == 0) {
            ++this.animFrame;
            if (this.animFrame > 4) {
                if (Game.hud.sprites.contains(this)) {
                    Game.hud.sprites.removeElement(this);
                }
                if (GameWorld.effects.contains(this)) {
                    GameWorld.effects.removeElement(this);
                }
                this.exploding = false;
                this.animFrame = 0;
            }
        }
    }
    
    /**
     * Wraps the actor, slot index, mode and amount in an ImpactEffect and adds it to the
     * background effect list.
     */
    public void addEffect(final Actor actor, final int index, final int mode, final int amount) {
        final ImpactEffect impactEffect = new ImpactEffect(actor, index, mode, amount);
        EffectList.bgList.addElement(impactEffect);
    }
}
