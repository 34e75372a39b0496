package unnamed;

class ShowSettingsAction implements Action {
    final PokemonMenu menu;
    ShowSettingsAction(PokemonMenu menu) { this.menu = menu; }
    /**
     * Each tap triggers AutoTarget's auto action once, reading nothing from the menu.
     */
    @Override
	public void run() { AutoTarget.triggerAutoAction(); }
}
