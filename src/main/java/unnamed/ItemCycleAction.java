/*
 * Moves the screen to the next tab, wrapping to zero only after tabCount, so tabCount itself is a
 * valid tab. It then resets the selection, refreshes, highlights and reloads.
 */
package unnamed;

class ItemCycleAction implements Action {
    final ItemMenuAction parent;

    ItemCycleAction(ItemMenuAction paramMenu) {
        this.parent = paramMenu;
    }

    public void run() {
        parent.screen.tab++;
        if (parent.screen.tab > parent.screen.tabCount) {
            parent.screen.tab = 0;
        }
        parent.screen.selectedIndex = 0;
        parent.screen.refresh();
        parent.screen.highlight(126, 90, 7, parent.screen.cursorY, 18, 18);
        parent.screen.reload();
    }
}
