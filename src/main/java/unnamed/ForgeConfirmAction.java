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
  public void perform() {
    if (ForgeScreen.player().coins < screen.cost) {
      Popup.show(null, "Không đủ xu.", 2, new String[] {"OK"}, new int[] {2}, new Action[] {null}, null);
      return;
    }
    if (screen.mode == 26) {
      Analytics.getInstance().blend(1, PlayerState.forgeMaterials);
      GameContext.showLoading("Đang hợp..", false);
      PlayerState.forgeMaterials.removeAllElements();
    } else {
      ForgeScreen.player().coins -= screen.cost;
      if (screen.mode == 21) Analytics.getInstance().refine(1);
      else Analytics.getInstance().inlay(1);
      GameContext.showWaiting();
    }
  }
}
