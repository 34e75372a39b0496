/*
 * Dialog action that calls the client's open with code 6 and then closes the dialog.
 */
package unnamed;

class OpenShopAction implements Action
{
    final GameWorld this$0;

    OpenShopAction(final GameWorld this$0)
    {
        this.this$0 = this$0;
    }

    public void run()
    {
        GameClient.getInstance().open(6);
        Game.closeDialog();
    }
}
