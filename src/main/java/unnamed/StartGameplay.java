package unnamed;

class StartGameplay implements Action
{
    final GameWorld this$0;

    StartGameplay(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    /**
     * Enters play state and marks the player ready before selecting menu entry 0.
     */
    public void execute()
    {
        GameWorld.screenState = GameWorld.playScreenState;
        Game.player.ready = true;
        this$0.menu.select(0);
        Game.closeDialog();
    }
}
