/*
 * Action that adds one pending point to a PotentialPanel stat while unallocated points remain
 * across all stats.
 */
package unnamed;

class IncreaseButton implements Action {

    final int index;
    final PotentialPanel panel;

    IncreaseButton(PotentialPanel panel, int index) {
        this.panel = panel;
        this.index = index;
    }

    public void run() {
        if (panel.remaining() > 0) {
            panel.pendingPoints[index]++;
        }
    }

}
