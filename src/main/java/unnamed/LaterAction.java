/*
 * Postpones the update through the owner; does nothing when the update is required.
 */
package unnamed;

class LaterAction implements Action {
    final AppUpdate owner;

    LaterAction(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.later();
    }
}
