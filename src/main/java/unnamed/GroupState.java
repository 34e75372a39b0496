package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player character's profile over its map actor: looks (species, form, outfit), mount and
 * follower, stats, money and experience (message -105, see SaveState), worn items. Other players
 * on the map are GroupStates; the local trainer is a PlayerState.
 */
public class GroupState extends Friend {
    /** Learnt level of each skill id of the local trainer, 0 for not learnt. */
    public static byte[] skillLevels = new byte[0];
    /** State of each species in the local trainer's collection (see SkillData.stateOf). */
    public static byte[] states = new byte[0];
    /** The local trainer's pets (ItemBadge); type 0 ones are mounts. */
    public static Vector pets = new Vector();

    public short species;
    /** The alternate (shiny) form of species. */
    public boolean form;
    public String speciesName;
    public int hairStyle, bodyType, faceType, shirtType, pantsType, colorSet;
    /** Worn items (BagItem), and those of the pet. */
    public Vector equippedItems = new Vector();
    public Vector petEquipment = new Vector();
    /** The stall this player keeps open, -1 for none. */
    public short shopId = -1;

    /** Mount pack sprite (0 for none) and its form; slot, item and costume are -1 when unset. */
    public short mountPack;
    public boolean mountShiny;
    public int mountStyle;
    public int mountSlot = -1, mountItem = -1, mountCostume = -1;
    /** Accessory and costume look (see CharacterStats); the wardrobe try-on swaps it for a while. */
    public CharacterStats appearance;

    /** The Pokémon following the player: pack sprite (0 for none), form, costume overlay. */
    public short followerPack;
    public boolean followerShiny;
    public int followerOverlay;
    /** Where the follower stands; -32768 until placed. */
    public short petX = -32768, petY;

    public short strength, agility, spirit, vitality, luck, potentialPoints;

    // money and progress (-105)
    /** Xu. */
    public long coins;
    /** Lượng. */
    public int gems;
    /** Locked lượng; -1 hides it. */
    public int luongKhoa = -1;
    public int exp, expBase, expTimer, happiness, capacity;
    public short steps;
    public byte statusLevel;
    public int[] slotValues = new int[256];

    // name tag cache (NameTagRenderer)
    public String cachedName, cachedDetail, cachedLabel;
    /** The actor this profile labels; null for any. */
    public Actor ownerActor;

    public boolean isRiding() {
        return mountSlot > -1 && (mountPack > 0 || mountItem > -1 || mountCostume > -1);
    }

    /** Head offset above the usual standing height: a mount lifts the rider by its anchor height. */
    public int getHeightOffset() {
        return mountPack > 0 ? -SpriteCache.getAnchorY(mountPack, mountShiny) : 0;
    }

    /** Draws the species sprite with its feet at (x, y); false when it is not loaded. */
    public boolean paintCharacter(Graphics g, int x, int y, int tint) {
        return species > 0 && SpriteCache.drawSpriteTinted(g, species, form, x, y, facing, 0, Game.tick, 100, 0, tint);
    }

    /** Stand-in figure (shadow and body) with its feet at (x, y). */
    public void paintFallback(Graphics g, short x, short y) {
        g.setColor(0x303030);
        g.fillArc(x - 8, y - 3, 16, 6, 0, 360);
        g.setColor(0xC89A6A);
        g.fillArc(x - 6, y - 22, 12, 20, 0, 360);
    }

    /** On the map: its following Pokémon, the character (on its mount), then its own parts. */
    public void paint(Graphics g) {
        PokeBallManager.drawPokemonFollower(g, this, Game.tick);
        if (mountPack > 0) paintMounted(g, x, y, 0, true);
        else if (!paintCharacter(g, x, y, 0)) paintFallback(g, x, y);
        super.paint(g);
    }

    /** The name over the character: 2 for the own one, 1 for the same team, 4 for others. */
    public void paintOverlay(Graphics g) {
        GameWorld w = Game.world;
        if (w == null || name == null) return;
        int color = this == w.player ? 2 : teamId == w.player.teamId && teamId != 0 ? 1 : 4;
        if (!MapLabels.addLabel(this, name, x, y - 31, y, color, w.selected == this)) {
            Fonts.fonts[color].drawString(g, name, x, y - 43, 2);
        }
        // A fishing hobby title worn (ids 9600..) shows as a badge over the name.
        FishingEffects.drawTitleBadge(g, x, y - 45, FishingEffects.findFishTitle(new short[] {stateId}));
    }

    /** Draws the mount with the character sitting on it. */
    public void paintMounted(Graphics g, int x, int y, int tint, boolean withRider) {
        SpriteCache.drawSpriteTinted(g, mountPack, mountShiny, x, y, facing, 0, Game.tick, 100, 0, tint);
        if (!withRider) return;
        int riderY = y + getHeightOffset();
        if (!paintCharacter(g, x, riderY, tint)) paintFallback(g, (short) x, (short) riderY);
    }

    /**
     * Starts the attack animation of a skill slot on target (see HitAnimator): the skill's effect,
     * else the class's handler in SkillTable; level is the combat effect the hit shows (CombatEffect).
     */
    public void performAction(Sprite3 target, CombatResult result, byte slot, byte level) {
        this.target = target instanceof Actor ? (Actor) target : null;
        this.power = result == null ? 0 : result.power;
        this.skillType = slot;
        this.effectIndex = level;
        this.step = 0;
        animator = EffectFactory.getEffect(this, slot);
        if (animator == null) animator = SkillTable.getHandler(slot, this instanceof PlayerState ? ((PlayerState) this).classId : species);
        // A slot with no handler (getHandler's null) plays no attack, so the state stays free.
        if (animator == null) return;
        this.state = 2;
        animator.initEffect(this);
    }

    /** The animator of the attack playing (state 2). */
    public HitAnimator animator;

    /** While an attack plays, its animator takes one step a tick. */
    public void update() {
        super.update();
        if (state == 2 && animator != null) animator.initEffect(this);
    }
}
