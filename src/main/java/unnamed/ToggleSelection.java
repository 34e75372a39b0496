/*
 * Tapping a recipe card expands it, or collapses it when already expanded.
 */
package unnamed;

class ToggleSelection implements Action {
    final int i;
    final CraftScreen owner;

    ToggleSelection(CraftScreen owner, int i) {
        this.owner = owner;
        this.i = i;
    }

    public void run() { owner.selectedRecipe = owner.selectedRecipe == i ? -1 : i; }
}
