/*
 * Loads a map's base tile grid, overlay tiles, trees, entry cells with their labels, and NPCs into
 * static state, from a bundled resource or a byte array, and then builds a one-pixel-per-tile
 * minimap. The per-frame draw methods read tileIds and tileObjects within the world's view range.
 * hasFlag and getTileEntry turn pixel coordinates into lookups in tileFlags, where entry cells
 * carry an index into tileEntries instead of flags. Because all state is static, each loadMap
 * replaces the previous map for every caller, and reset clears assets and actors between maps.
 */
package unnamed;

import game.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	public static int mapWidth;
	public static int mapHeight;
	public static int pixelWidth;
	public static int pixelHeight;

	/**
	 * Base tile id per cell in row-major order (index y * mapWidth + x); 255 marks an empty cell
	 * that is neither drawn nor given flags.
	 */
	public static short tileIds[];
	/**
	 * Per-cell flag bits copied from tileIndex by tile id, or 2000000000 plus an index into
	 * tileEntries for entry cells.
	 */
	public static int tileFlags[];
	/**
	 * Lookup from tile id to flag bits; loadMap reads it, so it must be filled for every tile id a
	 * map uses before the load.
	 */
	public static int tileIndex[];
	public static Image mapImage;
	public static boolean isIndoor;
	public static Vector treeList = new Vector();
	public static Vector labelList = new Vector();
	public static short mapId = 0;
	public static byte mapGroup = -1;
	public static int pendingCount = 0;
	/**
	 * Overlay tiles keyed by the Integer cell index y * mapWidth + x, so a later record for the
	 * same cell replaces an earlier one.
	 */
	public static Hashtable tileObjects = new Hashtable();
	static short tileSize = 16;
	public static Vector tileEntries = new Vector();
	public static String mapName = "";
	public static int tileShift = 4;
	static int mapOffsetX = 0;
	static int mapOffsetY = 0;
	/** Running number given to each gate guard NPC (type 4) of the loaded maps. */
	public static int npcCounter;

	/**
	 * Drops the cached images and every actor, then puts the player back as the only actor and
	 * relinks it, so the player carries over to the next map.
	 */
	public static void reset() {
		Assets.releaseTileImages();
		Assets.releaseTreeImages();
		Assets.clearTreeInfos();
		Assets.clearIcons();
		Assets.clearCaches();
		tileEntries.removeAllElements();
		Game.world.actors.removeAllElements();
		Game.world.secondaryActors.removeAllElements();
		Game.world.actors.addElement(Game.world.player);
		LinkUtil.relink(Game.world.actors, Game.world.player);
		ImageCache.slots = new Image[10];
		TileMap.pendingCount = 0;
	}

	/**
	 * Reads from data, or from the resource named "/" plus the map id when data is null. Stream
	 * order: width and height bytes, one tile id per cell, rectangular overlay blocks, a 255
	 * marker and then single overlay cells, another 255 and then trees, a final 255, the indoor
	 * flag, entry cells and NPCs.
	 */
	public static void loadMap(int mapId, byte data[]) {
		DataInputStream inputStream = null;
		try {
			Assets.tileImage = null;
			Assets.loadTileSet(mapId);
			TileMap.tileIds = null;
			TileMap.mapImage = null;
			tileFlags = null;
			treeList.removeAllElements();
			labelList.removeAllElements();
			tileEntries.removeAllElements();
			TileMap.mapId = (short) mapId;
			setMapName(mapId);
			if (data == null) {
				InputStream stream = "".getClass().getResourceAsStream(new StringBuffer("/").append(mapId).toString());
				inputStream = new DataInputStream(stream);
			} else {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				inputStream = new DataInputStream(byteStream);
			}
			mapWidth = inputStream.read();
			TileMap.mapHeight = inputStream.read();
			// Tiles are 16 pixels, so a shift by 4 gives the pixel size; example: 40 tiles wide is
			// 640 pixels.
			pixelWidth = mapWidth << 4;
			pixelHeight = TileMap.mapHeight << 4;
			TileMap.tileIds = new short[mapWidth * TileMap.mapHeight];
			tileObjects.clear();
			tileFlags = new int[mapWidth * TileMap.mapHeight];
			for (int i = 0; i < mapWidth * TileMap.mapHeight; i++) {
				TileMap.tileIds[i] = (short) inputStream.read();
				// 254 is read as empty, like 255. read() returns -1 at the end of the stream, so a
				// short grid leaves -1 ids, which skip the flag lookup.
				if (TileMap.tileIds[i] == 254) {
					TileMap.tileIds[i] = 255;
				}
				if (TileMap.tileIds[i] != 255 && TileMap.tileIds[i] != -1) {
					tileFlags[i] = tileIndex[TileMap.tileIds[i]];
				}
			}
			mapLoop: for (;;) {
				// Each pass reads one rectangular block of overlay tiles as startX, startY, width
				// and height followed by that many ids row by row, until a 255 here switches to
				// single cells.
				int startX = inputStream.read();
				if (startX == 255) {
					for (;;) {
						// Single overlay records are column, row and tile id; a 255 column ends
						// them and starts the tree list.
						int col = inputStream.read();
						if (col == 255) {
							Vector dataObj = new Vector();
							for (;;) {
								int treeX = inputStream.read();
								if (treeX == 254) {
									treeX = 255;
								}
								// A tree x of 255, or 254 mapped to it, ends the tree list; the
								// collected trees are then appended and the entry-cell section
								// begins.
								if (treeX == 255) {
									for (int j = 0; j < dataObj.size(); j++) {
										treeList.addElement(dataObj.elementAt(j));
									}
									TileMap.isIndoor = (inputStream.read() == 1);
									int numEntries = inputStream.read();
									Vector xValues = new Vector();
									Vector yValues = new Vector();
									int groupState = -1;
									int groupX = -1;
									int groupY = -1;
									int lastY = 0;
									int lastX = 0;
									for (int i = 0; i < numEntries; i++) {
										int x = inputStream.read();
										int y = inputStream.read();
										// Entry cells are grouped into runs along one column or
										// one row, and each run gets one label. A cell joins the
										// current run when it shares the run's first column, sits
										// on a different row and lies within one row of the last
										// cell, or when it shares the first row and is at most one
										// column right of the last cell.
										if (groupState == -1) {
											groupX = x;
											groupY = y;
											groupState = 0;
											xValues.addElement(new StringBuffer(String.valueOf(x)).toString());
											yValues.addElement(new StringBuffer(String.valueOf(y)).toString());
											lastX = x;
											lastY = y;
										} else if ((x == groupX) && (y != groupY) && (MathUtil.abs(y - lastY) <= 1)) {
											xValues.addElement(new StringBuffer(String.valueOf(x)).toString());
											yValues.addElement(new StringBuffer(String.valueOf(y)).toString());
											lastX = x;
											lastY = y;
										} else if ((y == groupY) && (x != groupX) && (x - lastX <= 1)) {
											xValues.addElement(new StringBuffer(String.valueOf(x)).toString());
											yValues.addElement(new StringBuffer(String.valueOf(y)).toString());
											lastX = x;
											lastY = y;
										} else if (((x != groupX) && (y != groupY)) || (MathUtil.abs(y - lastY) > 1) || (x - lastX > 1)) {
											// the previous group of entry cells is finished: place its label
											int minXVal = minValue(xValues);
											int minYVal = minValue(yValues);
											int pixelX;
											int pixelY;
											if (xValues.size() > 1) {
												int maxXVal = maxValue(xValues);
												int maxYVal = maxValue(yValues);
												// Centre of the run's bounding box in pixels; a run
												// of one cell uses that cell's top-left corner
												// instead.
												pixelX = (16 * (minXVal + maxXVal)) / 2;
												pixelY = (16 * (minYVal + maxYVal)) / 2;
											} else {
												pixelX = minXVal * 16;
												pixelY = minYVal * 16;
											}
											int textWidth = 0;
											// Only maps at least 20 tiles each way move labels off
											// the edges. Within 3 columns of a side, the label
											// shifts 32 pixels inward and 16 up; otherwise it gets
											// an 8 pixel nudge right. Within 4 rows of the top or
											// bottom, it shifts 32 pixels inward and the nudge
											// becomes 4 or -5; otherwise it drops 24. On a 30 by
											// 30 map, (80, 176) becomes (88, 200).
											if (mapWidth >= 20 && TileMap.mapHeight >= 20) {
												if ((pixelX / 16) < 3) {
													pixelX += 32;
													pixelY -= 16;
												} else if ((pixelX / 16) >= (mapWidth - 3)) {
													pixelX -= 32;
													pixelY -= 16;
												} else {
													textWidth = 8;
												}
												if ((pixelY / 16) < 4) {
													pixelY += 32;
													textWidth = 4;
												} else if ((pixelY / 16) > (TileMap.mapHeight - 4)) {
													pixelY -= 32;
													textWidth = -5;
												} else {
													pixelY += 24;
												}
											}
											SpeechBubble panel = new SpeechBubble("v\u00E0o", (pixelX + textWidth), pixelY);
											labelList.addElement(panel);
											xValues.removeAllElements();
											yValues.removeAllElements();
											groupX = x;
											groupY = y;
											lastX = x;
											lastY = y;
											groupState = 0;
											xValues.addElement(new StringBuffer(String.valueOf(x)).toString());
											yValues.addElement(new StringBuffer(String.valueOf(y)).toString());
										}
										// entry cells are marked with 2000000000 + index into tileEntries
										tileFlags[((y * mapWidth) + x)] = (2000000000 + i);
										// The object id is two bytes, low byte first.
										short objectId = (short) ((inputStream.read() & 0xff)
												| ((inputStream.read() & 0xff) << 8));
										int width = (inputStream.read());
										int height = (inputStream.read());
										TileEntry entry = new TileEntry(objectId, width, height);
										tileEntries.addElement(entry);
									}
									// The run still open after the last entry cell gets its label
									// here, with the same placement except that the row margin is
									// 3 instead of 4.
									int minXVal = minValue(xValues);
									int minYVal = minValue(yValues);
									int pixelX;
									int pixelY;
									if (xValues.size() > 1) {
										int maxXVal = maxValue(xValues);
										int maxYVal = maxValue(yValues);
										pixelX = (16 * (minXVal + maxXVal)) / 2;
										pixelY = (16 * (minYVal + maxYVal)) / 2;
									} else {
										pixelX = minXVal * 16;
										pixelY = minYVal * 16;
									}
									int textWidth = 0;
									if (mapWidth >= 20 && TileMap.mapHeight >= 20) {
										if ((pixelX / 16) < 3) {
											pixelX += 32;
											pixelY -= 16;
										} else if ((pixelX / 16) >= (mapWidth - 3)) {
											pixelX -= 32;
											pixelY -= 16;
										} else {
											textWidth = 8;
										}
										if ((pixelY / 16) < 3) {
											pixelY += 32;
											textWidth = 4;
										} else if ((pixelY / 16) > (TileMap.mapHeight - 3)) {
											pixelY -= 32;
											textWidth = -5;
										} else {
											pixelY += 24;
										}
									}
									SpeechBubble panel = new SpeechBubble("v\u00E0o", (pixelX + textWidth), pixelY);
									labelList.addElement(panel);
									// Each NPC record is three bytes, and the NPCs are built only
									// when a world exists.
									int npcCount = inputStream.read();
									// A single loader for the NPC sheet serves every NPC and is
									// closed once they are all built.
									ImageLoader loader = new ImageLoader("/npc.sh", null);
									if (Game.world != null) {
										for (int i = 0; i < npcCount; i++) {
											Npc npc = new Npc(inputStream.read(), inputStream.read(), inputStream.read(), loader);
											// A tracked NPC with the same number gets the position
											// of the NPC just placed.
											if (GameWorld.npcTarget != null && GameWorld.npcTarget.npcNumber == npc.npcNumber) {
												GameWorld.npcTarget.x = npc.x;
												GameWorld.npcTarget.y = npc.y;
											}
											Game.world.actors.addElement(npc);
										}
									}
									loader.close();
									ImageLoader.releaseAll();
									// one pixel per tile for the minimap
									TileMap.mapImage = Image.createImage(mapWidth, TileMap.mapHeight);
									Graphics g = TileMap.mapImage.getGraphics();
									for (int tx = 0; tx < mapWidth; tx++) {
										for (int ty = 0; ty < TileMap.mapHeight; ty++) {
											// A cell with an overlay tile draws that tile's mini
											// form in place of the base tile; other cells copy a
											// one-pixel region of miniTileImage at row id.
											if (tileObjects.get(new Integer(ty * mapWidth + tx)) != null) {
												((TileSprite2) tileObjects.get(new Integer(ty * mapWidth + tx))).drawMini(g);
											} else {
												short id = TileMap.tileIds[(ty * mapWidth + tx)];
												if (id != 255) {
													g.drawRegion(Assets.miniTileImage, 0, id, 1, 1, 0, tx, ty, 0);
												}
											}
										}
									}
									break mapLoop;
								}
								int treeY = inputStream.read();
								int treeId = inputStream.read();
								dataObj.addElement(new TreeObject(treeX, treeY, treeId));
							}
						}
						int row = inputStream.read();
						short tileId = (short) inputStream.read();
						if (tileId != 255) {
							TileSprite2 tileObj = new TileSprite2();
							tileObj.row = (short) row;
							tileObj.col = (short) col;
							tileObj.tileId = tileId;
							tileObjects.put(new Integer(row * mapWidth + col), tileObj);
						}
					}
				} else {
					int startY = inputStream.read();
					int blockWidth = inputStream.read();
					int blockHeight = inputStream.read();
					for (int y = startY; y < startY + blockHeight; y++) {
						for (int x = startX; x < startX + blockWidth; x++) {
							short tileId = (short) inputStream.read();
							if (tileId != 255) {
								TileSprite2 tileObj = new TileSprite2();
								tileObj.row = (short) y;
								tileObj.col = (short) x;
								tileObj.tileId = tileId;
								tileObjects.put(new Integer(y * mapWidth + x), tileObj);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.print(new StringBuffer("LOAD TILE ERR ").append(mapId).append(" > ").append(e.toString()).toString());
			// Any read or parse error logs the map id and the exception, then asks the platform to
			// end the application.
			GameMidlet.instance.notifyDestroyed();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		if (Game.world != null) {
			Game.world.onMapLoaded();
		}
		// On touch devices the tap mark grid takes the smaller of the screen and the map in each
		// direction; example: 15 by 20 screen tiles on a 12 by 30 map gives a 12 by 20 grid.
		if (Game.canvas.hasPointerEvents()) {
			int cols = GameWorld.screenTilesX;
			if (cols > mapWidth) {
				cols = mapWidth;
			}
			int rows = GameWorld.screenTilesY;
			if (rows > TileMap.mapHeight) {
				rows = TileMap.mapHeight;
			}
			GameWorld.tileMarks = new byte[cols][rows];
		}
	}

	/**
	 * Entries are decimal strings. An empty vector returns the start value -10, and minValue
	 * likewise returns 10000.
	 */
	public static int maxValue(Vector v) {
		int num = -10;
		for (int i = 0; i < v.size(); i++) {
			int t = Integer.parseInt((String) v
					.elementAt(i));
			if (num < t) {
				num = t;
			}
		}
		return num;
	}

	public static int minValue(Vector v) {
		int num = 10000;
		for (int i = 0; i < v.size(); i++) {
			int t = Integer.parseInt((String) v
					.elementAt(i));
			if (num > t) {
				num = t;
			}
		}
		return num;
	}

	/**
	 * Only some ids set mapGroup, so the others keep the previous map's group, and ids 70 and 80
	 * also keep the previous name. Unlisted ids take their name from PlaceNames, and every name
	 * then passes through resolveName.
	 */
	public static void setMapName(int id) {
		switch (id) {
		case 0:
			mapName = "Sơn Nam";
			mapGroup = 0;
			break;
		case 1:
			mapName = "Dao Châu";
			break;
		case 2:
			mapName = "Tiên Du";
			break;
		case 3:
			mapName = "Phù Liệt";
			mapGroup = 1;
			break;
		case 4:
			mapName = "Kỳ Bố";
			mapGroup = 2;
			break;
		case 5:
			mapName = "Hàm Tử";
			mapGroup = 3;
			break;
		case 6:
			mapName = "Thạch Giang";
			mapGroup = 4;
			break;
		case 7:
			mapName = "Đông Sơn";
			mapGroup = 5;
			break;
		case 8:
			mapName = "Tử Quan";
			mapGroup = 6;
			break;
		case 9:
			mapName = "Trường Giang";
			mapGroup = 7;
			break;
		case 10:
			mapName = "Lộc Trì";
			mapGroup = 8;
			break;
		case 11:
			mapName = "Sơn Lâm";
			break;
		case 100:
			mapName = "Nhà bán HP";
			break;
		case 101:
			mapName = "Nhà bán MP";
			break;
		case 102:
			mapName = "Nhà thợ rèn";
			break;
		case 70:
		case 80:
			mapGroup = 0;
			break;
		case 110:
			mapName = "Hang động";
			break;
		case 111:
			mapName = "Hang mãng xà";
			break;
		case 112:
			mapName = "Hang thằn lằn";
			break;
		case 202:
			mapName = "Đấu trường";
			mapGroup = 9;
			break;
		default:
			mapName = PlaceNames.nameForId(id);
			break;
		}
		mapName = PlaceNames.resolveName(mapName);
	}

	/**
	 * Draws only the cells in the world's view range. The tile sheet is a vertical strip in which
	 * id n starts at y = n * 16.
	 */
	public static final void drawTiles(Graphics g) {
		if (tileIds != null) {
			for (int x = Game.world.viewStartX; x < Game.world.viewEndX; x++) {
				for (int y = Game.world.viewStartY; y < Game.world.viewEndY; y++) {
					int id = TileMap.tileIds[(y * TileMap.mapWidth + x)];
					if (id != 255) {
						g.drawRegion(Assets.tileImage, 0, (id << TileMap.tileShift),
								16, 16, 0,
								(x << TileMap.tileShift), (y << TileMap.tileShift), 0);
					}
				}
			}
		}
	}

	/**
	 * Hashtable enumeration has no fixed order, so overlays are not drawn in grid order. The
	 * column test is widened by one tile on each side, and the row test includes viewEndY.
	 */
	public static final void drawTileObjects(Graphics g) {
		if (tileObjects.size() > 0) {
			for (Enumeration keys = tileObjects.keys(); keys
					.hasMoreElements();) {
				Integer k = (Integer) keys.nextElement();
				TileSprite2 tObj = ((TileSprite2) tileObjects
						.get(k));
				if (tObj.row >= Game.world.viewStartY
						&& tObj.row <= (Game.world.viewEndY)
						&& tObj.col >= (Game.world.viewStartX - 1)
						&& tObj.col <= (Game.world.viewEndX + 1)) {
					tObj.draw(g);
				}
			}
		}
	}

	/**
	 * Converts pixel coordinates to a cell by shifting by tileShift and returns true when every
	 * bit of flag is set; an index outside the array also counts as true. Example: pixel (40, 20)
	 * is cell (2, 1). Only the flat index is checked, so an x past the right edge reads a cell on
	 * the next row.
	 */
	public static final boolean hasFlag(int x, int y, int flag) {
		int idx = (y >> tileShift) * mapWidth
				+ (x >> tileShift);
		return idx < 0 || idx >= tileFlags.length
				|| (tileFlags[idx] & flag) == flag;
	}

	/**
	 * Uses the same cell lookup as hasFlag. A value of 2000000000 or more is an entry marker, and
	 * subtracting that base gives the position in tileEntries, which matches the order the entries
	 * were read; other cells and out-of-range pixels give null.
	 */
	public static final TileEntry getTileEntry(int x, int y) {
		if ((y >> tileShift) * mapWidth + (x >> tileShift) < tileFlags.length
				&& (y >> tileShift) * mapWidth + (x >> tileShift) >= 0) {
			int id = tileFlags[(y >> tileShift) * mapWidth
					+ (x >> tileShift)];
			if (id >= (2000000000)) {
				return (TileEntry) tileEntries
						.elementAt(id - (2000000000));
			}
		}
		return null;
	}
}
