/*
 * Dialog action that declines a party invite. It writes byte 2 and the member id into the captured
 * message, offers it to the connection and closes it. Any error is silently dropped, and the
 * dialog is then cleared.
 */
package unnamed;

class LeavePartyAction implements Action
{
    final CacheEntry2 val$m;
    final short val$memberID;
    final GameWorld this$0;

    LeavePartyAction(final GameWorld this$0, final CacheEntry2 val$m, final short val$memberID)
    {
        this.this$0 = this$0;
        this.val$m = val$m;
        this.val$memberID = val$memberID;
    }

    public void run()
    {
        try
        {
            val$m.getOutput().writeByte(2);
            val$m.getOutput().writeShort(val$memberID);
            GameClient.getInstance().connection.offer(val$m);
            val$m.close();
        }
        catch(Exception exception) { }
        Game.dialog = null;
    }
}
