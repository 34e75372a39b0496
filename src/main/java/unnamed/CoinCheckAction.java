/*
 * Sends SaveState action 2 unless the current player has fewer coins than cost, in which case it
 * shows the grouped cost instead; a null player still sends.
 */
package unnamed;

class CoinCheckAction implements Action {
  final long cost;

  CoinCheckAction(long cost) {
    this.cost = cost;
  }

  public void run() {
    PlayerState player = BagPanel.currentInventory();
    if(player != null && player.coins < cost) {
      Game.showMessage("Kh\u00f4ng \u0111\u1ee7 xu (c\u1ea7n " + CurrencyHelper.formatGrouped(cost) + ").");
      return;
    }
    SaveState.sendAction(2);
  }
}
