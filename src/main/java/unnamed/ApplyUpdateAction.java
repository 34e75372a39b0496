/*
 * Dialog action that replaces the background's server list with the captured names, sizes and
 * labels. It then saves the same three arrays to storage, drops the network connection and shows
 * the login screen again.
 */
package unnamed;

class ApplyUpdateAction implements Action
{
    final String[] val$names;
    final short[] val$sizes;
    final String[] val$labels;
    final GameWorld this$0;

    ApplyUpdateAction(final GameWorld this$0, final String[] val$names, final short[] val$sizes, final String[] val$labels)
    {
        this.this$0 = this$0;
        this.val$names = val$names;
        this.val$sizes = val$sizes;
        this.val$labels = val$labels;
    }

    public void run()
    {
        Log.print("CHUAN BI CAP NHAT ");
        Game.dialog = null;
        // The background is reset before the three new arrays are assigned, so the reset sees the
        // old lists.
        Background.getInstance().reset();
        Background.names = val$names;
        Background.sizes = val$sizes;
        Background.labels = val$labels;
        // All three arrays are saved as given, with no length check here.
        SaveStorage.saveServerList(val$names, val$sizes, val$labels);
        NetworkSession.getInstance().disconnect();
        // A connection closed on this side reaches no router callback: the login screen comes back here.
        Game.loginScreen.show();
    }
}
