package unnamed;

class ShowShopOptionsAction implements Action {
    final PokemonMenu menu;
    ShowShopOptionsAction(PokemonMenu menu) { this.menu = menu; }
    /**
     * Static call, so the stored menu has no effect on what opens.
     */
    @Override
	public void run() { PokemonMenu.showShopOptions(); }
}
