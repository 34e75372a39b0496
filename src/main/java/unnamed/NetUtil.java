/*
 * Static helpers that send a report packet with client and device details, run small world and
 * server-list handlers that swallow errors, and manage a touch overlay for auto battle.
 * tickOverlay and paintOverlay are the per-frame entry points: the tick takes pointer events
 * inside a 38-pixel box and toggles AutoBattle, and the paint draws weather, the toggle and the
 * auto battle status.
 */
package unnamed;

import game.GameMidlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NetUtil {

	public static boolean sendReport(String endpoint, String msg, String extra) {
		return buildAndSendReport(endpoint, msg, extra);
	}

	/** Stable per-install identifier, generated once and cached in the save store. */
	static String loadOrCreateDeviceId() {
		String cached = null;
		try {
			cached = SaveStorage.readString("kpahmay");
		} catch (Throwable t) {
			cached = null;
		}
		// A read that throws, or a cached id shorter than 16 characters, leads to a new id; a
		// generated one is "j2me-" plus 24 characters, 29 in all.
		if (cached != null && cached.length() >= 16) return cached;
		Random rng = new Random(System.currentTimeMillis() ^ (Runtime.getRuntime().freeMemory() << 21) ^ System.identityHashCode(new Object()));
		StringBuffer id = new StringBuffer("j2me-");
		String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < 24; i++) {
			int r = rng.nextInt();
			// The unsigned shift makes r non-negative, so r % 36 is a valid index 0..35.
			r = r >>> 1;
			id.append(alphabet.charAt(r % alphabet.length()));
		}
		String out = id.toString();
		try {
			// A failed write is ignored, so the next call generates another new id.
			SaveStorage.writeString("kpahmay", out);
		} catch (Throwable t) {}
		return out;
	}

	/** Sends the first packet with the given strings plus client, screen and device details. */
	static boolean buildAndSendReport(String endpoint, String msg, String extra) {
		try {
			CacheEntry2 p = new CacheEntry2((byte) 1);
			p.getOutput().writeUTF(endpoint);
			p.getOutput().writeUTF(msg);
			p.getOutput().writeUTF(extra);
			p.getOutput().writeUTF(System.getProperty("microedition.platform"));
			p.getOutput().writeUTF(GameMidlet.clientVersion);
			p.getOutput().writeUTF(GameMidlet.clientBuild);
			p.getOutput().writeUTF(GameMidlet.clientChannel);
			p.getOutput().writeByte(0);
			p.getOutput().writeShort(Game.screenWidth);
			p.getOutput().writeByte(Game.touchEnabled ? 0xFF : 0x00);
			p.getOutput().writeByte(GameClient.getInstance().getSetting(Background.backgroundId));
			p.getOutput().writeUTF(loadOrCreateDeviceId());
			p.getOutput().writeInt(907);
			p.getOutput().writeInt(NetworkSession.getCapabilities());
			GameClient.getInstance().connection.offer(p);
			p.close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean sendPacket(CacheEntry2 p) {
		try {
			return AutoBattle.handleMessage(p);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Only the type and effect id are used, and the result is false whether or not removal
	 * succeeded.
	 */
	public static boolean clearEffectsByType(byte effectType, short pax, short effectId, short sax, short pay) {
		try {
			removeMatchingEffects(effectType, effectId);
		} catch (Throwable t) {}
		return false;
	}

	// Removes active objects of type 1 with this id from the world's object list.
	private static void removeMatchingEffects(byte effectType, short effectId) {
		if (effectType != 1) return;
		if (Game.world == null) return;
		Vector objects = GameWorld.effects;
		// Walking backwards lets removeElementAt drop an element without shifting the ones still
		// to visit.
		for (int i = objects.size() - 1; i >= 0; i--) {
			if (!(objects.elementAt(i) instanceof Sprite3)) continue;
			Sprite3 slot = (Sprite3) objects.elementAt(i);
			if (slot.type != 1) continue;
			// Finished objects stay in the list; only unfinished ones with a matching id are
			// removed.
			if (slot.id != effectId || slot.finished) continue;
			objects.removeElementAt(i);
		}
	}

	public static boolean clearTarget(short index) {
		try {
			GameWorld w = Game.world;
			// The pending index is cleared only when it equals the given index; the method returns
			// false in every case.
			if (w != null && w.pendingIndex == (int) index) w.pendingIndex = -1;
		} catch (Throwable t) {}
		return false;
	}

	public static boolean loadServers() {
		try {
			Background.getInstance().reset();
		} catch (Throwable t) {}
		return false;
	}

	public static boolean resetServers() {
		try {
			Background.getInstance().reset();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static void tickOverlay() {
		try {
			handleOverlayTouch();
			AutoBattle.update();
		} catch (Throwable t) {}
	}

	public static void paintOverlay(Graphics g) {
		try {
			WeatherEffects.render(g);
		} catch (Throwable t) {}
		// Each layer has its own catch, so a failure in one does not stop the others from drawing.
		try {
			drawAutoToggle(g);
		} catch (Throwable t) {}
		try {
			// The status line sits below the two top HUD rows.
			AutoBattle.render(g, 2 * GameScreen.rowHeight);
		} catch (Throwable t) {}
	}

	static int overlayX() {
		// The 38-pixel box sits 6 pixels from the right edge at a third of the height; on a
		// 240x320 screen it spans x 196..233 and y 106..143.
		return Game.screenWidth - 38 - 6;
	}

	static int overlayY() {
		return Game.screenHeight / 3;
	}

	/** The auto toggle is a touch button: it shows while the touch HUD is on. */
	static boolean isOverlayActive() {
		return WeatherHud.isTouchMode();
	}

	static boolean isInsideOverlay(int x, int y) {
		if (!isOverlayActive()) return false;
		if (Game.currentScreen != Game.world) return false;
		int ox = overlayX();
		int oy = overlayY();
		return (x >= ox && x < ox + 38 && y >= oy && y < oy + 38);
	}

	private static void handleOverlayTouch() {
		if (!isOverlayActive() || Game.currentScreen != Game.world || Game.menu.visible || Game.dialog != null) return;
		// A press inside the box is consumed. A release toggles auto battle only when both the
		// press and the release points are inside.
		if (Game.pointerPressed && isInsideOverlay(Game.pressX, Game.pressY)) Game.pointerPressed = false;
		if (Game.pointerReleased && isInsideOverlay(Game.pressX, Game.pressY) && isInsideOverlay(Game.pointerX, Game.pointerY)) {
			Game.pointerReleased = false;
			AutoBattle.toggle();
		}
	}

	private static void drawAutoToggle(Graphics g) {
		if (!isOverlayActive() || Game.currentScreen != Game.world) return;
		int r = 16;
		// The circle is centred in the box one pixel above the middle. Three filled discs of
		// diameter 34 (dark, shifted down), 32 and 26 form an outline, a rim and a face, coloured
		// by AutoBattle.running.
		int cx = overlayX() + 19;
		int cy = overlayY() + 19 - 1;
		boolean on = AutoBattle.running;
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0x141414);
		g.fillArc(cx - r - 1, cy - r + 1, (r << 1) + 2, (r << 1) + 2, 0, 360);
		g.setColor(on ? 0xFFD870 : 0xB4B4B4);
		g.fillArc(cx - r, cy - r, (r << 1), (r << 1), 0, 360);
		g.setColor(on ? 0x2E9E48 : 0x4A4A4A);
		g.fillArc(cx - r + 3, cy - r + 3, (r << 1) - 6, (r << 1) - 6, 0, 360);
		// The caption sits fh-1 pixels above the centre, and the on/off word starts at the centre.
		int fh = Fonts.fonts[0].getHeight();
		Fonts.fonts[0].drawString(g, "Tự động", cx, cy - fh + 1, 0x2);
		Fonts.fonts[0].drawString(g, on ? "Bật" : "Tắt", cx, cy, 0x2);
	}
}
