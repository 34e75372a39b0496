/*
 * Cancels loading: closes the dialog only if the loading overlay is what is open, then clears the
 * loading flag in every case.
 */
package unnamed;

class LoadingCancelAction implements Action {
    final LoadingScreen owner;

    LoadingCancelAction(LoadingScreen screen) {
        owner = screen;
    }

    public void run() {
        if (Game.dialog == LoadingOverlay.screen) Game.closeDialog();
        LoadingOverlay.loading = false;
    }

}
