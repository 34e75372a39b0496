/*
 * Deferred action that clears the owner's gem selection by setting it to -1.
 */
package unnamed;

class ClearSelectionTask implements Action {

    final GemInlayScreen owner;

    ClearSelectionTask(GemInlayScreen owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.selectedGem = -1;
    }
}
