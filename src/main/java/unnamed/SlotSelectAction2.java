/*
 * Modern-layout touch action over a starter in the scene; it selects that slot the same way
 * SlotPickAction does.
 */
package unnamed;

class SlotSelectAction2 implements Action {
	final CreateCharacterScreen owner;
	final int slot;
	SlotSelectAction2(CreateCharacterScreen owner, int slot) {
		this.owner = owner;
		this.slot = slot;
	}

	public void run() {
		owner.selectStarter(slot);
	}
}
