package unnamed;

import javax.microedition.lcdui.Graphics;

// Base for menu screens drawn as a dialog panel over the world, with an optional
// row of option chips above the content area.
public abstract class BaseMenuScreen extends GameScreen {
    protected int selectedIndex;
    /**
     * Its position is reset to the top whenever the selected option changes or the screen is
     * reset.
     */
    protected final ScrollState scroller = new ScrollState();

    protected abstract String getTitle();

    // Options shown as chips; return null for no chip row.
    protected String[] getOptions() {
        return null;
    }

    // Draws the panel body inside the content rect.
    protected abstract void drawContent(Graphics g, int x, int y, int w, int h);

    // Passed to the panel bounds computation; 0 by default.
    protected int getHeaderHeight() {
        return 0;
    }

    // Content height for the given body width, or 0 to let the layout choose.
    protected int getContentHeight(int panelWidth) {
        return 0;
    }

    // Selection index handed to WidgetDraw before layout; -1 = none.
    protected int getDefaultSelection() {
        return -1;
    }

    /**
     * Changing the option always scrolls back to the top, so the new content starts at its first
     * row.
     */
    protected void setSelectedIndex(int index) {
        selectedIndex = index;
        scroller.setPosition(0);
    }

    protected void goBack() {
        exitToMenu();
    }

    public void exitToMenu() {
        EnvironmentController.fireFx(1);
        Game.world.show();
    }

    // Closes the menu overlay, resets the view and shows this screen.
    protected void reset() {
        Game.menu.visible = false;
        Game.resetInput();
        scroller.setPosition(0);
        show();
        EnvironmentController.fireFx(3);
    }

    public void onUpdate() {
        // Keep the game session ticking, but discard movement input while the menu is up.
        boolean e = Game.pointerPressed, d = Game.pointerReleased;
        Game.pointerPressed = false; Game.pointerReleased = false;
        // A failing tick is swallowed so the touch flags below are always restored.
        try { Game.world.update(); } catch (Throwable ignored) { }
        Game.pointerPressed = e; Game.pointerReleased = d;
        // The tick may have switched screens or opened a modal; keys then belong to that instead.
        if (Game.currentScreen != this || Game.dialog != null) return;
        // Keys 4/6 switch options, 2/8 scroll.
        String[] opts = getOptions();
        if (opts != null && opts.length > 1) {
            // Adding opts.length before subtracting keeps the index non-negative: with 3 options,
            // 0 wraps to 2.
            if (Game.isKeyPressed(4)) setSelectedIndex((selectedIndex + opts.length - 1) % opts.length);
            else if (Game.isKeyPressed(6)) setSelectedIndex((selectedIndex + 1) % opts.length);
        }
        // One scroll step is a tile plus a gap, i.e. one row.
        if (Game.isKeyPressed(2)) scroller.scrollBy(-(WidgetDraw.minTileSize() + WidgetDraw.gapSize()));
        else if (Game.isKeyPressed(8)) scroller.scrollBy(WidgetDraw.minTileSize() + WidgetDraw.gapSize());
    }

    public void updateScreen() {
    }

    public boolean handleKey(int keyCode) {
        // While a modal or overlay is up, back keys are left to it.
        if (Game.dialog != null || Game.menu.visible) return false;
        if (keyCode == -7 || keyCode == 27) {
            goBack();
            return true;
        }
        return false;
    }

    public void paintScreen(Graphics g) {
        // A world drawing failure is swallowed so the menu panel still paints.
        try { GameWorld.paintBackground(g); } catch (Throwable ignored) { }
        WidgetDraw.drawFrame(g);
        String[] opts = getOptions();
        Object[] optionActions = null;
        if (opts != null) {
            optionActions = new Object[opts.length];
            // Each chip gets its own action bound to its index.
            for (int i = 0; i < opts.length; i++) optionActions[i] = new OptionSelectAction(this, i);
        }
        // Resolve the panel width once; the subclass sizes its content against it minus the padding.
        int panelW = WidgetDraw.computePanelBounds(getHeaderHeight(), 0)[2];
        // 16 is the horizontal padding: a 300 wide panel gives a 284 wide body.
        int bodyH = getContentHeight(panelW - 16);
        WidgetDraw.selectedIndex = getDefaultSelection();
        // Height 0 lets the layout choose; otherwise the dialog chrome, with or without the chip
        // row, is added.
        int[] content = UiWidgets.layoutDialogAt(g, panelW,
                bodyH > 0 ? bodyH + WidgetDraw.dialogHeight(opts != null && opts.length > 0) : 0,
                getTitle(), opts, selectedIndex, optionActions, new ExitAction3(this));
        drawContent(g, content[0], content[1], content[2], content[3]);
        WidgetDraw.drawAppearFade(g);
        Game.resetGraphics(g);
    }
}
