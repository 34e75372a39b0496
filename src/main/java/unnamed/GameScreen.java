/*
 * Abstract base for full-screen game screens: showing or entering one makes it Game.currentScreen
 * and turns on the canvas's full-screen mode. Painting always draws the top bar, but the inherited
 * painting runs only for the current screen while no dialog is open and the menu is hidden.
 * Inherited updating likewise runs only for the current screen. Key and pointer handling do
 * nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends BaseScreen {

    public static short defaultHeight = 17;
    /** Skills each trainer class can learn (a Vector per class id), as the server sends them. */
    public static java.util.Vector skillLists = new java.util.Vector();
    /**
     * Fixed at class load as the first font's height plus 6 pixels.
     */
    public static final int rowHeight = Fonts.fonts[0].getHeight() + 6;

    public void onHide() {
    }

    public void show() {
        Game.currentScreen = this;
        Game.canvas.setFullScreenMode(true);
    }

    public void enter(GameScreen from) {
        Game.currentScreen = this;
        Game.canvas.setFullScreenMode(true);
    }

    public boolean handleKey(int key) {
        // Reports the key as not handled unless a subclass overrides this.
        return false;
    }

    public void paintScreen(Graphics g) {
        Game.resetGraphics(g);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the bar's bottom-left corner sits 3
        // pixels below topOffset.
        g.drawImage(Assets.topBar, 0, Game.topOffset + 3, 36);
        if (this == Game.currentScreen && Game.dialog == null && !Game.menu.visible) {
            super.paintScreen(g);
        }
    }

    public void onUpdate() {
    }

    public void updateScreen() {
        if (this == Game.currentScreen) {
            super.updateScreen();
        }
    }

    public void handlePointer(int x, int y, int action) {
    }
}
