package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The world map, drawn over the world while open: the zone node map (SkillTreeMap) with the marker
 * on the chosen place. Arrow keys or a tap choose a place; fire or a second tap on it travels there
 * (TravelAction), or reloads the map when it is the current one (ReloadMapAction). Right soft key or
 * a tap outside closes it.
 */
public final class WorldMapScene {
    static boolean open;
    /** Index of the chosen place in SkillTreeMap.NODE_IDS. */
    static int selected;

    /** Opens on the current map's place, or the first place when the map is no node. */
    static void show() {
        selected = Math.max(0, SkillTreeMap.indexOfNode(TileMap.mapId));
        open = true;
        EnvironmentController.fireFx(3);
    }

    static void close() {
        open = false;
        EnvironmentController.fireFx(1);
    }

    // Returns {x, y, width, height} of the panel.
    static int[] panelRect() {
        int w = Math.min(Game.screenWidth - 16, 360), h = Math.min(Game.screenHeight - 16, 240);
        return new int[]{(Game.screenWidth - w) / 2, (Game.screenHeight - h) / 2, w, h};
    }

    static void paint(Graphics g) {
        if (!open) return;
        int[] r = panelRect();
        PanelRenderer.drawAdaptiveWindowFrame(g, r[0], r[1], r[2], r[3]);
        g.translate(r[0], r[1]);
        g.setColor(0xFFFFFF);
        Fonts.light.drawString(g, "Bản đồ thế giới", r[2] / 2, 8, 2);
        SkillTreeMap.drawSelectedNode(g, SkillTreeMap.NODE_IDS[selected], r[2], r[3]);
        Game.resetGraphics(g);
    }

    /** The place: travel to it, or reload the map when the player stands on it. */
    static void go() {
        close();
        int mapId = SkillTreeMap.NODE_IDS[selected];
        if (mapId == TileMap.mapId) {
            new ReloadMapAction(Game.world).run();
            return;
        }
        MapData target = new MapData();
        target.mapId = mapId;
        new TravelAction(target, PlaceNames.nameForId(mapId)).run();
    }

    static boolean handleKey(int key) {
        if (!open) return false;
        int action = 0;
        try { action = Game.canvas.getGameAction(key); } catch (Throwable t) { }
        int n = SkillTreeMap.NODE_IDS.length;
        if (key == -7) close();
        else if (key == -5 || action == Canvas.FIRE) go();
        else if (action == Canvas.LEFT || action == Canvas.UP) selected = (selected + n - 1) % n;
        else if (action == Canvas.RIGHT || action == Canvas.DOWN) selected = (selected + 1) % n;
        return true;
    }

    /** A tap on a place chooses it, a second tap goes there; a tap outside the panel closes. */
    static void handleTouch() {
        if (!Game.pointerReleased) return;
        Game.pointerReleased = false;
        Game.pointerPressed = false;
        int[] r = panelRect();
        if (!GameHud.isInRect(Game.pointerX, Game.pointerY, r[0], r[1], r[2], r[3])) {
            close();
            return;
        }
        int x = Game.pointerX - r[0], y = Game.pointerY - r[1];
        short[][] pos = SkillTreeMap.NODE_POSITIONS;
        for (int i = 0; i < pos.length; i++) {
            if (Math.abs(SkillTreeMap.scaleX(pos[i][0], r[2]) - x) <= 12 && Math.abs(SkillTreeMap.scaleY(pos[i][1], r[3]) - y) <= 10) {
                if (i == selected) go();
                else selected = i;
                return;
            }
        }
    }
}
