/*
 * Sets the panel's follow state to 0 if visible, else 1, and selects the target pet, clearing the
 * selection when target is null or already selected.
 */
package unnamed;

class TabSwitchAction implements Action {
	final boolean visible;

	final ItemBadge target;

	final MenuPanel panel;

	TabSwitchAction(MenuPanel panel, boolean visible,
			ItemBadge target) {
		this.panel = panel;
		this.visible = visible;
		this.target = target;
	}

	public void run() {
		this.panel.setFollowState(this.visible ? 0 : 1);
		this.panel.selectedPet = (this.target != null && this.panel.selectedPet != this.target) ? this.target
				: null;
	}
}
