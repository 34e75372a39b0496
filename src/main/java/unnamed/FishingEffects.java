package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FishingEffects: các hiệu ứng ngoại cảnh vẽ bằng code.
 *
 * Bao gồm:
 *  - Lớp màu theo giờ thật, mây trôi, vầng nắng.
 *  - Mặt nước: tìm vùng nước và điểm câu của bản đồ hiện tại.
 *  - Đi câu cá: quăng dây / cá cắn câu / giật cần, theo thông báo từ server.
 *  - Mốc đường đua và điểm máy dò trên bản đồ, minimap và mũi tên chỉ hướng.
 *  - Huy hiệu danh hiệu (mã 9600..).
 */
public final class FishingEffects {

	private static boolean isAllowed() {
		// Computed on the first call only and never refreshed.
		if (cachedAllowed < 0) cachedAllowed = SceneBackdrop.isPlaceholder() ? 1 : 0;
		return cachedAllowed == 0;
	}
	private static int cachedAllowed = -1;

	/** Giờ giả lập (0..23); <0 = đọc giờ hệ thống. */
	public static int hourOverride = -1;

	public static int getHour() {
		if (hourOverride >= 0) return hourOverride;
		try {
			Calendar c = Calendar.getInstance();
			return c.get(Calendar.HOUR_OF_DAY);
		} catch (Throwable t) {
			// If the clock read fails, noon is used, which draws no overlay.
			return 12;
		}
	}

	/**
	 * Độ đậm lớp tối (ARGB alpha) theo giờ: ban ngày trong suốt, 6h/18h nhẹ,
	 * 5h/19h đậm hơn, đêm đặc nhất.
	 */
	static int getOverlayAlpha(int hour) {
		// 6 and 18 are checked first because 6 falls inside the daytime range below.
		if (hour == 18 || hour == 6) return 0x38; // chạng vạng nhẹ
		if (hour < 19 && hour >= 6) return 0;     // ban ngày
		// 19 and 5 give 0x60; every remaining hour (20..4) gives 0x80.
		return hour != 19 && hour != 5 ? 0x80 : 0x60; // đêm / hoàng hôn-bình minh sâu
	}

	/** Vẽ lớp màu theo giờ; trong nhà thì bỏ qua. */
	public static void drawNightOverlay(Graphics g) {
		if (!isAllowed() || TileMap.isIndoor) return;
		int alpha = getOverlayAlpha(getHour());
		if (alpha <= 0) return;
		Game.resetGraphics(g);
		int color = alpha << 24 | 0x0B1440;
		fillTiledRect(g, 0, 0, Game.screenWidth, Game.screenHeight, color);
		// đủ tối thì thêm vài đốm sáng lấp lánh
		if (alpha >= 0x60) {
			int fc = Game.tick;
			for (int i = 0; i < 8; i++) {
				// Each sparkle is visible for 37 of every 60 frames and drifts up to 6 px sideways
				// while lit.
				int seed = (fc + i * 17) % 60;
				if (seed > 36) continue;
				int x = (i * 61 + fc / 3 + (seed < 18 ? seed : 36 - seed) / 3) % Game.screenWidth;
				// Assumes screenHeight is above 70; otherwise the modulo divisor is zero or
				// negative.
				int y = 30 + (i * 43 + fc / 7) % (Game.screenHeight - 70);
				g.setColor(seed > 10 && seed < 26 ? 0xFFF59A : 0xC8D860);
				g.fillRect(x, y, 2, 2);
			}
		}
	}

	/**
	 * Tô vùng bằng ô ảnh 32x32 một màu ARGB (cách có alpha trên MIDP); ảnh
	 * được cache theo màu, cache bị xoá khi vượt 12 màu.
	 */
	static void fillTiledRect(Graphics g, int x, int y, int w, int h, int argb) {
		Integer key = new Integer(argb);
		Image tile = (Image) imageCache.get(key);
		if (tile == null) {
			try {
				// The clear happens before the put, so the cache never holds more than 13 tiles.
				if (imageCache.size() > 12) imageCache.clear();
				int[] px = new int[32 * 32];
				for (int i = 0; i < px.length; i++) px[i] = argb;
				tile = Image.createRGBImage(px, 32, 32, true);
				imageCache.put(key, tile);
			} catch (Throwable t) {
				// If the tile image cannot be created, nothing is drawn.
				return;
			}
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// clipRect intersects with the current clip, so tiles overrunning the rect are cut off.
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += 32)
			for (int tx = x; tx < x + w; tx += 32)
				g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
		// Restores the caller's clip, which clipRect narrowed.
		g.setClip(cx, cy, cw, ch);
	}

	private static final Hashtable imageCache = new Hashtable();

	/**
	 * Mây: một lớp mờ phủ màn hình và bốn dải mây trôi ngang theo frameCount.
	 * alpha: 0..256 tỉ lệ mức mây.
	 */
	public static void drawClouds(Graphics g, int alpha) {
		if (alpha <= 0) return;
		Game.resetGraphics(g);
		// Example: alpha 256 gives shadow alpha 80; alpha 128 gives 40.
		int shadowAlpha = 80 * alpha >> 8;
		fillTiledRect(g, 0, 0, Game.screenWidth, Game.screenHeight,
			(shadowAlpha << 24) | 0xC8D0DA);
		int fc = Game.tick;
		int cloudAlpha = (64 * alpha) >> 8;
		for (int i = 0; i < 4; i++) {
			int cy = Game.screenHeight * (i * 2 + 1) / 9 + i * 13;
			int cw = Game.screenWidth * 3 / 4;
			// Each band wraps over screenWidth + cw, then shifts left by cw, so it enters fully
			// from off-screen left. Band i moves (i + 1) / 6 px per frame.
			int cx = (i * 97 + fc * (i + 1) / 6) % (Game.screenWidth + cw) - cw;
			fillTiledRect(g, cx, cy, cw, 10 + i * 3, (cloudAlpha << 24) | 0xE6ECF2);
			fillTiledRect(g, cx + 12, cy + 3, cw - 24, 4 + i, (cloudAlpha << 24) | 0xF4F8FC);
		}
	}

