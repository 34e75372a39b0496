package unnamed;

class CloseAction implements Action {
    final BaseScreen2 screen;

    CloseAction(BaseScreen2 screen) {
        this.screen = screen;
    }

    public void run() {
        // Closes only when this dialog is the open one, so a late close leaves other dialogs alone.
        if (Game.dialog == this.screen) Game.closeDialog();
    }
}
