/*
 * Warns when no material is placed; otherwise, unless a use is already pending, consumes the
 * material and sets the confirmed and pending flags.
 */
package unnamed;

class UseMaterialAction implements Action {

    final EquipScreen owner;

    UseMaterialAction(EquipScreen owner) {
        this.owner = owner;
    }

    public void run() {
        if (!owner.hasMaterial()) {
            Game.showMessage("Bạn chưa bỏ nguyên liệu vào ô!");
            return;
        }
        // While materialPending is true a second run does nothing.
        if (!owner.hasMaterial() || owner.materialPending) {
            return;
        }
        owner.consumeMaterial();
        owner.materialConfirmed = true;
        owner.materialPending = true;
    }
}
