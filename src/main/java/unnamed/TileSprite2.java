package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An overlay tile of the map, drawn over the base tiles from the same tile strip (16x16 tiles
 * stacked by id).
 */
public class TileSprite2 {
	public short row;
	public short col;
	public short tileId;

	public void draw(Graphics g) {
		if (Assets.tileImage != null) {
			g.drawRegion(Assets.tileImage, 0, tileId << TileMap.tileShift, 16, 16, 0,
					col << TileMap.tileShift, row << TileMap.tileShift, 0);
		}
	}

	/** One pixel of the minimap, in the tile's colour (row tileId of miniTileImage). */
	public void drawMini(Graphics g) {
		if (Assets.miniTileImage != null) {
			g.drawRegion(Assets.miniTileImage, 0, tileId, 1, 1, 0, col, row, 0);
		}
	}
}
