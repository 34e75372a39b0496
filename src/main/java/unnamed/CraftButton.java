/*
 * Crafts the recipe with the owner screen's currently picked element and main-roll mode.
 */
package unnamed;

class CraftButton implements Action {
    final Recipe r;
    final CraftScreen owner;

    CraftButton(CraftScreen owner, Recipe r) {
        this.owner = owner;
        this.r = r;
    }

    public void run() { CraftScreen.craft(r, owner.selectedSlot, owner.selectedMode); }
}
