package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen2 {
    LoadingScreen() {
        // The "Huỷ" soft key cancels through CancelLoadingAction; only a cancelable wait shows it.
        rightCommand = new MenuItem("Huỷ", new CancelLoadingAction(this));
    }

    public void update() {
        if (cancelable) super.update();
    }

    public void handleKey(int key) {
        if (cancelable) super.handleKey(key);
    }

    public void paint(Graphics graphics) {
        LoadingOverlay.paint(graphics);
        Game.resetGraphics(graphics);
        // The dialog paints after the overlay, so its own parts draw on top.
        if (cancelable) super.paint(graphics);
    }
}
