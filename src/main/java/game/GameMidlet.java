/*
 * Starts the program: the first startApp reads the JAD version into clientVersion and builds and
 * initialises the Game canvas, and every startApp then makes that canvas current.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

// The program's start: creates the main canvas and makes it current.
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static Game canvas;
    public static String clientVersion = "";
    public static final String clientBuild = "907";
    public static final String clientChannel = "j2me";

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // The canvas is built once, so a restart after a pause shows the same canvas without
        // calling init again.
        if (canvas == null) {
            String v = getAppProperty("HTBB-Phien-Ban");
            if (v != null) clientVersion = v;
            canvas = new Game();
            canvas.init();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
