/*
 * Action that shows a trade confirmation. TradeAcceptedAction and TradeCancelCallback are its two
 * choices, and each is built around this action.
 */
package unnamed;

class TradeRequestAction implements Action
{
    final GameWorld this$0;

    TradeRequestAction(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        Game.showConfirm("B\u1ea1n th\u1eadt s\u1ef1 mu\u1ed1n trao \u0111\u1ed5i", new TradeAcceptedAction(this), new TradeCancelCallback(this));
    }
}
