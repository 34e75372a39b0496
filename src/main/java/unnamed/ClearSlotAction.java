package unnamed;

class ClearSlotAction implements Action {
    final PokemonMenu menu;
    ClearSlotAction(PokemonMenu menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.selectedMove = -1; }
}
