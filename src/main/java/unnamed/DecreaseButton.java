/*
 * Action that takes one pending point back from a PotentialPanel stat, never below zero.
 */
package unnamed;

class DecreaseButton implements Action {

    final int index;
    final PotentialPanel panel;

    DecreaseButton(PotentialPanel panel, int index) {
        this.panel = panel;
        this.index = index;
    }

    public void run() {
        if (panel.pendingPoints[index] > 0) {
            panel.pendingPoints[index]--;
        }
    }

}
