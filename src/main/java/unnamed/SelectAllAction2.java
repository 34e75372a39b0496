/*
 * Same three steps as SelectAllAction, applied to a PokemonMenu whose scroller resets through
 * scrollTo(0).
 */
package unnamed;

class SelectAllAction2 implements Action {
    final PokemonMenu menu;
    SelectAllAction2(PokemonMenu menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.pendingAction = true; this.menu.selectedMove = -1; this.menu.scroller.scrollTo(0); }
}
