/*
 * Dialog action that sets GameWorld.taskState to 1, closes the dialog and then shows a fixed
 * message with an empty first field and type 0.
 */
package unnamed;

class ShowHelpMessage implements Action
{
    final GameWorld this$0;

    ShowHelpMessage(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        GameWorld.taskState = 1;
        Game.closeDialog();
        this$0.showMessage(new GameMessage("", "H\u00e3y \u0111i g\u1eb7p c\u00e1c b\u1eadc \u0111\u00e0n anh trong l\u00e0ng \u0111\u1ec3 h\u1ecdc chi\u00eau th\u1ee9c.", 0));
    }
}
