/*
 * Action that closes the current dialog through Game.closeDialog when run.
 */
package unnamed;

class CloseAction3 implements Action
{
    final AmountDialog owner;

    CloseAction3(AmountDialog owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        Game.closeDialog();
    }
}
