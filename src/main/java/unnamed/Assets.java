package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static registry of the shared images, the monster sprite tables, the map tile set and tree
 * images, and the random helpers. Images are read from the jar; a missing one gives null where the
 * callers check for it, and otherwise a transparent placeholder of the size the callers cut from.
 */
public class Assets {

    /** Monster sprite entries by sprite id; Monster fills a slot on first use. */
    public static SpriteEntry2[] spriteEntries = new SpriteEntry2[256];
    /** Multi-part boss sprites by sprite id; every slot exists. */
    public static MonsterSprite[] monsterData = new MonsterSprite[256];

    /** Ground shadow drawn under actors, centred on their feet. */
    public static Image shadow;
    /** Shadow under a following pet; null when it has no art, callers then use shadow. */
    public static Image petShadow;
    /** Strip of 16x16 tier badges, one column per Monster.frameOrder entry. */
    public static Image tierIcons;
    public static Image topBar;
    public static Image softKeyBar;
    /** Orb of an arcing shot and its target mark. */
    public static Image arcImage;
    public static Image targetImage;
    /** Icon that means "no icon": GameWorld.getNpcIcon returns it for NPCs without one. */
    public static Image emptyIcon;
    /** Lightning-chain origin (4 frames) and hit marks (4 frames, null without art) of TrailEffect. */
    public static Strip trailSprites;
    public static Strip markerSprite;

    /** Tile strip of the current map (16x16 tiles stacked by id) and its one-pixel-per-tile colours. */
    public static Image tileImage;
    public static Image miniTileImage;
    private static final Hashtable treeInfos = new Hashtable();

    private static final Hashtable images = new Hashtable();
    private static final Object MISSING = new Object();

    static {
        for (int i = 0; i < monsterData.length; i++) {
            monsterData[i] = new MonsterSprite((short) i);
        }
        shadow = loadOr("/img/shadow.png", 1, 1);
        petShadow = load("/img/pet_shadow.png");
        tierIcons = loadOr("/img/tier.png", 80, 16);
        topBar = loadOr("/img/top_bar.png", 1, 1);
        softKeyBar = loadOr("/img/softkey_bar.png", 1, 1);
        arcImage = loadOr("/img/arc.png", 1, 1);
        targetImage = loadOr("/img/target.png", 1, 1);
        emptyIcon = blank(1, 1);
        trailSprites = new Strip(load("/img/trail.png"), 4);
        Image marker = load("/img/trail_mark.png");
        markerSprite = marker == null ? null : new Strip(marker, 4);
    }

    /** An image cut into equal frames stacked from the top. */
    public static final class Strip {
        final Image image;
        final int frameHeight;

        public Strip(Image image, int frames) {
            this.image = image;
            this.frameHeight = image == null ? 0 : image.getHeight() / frames;
        }

