/*
 * Sets the owning dialog to the fixed value captured at construction, clamped by setValue.
 */
package unnamed;

class SetValueAction implements Action
{
    final int value;
    final AmountDialog owner;

    SetValueAction(AmountDialog owner, int value)
    {
        this.owner = owner;
        this.value = value;
    }

    public void run()
    {
        owner.setValue(value);
    }
}
