/*
 * Tap handler that empties one notice slot, then lets advanceQueue pack the slots and promote.
 */
package unnamed;

class DismissSlotAction implements Action {
	final int slot;

	DismissSlotAction(int slot) {
		this.slot = slot;
	}

	public void run() {
		NoticeHud.slots[slot] = null;
		NoticeHud.advanceQueue(System.currentTimeMillis());
	}
}
