/*
 * Forwards the modern layout's create button to the screen's right command action, doing nothing
 * if either is null.
 */
package unnamed;

class CreateButtonAction implements Action
{
	final CreateCharacterScreen owner;
	CreateButtonAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		if (owner.rightCommand != null && owner.rightCommand.action != null)
		{
			owner.rightCommand.action.run();
		}
	}
}
