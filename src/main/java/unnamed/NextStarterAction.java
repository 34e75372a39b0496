/*
 * Selects the next starter, wrapping from the fifth (index 4) back to index 0.
 */
package unnamed;

class NextStarterAction implements Action
{
	final CreateCharacterScreen owner;
	NextStarterAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		owner.selectStarter((owner.starterIndex + 1) % 5);
	}
}
