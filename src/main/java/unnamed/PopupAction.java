/*
 * Runs the popup's right command action when one is set; otherwise it closes the game's dialog.
 */
package unnamed;

class PopupAction implements Action
{

    final ListPopup popup;

    PopupAction(ListPopup popup)
    {
        this.popup = popup;
    }

    public void run()
    {
        if (popup.rightCommand != null && popup.rightCommand.action != null)
        {
            popup.rightCommand.action.run();
        }
        else
        {
            Game.closeDialog();
        }
    }
}
