package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The account's characters after login: a tap (or up/down and fire) enters one. Callers also
 * call it PokemonScene, the scene that character creation closes back to.
 */
public class SlotSelectScreen extends GameScreen {
    public static SlotSelectScreen instance;
    String[] names = new String[0];
    int[] levels = new int[0];
    int selected;

    public static SlotSelectScreen getInstance() {
        if (instance == null) instance = new SlotSelectScreen();
        return instance;
    }

    private SlotSelectScreen() {
        leftCommand = new MenuItem("Thoát", new SlotExitAction());
        rightCommand = new MenuItem("Vào", new SlotEnterAction(this));
    }

    /** The character list from the login reply: count, then per slot its name and level. */
    public void setSlots(java.io.DataInputStream in) throws java.io.IOException {
        int n = in.readByte();
        names = new String[n];
        levels = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            levels[i] = in.readShort();
        }
        selected = 0;
    }

    /** Sends the world-entry request for slot i; false when there is no such slot. */
    public boolean enterSlot(int i) {
        if (i < 0 || i >= names.length) return false;
        selected = i;
        ReconnectManager.setResumeSlot(i);
        LoadingOverlay.startLoading(4, "Đang tải bản đồ");
        GameClient.getInstance().enterSlot(i);
        return true;
    }

    /** Back to the login screen, dropping the connection. */
    public void close() {
        GameClient.getInstance().disconnect();
        Game.loginScreen.show();
    }

    private int rowY(int i) {
        return Game.centerY - names.length * 30 / 2 + i * 30;
    }

    public void onUpdate() {
        if (Game.dialog != null || names.length == 0) return;
        if (Game.isKeyPressed(2)) selected = (selected + names.length - 1) % names.length;
        if (Game.isKeyPressed(8)) selected = (selected + 1) % names.length;
        if (Game.isKeyPressed(5)) enterSlot(selected);
        for (int i = 0; Game.pointerReleased && i < names.length; i++) {
            if (Game.pressY >= rowY(i) && Game.pressY < rowY(i) + 26 && Game.pressX >= Game.centerX - 100
                    && Game.pressX < Game.centerX + 100) {
                Game.pointerReleased = false;
                enterSlot(i);
            }
        }
    }

    public void paintScreen(Graphics g) {
        Background.getInstance().paint(g);
        Fonts.light.drawString(g, "Chọn Pokémon", Game.centerX, rowY(0) - 24, 2);
        for (int i = 0; i < names.length; i++) {
            WidgetDraw.drawLabelBox(g, Game.centerX - 100, rowY(i), 200, 26, names[i] + " · Lv " + levels[i],
                    i == selected ? 1 : 4, false);
        }
        super.paintScreen(g);
    }
}
