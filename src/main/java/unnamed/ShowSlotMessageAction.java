/*
 * Tap handler that takes a notice out of its slot and shows its full text in a message dialog.
 */
package unnamed;

class ShowSlotMessageAction implements Action {
	final int slot;

	ShowSlotMessageAction(int slot) {
		this.slot = slot;
	}

	public void run() {
		Notice notice = NoticeHud.slots[slot];
		NoticeHud.slots[slot] = null;
		if (notice != null) {
			MessageDialog.show(notice.kind == 1 ? "Không thực hiện được" : "Thông báo", notice.text);
		}
	}
}
