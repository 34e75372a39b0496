package unnamed;

/**
 * An entry cell of the map (a door): the map it leads to and the size of its cell group, as read
 * by TileMap.loadMap. Its index in TileMap.tileEntries is the entry number sent on a map change.
 */
public class TileEntry {
	public short id;
	public int w;
	public int h;

	public TileEntry(short id, int w, int h) {
		this.id = id;
		this.w = w;
		this.h = h;
	}
}
