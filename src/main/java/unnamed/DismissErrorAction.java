/*
 * Handles the error popup's "Thoát" button: stops loading, destroys the MIDlet, then clears the
 * retry flag and error.
 */
package unnamed;

import game.GameMidlet;

class DismissErrorAction implements Action {
    public void run() {
        LoadingOverlay.loading = false;
        GameMidlet.instance.notifyDestroyed();
        LoadingOverlay.setRetryFlag(false);
        LoadingOverlay.errorText = null;
    }
}
