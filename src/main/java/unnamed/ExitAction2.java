/*
 * Dialog button action that ends the app through its owner's exitGame.
 */
package unnamed;

class ExitAction2 implements Action {
    final AppUpdate owner;

    ExitAction2(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.exitGame();
    }
}
