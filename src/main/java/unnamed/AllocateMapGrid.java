/*
 * Dialog action that shows the loading screen, allocates a new byte grid for the current tile map
 * into GameWorld.taskGrid, sets GameWorld.taskState to 2 and then closes the dialog.
 */
package unnamed;

class AllocateMapGrid implements Action
{
    final GameWorld this$0;

    AllocateMapGrid(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        Game.showLoading();
        try
        {
            // The grid is indexed [x][y], with mapWidth first and mapHeight second. If allocation
            // throws, the error is logged and taskState stays unchanged.
            GameWorld.taskGrid = new byte[TileMap.mapWidth][TileMap.mapHeight];
            GameWorld.taskState = 2;
        }
        catch(Exception exception)
        {
            Log.print((new StringBuffer("loi set auto task ")).append(exception.toString()).toString());
        }
        Game.closeDialog();
    }
}
