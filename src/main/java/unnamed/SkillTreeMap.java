package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Node map: node positions scaled into the panel, each joined to its nearest
 * neighbours, with a pulsing marker on the selected node and a caption.
 */
public final class SkillTreeMap {

    /** The 29 node positions, paired by index with NODE_IDS. */
    static final short[][] NODE_POSITIONS = {
        {40,150},{30,128},{28,100},{55,112},{80,140},{82,118},
        {84, 98},{70, 80},{60, 64},{45, 56},{100,78},{108, 58},
        {130,62},{160,60},{140,82},{160,86},{182,92},{135,118},{178,118},
        {150,150},{ 55,140},{30, 74},{152,104},{118,128},{170,138},
        {184,156},{130,158},{112,164},{94, 166}
    };

    /** Object ids of the 29 nodes, in NODE_POSITIONS order. */
    static final int[] NODE_IDS = {
        43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,
        160,161,162,163,164,165,280,281,282
    };

    /** Node position -> panel coordinates for a panel of size mapW x mapH. */
    static int scaleX(int x, int mapW) { return 6 + ((x - 14) * (mapW - 12) / 172); }
    /**
     * Maps y 48..170 onto 34..mapH-10, and x (above) maps 14..186 onto 6..mapW-6. For example,
     * with mapH 166, y 109 becomes 34 + 61*122/122 = 95.
     */
    static int scaleY(int y, int mapH) { return 34 + ((y - 48) * (mapH - 44) / 122); }

    /** Index of an object id in NODE_IDS (-1 if it is not a node). */
    public static int indexOfNode(int objectId) {
        // Linear search where the first match wins. NODE_IDS holds no duplicates, so every node id
        // resolves to exactly one index.
        for (int i = 0; i < NODE_IDS.length; i++) if (NODE_IDS[i] == objectId) return i;
        return -1;
    }

    /** Default node map with the node of objectId selected and its place name as caption. */
    public static void drawSelectedNode(Graphics g, int objectId, int w, int h) {
        // An id that is not a node gives sel -1, so no node is highlighted. If nameForId returns
        // null, the caption falls back to the PlaceNames.names rule, which -1 fails, so no caption is
        // drawn.
        drawGraphLabeled(g, NODE_POSITIONS, indexOfNode(objectId), w, h,
                PlaceNames.nameForId(objectId));
    }

    /**
     * With no override, a caption appears only when sel indexes PlaceNames.names.
     */
    public static void drawGraph(Graphics g, short[][] pos, int sel, int w, int h) {
        drawGraphLabeled(g, pos, sel, w, h, null);
    }

