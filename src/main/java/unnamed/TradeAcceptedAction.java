/*
 * Confirm action for a trade. It tells the client the trade is accepted, sets the partner's locked
 * flag to false and closes the dialog. It then gives the dialog manager a blank left command and a
 * waiting right command, and both callbacks keep this action.
 */
package unnamed;

class TradeAcceptedAction implements Action
{
    final TradeRequestAction val$this$1;

    TradeAcceptedAction(final TradeRequestAction val$this$1)
    {
        this.val$this$1 = val$this$1;
    }

    public void run()
    {
        GameClient.getInstance().acceptTrade();
        Game.player.partner.locked = false;
        Game.closeDialog();
        DialogManager.getInstance().leftCommand = new MenuItem("", new TradeAcceptCallback(this));
        DialogManager.getInstance().rightCommand = new MenuItem("Xin ch\u1edd", new WaitingCallback(this));
    }
}
