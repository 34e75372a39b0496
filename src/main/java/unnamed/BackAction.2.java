package unnamed;

/**
 * Hands the tap to the owning menu's onBack handler.
 */
class BackAction implements Action {
    final PokemonMenu menu;
    BackAction(PokemonMenu menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.onBack(); }
}
