/*
 * An undrawn effect that steps a counter angle around a circle in a randomly chosen direction.
 * Whenever that angle lands on a multiple of 30, it spawns a HUD effect at its fixed starting
 * position. It removes itself from the effects list after a lap count chosen at construction. If a
 * second actor is given, that actor is hit once when the orbiter is created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Orbiter extends Actor3
{
    public int maxLaps;

    boolean clockwise;
    public int laps;
    public int x;
    public int y;
    public int speed;
    public int angle;
    public int targetAngle;
    
    public Orbiter(final Actor actor, final Actor actor2, final int speed)
    {
        this.x = actor.x;
        this.y = actor.y;
        this.speed = speed;
        int length = Game.random.nextInt(2);//xac dinh hu1 bay
        length = Game.pick(length);
        this.maxLaps = Game.random.nextInt(3);
        this.maxLaps = Game.pick(this.maxLaps) + 1;
        this.clockwise = (length == 0);
        // Clockwise orbiters start both angles at 0 and count up. Counter-clockwise ones start at
        // 360 and count down.
        length = (this.clockwise ? 0 : 360);
        this.targetAngle = (this.angle = length);
        if (actor2 != null) 
        {
            // The hit actor's spawnX is what is shown as the damage number.
            final int damage = actor2.spawnX;
            actor2.startStun();
            EffectList.addBg(actor2.x, actor2.y + actor2.speed - 10, 11);
            Game.hud.showText("-" + damage, 0, actor2.x + 0, actor2.y + actor2.speed - 15, 1, -2);
        }
    }
    
    public void paint(final Graphics graphics)
    {
    }
    
    public void tick()
    {
        if (this.clockwise) {
            this.angle += 30;
            if (this.angle > 360) {
                this.angle -= 360;
            }
            // angle moves 30 per tick, while targetAngle moves by speed only while the two differ.
            // A lap counts when targetAngle wraps. With speed 30 going clockwise, the wrap from
            // 390 to 30 comes on the 13th step, giving lap 1.
            if (this.targetAngle != this.angle) {
                this.targetAngle += this.speed;
                if (this.targetAngle > 360) {
                    this.targetAngle -= 360;
                    ++this.laps;
                }
            }
        }
        else {
            this.angle -= 30;
            if (this.angle < 0) {
                this.angle += 360;
            }
            if (this.targetAngle != this.angle) {
                this.targetAngle -= this.speed;
                if (this.targetAngle < 0) {
                    this.targetAngle += 360;
                    ++this.laps;
                }
            }
        }
        if (this.laps >= this.maxLaps) {
            if (GameWorld.effects.contains(this)) {
                GameWorld.effects.removeElement(this);
            }
            this.laps = 0;
        }
        // Effects spawn only on multiples of 30. With speed 20 that happens on every third step:
        // 0, 20, 40, 60.
        if (this.targetAngle % 30 == 0) {
            Game.hud.spawnEffect(this.targetAngle, 10, null, null, 1, false, 0, 0, this.x, this.y, true);
        }
    }
}
