/*
 * Switches the forge list to the equipment tab and scrolls it back to the top.
 */
package unnamed;

/** First forge-panel tab action. */
class ResetForgeAction implements Action {
  final ForgeScreen owner;

  ResetForgeAction(ForgeScreen owner) {
    this.owner = owner;
  }

  public void run() {
    owner.tab = 0;
    owner.scroller.setPos(0);
  }
}
