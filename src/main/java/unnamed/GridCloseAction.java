/*
 * Action run from an item grid's key cell; running it calls BagPanel.expandBag.
 */
package unnamed;

class GridCloseAction implements Action {
  final ItemGridPainter grid;

  GridCloseAction(ItemGridPainter grid) {
    this.grid = grid;
  }

  public void run() {
    BagPanel.expandBag();
  }
}
