/*
 * Action for one item grid cell that passes its item and the grid's listener to BagPanel.onTap.
 */
package unnamed;

class ItemSelectAction implements Action {
  final Object item;
  final ItemGridPainter grid;

  ItemSelectAction(ItemGridPainter grid, Object item) {
    this.grid = grid;
    this.item = item;
  }

  public void run() {
    BagPanel.onTap(item, grid.listener);
  }
}
