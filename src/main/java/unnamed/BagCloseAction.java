/*
 * Action run from a bag grid's key cell; running it calls BagPanel.expandBag.
 */
package unnamed;

class BagCloseAction implements Action {
  final BagGridPainter grid;

  BagCloseAction(BagGridPainter grid) {
    this.grid = grid;
  }

  public void run() {
    BagPanel.expandBag();
  }
}
