package unnamed;

class ResetMenus implements Action
{
    final GameWorld this$0;

    ResetMenus(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    /**
     * Same steps as ResetMapTask: clear the dialog, reset the background, disconnect (the world
     * menu's "Đăng xuất", SceneRouter).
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
