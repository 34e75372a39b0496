package unnamed;

class DismissDialogAction implements Action
{
	final Dialog owner;
	DismissDialogAction(Dialog owner)
	{
		this.owner = owner;
	}

	public void perform()
	{
		Game.dialog = null;
	}
}
