/*
 * Crafts a recipe without an element choice, sending element -1 and mode 0.
 */
package unnamed;

class CraftAction implements Action {
    final Recipe r;
    final CraftScreen owner;

    CraftAction(CraftScreen owner, Recipe r) {
        this.owner = owner;
        this.r = r;
    }

    public void run() { CraftScreen.craft(r, -1, 0); }
}
