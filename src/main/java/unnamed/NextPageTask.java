/*
 * Advances the owner's slot by one over 18 slots, wrapping 17 to 0, and resets the bag selection
 * to -1.
 */
package unnamed;

class NextPageTask implements Action {

    final GemInlayScreen owner;

    NextPageTask(GemInlayScreen owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.selectedSlot = (this.owner.selectedSlot + 1) % 18;
        this.owner.bagSelected = -1;
    }
}
