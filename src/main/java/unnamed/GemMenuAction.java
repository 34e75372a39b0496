/*
 * Menu callback for one material: its label is addError's reason or null, and selecting it calls
 * addGem.
 */
package unnamed;

class GemMenuAction implements ChoiceListener {
  final ForgeScreen owner;
  final GemSlot gem;

  GemMenuAction(ForgeScreen owner, GemSlot gem) {
    this.owner = owner;
    this.gem = gem;
  }

  public String getLabel(int index) {
    return owner.addError(gem);
  }

  public void select(int index) {
    owner.addGem(gem);
  }
}