	/**
	 * Vầng nắng: quầng vàng phủ màn hình nhịp theo chu kỳ 80 khung, bốn tia
	 * chéo và lõi nắng ở góc trên phải. alpha: 0..256 tỉ lệ.
	 */
	public static void drawSun(Graphics g, int alpha) {
		if (alpha <= 0) return;
		Game.resetGraphics(g);
		int fc = Game.tick;
		// pulse rises from 18 to 27 over 40 frames, then falls back to 19. At full alpha the halo
		// stays between 41 and 45.
		int pulse = 18 + (fc % 80 < 40 ? fc % 40 / 4 : (40 - fc % 40) / 4);
		// quầng nắng phủ màn
		int haloAlpha = (32 + pulse / 2) * alpha >> 8;
		fillTiledRect(g, 0, 0, Game.screenWidth, Game.screenHeight,
			(haloAlpha << 24) | 0xFFD050);
		// tia chéo, lệch 1 ngang mỗi 2 dọc
		int rayAlpha = (48 + pulse) * alpha >> 8;
		for (int i = 0; i < 4; i++) {
			int sx = Game.screenWidth - 10 - i * Game.screenWidth / 5;
			for (int sy = 0; sy < Game.screenHeight; sy += 4) {
				int rx = sx - (sy / 2);
				fillTiledRect(g, rx, sy, 6 + i * 2, 4, (rayAlpha << 24) | 0xFFF2B0);
			}
		}
		// lõi nắng ở mép trên
		g.setColor(0xFFF0A0);
		g.fillArc(Game.screenWidth - 14, -14, 28, 28, 0, 360);
	}

	// =================== MẶT NƯỚC ===================

	private static final short[] lowTileIds = {8, 9, 10, 11, 12, 58, 60, 61, 62, 64, 65, 66, 67, 68,
		69, 72, 74, 75, 76, 78, 79, 80, 81, 82, 83};
	private static final short[] midTileIds = {3, 7, 9, 10, 11, 13, 14, 15, 16, 17, 18};
	private static final short[] highTileIds = {4, 22, 24, 25, 26, 28, 29, 30, 31, 32, 33,
		50, 52, 53, 54, 56, 57, 58, 59, 60, 61};

	/**
	 * Gán nhãn các vùng nước liên thông (4 hướng). Chỉ giữ vùng không chạm
	 * rìa bản đồ (cách 3 ô), từ 6 ô trở lên và không quá 40% diện tích;
	 * ô không thuộc vùng nào mang nhãn -1.
	 */
	public static int[] labelWaterRegions(boolean[] water, int width, int height) {
		int size = width * height;
		int[] labels = new int[size];
		for (int p = 0; p < size; p++) labels[p] = -1;
		byte[] visited = new byte[size];
		// Every cell is enqueued at most once overall, so a queue of map size never overflows.
		int[] queue = new int[size];
		// Example: a 30x20 map allows at most 240 cells per region.
		int maxArea = size * 40 / 100;
		int nextLabel = 0;
		for (int start = 0; start < size; start++) {
			if (!water[start] || visited[start] != 0) continue;
			int head = 0, tail = 0;
			queue[tail++] = start;
			visited[start] = 1;
			boolean touchesEdge = false;
			while (head < tail) {
				int p = queue[head++];
				int x = p % width, y = p / width;
				// A cell within 3 tiles of any border marks the whole region as edge-touching.
				// Example: width 20 keeps only regions whose x stays in 3..16.
				if (x <= 2 || y <= 2 || x >= width - 1 - 2 || y >= height - 1 - 2) touchesEdge = true;
				if (x > 0 && water[p - 1] && visited[p - 1] == 0) {
					visited[p - 1] = 1;
					queue[tail++] = p - 1;
				}
				if (x < width - 1 && water[p + 1] && visited[p + 1] == 0) {
					visited[p + 1] = 1;
					queue[tail++] = p + 1;
				}
				if (y > 0 && water[p - width] && visited[p - width] == 0) {
					visited[p - width] = 1;
					queue[tail++] = p - width;
				}
				if (y < height - 1 && water[p + width] && visited[p + width] == 0) {
					visited[p + width] = 1;
					queue[tail++] = p + width;
				}
			}
			if (!touchesEdge && tail >= 6 && tail <= maxArea) {
				// head and tail restart at 0 for each region, so queue[0..tail) holds exactly this
				// region's cells. Labels are numbered 0, 1, 2… with no gaps.
				for (int k = 0; k < tail; k++) labels[queue[k]] = nextLabel;
				nextLabel++;
			}
		}
		return labels;
	}

