/*
 * Confirms the slogan prompt: non-empty text is sent to the server, stored on the clan screen, the
 * dialog is closed, and the screen's state and view are set to 0 and 1.
 */
package unnamed;

class SloganSubmitAction implements Action {
    final SloganEditAction action;

    SloganSubmitAction(SloganEditAction action) {
        this.action = action;
    }

    public void run() {
        String text = Game.prompt.input.getText();
        // Empty input does nothing, and the dialog stays open.
        if (!text.equals("")) {
            GameClient.getInstance().setSlogan(text);
            ClanScreen.setSlogan(this.action.clan, text);
            Game.closeDialog();
            this.action.clan.state = 0;
            this.action.clan.view = 1;
        }
    }
}
