/*
 * Touch action that focuses the region row, or toggles the region if the row already has focus.
 */
package unnamed;

class RegionFocusAction implements Action
{
	final CreateCharacterScreen owner;
	RegionFocusAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		owner.focusRegion();
	}
}
