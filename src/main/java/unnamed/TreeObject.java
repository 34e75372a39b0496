package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map tree whose image and size come from Assets by objectId.
 */
public class TreeObject extends Sprite3 {
    public int objectId;
    /** Tile position; the tree is drawn at mapX * 16, mapY * 16 plus its own offset. */
    public short mapX;
    public short mapY;

    public TreeObject(int mapX, int mapY, int objectId) {
        super();
        this.mapX = (short) (mapX);
        this.mapY = (short) (mapY);
        this.objectId = objectId;
        this.type = 13;
    }

    public void update() {
    	Assets.updateTree(this.objectId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Sprite3#onMove(short, short)
     */
    public void onMove(short newMapX, short newMapY) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Sprite3#getKind()
     */
    public int getKind() {
        return Assets.getTreeKind(this.objectId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Sprite3#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(Graphics g) {
    	TreeInfo ti = Assets.getTreeInfo(this.objectId);
        // Tile position in pixels plus the tree's own offset, e.g. mapX 3 with offsetX -8 gives
        // 40.
        int px = (this.mapX << 4) + ti.offsetX;
        int py = (this.mapY << 4) + ti.offsetY;
        // Skips trees entirely outside the camera rectangle, allowing for the tree's size on the
        // left and top.
        if ((px < GameWorld.cameraX - ti.width)
                || (py < GameWorld.cameraY - ti.height)
                || (px > GameWorld.cameraX + Game.screenWidth)
                || (py > GameWorld.cameraY + Game.screenHeight)) {
            return;
        }
        ti.draw(g, px, py);
    }

    /**
     * Pixel y of the tree's bottom edge.
     */
    public int getBottomY() {
        return (mapY << 4) + Assets.getTreeOffsetY(objectId)
                + Assets.getTreeHeight(objectId);
    }
}
