/*
 * Sets the main-roll mode: 0 for +5% damage, 1 for −5% taken.
 */
package unnamed;

class SelectOption implements Action {
    final int j;
    final CraftScreen owner;

    SelectOption(CraftScreen owner, int j) {
        this.owner = owner;
        this.j = j;
    }

    public void run() { owner.selectedMode = j; }
}
