package unnamed;

class CloseListener4 implements Action {
    final PopupMenu2 menu;

    CloseListener4(final PopupMenu2 menu) {
        this.menu = menu;
    }

    public void run() {
        // Only hides the dialog. The list is kept, so reopen can show it again.
        Game.closeDialog();
    }
}
