/*
 * Leaves the title detail view by clearing the screen's selected title.
 */
package unnamed;

class ClearSelectedTitleAction implements Action {
    final TitleScreen screen;

    ClearSelectedTitleAction(TitleScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.selectedTitle = null;
    }
}
