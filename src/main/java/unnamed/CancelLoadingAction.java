/*
 * Cancels loading: closes the loading dialog only when it is the open one, then clears the loading
 * flag.
 */
package unnamed;

class CancelLoadingAction implements Action {
    final LoadingScreen owner;

    CancelLoadingAction(LoadingScreen owner) {
        this.owner = owner;
    }

    public void run() {
        if (Game.dialog == LoadingOverlay.screen) {
            Game.closeDialog();
        }
        LoadingOverlay.loading = false;
    }
}
