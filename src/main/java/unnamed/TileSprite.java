/*
 * Widget that draws one tile from a shared tile table; when TileUtil reports true nothing more is
 * drawn, otherwise it paints a background and the player's avatar sprite flipped, placed at the
 * row's first two table entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class TileSprite extends Widget {

    final short[][] tiles;
    final int row;
    final int col;
    final int frame;
    final TeamScreen owner;

    TileSprite(TeamScreen owner, short[][] tiles, int row, int col, int frame) {
        this.owner = owner;
        this.tiles = tiles;
        this.row = row;
        this.col = col;
        this.frame = frame;
    }

    /**
     * The x and y arguments are not used; placement comes from the tile table.
     */
    public void draw(Graphics g, int x, int y) {
        if (TileUtil.drawTile(g, tiles, row, col, frame)) {
            return;
        }
        IconRegistry.drawBackground(g, (short) 800, 98, 95);
        Assets.getSprite(2, Game.world.player.avatarKind)
            .paintFlipped(g, (int) tiles[row][0], (int) tiles[row][1], 0, 1);
    }
}
