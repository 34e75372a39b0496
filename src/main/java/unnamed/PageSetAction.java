/*
 * Action that sets BagPanel.scrollOffset directly to its stored value.
 */
package unnamed;

class PageSetAction implements Action {
  final int value;

  PageSetAction(int value) {
    this.value = value;
  }

  public void run() {
    BagPanel.scrollOffset = value;
  }
}
