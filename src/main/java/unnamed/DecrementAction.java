/*
 * Lowers the owning dialog's value by one; setValue keeps it from going below zero.
 */
package unnamed;

class DecrementAction implements Action
{
    final AmountDialog owner;

    DecrementAction(AmountDialog owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.setValue(owner.getValue() - 1);
    }
}
