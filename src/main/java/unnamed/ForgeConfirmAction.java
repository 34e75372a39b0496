package unnamed;

/** Confirmation callback that starts the configured forging operation. */
class ForgeConfirmAction implements Action {
  final ForgeScreen screen;

  ForgeConfirmAction(ForgeScreen screen) {
    this.screen = screen;
  }

  /**
   * Checks coins again at confirm time. Blend clears the materials at once and does not deduct
   * coins here; refine and inlay deduct the cost here and keep the materials.
   */
  public void run() {
    if (ForgeScreen.player().coins < screen.cost) {
      MessageDialog.showDialog(null, "Không đủ xu.", 2, new String[] {"OK"}, new int[] {2}, new Action[] {null}, null);
      return;
    }
    // The loading shows before the request goes: the answer (ForgeScreen.readOpen) may arrive on
    // the network thread at once, and hides it.
    if (screen.mode == 26) {
      Game.showLoading("Đang hợp..", false);
      GameClient.getInstance().blend(1, PlayerState.forgeMaterials);
      PlayerState.forgeMaterials.removeAllElements();
    } else {
      ForgeScreen.player().coins -= screen.cost;
      Game.showLoading();
      if (screen.mode == 21) GameClient.getInstance().refine(1);
      else GameClient.getInstance().inlay(1);
    }
  }
}
