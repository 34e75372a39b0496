/*
 * Sets BagPanel.scrollOffset to value minus one, never below 0.
 */
package unnamed;

class PageDecrementAction implements Action {
  final int value;

  PageDecrementAction(int value) {
    this.value = value;
  }

  public void run() {
    BagPanel.scrollOffset = Math.max(0, value - 1);
  }
}
