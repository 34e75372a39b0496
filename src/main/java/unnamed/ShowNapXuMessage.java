/*
 * Action that calls showTopUp with kind 1, the captured player name and a fixed heading.
 * ShowNapLuongMessage is the same except that it uses kind 0.
 */
package unnamed;

class ShowNapXuMessage implements Action
{
    final String val$playerName;
    final GameWorld this$0;

    ShowNapXuMessage(final GameWorld this$0, final String val$playerName)
    {
        this.this$0 = this$0;
        this.val$playerName = val$playerName;
    }

    public void run()
    {
        this$0.showTopUp(1, val$playerName, "N\u1ea0P XU");
    }
}
