/*
 * Sets the owner's slot to the stored value with no wrap or range check, and resets the bag
 * selection to -1.
 */
package unnamed;

class SetPageTask implements Action {

    final GemInlayScreen owner;
    final int value;

    SetPageTask(GemInlayScreen owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        this.owner.selectedSlot = this.value;
        this.owner.bagSelected = -1;
    }
}
