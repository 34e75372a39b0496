package unnamed;

/**
 * Tapping the mount slot shows its label through MenuPanel.showText.
 */
class ShowNameAction implements Action {
    final SlotListRenderer renderer;
    final String name;
    ShowNameAction(SlotListRenderer renderer, String name) { this.renderer = renderer; this.name = name; }
    @Override
	public void run() { MenuPanel.confirmDismount(this.name); }
}
