/*
 * Filter-tab action that stores its tab index as the screen's filterMode and scrolls the grid back
 * to position 0.
 */
package unnamed;

class BoxFilterAction implements Action {
        final int filterIndex;
        final PcBoxScreen screen;
        BoxFilterAction(PcBoxScreen screen1, int i) {
          screen = screen1;
          filterIndex = i;
        }
        public void run() { screen.filterMode = filterIndex; screen.scroller.setPos(0); }
      }
