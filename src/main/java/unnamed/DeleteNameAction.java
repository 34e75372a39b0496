/*
 * Clears the name field; it is the center command while the name has focus.
 */
package unnamed;

class DeleteNameAction implements Action
{
	final CreateCharacterScreen owner;
	DeleteNameAction(CreateCharacterScreen owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		owner.nameField.setText("");
	}
}
