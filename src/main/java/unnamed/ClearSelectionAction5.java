/*
 * Clears DecorManager's trial selection; drawTrialBar uses it as its button action.
 */
package unnamed;

class ClearSelectionAction5 implements Action {
    public void run() {
        DecorManager.clearSelection();
    }
}
