package unnamed;

class ResetMapTask implements Action
{
    final GameWorld this$0;

    ResetMapTask(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    /**
     * Clears the dialog and resets the background, then drops the network connection.
     */
    public void run()
    {
        Game.dialog = null;
        Background.getInstance().reset();
        NetworkSession.getInstance().disconnect();
    }
}
