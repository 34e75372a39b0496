/*
 * A projectile actor whose flight is delegated to a Missile object. setup passes the type, target
 * point and actors into that Missile. Each tick advances the Missile's homing, copies its
 * position, and spawns a trail effect chosen by type. Once the Missile reports done, applyAttack
 * runs. It spawns impact effects by type, shows the slot's effect name and either the damage or
 * MISS, and marks the target hurt. For slot 0 or 2 it also stuns or lands a monster or friend
 * target, then sets done. paint draws a spriteIds image for types below 20 and the shared static
 * sprite otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Turret_gun extends Actor3 {
    Missile state;
    public int type;
    public int posX;
    public int posY;
    public byte slot;
    public int damage;
    public int range;
    Actor target;
    byte frame;
    /**
     * There is one row per Missile tileX, used by type 10. Each frame appears twice in a row, so
     * each image holds for two ticks.
     */
    private byte[][] frames;
    /**
     * Indexed by type, where -1 means the type draws nothing.
     */
    public static final int[] spriteIds;
    public static Image sprite;
    public int phase;
    byte cycle;
    
    public Turret_gun() { this.state = new Missile();
    this.frames = new byte[][] { { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4, 5, 5 } };
    this.cycle = 0; }
    
    public void setMode(final int angle) {
        this.state.setAngle(angle);
    }
    
    public void setup(final int type, final int targetX, final int targetY, final int range, final byte slot, final Actor target, final Actor actor) {
        // The target's width is passed to the Missile. range is stored as both range and damage.
        this.state.init(type, targetX, targetY, target.width, actor);
        this.type = type;
        this.target = target;
        this.slot = slot;
        this.range = range;
        this.damage = range;
    }
    
    public void tick() {
        this.state.updateHoming();
        this.posX = this.state.x;
        this.posY = this.state.y;
        if (this.state.done) {
            this.applyAttack();
        }
        switch (this.type) {
            case 0: {
                EffectList.addBg(this.posX, this.posY, 1);
                break;
            }
            case 1: {
                EffectList.addBg(this.posX, this.posY, 2);
                break;
            }
            case 2: {
                EffectList.addBg(this.posX, this.posY, 4);
                break;
            }
            case 3: {
                EffectList.addBg(this.posX, this.posY, 6);
                EffectList.addBg(this.posX, this.posY, 7);
                break;
            }
            case 4: {
                EffectList.addBg(this.posX, this.posY, 8);
                break;
            }
            case 5:
            case 7: {
                EffectList.addBg(this.posX, this.posY, 29);
                break;
            }
            case 9: {
                EffectList.addFg(this.posX, this.posY + 25, 59);
                EffectList.addFgItem(new Smoke(this.posX, this.posY + 25));
                EffectList.addFgItem(new Smoke(this.posX, this.posY + 25));
                // For type 9 this counter runs 0..3 and picks the smoke sprite's frame row in
                // paint.
                ++this.cycle;
                if (this.cycle > 3) {
                    this.cycle = 0;
                    break;
                }
                break;
            }
            case 10: {
                ++this.phase;
                // phase wraps at the row's length. For tileX 0 the shown frames run 0, 0, 1, 1 and
                // then repeat.
                if (this.phase > this.frames[this.state.tileX].length - 1) {
                    this.phase = 0;
                }
                this.frame = this.frames[this.state.tileX][this.phase];
                break;
            }
        }
    }
    
    public void applyAttack() {
        // The hit coordinates come from the Missile's target, not from the target field.
        final short x = this.state.target.x;
        final short y = this.state.target.y;
        switch (this.type) {
            case 0: {
                Game.hud.showText(x, y);
                break;
            }
            case 1: {
                EffectList.addBg(x, y - 10, 3);
                EffectList.addFg(x, y - 25, 11);
                EffectList.addBg(x, y - 15, 11);
                EffectList.addBg(x - 10, y - 20, 11);
                EffectList.addBg(x + 10, y - 20, 11);
                break;
            }
            case 2: {
                EffectList.addBg(x, y - 10, 5);
                break;
            }
            case 3: {
                EffectList.addBg(x, y - 10, 7);
                break;
            }
            case 4: {
                EffectList.addFg(x, y - 25, 15);
                EffectList.addBg(x, y - 15, 15);
                EffectList.addBg(x - 10, y - 20, 15);
                EffectList.addBg(x + 10, y - 20, 15);
                break;
            }
            case 5:
            case 7: {
                EffectList.addBg(x, y - 10, 30);
                break;
            }
            case 8: {
                EffectList.addBg(x, y - 10, 3);
                EffectList.addFg(x, y - 25, 11);
                EffectList.addBg(x, y - 15, 9);
                EffectList.addBg(x - 10, y - 20, 11);
                EffectList.addBg(x + 10, y - 20, 9);
                break;
            }
            case 9: {
                EffectList.addBg(x, y - 15, 50);
                break;
            }
        }
        // Slot 0 shows no name. A name is shown only when the slot falls inside EFFECT_NAMES.
        if (this.slot != 0 && this.slot < CombatEffect.EFFECT_NAMES.length) {
            Game.hud.showText(CombatEffect.EFFECT_NAMES[this.slot], 0, x, y - 25, 1, -2);
        }
        // A damage of 2000000 suppresses the number, and 0 shows MISS. Types 20 and above show
        // range instead of damage.
        if (this.damage != 2000000) {
            if (this.damage != 0) {
                if (this.type < 20) {
                    Game.hud.showText("-" + this.damage, 0, x, y - 15, 1, -2);
                }
                else {
                    Game.hud.showText("-" + this.range, 0, x, y - 15, 1, -2);
                }
            }
            else {
                Game.hud.showText("MISS", 0, x, y - 15, 1, -2);
            }
        }
        // Actor kind 1 is cast to Monster and kind 0 to Friend. Slot 0 stuns with effect 11, and
        // slot 2 triggers landing with effect 12.
        this.state.target.hurtTimer = 2;
        if (this.state.target.kind == 1) {
            if (this.slot == 0) {
                ((Monster)this.state.target).startStun();
                EffectList.bgList.addElement(new Effect(x, y - 10, 11));
            }
            else if (this.slot == 2) {
                ((Monster)this.state.target).startLanding();
                EffectList.bgList.addElement(new Effect(x, y - 10, 12));
            }
        }
        else if (this.state.target.kind == 0) {
            if (this.slot == 0) {
                ((Friend)this.state.target).startStun();
                EffectList.bgList.addElement(new Effect(x, y - 10, 11));
            }
            else if (this.slot == 2) {
                ((Friend)this.state.target).startLanding();
                EffectList.bgList.addElement(new Effect(x, y - 10, 12));
            }
        }
        this.done = true;
    }
    
    public void paint(final Graphics graphics) {
        if (this.type < 20) {
            if (Turret_gun.spriteIds[this.type] == -1) {
                return;
            }
            final Image image = Assets.getImage(Turret_gun.spriteIds[this.type]);
            if (image != null) {
                // Types 9 and 10 take the frame row from their own counters. Type 10 uses tileY as
                // the transform, and type 9 uses no transform. The other types use tileX as the
                // row and tileY as the transform.
                if (this.type == 10 || this.type == 9) {
                    int cycle = 0;
                    int transform = 0;
                    if (this.type == 10) {
                        cycle = this.frame;
                        transform = this.state.tileY;
                    }
                    else if (this.type == 9) {
                        cycle = this.cycle;
                    }
                    graphics.drawRegion(image, 0, cycle * Projectile.sizes[1][Turret_gun.spriteIds[this.type]], Projectile.sizes[0][Turret_gun.spriteIds[this.type]], Projectile.sizes[1][Turret_gun.spriteIds[this.type]], transform, this.posX, this.posY, 3);
                }
                else {
                    graphics.drawRegion(image, 0, this.state.tileX * Projectile.sizes[1][Turret_gun.spriteIds[this.type]], Projectile.sizes[0][Turret_gun.spriteIds[this.type]], Projectile.sizes[1][Turret_gun.spriteIds[this.type]], this.state.tileY, this.posX, this.posY, 3);
                }
            }
        }
        else {
            // Anchor 3 centres the shared sprite on the projectile.
            graphics.drawImage(Turret_gun.sprite, this.posX, this.posY, 3);
        }
    }
    
    static {
        spriteIds = new int[] { -1, -1, -1, 4, 3, 4, 6, -1, 7, 16, 19 };
    }
}
