/*
 * Button action that switches the arena screen to its team tab through setSelectedIndex.
 */
package unnamed;

class ArenaTabAction implements Action {

    final ArenaScreen arena;

    ArenaTabAction(ArenaScreen arena) {
        this.arena = arena;
    }

    public void run() {
        arena.setSelectedIndex(1);
    }
}
