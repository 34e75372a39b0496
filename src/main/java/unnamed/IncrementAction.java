/*
 * Raises the owning dialog's value by one; setValue caps it at the dialog's maximum.
 */
package unnamed;

class IncrementAction implements Action
{
    final AmountDialog owner;

    IncrementAction(AmountDialog owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.setValue(owner.getValue() + 1);
    }
}
