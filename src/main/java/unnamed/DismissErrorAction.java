package unnamed;

class DismissErrorAction implements Action {
    public void run() {
        // errorText and the retry flag are cleared, so checkStall can report again.
        LoadingOverlay.loading = false;
        Game.app.exitHandler.exit();
        LoadingOverlay.setRetryFlag(false);
        LoadingOverlay.errorText = null;
    }
}
