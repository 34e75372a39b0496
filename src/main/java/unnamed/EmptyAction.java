/*
 * Does nothing when run; it only keeps a reference to its owner screen.
 */
package unnamed;

class EmptyAction implements Action {

    final EquipScreen owner;

    EmptyAction(EquipScreen owner) {
        this.owner = owner;
    }

    public void run() {
    }
}
