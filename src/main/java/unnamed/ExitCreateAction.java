/*
 * Closes SlotSelectScreen and drops the cached instance, so getInstance builds a fresh screen next
 * time.
 */
package unnamed;

class ExitCreateAction implements Action
{
	final CreateCharacterScreen owner;
	ExitCreateAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		SlotSelectScreen.getInstance().close();
		CreateCharacterScreen.instance = null;
	}
}
