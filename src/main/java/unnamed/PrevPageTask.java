/*
 * Steps the slot back one over 18 slots; adding 17 keeps the modulo non-negative, so 0 becomes 17.
 */
package unnamed;

class PrevPageTask implements Action {

    final GemInlayScreen owner;

    PrevPageTask(GemInlayScreen owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.selectedSlot = (this.owner.selectedSlot + 17) % 18;
        this.owner.bagSelected = -1;
    }
}
