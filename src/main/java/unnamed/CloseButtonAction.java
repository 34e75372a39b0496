/*
 * Forwards the modern layout's back button to the screen's left command action, doing nothing if
 * either is null.
 */
package unnamed;

class CloseButtonAction implements Action
{
	final CreateCharacterScreen owner;
	CloseButtonAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		if (owner.leftCommand != null && owner.leftCommand.action != null)
		{
			owner.leftCommand.action.run();
		}
	}
}
