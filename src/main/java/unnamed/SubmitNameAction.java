/*
 * Checks the name length, then sends the create request with the chosen starter and the shared
 * region, and shows a loading message.
 */
package unnamed;

class SubmitNameAction implements Action
{
	final CreateCharacterScreen owner;
	SubmitNameAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		// Only the length is checked here, since characters are filtered while typing; a 3-letter
		// name shows the message and sends nothing.
		if (owner.nameField.getText().length() < 4 || owner.nameField.getText().length() > 15) {
			Game.showMessage("T\u00ean Pok\u00e9mon ph\u1ea3i t\u1eeb 4 \u0111\u1ebfn 15 k\u00fd t\u1ef1");
			return;
		}

		GameClient.getInstance().sendCreate(owner.nameField.getText(),
		                                    owner.starterIndex,
		                                    0, 0,
		                                    CreateCharacterScreen.regionIndex);
		Game.showLoading("Xin ch\u1edd", true);
	}
}
