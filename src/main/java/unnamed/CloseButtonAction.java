package unnamed;

/**
 * The compact "Quay lại" button runs the left soft key's action, so both close identically.
 */
class CloseButtonAction implements Action
{
	final CreateCharacterScreen owner;
	CloseButtonAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void perform()
	{
		if (owner.leftItem != null && owner.leftItem.action != null)
		{
			owner.leftItem.action.perform();
		}
	}
}