    /**
     * Each pos entry is {x, y} in node space. A sel outside 0..n-1 draws no marker.
     */
    public static void drawGraphLabeled(Graphics g, short[][] pos, int sel, int w, int h,
            String labelOverride) {
        int n = pos.length;
        int[] sx = new int[n], sy = new int[n];
        for (int i = 0; i < n; i++) { sx[i] = scaleX(pos[i][0], w); sy[i] = scaleY(pos[i][1], h); }

        // Art area is inset 4px at the sides and bottom, with its top at 29.
        int ax = 4, ay = 29, aw = w - 8, ah = h - 33;
        UiDrawing.fillGradientRoundRect(g, ax, ay, aw, ah, 3, 0x5FA8E0, 0x2E6FB8);
        // clipRect only intersects, so the incoming clip is saved here and restored before the
        // caption.
        int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
        g.clipRect(ax, ay, aw, ah);
        // moving background streaks
        g.setColor(0x8CC4F0);
        for (int b = 0; b < 14; b++) {
            // Streaks drift right 1px every 4 ticks and wrap within aw. aw and ah - 8 are
            // divisors, so w must exceed 8 and h must exceed 41.
            int bx = ax + ((b * 53 + (Game.tick / 4)) % aw);
            int by = ay + 6 + ((b * 37) % (ah - 8));
            g.fillRect(bx, by, 4, 1);
        }

        for (int i = 0; i < n; i++) {
            // All cream halos are drawn before all green ones, so green halos cover the
            // neighbouring cream rims.
            UiDrawing.fillRoundRect(g, sx[i]-15, sy[i]-12, 30, 24, 11, 0xE8D8A0); // halo
        }
        for (int i = 0; i < n; i++) {
            UiDrawing.fillRoundRect(g, sx[i]-13, sy[i]-10, 26, 20, 9, 0x78C850);  // halo
        }
        // Links: each node joins its two nearest neighbours
        g.setColor(0xF0E2B0);
        for (int i = 0; i < n; i++) {
            // Tracks the two smallest squared distances. Ties keep the earlier index, so links are
            // not symmetric and a pair can be drawn twice.
            int na = -1, nb = -1, da = Integer.MAX_VALUE, db = Integer.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                if (j == i) continue;
                int ddx = sx[j]-sx[i], ddy = sy[j]-sy[i], d = ddx*ddx + ddy*ddy;
                // Nodes that scale onto the same pixel are skipped, so no zero-length link is
                // drawn.
                if (d == 0) continue;
                // A new nearest pushes the old nearest down to second place.
                if (d < da) { db = da; nb = na; da = d; na = j; }
                else if (d < db) { db = d; nb = j; }
            }
            if (na >= 0) {
                g.drawLine(sx[i], sy[i], sx[na], sy[na]);
                // The nearest link is drawn 2px thick and the second nearest 1px.
                g.drawLine(sx[i], sy[i]+1, sx[na], sy[na]+1);
            }
            if (nb >= 0) g.drawLine(sx[i], sy[i], sx[nb], sy[nb]);
        }
        // Nodes: coloured dots on dark chips
        for (int i = 0; i < n; i++) {
            // Dots are drawn after the links so that link ends sit under them.
            UiDrawing.fillRoundRect(g, sx[i]-4, sy[i]-4, 9, 9, 4, 0x26323C);
            UiDrawing.fillRoundRect(g, sx[i]-3, sy[i]-3, 7, 7, 3, i == sel ? 0xFFC824 : 0xE8312B);
            g.setColor(0xFFFFFF); g.fillRect(sx[i]-1, sy[i]-2, 2, 1);    // chip highlight
        }
        // Selected marker
        if (sel >= 0 && sel < n) {
            // Radius pulses 7 for six ticks, then 6 for six ticks.
            int r = 6 + ((Game.tick % 12) < 6 ? 1 : 0);
            g.setColor(0xFFC824);
            g.drawArc(sx[sel]-r, sy[sel]-r, r*2, r*2, 0, 360);
            // The icon sits 18px above the node. Within 11px of the art top it moves 18px below
            // instead.
            int my = sy[sel]-18; if (my < ay+11) my = sy[sel]+18; // flip below near top edge
            // the hero's icon rides the marker; falls back to the compass
            short ic = (Game.world != null && Game.world.player != null) ? Game.world.player.species : (short) 0;
            // ic is positive only when the world and its player are non-null, and the dereference depends
            // on that. The compass is drawn when there is no icon or drawIcon returns false.
            if (!(ic > 0 && SpriteCache.drawIcon(g, ic, Game.world.player.form, sx[sel], my, 22)))
                UiDrawing.drawCompass(g, sx[sel], my, 7, 0);
        }
        // Restored before the caption, which lies below the art area.
        g.setClip(cx, cy, cw, ch);

        // Place name caption; explicit label overrides the node name
        if (labelOverride != null || (sel >= 0 && sel < PlaceNames.names.length)) {
            String name = (labelOverride != null) ? labelOverride
                                                  : LocationLookup.findNameOrDefault(sel, PlaceNames.names[sel]);
            // The pill is 12px wider than the text, centred, and placed 20px above the bottom.
            int lw = Fonts.light.measure(name)+12;
            UiDrawing.fillRoundRect(g, w/2-lw/2, h-20, lw, 15, 6, 0x26323C);
            UiDrawing.fillGradientRoundRect(g, w/2-lw/2+1, h-19, lw-2, 13, 5, 0x2FCDBE, 0x34434F);
            Fonts.light.drawText(g, name, w/2, h-20, 2);
        }
    }
}
