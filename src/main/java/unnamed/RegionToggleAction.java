/*
 * Flips the shared region between 0 and 1 and moves focus to the region row. It clears the center
 * command, which applies only to the name field.
 */
package unnamed;

class RegionToggleAction implements Action
{
	final CreateCharacterScreen owner;
	RegionToggleAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		CreateCharacterScreen.regionIndex =
			(CreateCharacterScreen.regionIndex == 0) ? 1 : 0;
		owner.focusIndex = 2;
		owner.nameField.focused = false;
		owner.centerCommand = null;
	}
}
