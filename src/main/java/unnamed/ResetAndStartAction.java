package unnamed;

class ResetAndStartAction implements Action {
    final PokemonMenu menu;
    ResetAndStartAction(PokemonMenu menu) { this.menu = menu; }
    /**
     * The slot advances before the refresh, so the refresh sees the new slot.
     */
    @Override
	public void run() { SlotLoadout.advanceSlot(); LoadoutRefresher.refresh(); }
}
