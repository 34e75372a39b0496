package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map tree whose image and size come from Catalog by objectId.
 */
public class TreeObject extends GameObject {
    public int objectId;

    public TreeObject(int mapX, int mapY, int objectId) {
        super();
        this.mapX = (short) (mapX);
        this.mapY = (short) (mapY);
        this.objectId = objectId;
        this.objectType = 13;
    }

    public void tick() {
    	Catalog.updateTree(this.objectId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.GameObject#onMove(short, short)
     */
    public void onMove(short newMapX, short newMapY) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.GameObject#getKind()
     */
    public int getKind() {
        return Catalog.getTreeKind(this.objectId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.GameObject#draw(javax.microedition.lcdui.Graphics)
     */
    public void draw(Graphics g) {
    	TreeInfo ti = Catalog.getTreeInfo(this.objectId);
        // Tile position in pixels plus the tree's own offset, e.g. mapX 3 with offsetX -8 gives
        // 40.
        int px = (this.mapX << 4) + ti.offsetX;
        int py = (this.mapY << 4) + ti.offsetY;
        // Skips trees entirely outside the camera rectangle, allowing for the tree's size on the
        // left and top.
        if ((px < Constants.cameraX - ti.width)
                || (py < Constants.cameraY - ti.height)
                || (px > Constants.cameraX + Constants.screenWidth)
                || (py > Constants.cameraY + Constants.screenHeight)) {
            return;
        }
        ti.draw(g, px, py);
    }

    /**
     * Pixel y of the tree's bottom edge.
     */
    public int getBottomY() {
        return (mapY << 4) + Catalog.getTreeOffsetY(objectId)
                + Catalog.getTreeHeight(objectId);
    }
}
