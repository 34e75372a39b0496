package unnamed;

/** Action for taps on the quest hint panel. */
class TipCloseAction implements Action {
    /**
     * Tapping the hint panel opens the quest screen.
     */
    public void run() {
        QuestScreen.open();
    }
}
