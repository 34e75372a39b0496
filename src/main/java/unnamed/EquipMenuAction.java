/*
 * Menu callback for placing one bag item in the forge: its label comes from equipError, and
 * selecting it calls equip.
 */
package unnamed;

class EquipMenuAction implements ChoiceListener {
  final ForgeScreen owner;
  final BagItem item;

  EquipMenuAction(ForgeScreen owner, BagItem item) {
    this.owner = owner;
    this.item = item;
  }

  public String getLabel(int index) {
    return owner.equipError(item);
  }

  public void select(int index) {
    owner.equip(item);
  }
}
