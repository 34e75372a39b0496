/*
 * Dialog callback that releases one pet by sending it as a one-element release list.
 */
package unnamed;

import java.util.Vector;

class ReleasePetCallback implements Action {
    final ItemBadge item;

    ReleasePetCallback(ItemBadge pet) {
        this.item = pet;
    }

    public void run() {
        Vector one = new Vector();
        one.addElement(item);
        PetStorage.sendReleaseList(one);
    }
}
