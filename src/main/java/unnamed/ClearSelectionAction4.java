/*
 * Deselects by setting the owner's selectedEntry to -1, below any slot index SlotSelectAction
 * stores.
 */
package unnamed;

class ClearSelectionAction4 implements Action {
    final PokedexScreen owner;

    ClearSelectionAction4(PokedexScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.selectedEntry = -1;
    }
}
