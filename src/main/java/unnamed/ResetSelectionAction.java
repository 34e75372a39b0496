/*
 * Arrow button on the action page; clearing selectedUid makes the next paint show the grid.
 */
package unnamed;

class ResetSelectionAction implements Action {
        final PcBoxScreen screen;
        ResetSelectionAction(PcBoxScreen screen1) {
          screen = screen1;
        }
        public void run() { screen.selectedUid = -1; }
      }
