/*
 * Closes the Pokédex detail pane by setting the owning screen's detailIndex back to -1.
 */
package unnamed;

class ClearDetailAction implements Action {
    final DexScreen owner;

    ClearDetailAction(DexScreen screen) {
        owner = screen;
    }

    public void run() {
        owner.detailIndex = -1;
    }

}
