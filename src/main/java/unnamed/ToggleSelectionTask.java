/*
 * Toggles the owner's bag selection: it clears to -1 when already set to this value and selects
 * the value otherwise.
 */
package unnamed;

class ToggleSelectionTask implements Action {

    final GemInlayScreen owner;
    final int value;

    ToggleSelectionTask(GemInlayScreen owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        this.owner.bagSelected = this.owner.bagSelected == this.value ? -1 : this.value;
    }
}
