/*
 * Action for one bag item cell that hands its item and the grid's listener to BagPanel.onTap.
 */
package unnamed;

class BagSelectAction implements Action {
  final Object item;
  final BagGridPainter grid;

  BagSelectAction(BagGridPainter grid, Object item) {
    this.grid = grid;
    this.item = item;
  }

  public void run() {
    BagPanel.onTap(item, grid.listener);
  }
}
