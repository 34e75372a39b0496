package unnamed;

/**
 * Leaves the character list for the login screen.
 */
class SlotExitAction implements Action {
    public void run() { SlotSelectScreen.getInstance().close(); }
}
