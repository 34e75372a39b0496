package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Dialog {
    LoadingScreen() {
        // The "Huỷ" soft key cancels through CancelLoadingAction.
        softKey = new MenuItem("Huỷ", new CancelLoadingAction(this));
    }

    public void paint(Graphics graphics) {
        // No overlay while a WaitingScreen is the current screen.
        if (!(Game.currentScreen instanceof WaitingScreen)) LoadingOverlay.paint(graphics);
        // The dialog paints after the overlay, so its own parts draw on top.
        super.paint(graphics);
    }
}
