package unnamed;

class ReloadAction2 implements Action {
	final PokemonMenu panel;

	ReloadAction2(PokemonMenu panel) {
		this.panel = panel;
	}

	/**
	 * The held panel is not read here; the work is the static TextUtil.reload call.
	 */
	public void run() {
		TextUtil.reload();
	}
}
