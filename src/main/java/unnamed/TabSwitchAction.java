package unnamed;

class TabSwitchAction implements Action {
	final boolean visible;

	final ItemBadge target;

	final PokemonMenu panel;

	TabSwitchAction(PokemonMenu panel, boolean visible,
			ItemBadge target) {
		this.panel = panel;
		this.visible = visible;
		this.target = target;
	}

	public void run() {
		// A visible target opens view 0; otherwise view 1 opens.
		this.panel.activate(this.visible ? 0 : 1);
		// Following toggles: a null target, or the one already followed, clears it.
		this.panel.followed = (this.target != null && this.panel.followed != this.target) ? this.target
				: null;
	}
}
