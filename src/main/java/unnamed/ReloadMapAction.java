/*
 * Action that takes the player out of the map, clears the selection and reapplies a saved index if
 * one is set. It then puts the player back, sends a move and reloads the map data and objects.
 */
package unnamed;

class ReloadMapAction implements Action
{
    final GameWorld this$0;

    ReloadMapAction(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        this$0.player.leaveMap();
        this$0.selected = null;
        // A value of -1 in both saved fields means nothing is saved. If only savedSubIndex is set,
        // applySavedIndex still runs with savedIndex, which can be -1.
        if(this$0.savedIndex != -1 || this$0.savedSubIndex != -1)
        {
            this$0.applySavedIndex(this$0.savedIndex);
            Log.print((new StringBuffer("KIEM TRA = ")).append(this$0.savedIndex).toString());
        }
        this$0.player.enterMap();
        GameClient.getInstance().sendMove(-500, 0, 0);
        try
        {
            // loadMapData runs before initMapObjects. If either throws, only "ERROR ONMAP" is
            // logged and the rest is skipped.
            this$0.loadMapData();
            this$0.initMapObjects();
        }
        catch(Exception exception)
        {
            Log.print("ERROR ONMAP");
        }
    }
}
