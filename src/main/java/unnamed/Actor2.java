/*
 * A walking character whose frames come from the static cache, keyed by the decimal text of a
 * number. cacheFrames fills one key once, and setVariant copies the Vector stored under the
 * variant index into frames. setTarget or moveTo sets state 2, and each tick then calls step,
 * which moves posX or posY by 4 toward the target and calls updateFacing. paintActor first tries
 * drawSprite through SpriteCache and uses the cached SpriteSheet only when that returns false.
 * startAttack sets state 3, and tick returns it to 0 after the attack layer's last frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor2 extends Friend {

    /**
     * Shared by every instance; a key is written at most once, so later cacheFrames calls with the
     * same id leave the stored Vector unchanged.
     */
    public static Hashtable cache = new Hashtable();  // String key -> Vector of SpriteSheet
    /**
     * In this class stepX, stepY, pathLength, pathIndex and pathTotal are only set to 0, by step
     * when the target is reached.
     */
    short stepX;
    short stepY;
    short pathLength;
    short pathIndex;
    short pathTotal;
    /**
     * Indexes SPRITE_IDS and SPRITE_FLIPPED in drawSprite; any value outside 0..2 makes drawSprite
     * return false.
     */
    public byte variant = 0;  // sprite index (0/1/2)
    /**
     * Only element 0 is read, as a SpriteSheet; an empty Vector makes tick skip animation and
     * paintActor draw nothing when drawSprite fails.
     */
    public Vector frames = new Vector();
    /**
     * step copies width here on arrival, so it keeps the direction of the last move.
     */
    short idleDir = -100;  // idle direction


    byte facingDown = 0;   // 1 = target above
    /**
     * This field hides the inherited facing, so code that means the inherited one writes
     * super.facing, as the constructor and tick do.
     */
    byte facing = 0;   // 0=left, 2=mirrored (right)
    short targetX = 0;  // target X (path following)
    short targetY = 0;  // target Y (path following)

    // Sprite ids and flags per variant
    public static final short[] SPRITE_IDS = { 77, 78, 78 };
    /**
     * Parallel to SPRITE_IDS: variant 2 draws sprite 78 mirrored, so variants 1 and 2 share one
     * sprite id.
     */
    public static final boolean[] SPRITE_FLIPPED = { false, false, true };

    /**
     * Starts visible with 1 hp; height is set here to 3, but step overwrites it with 4 on its
     * first call.
     */
    public Actor2() {
        kind = 0;
        height = (short) 3;
        hitWidth = 12;
        hitHeight = 12;
        bodyWidth = 55;
        bodyHeight = 40;
        hp = 1;
        level = 15;
        super.facing = 1;
        // width serves as a 0..3 direction code (step uses 3 right, 2 left, 1 up, 0 down), so this
        // picks a random starting direction.
        width = (short) Actor.random.nextInt(4);
        hidden = false;
    }

    // ----------------------------------------------------------------
    // PRE-LOAD FRAMES
    // ----------------------------------------------------------------
    public static void cacheFrames(int sprId, byte[] data) {
        try {
            try {
                Vector sCache = new Vector();
                // Key is the decimal text of sprId; setVariant later reads keys built from the
                // variant index the same way.
                Object obj = cache.get(new StringBuffer().append(sprId).toString());

                if (obj == null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = null;
                    dis = new DataInputStream(bais);

                    // Runs once, so the whole byte array becomes a single SpriteSheet at index 0,
                    // the only element paintActor and tick read.
                    for (int i = 0; i < 1; i++) {
                        // available() on a ByteArrayInputStream is the whole remaining length;
                        // lengths above 32767 do not fit the short cast.
                        short frameSize = (short) dis.available();
                        byte[] frameData = new byte[frameSize];
                        dis.read(frameData, 0, frameData.length);
                        sCache.addElement(new SpriteSheet(frameData));
                    }
                    // Stored only after the SpriteSheet is built, so a parse exception leaves the
                    // key absent and a later call can try again.
                    cache.put(new StringBuffer().append(sprId).toString(), sCache);
                    dis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex2) {
        }
    }

    // ----------------------------------------------------------------
    // SET VARIANT - select sprite via index (0/1/2)
    // ----------------------------------------------------------------
    public void setVariant ( int var_idx){
        variant = (byte) var_idx;
        try {
            // The key is the variant number, not a sprite id, so frames only match what
            // cacheFrames stored under that same number.
            frames = (Vector) cache.get(new StringBuffer().append(var_idx).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void moveTo (short x, short y){
        setTarget(x, y);
    }

    /**
     * Already standing on the target stops walking: state becomes 0 unless it is 1 or 3, which are
     * left as they are. Any other target sets state 2, which tick turns into step calls.
     */
    public void setTarget (short x, short y) {
        targetX = x;
        targetY = y;

        if (posX == x && posY == y) {
            if (this.state != 3 && this.state != 1) {
                this.state = 0;
                return;
            }
            return;
        }
        this.state = 2;
    }


    // ----------------------------------------------------------------
    // STEP - move toward target position
    // ----------------------------------------------------------------
    public void step (int x, int y){
        // height is reused as the step size, 4 pixels per call.
        height = 4;
        boolean doneX = false;
        boolean doneY = false;

        int distX = Math.abs(posX - x);
        int distY = Math.abs(posY - y);

        // X snaps within 4 (<=) but Y only within 3 (<); at distY 4 the actor takes one more step
        // of 4 and lands exactly on y.
        if (distX <= height) {
            posX = (short) x;
            doneX = true;
        }
        if (distY < height) {
            posY = (short) y;
            doneY = true;
        }

        // Both axes snapped: all path counters are zeroed, state 0 stops tick from calling step,
        // and idleDir keeps the last direction.
        if (doneX && doneY) {
            // Reached target
            pathLength = 0;
            stepY = 0;
            stepX = 0;
            this.state = 0;
            pathTotal = 0;
            pathIndex = 0;
            idleDir = width;
        } else {
            // Move toward target
            if (posX < x) {
                // Only one axis moves per call, X first; Y moves once posX equals x. From (0,0) to
                // (8,8): posX becomes 4, then posX snaps to 8 and posY becomes 4 in the same call,
                // then posY becomes 8, and the fourth call finds both done and sets state 0.
                posX = (short) (posX + height);
                width = 3;
            } else if (posX > x) {
                posX = (short) (posX - height);
                width = 2;
            } else if (posY > y) {
                posY = (short)(posY - height);
                width = 1;
            } else if (posY < y) {
                width = 0;
                posY = (short)(posY + height);
            }
        }
        updateFacing(x, y);
    }

    public void updateFacing ( int x, int y){
        facingDown = (byte) (posY > y ? 1 : 0);
        facing = (byte) (posX - x > 0 ? 0 : 2);
        // facing is first set from position (0 when the target is left of posX, 2 otherwise). With
        // frames loaded it is then reset from width: 3 gives 2 and any other code gives 0. Codes 0
        // and 1 also force facingDown to 0 and 1.
        if (frames.size() > 0) {
            facing = 0;
            if (width == 3) {
                facing = 2;
            } else if (width == 2) {
                // moving left keeps facing 0
            } else {
                if (width == 0) {
                    facingDown = 0;
                } else if (width == 1) {
                    facingDown = 1;
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // DRAW SPRITE — try SpriteCache first
    // ----------------------------------------------------------------
    private boolean drawSprite (Graphics g){
        // Returns false for an out-of-range variant or when SpriteCache has no pack for this id
        // and flip, which sends paintActor to the frames fallback.
        if (variant < 0 || variant >= SPRITE_IDS.length) return false;
        short sprId = SPRITE_IDS[variant];
        boolean flip = SPRITE_FLIPPED[variant];

        // Check which pack format is available
        if (!SpriteCache.hasPack(sprId, flip)) return false;

        // Map engine state to SpriteCache animation index
        int animIdx;
        // States 1 and 5 share animation 5; any state not listed uses animation 0.
        switch (state) {
            case 1:
            case 5:
                animIdx = 5;
                break;
            case 2:  // walking
                animIdx = 1;
                break;
            case 3:
                animIdx = 2;
                break;
            case 4:
                animIdx = 4;
                break;
            default:
                animIdx = 0;
                break;
        }

        // Draw shadow
        g.drawImage(Assets.shadow, posX, posY - 2, 3);
        // Draw character
        SpriteCache.drawSpriteSimple(g, sprId, flip, posX + offsetX, posY + offsetY, this.width, animIdx, frameOf(animIdx), 100);
        return true;
    }

    // ----------------------------------------------------------------
    // PAINT - draw character layers
    // ----------------------------------------------------------------
    public void paintActor (Graphics g){
        // Hidden actors skip both the SpriteCache path and the frames path.
        if (this.hidden) return;

        // Try sprite atlas first
        if (drawSprite(g)) return;

        // If no Vector sprite loaded, skip
        if (frames.size() == 0) return;

        try {
            SpriteSheet s = (SpriteSheet) frames.elementAt(0);
            if (s != null) {
                paintBack(g);
                byte state = this.state;

                // Layer image id is variant + 12000, for example 12001 for variant 1; without that
                // image only the shadow and the back and front layers are drawn.
                IconInfo lpArmor = IconRegistry.getIcon((short) (variant + 12000));
                // The shadow moves 10 pixels toward the facing side (-10 when facing is 2, +10
                // otherwise) and 10 above posY.
                g.drawImage(Assets.shadow, posX + (facing == 2 ? -10 : 10), posY - 10, 3);
                if (lpArmor != null && lpArmor.image != null) {
                    s.drawFrame(g, s.getLayerValue(animFrame, state, facingDown), posX + offsetX, posY + offsetY, facing, lpArmor.image);
                }
            }

            paintFront(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void paintOverlay (Graphics g,int offsetX, int offsetY){
    }

    /**
     * Ignores its arguments; restarting at frame 0 in state 3 lets tick play the attack layer once
     * before it returns to state 0.
     */
    public void startAttack (Actor attacker, CombatEffect hp, byte w, byte hurtFrames){
        this.state = 3;
        animFrame = 0;
    }

    public void tick () {
        // Animation advances only when a sheet is loaded, wrapping modulo the current layer's
        // frame count.
        if (frames.size() > 0) {
            SpriteSheet s = (SpriteSheet) frames.elementAt(0);
            byte state = this.state;
            // With a 4-frame attack layer, state drops to 0 when animFrame reaches 3; the next
            // frame is then (3 + 1) modulo the idle layer's length.
            if (this.state == 3 && animFrame >= s.getLayer(state, facingDown).frames.length - 1) {
                state = 0;
                this.state = 0;
            }
            animFrame = (byte) ((animFrame + 1) % s.getLayer((byte) state, facingDown).frames.length);
        }
        switch (this.state) {
            case 1:
                // State 1 returns to 0 only while hp is positive and the inherited facing is above
                // 0.
                if (hp > 0 && super.facing > 0) this.state = 0;
                break;
            case 2:  // WALKING
                // One step per tick until step reaches the target and sets state 0.
                step(targetX, targetY);
                break;
            default:
                break;
        }
    }


}
