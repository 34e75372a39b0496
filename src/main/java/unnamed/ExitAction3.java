/*
 * Exit callback that returns a menu screen to the world view.
 */
package unnamed;

class ExitAction3 implements Action {
    final BaseMenuScreen screen;

    ExitAction3(BaseMenuScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.exitToMenu();
    }
}
