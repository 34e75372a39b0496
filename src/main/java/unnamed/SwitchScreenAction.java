/*
 * Sets the network hub mode to zero, records travel to the target's frame and kind, then shows a
 * message naming the label.
 */
package unnamed;

class SwitchScreenAction implements Action {
	final ItemBadge target;

	final String label;

	SwitchScreenAction(ItemBadge target, String label) {
		this.target = target;
		this.label = label;
	}

	public void run() {
		NetworkHub.getInstance().setMode((byte) 0);
		NetworkHub.getInstance().recordTravel(this.target.frame,
				this.target.kind);
		MessageDialog.show(new StringBuffer().append("Đang đổi sang ").append(
				this.label).append("...").toString());
	}
}
