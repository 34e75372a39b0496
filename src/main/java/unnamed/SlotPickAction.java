/*
 * Classic-layout touch action that selects the starter in its fixed slot and focuses the starter
 * row.
 */
package unnamed;

class SlotPickAction implements Action
{
	final CreateCharacterScreen owner;
	final int slot;
	SlotPickAction(CreateCharacterScreen owner, int slot)
	{
		this.owner = owner;
		this.slot = slot;
	}

	public void run()
	{
		owner.selectStarter(slot);
	}
}
