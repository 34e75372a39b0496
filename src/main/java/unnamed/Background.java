package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import game.GameMidlet;

/**
 * The login backdrop, and the server list the login connects to: names, ports and hosts as
 * SaveStorage.saveServerList stores them in "nqshIP". Without a stored list, the JAD setting
 * "HTBB-May-Chu" ("name:host:port") gives the one server.
 */
public final class Background {
    private static Background instance;
    public static String[] names;
    public static short[] sizes;
    public static String[] labels;
    /** Index of the chosen server. */
    public static int backgroundId;

    public static Background getInstance() {
        if (instance == null) instance = new Background();
        return instance;
    }

    private Background() {
        reset();
    }

    /** Reloads the server list: the stored one if any, else the JAD setting. */
    public void reset() {
        byte[] data = SaveStorage.readRecord("nqshIP");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readByte();
                String[] nm = new String[n], hs = new String[n];
                short[] ps = new short[n];
                for (int i = 0; i < n; i++) {
                    nm[i] = in.readUTF();
                    ps[i] = in.readShort();
                    hs[i] = in.readUTF();
                }
                setList(nm, ps, hs);
                return;
            } catch (Exception e) {
            }
        }
        String s = GameMidlet.instance == null ? null : GameMidlet.instance.getAppProperty("HTBB-May-Chu");
        if (s == null) s = "May chu:127.0.0.1:19128";
        int a = s.indexOf(':'), b = s.lastIndexOf(':');
        setList(new String[] {s.substring(0, a)}, new short[] {(short) Integer.parseInt(s.substring(b + 1).trim())},
                new String[] {s.substring(a + 1, b)});
    }

    private static void setList(String[] nm, short[] ps, String[] hs) {
        names = nm;
        sizes = ps;
        labels = hs;
        if (backgroundId >= nm.length) backgroundId = 0;
    }

    public void paint(Graphics g) {
        draw(g, -1, false);
    }

    public void paintBackground(Graphics g) {
        paint(g);
    }

    /** The scene with the starter slot focusSlot marked; a plain sky when no scene image ships. */
    public void draw(Graphics g, int focusSlot, boolean markInherited) {
        if (!SceneBackdrop.drawScene(g, focusSlot, markInherited)) {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            g.setColor(0x8FD3F4);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            g.setColor(0x6DB33F);
            g.fillRect(0, Game.screenHeight * 2 / 3, Game.screenWidth, Game.screenHeight);
        }
    }
}