	/**
	 * Điểm bờ: ô đứng được (standable) không phải nước, sát một vùng nước có
	 * nhãn. Mỗi vùng lấy tối đa maxPerRegion điểm trải đều; mỗi phần tử là
	 * {nhãn, x, y}.
	 */
	public static Vector findShoreSpots(int[] labels, boolean[] standable, int width, int height, int maxPerRegion) {
		Vector candidates = new Vector();
		int regionCount = 0;
		for (int p = 0; p < labels.length; p++)
			if (labels[p] + 1 > regionCount) regionCount = labels[p] + 1;
		// Border rows and columns are skipped so the four neighbour indexes stay inside the array.
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				int p = y * width + x;
				// A null standable mask yields no candidates.
				if (standable != null && standable[p] && labels[p] < 0) {
					int[] neighbors = {p - 1, p + 1, p - width, p + width};
					for (int k = 0; k < 4; k++) {
						if (labels[neighbors[k]] >= 0) {
							candidates.addElement(new int[]{labels[neighbors[k]], x, y});
							break;
						}
					}
				}
			}
		}
		Vector result = new Vector();
		for (int region = 0; region < regionCount; region++) {
			Vector inRegion = new Vector();
			for (int k = 0; k < candidates.size(); k++) {
				int[] c = (int[]) candidates.elementAt(k);
				if (c[0] == region) inRegion.addElement(c);
			}
			int take = maxPerRegion < inRegion.size() ? maxPerRegion : inRegion.size();
			// Candidates are in row-major order and picked at evenly spaced indexes. Example: 10
			// candidates with take 3 gives indexes 0, 3, 6. maxPerRegion 0 gives none.
			for (int t = 0; t < take; t++) result.addElement(inRegion.elementAt(t * inRegion.size() / take));
		}
		return result;
	}

	/**
	 * Mask ô nước theo bộ tile: mã bộ tile >200 dùng bảng cao, <110 bảng
	 * thấp, còn lại bảng giữa. Tile âm hoặc ≥254 không phải nước.
	 */
	public static boolean[] buildTileMask(short[] tileIds, int escapeMapId) {
		boolean[] m = new boolean[256];
		// Example: tileset 200 is neither > 200 nor < 110, so it uses the middle table.
		short[] src = escapeMapId > 200 ? highTileIds : (escapeMapId < 110 ? lowTileIds : midTileIds);
		for (int i = 0; i < src.length; i++) m[src[i]] = true;
		boolean[] out = new boolean[tileIds.length];
		for (int p = 0; p < tileIds.length; p++) {
			int t = tileIds[p];
			// The < 254 bound also keeps t inside the 256-entry table.
			out[p] = t >= 0 && t < 254 && m[t];
		}
		return out;
	}

	/**
	 * Mask ô không mang cờ bit 2; tile ≥254, tile âm hoặc không có bảng cờ
	 * đều tính là true.
	 */
	public static boolean[] buildBlockMask(short[] tileIds, int[] tileFlags) {
		boolean[] out = new boolean[tileIds.length];
		for (int i = 0; i < tileIds.length; i++) {
			int t = tileIds[i];
			// tileFlags is indexed by cell position, not by tile id, so it must match tileIds in
			// length.
			out[i] = t >= 254 || t < 0 || tileFlags == null || (tileFlags[i] & 2) == 0;
		}
		return out;
	}

	private static short[] lastTiles;
	private static boolean[] waterMask;

	/** Điểm câu {x, y} (theo ô) của bản đồ hiện tại. */
	private static Vector spots = new Vector();
	private static int lastSpotKey = -1;

	/** Tính lại mask nước và điểm câu khi dữ liệu tile của bản đồ đổi. */
	private static void refreshSpots() {
		short[] tiles = TileMap.tileIds;
		// Compares array identity only. Recomputing happens when TileMap.tileIds is replaced, not
		// when the same array is edited in place.
		if (tiles == lastTiles) return;
		lastTiles = tiles;
		waterMask = null;
		if (lastSpotKey != (Game.world != null ? Game.world.mapId : (short) -2)) {
			spots = new Vector();
			lastSpotKey = -1;
		}
		if (tiles != null && (Game.world == null || !isSpecialId(Game.world.mapId))) {
			try {
				int width = TileMap.mapWidth;
				int height = TileMap.mapHeight;
				int[] labels = labelWaterRegions(buildTileMask(tiles, TileMap.mapId), width, height);
				boolean[] mask = new boolean[labels.length];
				boolean any = false;
				for (int i = 0; i < labels.length; i++) {
					mask[i] = labels[i] >= 0;
					any |= mask[i];
				}
				// No qualifying water leaves waterMask null, so hasFishNearby and findTargetTile
				// report nothing.
				if (!any) return;
				waterMask = mask;
				if (lastSpotKey < 0) {
					// One shore spot per region; results are kept in tile coordinates.
					Vector found = findShoreSpots(labels, buildBlockMask(tiles, TileMap.tileFlags), width, height, 1);
					Vector coords = new Vector();
					for (int i = 0; i < found.size(); i++) {
						int[] s = (int[]) found.elementAt(i);
						coords.addElement(new int[]{s[1], s[2]});
					}
					spots = coords;
				}
			} catch (Throwable t) {
				// Any failure while scanning leaves the map treated as having no water.
				waterMask = null;
			}
		}
	}

	// =================== ĐI CÂU CÁ ===================

	/**
	 * Pha đi câu: quăng dây (600ms) → chờ cá cắn → giật cần / kéo dây về
	 * (500ms). Không có cá cắn sau 30s, hoặc cắn mà 6s không có kết quả,
	 * thì huỷ.
	 */
	private static long castTime = -1;
	private static long biteTime = -1;
	private static long reelTime = -1; // lúc bắt đầu kéo dây về
	private static boolean hooked;
	private static int castDirection;
	private static int castStartX, castStartY; // vị trí lúc quăng; đi xa quá thì dừng câu
	private static int targetX, targetY;
	private static String lastMessage;
	// --- đường đua & máy dò ---
	private static int[] routeX, routeY;  // các mốc đường đua (ô), null = không đua
	private static int routeIndex;
	private static int markerMapId = -1;  // điểm máy dò: bản đồ + ô, hiện tối đa 3 phút
	private static int markerX, markerY;
	private static long markerTime;
	private static boolean markerHasCount;

	/** Bản đồ không tính điểm câu. */
	public static final int[] specialIds = {40, 42};

	public static boolean isSpecialId(int id) {
		for (int i = 0; i < specialIds.length; i++) if (specialIds[i] == id) return true;
		return false;
	}

	/** Người chơi có ở gần nước (trong phạm vi ±2 ô) không. */
	public static boolean hasFishNearby() {
		GameWorld w = Game.world;
		if (w == null || w.player == null) return false;
		refreshSpots();
		// Pixel positions divided by 16 give tile coordinates; the check covers a 5x5 block around
		// the player.
		int tx = w.player.x / 16, ty = w.player.y / 16;
		if (lastSpotKey >= 0 && lastSpotKey == w.mapId) {
			for (int i = 0; i < spots.size(); i++) {
				int[] s = (int[]) spots.elementAt(i);
				if (Math.abs(s[0] - tx) <= 2 && Math.abs(s[1] - ty) <= 2) return true;
			}
			return false;
		}
		boolean[] m = waterMask;
		if (m == null) return false;
		int w2 = TileMap.mapWidth, h2 = TileMap.mapHeight;
		for (int y = ty - 2; y <= ty + 2; y++)
			for (int x = tx - 2; x <= tx + 2; x++)
				if (x >= 0 && y >= 0 && x < w2 && y < h2 && m[y * w2 + x]) return true;
		return false;
	}

	/**
	 * Ô nước tốt nhất trong ±2 ô: ưu tiên gần, rồi ô nằm về phía đang quay
	 * mặt. Trả {x, y} theo ô hoặc null.
	 */
	public static int[] findNearestWater(boolean[] m, int w, int h, int ctx, int cty, int playerHeading) {
		if (m == null) return null;
		int dx = getDx(playerHeading), dy = getDy(playerHeading);
		int[] best = null;
		int bestScore = Integer.MAX_VALUE;
		for (int y = cty - 2; y <= cty + 2; y++) {
			for (int x = ctx - 2; x <= ctx + 2; x++) {
				if (x >= 0 && y >= 0 && x < w && y < h && m[y * w + x]) {
					int ox = x - ctx, oy = y - cty;
					int dist = (ox < 0 ? -ox : ox) + (oy < 0 ? -oy : oy);
					int dot = ox * dx + oy * dy;
					// Score is distance * 4, minus 6 if the tile lies in front of the heading,
					// plus 6 if behind. Example: a tile 2 ahead scores 2, one 1 to the side scores
					// 4, one 1 behind scores 10. Strict < keeps the first tile scanned on ties.
					int s = dist * 4 - (dot > 0 ? 6 : 0) + (dot < 0 ? 6 : 0);
					if (s < bestScore) {
						bestScore = s;
						best = new int[]{x, y};
					}
				}
			}
		}
		return best;
	}

	/** Hướng mặt từ vector (0=xuống 1=lên 2=trái 3=phải); vector 0 thì giữ hướng cũ. */
	static int getDirection(int dx, int dy, int keep) {
		if (dx == 0 && dy == 0) return keep;
		// Equal |dx| and |dy| resolve to left or right.
		return (dx < 0 ? -dx : dx) >= (dy < 0 ? -dy : dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0);
	}

	static int[] findTargetTile() {
		GameWorld w = Game.world;
		if (w == null || w.player == null) return null;
		refreshSpots();
		return findNearestWater(waterMask,
			TileMap.mapWidth, TileMap.mapHeight, w.player.x / 16, w.player.y / 16, w.player.width);
	}

	/** Gần nước và tìm được ô nước để thả câu. */
	public static boolean canCast() {
		return hasFishNearby() && findTargetTile() != null;
	}

	public static boolean castLine() {
		if (!canCast() || !startFishing()) {
			NoticeClassifier.showNoticeType("Hãy đứng gần mặt nước để câu cá", 2);
			return false;
		}
		return true;
	}

	public static boolean startFishing() {
		GameWorld w = Game.world;
		if (w == null || w.player == null) return false;
		int[] tile = findTargetTile();
		if (tile == null) return false;
		int tx = w.player.x / 16, ty = w.player.y / 16;
		// The player's width field serves as the heading: it is the fallback here and is
		// overwritten with the cast direction.
		castDirection = getDirection(tile[0] - tx, tile[1] - ty, w.player.width);
		w.player.width = (short) castDirection;
		targetX = tile[0] * 16 + 8;
		// Targets the tile's pixel centre horizontally and 2 px below its centre vertically.
		targetY = tile[1] * 16 + 10;
		castTime = System.currentTimeMillis();
		biteTime = -1;
		reelTime = -1;
		hooked = false;
		castStartX = w.player.x;
		castStartY = w.player.y;
		lastMessage = null;
		return true;
	}

	public static boolean isFishing() {
		return castTime >= 0;
	}

	public static boolean isBiting() {
		// True as soon as biteTime is set, even while it still lies in the future.
		return castTime >= 0 && biteTime >= 0 && reelTime < 0;
	}

	public static boolean isHooked() {
		return hooked;
	}

	/** Giật cần: chỉ được một lần mỗi lượt câu, trước khi kéo dây về. */
	public static boolean tryHook() {
		// Allowed once per cast and only before reeling starts.
		if (castTime < 0 || hooked || reelTime >= 0) return false;
		hooked = true;
		return true;
	}

	/** Kết thúc lượt câu và hiện thông báo kết quả còn giữ (nếu có). */
	private static void finishFishing() {
		castTime = -1;
		biteTime = -1;
		reelTime = -1;
		hooked = false;
		if (lastMessage != null) {
			String m = lastMessage;
			lastMessage = null;
			NoticeClassifier.showResult(m);
		}
	}

	/** Huỷ lượt câu, bỏ thông báo đang giữ. */
	private static void resetFishing() {
		castTime = -1;
		biteTime = -1;
		reelTime = -1;
		hooked = false;
		lastMessage = null;
	}

	/**
	 * Xử lý thông báo từ server. Trả true nếu thông báo đã được dùng cho
	 * hiệu ứng câu cá.
	 */
	public static boolean handleMessage(String msg) {
		if (msg == null) return false;
		// Route and detector info is read from every message first, including messages this method
		// consumes for fishing.
		parseNotice(msg);
		long now = System.currentTimeMillis();
		if (msg.startsWith("Cá cắn câu")) {
			// When no cast is running and none can be started, return false so the caller handles
			// the message itself.
			if (castTime < 0 && !startFishing()) return false;
			// A bite never starts before castTime + 600 ms, so it does not overlap the 600 ms cast
			// animation. Repeated bite messages keep the first biteTime.
			if (biteTime < 0) biteTime = Math.max(now, castTime + 600);
			NoticeClassifier.showNoticeType(msg, 2);
			return true;
		}
		if (msg.startsWith("Câu được")) {
			if (castTime < 0) startFishing();
			lastMessage = msg;
			if (castTime >= 0) {
				// Worked example: cast at t=0 and the result arrives at t=100 with no bite seen.
				// The bite is then shown at 600, the reel starts at 1500, and drawFishingLine
				// finishes and shows the held message at 2000.
				if (biteTime < 0) { // chưa thấy cá cắn: diễn nhanh cắn rồi kéo về
					biteTime = Math.max(now, castTime + 600);
					reelTime = biteTime + 900;
				} else {
					reelTime = now;
				}
				return true; // thông báo hiện khi kéo dây xong
			}
			// No cast could be started, so drop the held copy; returning false leaves the message
			// to the caller.
			lastMessage = null;
		} else if (castTime >= 0 && (msg.startsWith("Không câu được") || msg.indexOf("thoát mất") >= 0
			|| msg.startsWith("Chỉ có thể câu") || msg.indexOf("thả câu tiếp") >= 0
			|| msg.indexOf("mép nước") >= 0 || msg.indexOf("thể lực") >= 0
			|| msg.indexOf("mồi câu") >= 0 || msg.indexOf("tạm thời") >= 0)) {
			// Failure messages cancel a running cast and end auto fishing, which would only cast
			// again into the same refusal. The method still returns false, so the caller also
			// shows them.
			resetFishing();
			AutoFarm.stop();
		}
		return false;
	}

	/** Chỉ đọc thông tin đường đua / máy dò từ thông báo. */
	public static void processNotice(String msg) {
		if (msg != null) parseNotice(msg);
	}

	/** Mã danh hiệu thuộc dải 9600..9600+titles.length. */
	public static boolean isFishTitle(int title) {
		return title >= 9600 && title < 9600 + titles.length;
	}

	private static int getDx(int heading) {
		return heading == 2 ? -1 : heading == 3 ? 1 : 0;
	}

	private static int getDy(int heading) {
		return heading == 1 ? -1 : heading == 0 ? 1 : 0;
	}

	/** Vẽ cần, dây và phao theo pha câu (toạ độ thế giới). */
	private static void drawFishingLine(Graphics g) {
		if (castTime < 0) return;
		GameWorld w = Game.world;
		long now = System.currentTimeMillis();
		long elapsed = now - castTime;
		// Cancel if no bite comes within 30 s, or a shown bite gets no reel within 6 s. These
		// timeouts and the held result only advance when this runs each frame.
		if (biteTime < 0 && elapsed > 30000 || biteTime >= 0 && reelTime < 0 && now - biteTime > 6000) {
			resetFishing();
			return;
		}
		// Moving more than 24 px from the cast point ends the cast and still shows any held
		// result.
		if (Math.abs(w.player.x - castStartX) > 24 || Math.abs(w.player.y - castStartY) > 24) {
			finishFishing();
			return; // người chơi đã đi khỏi chỗ câu
		}
		int hdx = getDx(castDirection);
		int rodX = w.player.x + (hdx != 0 ? hdx * 10 : (targetX >= w.player.x ? 8 : -8));
		int rodY = w.player.y - 26;
		int tipX = targetX, tipY = targetY;
		int state; // 0 quăng, 1 phao nổi, 2 cá cắn, 3 kéo dây về
		// biteTime may lie in the future; until it is reached, biteAge is -1 and the bobber just
		// floats.
		long biteAge = biteTime >= 0 && now >= biteTime ? now - biteTime : -1;
		if (elapsed < 600) {
			state = 0;
			int p = (int) elapsed;
			tipX = rodX + (targetX - rodX) * p / 600;
			// Parabolic lift peaking at 18 px at p = 300.
			int arc = (int) ((long) p * (600 - p) * 18 / 90000);
			tipY = rodY + (targetY - rodY) * p / 600 - arc;
		} else if (reelTime >= 0 && now >= reelTime) {
			long c = now - reelTime;
			// After 500 ms of reeling the cast ends and the held message is shown.
			if (c >= 500) { finishFishing(); return; }
			state = 3;
			tipX = targetX + (int) ((rodX - targetX) * c / 500);
			tipY = targetY + (int) ((rodY - targetY) * c / 500);
		} else if (biteAge < 0) {
			state = 1;
			tipY = (int) (targetY + now / 300 % 2);
		} else {
			state = 2;
			// For the first 400 ms of a bite the bobber alternates 3 and 1 px every 100 ms, then
			// settles at 2.
			int jiggle = biteAge < 400 ? ((biteAge / 100 % 2) == 0 ? 3 : 1) : 2;
			tipY = targetY + jiggle;
			tipX = (int) (targetX + now / 50 % 2);
		}
		int startX = w.player.x + (hdx != 0 ? hdx * 2 : (rodX > w.player.x ? 3 : -3));
		int startY = w.player.y - 14;
		g.setColor(0x7A4A22);
		g.drawLine(startX, startY, rodX, rodY);
		g.setColor(0x9C6430);
		g.drawLine(startX + 1, startY, rodX + 1, rodY);
		g.setColor(0xE8EEF4);
		g.drawLine(rodX, rodY, tipX, tipY);
		if (state >= 1 && state <= 2) {
			int r = 3 + (int) (now / 120 % 8);
			g.setColor(state == 2 ? 0xFFFFFF : 0xBFE4FF);
			g.drawArc(tipX - r, tipY - r / 3 + 2, r * 2, r * 2 / 3 + 1, 0, 360);
			if (state == 2) {
				for (int i = 0; i < 5; i++) {
					int px = tipX - 6 + i * 3;
					int py = tipY - 2 - (int) (biteAge / 50 * (2 + i % 3) % 9);
					g.setColor(0xDFF3FF);
					g.fillRect(px, py, 2, 2);
				}
			}
		}
		g.setColor(0x1E2A44);
		g.fillArc(tipX - 3, tipY - 4, 7, 7, 0, 360);
		g.setColor(0xFFFFFF);
		g.fillArc(tipX - 2, tipY - 3, 5, 5, 0, 360);
		g.setColor(0xE3350D);
		g.fillArc(tipX - 2, tipY - 3, 5, 3, 0, 180);
		if (state == 2 && !hooked) {
			// dấu chấm than trên đầu người chơi
			int ex = w.player.x, ey = w.player.y - w.player.height - 22;
			UiDrawing.fillRoundRect(g, ex - 5, ey, 11, 14, 4, 0x26323C);
			UiDrawing.fillRoundRect(g, ex - 4, ey + 1, 9, 12, 3, 0xFFC824);
			g.setColor(0xE8312B);
			g.fillRect(ex - 1, ey + 3, 3, 5);
			g.fillRect(ex - 1, ey + 9, 3, 2);
		}
	}

	// =================== ĐƯỜNG ĐUA & MÁY DÒ ===================

	/** Đọc số nguyên không dấu tại pos[0], dời pos[0]; không có chữ số thì -1. */
	private static int parseNumber(String s, int[] pos) {
		int value = 0;
		boolean found = false;
		while (pos[0] < s.length() && s.charAt(pos[0]) >= '0' && s.charAt(pos[0]) <= '9') {
			value = value * 10 + (s.charAt(pos[0]) - '0');
			pos[0]++;
			found = true;
		}
		return found ? value : -1;
	}

	/** Đọc các cặp "(x,y)" từ vị trí from làm mốc đường đua. */
	private static void parseRoute(String s, int from) {
		Vector points = new Vector();
		int[] pos = {from};
		while (pos[0] < s.length()) {
			int open = s.indexOf('(', pos[0]);
			if (open < 0) break;
			pos[0] = open + 1;
			int px = parseNumber(s, pos);
			// Only the exact form "(x,y)" with no spaces counts. Malformed pairs are skipped, and
			// the scan resumes after their '('.
			if (px >= 0 && pos[0] < s.length() && s.charAt(pos[0]) == ',') {
				pos[0]++;
				int py = parseNumber(s, pos);
				if (py >= 0 && pos[0] < s.length() && s.charAt(pos[0]) == ')') {
					points.addElement(new int[]{px, py});
				}
			}
		}
		// A message with no valid pairs keeps the previous route and index.
		if (points.size() > 0) {
			routeX = new int[points.size()];
			routeY = new int[points.size()];
			for (int i = 0; i < points.size(); i++) {
				int[] p = (int[]) points.elementAt(i);
				routeX[i] = p[0];
				routeY[i] = p[1];
			}
			routeIndex = 0;
		}
	}

	/** Cập nhật mốc đường đua và điểm máy dò từ nội dung thông báo. */
	private static void parseNotice(String s) {
		try {
			int mark = s.indexOf("Mốc:");
			if (mark < 0) mark = s.indexOf("mốc:");
			if (mark < 0) mark = s.indexOf("(toạ độ ô):");
			// Branches are tried in order and each one returns, so one message updates at most one
			// of route, progress, finish or marker.
			if (mark >= 0 && (s.indexOf("XUẤT PHÁT") >= 0 || s.indexOf("Xuất phát") >= 0
				|| s.indexOf("đăng ký đua") >= 0)) {
				parseRoute(s, mark);
				return;
			}
			int passed = s.indexOf("Qua mốc ");
			if (passed >= 0 && routeX != null) {
				// The offset 8 skips "Qua mốc ". The number becomes routeIndex directly: "Qua mốc
				// 2" greys flags 1 and 2 and makes flag 3 current.
				int n = parseNumber(s, new int[]{passed + 8});
				if (n >= 0) routeIndex = n;
				return;
			}
			if (s.indexOf("Về đích") >= 0 || s.indexOf("Kết quả Đua") >= 0
				|| s.indexOf("hôm nay huỷ") >= 0) {
				routeX = null;
				routeY = null;
				return;
			}
			int detector = s.indexOf("Máy dò rung");
			if (detector >= 0) {
				GameWorld w = Game.world;
				// A null world or player throws here and is swallowed by the catch below, leaving
				// the marker unchanged.
				int tx = w.player.x / 16, ty = w.player.y / 16;
				int near = s.indexOf("khoảng ", detector);
				int dist = 0;
				if (near >= 0) dist = parseNumber(s, new int[]{near + 7});
				// If a message names both East and West, East wins; likewise South wins over
				// North.
				int dx = s.indexOf("Đông", detector) >= 0 ? 1 : s.indexOf("Tây", detector) >= 0 ? -1 : 0;
				int dy = s.indexOf("Nam", detector) >= 0 ? 1 : s.indexOf("Bắc", detector) >= 0 ? -1 : 0;
				if (dist < 0) dist = 0;
				int mx, my;
				// Distance is split across both axes. Example: 5 tiles south-east puts the marker
				// 2 tiles east and 3 tiles south.
				if (dx != 0 && dy != 0) { // hướng chéo: chia khoảng cách cho hai trục
					mx = tx + dx * (dist / 2);
					my = ty + dy * (dist - dist / 2);
				} else {
					mx = tx + dx * dist;
					my = ty + dy * dist;
				}
				markerMapId = w.mapId;
				markerX = mx;
				markerY = my;
				markerHasCount = dist > 0;
				markerTime = System.currentTimeMillis();
				return;
			}
			if (s.indexOf("Đào được") >= 0 || s.indexOf("đào hết") >= 0) {
				markerMapId = -1;
			}
		} catch (Throwable t) {}
	}

	/** Cờ mốc đường đua có số thứ tự; mốc hiện tại có vòng sáng. */
	private static void drawRouteFlag(Graphics g, int x, int y, int number, boolean current, boolean passed) {
		g.setColor(0x26323C);
		g.fillRect(x, y - 22, 2, 22);
		int color = passed ? 0x8A93A3 : current ? 0xFFC824 : 0xE8312B;
		g.setColor(0x26323C);
		g.fillTriangle(x + 2, y - 23, x + 2, y - 11, x + 15, y - 17);
		g.setColor(color);
		g.fillTriangle(x + 2, y - 21, x + 2, y - 13, x + 12, y - 17);
		Fonts.light.drawString(g, String.valueOf(number), x + 5, y - 20, 0);
		if (current) {
			// Ring radius cycles 6..13 px every 16 frames.
			int r = 6 + Game.tick % 16 / 2;
			g.setColor(0xFFC824);
			g.drawArc(x - r, y - r / 2, r * 2, r, 0, 360);
		}
	}

	/** Vẽ cờ đường đua và điểm máy dò (toạ độ thế giới). */
	private static void drawMarkers(Graphics g) {
		GameWorld w = Game.world;
		if (routeX != null && w.mapId == 18) {
			for (int i = 0; i < routeX.length; i++) {
				drawRouteFlag(g, routeX[i] * 16 + 8, routeY[i] * 16 + 14, i + 1, i == routeIndex, i < routeIndex);
			}
		}
		if (markerMapId >= 0 && markerMapId == w.mapId) {
			// The 180000 ms (3 minute) expiry is only checked here, so the minimap and the arrow
			// keep showing the marker until this runs.
			if (System.currentTimeMillis() - markerTime > 180000L) {
				markerMapId = -1;
				return;
			}
			int px = markerX * 16 + 8;
			int py = markerY * 16 + 8;
			int r = 10 + Game.tick % 20 / 2;
			g.setColor(0x7A4A22);
			g.drawArc(px - r, py - r / 2, r * 2, r, 0, 360);
			g.setColor(0xFFC824);
			g.drawArc(px - 8, py - 4, 16, 8, 0, 360);
			g.setColor(0x26323C);
			g.drawLine(px - 4, py - 2, px + 4, py + 2);
			g.drawLine(px - 4, py + 2, px + 4, py - 2);
			if (markerHasCount) {
				Fonts.light.drawString(g, "?", px + 7, py - 12, 0);
			}
		}
	}

	/** Mũi tên ở mép màn hình chỉ tới mốc/điểm dò khi nó nằm ngoài màn hình. */
	private static void drawOffscreenArrow(Graphics g) {
		GameWorld w = Game.world;
		int tx = -1;
		int ty = -1;
		// The current route flag takes priority over the detector marker. Once every flag is
		// passed, the marker is used instead.
		if (routeX != null && w.mapId == 18 && routeIndex < routeX.length) {
			tx = routeX[routeIndex] * 16 + 8;
			ty = routeY[routeIndex] * 16 + 8;
		} else if (markerMapId >= 0 && markerMapId == w.mapId) {
			tx = markerX * 16 + 8;
			ty = markerY * 16 + 8;
		}
		if (tx < 0) return;
		int sx = tx - GameWorld.cameraX;
		int sy = ty - GameWorld.cameraY;
		// No arrow while the target sits inside the view, excluding 8 px at each side, 30 px at
		// the top and 62 px at the bottom.
		if (sx >= 8 && sx < Game.screenWidth - 8 && sy >= 30 && sy < Game.screenHeight - 62) return;
		int cx = Game.centerX;
		int cy = Game.centerY;
		int dx = sx - cx;
		int dy = sy - cy;
		int adx = dx < 0 ? -dx : dx;
		int ady = dy < 0 ? -dy : dy;
		int rangeX = Game.centerX - 14;
		int rangeY = Game.centerY - 62;
		int ax;
		int ay;
		// Cross-multiplies to compare slopes without dividing. This decides whether the line from
		// the centre leaves the rangeX by rangeY box through a side edge or through the top/bottom
		// edge.
		if (adx * rangeY > ady * rangeX) {
			ax = cx + (dx > 0 ? rangeX : -rangeX);
			ay = cy + dy * rangeX / (adx == 0 ? 1 : adx);
		} else {
			ay = cy + (dy > 0 ? rangeY : -rangeY);
			ax = cx + dx * rangeY / (ady == 0 ? 1 : ady);
		}
		Game.resetGraphics(g);
		UiDrawing.fillRoundRect(g, ax - 7, ay - 7, 14, 14, 7, 0x26323C);
		UiDrawing.fillRoundRect(g, ax - 6, ay - 6, 12, 12, 6, routeX != null && w.mapId == 18 ? 0xFFC824 : 0xC08040);
		g.setColor(0x26323C);
		int ux = dx == 0 ? 0 : dx > 0 ? 1 : -1;
		int uy = dy == 0 ? 0 : dy > 0 ? 1 : -1;
		// gần thẳng trục thì chỉ theo một trục
		if (adx > ady * 2) {
			uy = 0;
		} else if (ady > adx * 2) {
			ux = 0;
		}
		// Tip 5 px along the direction; the two base corners sit 4 px to each side and 2 px back.
		g.fillTriangle(ax + ux * 5, ay + uy * 5, ax - uy * 4 - ux * 2, ay + ux * 4 - uy * 2,
			ax + uy * 4 - ux * 2, ay - ux * 4 - uy * 2);
	}

	// =================== DANH HIỆU ===================

	public static final String[] titles = {
		"Nhiếp ảnh tập sự", "Thợ săn khoảnh khắc", "Nhà sinh thái học", "Huyền thoại ống kính",
		"Ngư phủ bậc thầy", "Nhà khảo cổ", "Đầu bếp Poké", "Dược sư",
		"Nhà vườn xanh", "Nhà nhân giống", "Thợ săn shiny", "Vua tốc độ",
		"Thánh đồ Pokémon", "Nhà vô địch giải tuần", "Nhà thám hiểm vùng", "Bạn của muôn loài"
	};
	// biểu tượng của từng danh hiệu
	private static final byte[] titleIcons = {15, 15, 10, 15, 21, 20, 2, 18, 10, 16, 15,
		14, 24, 12, 4, 16};
	// màu nền của từng danh hiệu
	private static final byte[] titleColors = {0, 0, 4, 10, 2, 8, 1, 7, 4, 17, 3, 9, 10,
		6, 14, 17};

	/** Chỉ số danh hiệu đầu tiên trong dải 9600.., hoặc -1. */
	public static int findFishTitle(short[] titleIds) {
		if (titleIds == null) return -1;
		for (int i = 0; i < titleIds.length; i++)
			if (isFishTitle(titleIds[i])) return titleIds[i] - 9600;
		return -1;
	}

	/** Huy hiệu danh hiệu, canh giữa theo cx, đáy tại y. */
	public static void drawTitleBadge(Graphics g, int cx, int y, int idx) {
		// idx is only bounded by titles.length, so titleIcons and titleColors need at least that
		// many entries.
		if (idx < 0 || idx >= titles.length) return;
		Fonts f = Fonts.light;
		String text = titles[idx];
		// 22 px added for the icon on the left plus padding; the text starts at x + 17.
		int w = f.stringWidth(text) + 22;
		int h = 15;
		int x = cx - w / 2, top = y - h;
		int c = ColorUtil.typeColor(titleColors[idx]);
		UiDrawing.fillRoundRect(g, x, top, w, h, 7, 0x26323C);
		UiDrawing.fillGradientRoundRect(g, x + 1, top + 1, w - 2, h - 2, 6,
			UiDrawing.lerpColor(c, 0x000000, 1, 3), UiDrawing.lerpColor(c, 0x000000, 3, 5));
		g.setColor(UiDrawing.lerpColor(c, 0xFFFFFF, 1, 2));
		g.fillRect(x + 6, top + 2, w - 12, 1);
		Image im = ColorUtil.loadIcon(titleIcons[idx], 1);
		if (im != null) g.drawImage(im, x + 9, top + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		f.drawString(g, text, x + 17, top + 1, 0);
	}

	// =================== ĐIỂM CÂU TRÊN MAP ===================

	/** Vẽ các điểm câu. */
	public static void drawSpots(Graphics g) {
		// Spots are in tile units and are drawn unscaled, like the minimap's route and marker
		// points.
		refreshSpots();
		for (int i = 0; i < spots.size(); i++) {
			int[] s = (int[]) spots.elementAt(i);
			int sx = s[0], sy = s[1];
			g.setColor(0xE3350D);
			g.fillRect(sx - 1, sy - 1, 3, 1);
			g.setColor(0xFFFFFF);
			g.fillRect(sx - 1, sy, 3, 2);
			g.setColor(0xC08040);
			g.fillRect(sx, sy - 2, 1, 1);
		}
	}

	/** Vẽ điểm câu, mốc đường đua và điểm máy dò lên minimap. */
	public static void drawMinimapMarkers(Graphics g) {
		GameWorld w = Game.world;
		if (w == null) return;
		try {
			// A failure while drawing spots does not stop route and marker drawing.
			drawSpots(g);
		} catch (Throwable t) {}
		if (routeX != null && w.mapId == 18) {
			for (int i = 0; i < routeX.length; i++) {
				g.setColor(0x26323C);
				g.fillRect(routeX[i] - 2, routeY[i] - 2, 5, 5);
				g.setColor(i == routeIndex ? 0xFFC824 : i < routeIndex ? 0x8A93A3 : 0xE8312B);
				g.fillRect(routeX[i] - 1, routeY[i] - 1, 3, 3);
			}
		}
		// The marker blinks, showing 7 of every 10 frames.
		if (markerMapId >= 0 && markerMapId == w.mapId && Game.tick % 10 < 7) {
			g.setColor(0x7A4A22);
			g.fillRect(markerX - 2, markerY - 2, 5, 5);
			g.setColor(0xFFC824);
			g.fillRect(markerX - 1, markerY - 1, 3, 3);
		}
	}

	/** Vẽ mốc, dây câu và mũi tên chỉ hướng trong toạ độ thế giới. */
	public static void drawWorldEffects(Graphics g) {
		GameWorld w = Game.world;
		if (w != null && w.player != null) {
			try {
				Game.resetGraphics(g);
				g.translate(-GameWorld.cameraX, -GameWorld.cameraY);
				// Markers go under the line, and the arrow goes on top. resetClip after the try
				// runs even when drawing fails.
				drawMarkers(g);
				drawFishingLine(g);
				drawOffscreenArrow(g);
			} catch (Throwable t) {}
			Game.resetGraphics(g);
		}
	}
}
