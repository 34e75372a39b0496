/*
 * Expands the recipe at index i, opening its element crafting panel.
 */
package unnamed;

class SelectSlot implements Action {
    final int i;
    final CraftScreen owner;

    SelectSlot(CraftScreen owner, int i) {
        this.owner = owner;
        this.i = i;
    }

    public void run() { owner.selectedRecipe = i; }
}
