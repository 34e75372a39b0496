/*
 * Records which element the player picked in the crafting panel's grid.
 */
package unnamed;

class SelectElement implements Action {
    final int pick;
    final CraftScreen owner;

    SelectElement(CraftScreen owner, int pick) {
        this.owner = owner;
        this.pick = pick;
    }

    public void run() { owner.selectedSlot = pick; }
}
