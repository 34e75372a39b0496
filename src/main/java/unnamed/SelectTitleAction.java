/*
 * Opens a title's detail view from its list row.
 */
package unnamed;

class SelectTitleAction implements Action {
    final Title title;
    final TitleScreen screen;

    SelectTitleAction(TitleScreen screen, Title title) {
        this.screen = screen;
        this.title = title;
    }

    public void run() {
        // Setting selectedTitle makes drawContent show the detail view in place of the list.
        screen.selectedTitle = title;
        EnvironmentController.fireFx(1);
    }
}