        public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
            if (this.image != null) {
                g.drawRegion(this.image, 0, frame * this.frameHeight, this.image.getWidth(), this.frameHeight, transform, x, y, anchor);
            }
        }
    }

    /** A boss sprite made of parts: the sheet arrives from the server after load() asks for it. */
    public static final class MonsterSprite {
        public final short id;
        public SpriteSheet sprite;
        public boolean loaded;
        public int delay;

        MonsterSprite(short id) {
            this.id = id;
        }

        public void load() {
            if (!this.loaded) {
                this.loaded = true;
                GameClient.getInstance().requestSprite(0, this.id);
            }
        }
    }

    // ---- random ----

    /** A random int in [0, n); 0 when n is not positive. */
    public static int random(int n) {
        return n > 0 ? Game.random.nextInt(n) : 0;
    }

    /** Whether the ranges [ax1, ax2] x [ay1, ay2] and [bx1, bx2] x [by1, by2] overlap. */
    public static boolean intersects(int ax1, int ax2, int bx1, int bx2, int ay1, int ay2, int by1, int by2) {
        return ax1 <= bx2 && bx1 <= ax2 && ay1 <= by2 && by1 <= ay2;
    }

    // ---- images ----

    /** The image at a jar path, cached; null if it is missing or unreadable. */
    public static Image load(String path) {
        Object o = images.get(path);
        if (o == null) {
            try {
                o = Image.createImage(path);
            } catch (Throwable e) {
                o = MISSING;
            }
            images.put(path, o);
        }
        return o == MISSING ? null : (Image) o;
    }

    private static Image loadOr(String path, int w, int h) {
        Image image = load(path);
        return image != null ? image : blank(w, h);
    }

    /** A fully transparent w x h image (null where no display exists). */
    public static Image blank(int w, int h) {
        try {
            return Image.createRGBImage(new int[w * h], w, h, true);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Image plain(int w, int h) {
        Image im = Image.createImage(w, h);
        Graphics g = im.getGraphics();
        g.setColor(0x7CB860);
        g.fillRect(0, 0, w, h);
        return im;
    }

    /**
     * Missile head sheet id, recording its frame size in Projectile.sizes; null when it has no
     * art. A head sheet holds square frames stacked downward: rows 0-3 point at 0, 22.5, 45 and
     * 67.5 degrees (counter-clockwise from the right, y up), and a rotation transform turns them
     * into the other three quadrants.
     */
    public static Image getImage(int id) {
        Image image = load("/img/" + id + ".png");
        if (image != null && id >= 0 && id < Projectile.sizes[0].length && Projectile.sizes[0][id] == 0) {
            Projectile.sizes[0][id] = (short) image.getWidth();
            Projectile.sizes[1][id] = (short) Math.min(image.getWidth(), image.getHeight());
        }
        return image;
    }

    /** Effect sheets, also drawn by region through drawFrame. */
    public static Image getEffectImage(int id) {
        return load("/eff/" + id + ".png");
    }

    public static Image getSpriteImage(int id) {
        return load("/spr/" + id + ".png");
    }

    /** Sparkle sheet: 39x24 frames stacked; never null. */
    public static Image getBlinkImage() {
        Image image = load("/img/blink.png");
        if (image == null) {
            image = blank(39, 48);
            images.put("/img/blink.png", image);
        }
        return image;
    }

    /** Draws the w x h region at (sx, sy) of effect sheet id; nothing when the sheet is missing. */
    public static void drawFrame(Graphics g, int id, int sx, int sy, int w, int h, int x, int y, int anchor) {
        Image image = getEffectImage(id);
        if (image != null) {
            g.drawRegion(image, sx, sy, w, h, 0, x, y, anchor);
        }
    }

    public static Image createImage(byte[] data) {
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Throwable e) {
            return null;
        }
    }

    /** An image stored as a header part and a data part (a colour variant shares the data). */
    public static Image createImage(byte[] head, byte[] data) {
        if (head == null || data == null) {
            return null;
        }
        byte[] all = new byte[head.length + data.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(data, 0, all, head.length, data.length);
        return createImage(all);
    }

    // ---- background loads (LoadQueueThread) ----

    public static void loadEffect(int id) {
        getEffectImage(id);
    }

    public static void loadSplash(int weapon, int variant) {
        load("/wp/splash" + weapon + "_" + variant + ".png");
    }

    public static void loadWeapon(int weapon, int variant, int extra) {
        load("/wp/" + weapon + "_" + variant + "_" + extra + ".png");
    }

    public static void loadArrow(int id) {
        load("/wp/arrow" + id + ".png");
    }

    // ---- templates ----

    /** The item template of (typeId, subId) from ItemTemplate.registry, or null. */
    public static ItemTemplate findTemplate(int typeId, int subId) {
        return (ItemTemplate) ItemTemplate.registry.get(typeId + "_" + subId);
    }

    // ---- map tiles and trees (TileMap, TreeObject) ----

    /**
     * Reads the tile set of a map: "/tile/<mapId>.png" (16x16 tiles stacked by id) and
     * "/tile/<mapId>" (one flag byte per tile id) into TileMap.tileIndex. Without them the tiles
     * are blank and carry no flags.
     */
    public static void loadTileSet(int mapId) {
        int[] flags = new int[256];
        try {
            InputStream in = Assets.class.getResourceAsStream("/tile/" + mapId);
            if (in != null) {
                DataInputStream data = new DataInputStream(in);
                for (int i = 0, b; i < flags.length && (b = data.read()) != -1; i++) {
                    flags[i] = b;
                }
                data.close();
            }
        } catch (Exception e) {
        }
        TileMap.tileIndex = flags;
        tileImage = null;
        try {
            tileImage = Image.createImage("/tile/" + mapId + ".png");
        } catch (Throwable e) {
        }
        miniTileImage = blank(1, 256);
        if (tileImage == null) {
            // No tile art ships: every tile is plain ground, so the map's extent shows.
            tileImage = plain(16, 16 * 256);
            miniTileImage = plain(1, 256);
            return;
        }
        // The minimap colour of a tile is its centre pixel.
        int count = Math.min(256, tileImage.getHeight() / 16);
        int[] colours = new int[256];
        int[] pixel = new int[1];
        for (int i = 0; i < count; i++) {
            tileImage.getRGB(pixel, 0, 1, 8, i * 16 + 8, 1, 1);
            colours[i] = pixel[0];
        }
        miniTileImage = Image.createRGBImage(colours, 1, 256, true);
    }

    public static void releaseTileImages() {
        tileImage = null;
        miniTileImage = null;
    }

    /** The tree of an object id; its image is asked from the server when first drawn. */
    public static TreeInfo getTreeInfo(int id) {
        TreeInfo info = (TreeInfo) treeInfos.get(new Integer(id));
        if (info == null) {
            info = new TreeInfo();
            info.imageId = (short) id;
            treeInfos.put(new Integer(id), info);
        }
        return info;
    }

    /** Keeps the tree's image requested while it is on the map. */
    public static void updateTree(int id) {
        getTreeInfo(id).getImage();
    }

    public static int getTreeKind(int id) {
        return getTreeInfo(id).imageId;
    }

    public static int getTreeOffsetY(int id) {
        return getTreeInfo(id).offsetY;
    }

    public static int getTreeHeight(int id) {
        return getTreeInfo(id).height;
    }

    public static void releaseTreeImages() {
        for (Enumeration e = treeInfos.elements(); e.hasMoreElements();) {
            ((TreeInfo) e.nextElement()).image = null;
        }
    }

    public static void clearTreeInfos() {
        treeInfos.clear();
    }

    /** Forgets the cached effect and missile sheets (the fixed images above stay). */
    public static void clearIcons() {
        images.clear();
    }

    public static void clearCaches() {
        SpriteCache.clearCache();
        ImageLoader.releaseAll();
    }
}
