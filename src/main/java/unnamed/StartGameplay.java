/*
 * Dialog action that moves GameWorld.screenState to the play state, marks Game.world's player
 * ready, selects command-menu entry 0 and closes the dialog.
 */
package unnamed;

class StartGameplay implements Action
{
    final GameWorld this$0;

    StartGameplay(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        GameWorld.screenState = GameWorld.playScreenState;
        Game.world.player.ready = true;
        CommandMenu.getInstance().select(0);
        Game.closeDialog();
    }
}
