package unnamed;

class ResetMapTask implements Action
{
    final GameWorld this$0;

    ResetMapTask(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    /**
     * Clears the dialog and resets the background, then drops the network connection (the server-list
     * notice's "Huỷ", GameWorld.showServerList).
     */
    public void run()
    {
        Game.dialog = null;
        Background.getInstance().reset();
        NetworkSession.getInstance().disconnect();
        // A connection closed on this side reaches no router callback: the login screen comes back here.
        Game.loginScreen.show();
    }
}
