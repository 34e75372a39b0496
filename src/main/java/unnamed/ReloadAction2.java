package unnamed;

class ReloadAction2 implements Action {
	final MenuPanel panel;

	ReloadAction2(MenuPanel panel) {
		this.panel = panel;
	}

	/**
	 * The held panel is not read here; the work is the static TitleScreen.reload call.
	 */
	public void run() {
		TitleScreen.reload();
	}
}
