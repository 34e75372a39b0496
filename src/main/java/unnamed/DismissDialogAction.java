/*
 * Closes whatever global dialog is showing by clearing Game.dialog.
 */
package unnamed;

class DismissDialogAction implements Action
{
	final BaseScreen2 owner;
	DismissDialogAction(BaseScreen2 owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		Game.dialog = null;
	}
}
