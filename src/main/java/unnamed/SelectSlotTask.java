/*
 * Sets the gem index on the screen that owns the GemListRenderer and resets that screen's bag
 * selection to -1.
 */
package unnamed;

class SelectSlotTask implements Action {

    final GemListRenderer owner;
    final int index;

    SelectSlotTask(GemListRenderer owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        this.owner.owner.selectedGem = this.index;
        this.owner.owner.bagSelected = -1;
    }
}
