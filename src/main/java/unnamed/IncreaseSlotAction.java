/*
 * Dialog action that asks the client to change slot val$i by +1 and then clears the dialog. It
 * mirrors DecreaseSlotAction.
 */
package unnamed;

class IncreaseSlotAction implements Action
{
    final short val$i;
    final GameWorld this$0;

    IncreaseSlotAction(final GameWorld this$0, final short val$i)
    {
        this.this$0 = this$0;
        this.val$i = val$i;
    }

    public void run()
    {
        GameClient.getInstance().changeSlot(val$i, 1);
        Game.dialog = null;
    }
}
