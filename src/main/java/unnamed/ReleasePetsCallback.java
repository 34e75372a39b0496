/*
 * Dialog callback that sends the list of duplicate pets it was built with as one release request.
 */
package unnamed;

import java.util.Vector;

class ReleasePetsCallback implements Action {
    final Vector items;

    ReleasePetsCallback(Vector pets) {
        this.items = pets;
    }

    public void run() {
        PetStorage.sendReleaseList(items);
    }
}
