/*
 * Switches to its tab: sets selectedTier, scrolls the list to the top and clears the trial
 * selection.
 */
package unnamed;

class SelectTabAction implements Action {
    final int index;
    
    SelectTabAction(final int index) {
        super();
        this.index = index;
    }
    
    @Override
    public void run() {
        DecorManager.selectedTier = this.index;
        DecorManager.listCursor.setPos(0);
        DecorManager.clearSelection();
    }
}
