/*
 * Dialog action that accepts a party invite. It writes a reply into val$m, sends it and closes it,
 * then builds the local party from the data held in val$m2. The first member comes from the
 * captured fields plus one byte read from val$m2. Further members are read from val$m2 until its
 * input is drained, and then a confirmation message is shown.
 */
package unnamed;

class JoinPartyAction implements Action
{
    final CacheEntry2 val$m;
    final short val$memberID;
    final String val$nameP;
    final int val$lv;
    final CacheEntry2 val$m2;
    final short val$mID;
    final GameWorld this$0;

    JoinPartyAction(final GameWorld this$0, final CacheEntry2 val$m, final short val$memberID, final String val$nameP, final int val$lv, final CacheEntry2 val$m2, final short val$mID)
    {
        this.this$0 = this$0;
        this.val$m = val$m;
        this.val$memberID = val$memberID;
        this.val$nameP = val$nameP;
        this.val$lv = val$lv;
        this.val$m2 = val$m2;
        this.val$mID = val$mID;
    }

    public void run()
    {
        try
        {
            // The reply is byte 1 followed by the member id as a short. LeavePartyAction sends
            // byte 2 in the same layout.
            val$m.getOutput().writeByte(1);
            val$m.getOutput().writeShort(val$memberID);
            GameClient.getInstance().connection.offer(val$m);
            val$m.close();
            // The first member's last field is the only value read from val$m2 before the loop.
            // The captured ids are then recorded as the party's memberId and partyId.
            Friend i = new Friend(val$memberID, val$nameP, val$lv, val$m2.getInput().readByte());
            this$0.party.addMember(i);
            this$0.party.memberId = val$memberID;
            this$0.party.partyId = val$mID;
            int size = val$m2.getInput().available();
            // read the remaining members while bytes are left
            while(size > 0)
            {
                i = new Friend(val$m2.getInput().readShort(), val$m2.getInput().readUTF(), val$m2.getInput().readByte(), val$m2.getInput().readByte());
                this$0.party.addMember(i);
                size = val$m2.getInput().available();
            }
            this$0.showMessage(new GameMessage("", "\u0110\u00e3 tham gia nh\u00f3m", 0));
        }
        catch(Exception exception)
        {
            Log.print("LOI KHI GUI OK VAO PARTY LEN SERVER");
            exception.printStackTrace();
        }
        // The dialog is cleared whether the send or the reads failed or not.
        Game.dialog = null;
    }
}
