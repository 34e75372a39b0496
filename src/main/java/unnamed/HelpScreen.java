/*
 * Help panel whose text comes from the server. Building the singleton sends request 0 and shows
 * the loading indicator. The reply reaches setText directly through receive, or later through show
 * via pendingText if it arrives before the screen is current. setText wraps the text, sets per-row
 * levels and computes maxScroll; onUpdate moves targetScroll in 13-pixel rows, and animateScroll
 * springs scrollPos toward it. lines and lineLevels are swapped together under the instance lock
 * because setText can run on the network thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HelpScreen extends GameScreen {
    private static HelpScreen instance;
    public int targetScroll = 0;
    public int scrollPos = 0;
    public int scrollVelocity = 0;
    public int springForce = 0;
    /**
     * Until setText runs, the limit is 10000, so keys can raise targetScroll before any text
     * exists.
     */
    public int maxScroll = 0x2710;
    /**
     * Package-visible so the close action can drop it; while null, paintScreen draws no rows.
     */
    String[] lines = null;
    int[] lineLevels;
    private short marginTop = 20;
    private short marginLeft = 20;
    private short contentWidth;
    private short contentHeight;

    public static HelpScreen getInstance() {
        if (instance != null) return instance;
        HelpScreen screen = new HelpScreen();
        instance = screen;
        return screen;
    }

    public HelpScreen() {
        this.contentWidth = (short) (Game.screenWidth - this.marginLeft * 2);
        this.contentHeight = (short) (Game.screenHeight - this.marginTop * 2 - defaultHeight);
        this.rightCommand = new MenuItem("Đóng", new HelpCloseListener(this));
        GameClient.getInstance().sendRequest(0);
        Game.showLoading();
    }

    public void setText(String text) {
        String[] wrapped = Fonts.regular.wrap(text, this.contentWidth - 20);
        int level = 0;
        int[] levels = new int[wrapped.length];
        for (int i = 0; i < wrapped.length; ++i) {
            // An "x0" or "x1" prefix sets the level for this line and all following lines. Three
            // characters are removed. Level 0 draws with Fonts.bold, everything else with
            // Fonts.regular.
            if (wrapped[i].startsWith("x0")) {
                wrapped[i] = wrapped[i].substring(3);
                level = 0;
            } else if (wrapped[i].startsWith("x1")) {
                wrapped[i] = wrapped[i].substring(3);
                level = 1;
            }
            levels[i] = level;
        }
        synchronized (this) {
            this.lines = wrapped;
            this.lineLevels = levels;
        }
        // Rows are 13 pixels and contentHeight - 35 is the visible height: 40 rows with
        // contentHeight 235 give 520 - 200 = 320. Short text makes this negative; onUpdate clamps
        // the upper bound first, so the target then ends at 0.
        this.maxScroll = wrapped.length * 13 - (this.contentHeight - 35);
        Game.hideLoading();
    }

    public boolean handleKey(int key) {
        return super.handleKey(key);
    }

    public void paintScreen(Graphics syso) {
        Game.world.paintScreen(syso);
        syso.translate(this.marginLeft, this.marginTop);
        PanelRenderer.drawWindowFrame(syso, 0, 0, this.contentWidth, this.contentHeight);
        Fonts.light.drawString(syso, "Hướng dẫn", this.contentWidth / 2, 6, 2);
        syso.translate(0, 30);
        syso.setClip(0, -2, this.contentWidth - 4, this.contentHeight - 32);
        syso.translate(0, -this.scrollPos);
        String[] lines;
        int[] lineLevels;
        // Takes both arrays under the same lock setText uses, so each row's level comes from the
        // same text as the row.
        synchronized (this) {
            lines = this.lines;
            lineLevels = this.lineLevels;
        }
        if (lines != null) {
            int firstLine = this.scrollPos / 13;
            int lastLine = firstLine + (this.contentHeight - 35) / 13 + 2;
            if (lastLine > lines.length) lastLine = lines.length;
            for (int i = firstLine; i < lastLine; ++i) {
                Fonts font = lineLevels[i] == 0 ? Fonts.bold : Fonts.regular;
                font.drawString(syso, lines[i], 7, i * 13, 0);
            }
        }
        super.paintScreen(syso);
    }

    /** Help text that arrived before the screen it was asked for was shown. */
    static String pendingText;

    /** The server's help text (reply to sendRequest(0)), on the network thread. */
    static synchronized void receive(String text) {
        if (Game.currentScreen instanceof HelpScreen) ((HelpScreen) Game.currentScreen).setText(text);
        else pendingText = text;
    }

    public void show() {
        // receive is static synchronized and locks this same class object. A reply is therefore
        // either stored in pendingText before this block or delivered after it, never lost in
        // between.
        synchronized (HelpScreen.class) {
            super.show();
            if (pendingText != null) setText(pendingText);
            pendingText = null;
        }
    }

    public void onUpdate() {
        boolean scrolled = false;
        this.animateScroll();
        if (Game.keyHeld[8]) {
            this.targetScroll += 13;
            scrolled = true;
        }
        if (Game.keyHeld[2]) {
            this.targetScroll -= 13;
            scrolled = true;
        }
        if (scrolled) {
            if (this.targetScroll > this.maxScroll) this.targetScroll = this.maxScroll;
            if (this.targetScroll < 0) this.targetScroll = 0;
        }
        super.onUpdate();
    }

    public void animateScroll() {
        if (this.scrollPos != this.targetScroll) {
            // Fixed-point spring: four times the gap is added to the velocity, the position moves
            // by velocity / 16, and only the low four bits of velocity carry over. From 0 toward
            // 13, velocity 52 moves 3 and keeps 4; next, 44 moves 2 and keeps 12.
            this.springForce = this.targetScroll - this.scrollPos << 2;
            this.scrollVelocity += this.springForce;
            this.scrollPos += this.scrollVelocity >> 4;
            this.scrollVelocity &= 0xF;
        }
    }

    static HelpScreen setInstance(HelpScreen screen) {
        HelpScreen.instance = screen;
        return screen;
    }
}
