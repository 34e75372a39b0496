/*
 * Per-chip callback built in paintScreen; selecting an option also resets scrolling to zero.
 */
package unnamed;

class OptionSelectAction implements Action {
    final int index;
    final BaseMenuScreen owner;

    OptionSelectAction(BaseMenuScreen owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        owner.setSelectedIndex(index);
    }
}
