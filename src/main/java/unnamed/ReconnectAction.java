/*
 * Retry button of the loading error popup: starts a reconnect, logs in with the stored
 * credentials, then clears the error state.
 */
package unnamed;

class ReconnectAction implements Action {
    final String title;
    final String detail;

    ReconnectAction(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public void run() {
        ReconnectManager.startReconnect();
        Game.login(this.title, this.detail);
        LoadingOverlay.setRetryFlag(false);
        LoadingOverlay.errorText = null;
    }
}
