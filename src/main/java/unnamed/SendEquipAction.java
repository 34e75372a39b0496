/*
 * Sends the selected equipment's key to the server, warning when nothing is selected and doing
 * nothing while the owner is busy.
 */
package unnamed;

class SendEquipAction implements Action {

    final EquipScreen owner;

    SendEquipAction(EquipScreen owner) {
        this.owner = owner;
    }

    public void run() {
        if (EquipScreen.selectedItem == null) {
            Game.showMessage("Bạn chưa bỏ trang bị vào");
        } else if (!owner.busy) {
            GameClient.instance().sendEquip(EquipScreen.selectedItem.key, 4, 0, 0);
            Game.showMessage("Xin chờ");
        }
    }
}
