/*
 * Opens a text prompt titled "Slogan" whose confirm action is a SloganSubmitAction holding this
 * action, which gives it the clan screen.
 */
package unnamed;

class SloganEditAction implements Action {
    final ClanMenuAction menu;
    final ClanScreen clan;

    SloganEditAction(ClanScreen clan, ClanMenuAction menu) {
        this.clan = clan;
        this.menu = menu;
    }

    public void run() {
        Game.prompt.ask("Slogan", new SloganSubmitAction(this), 0, 50, false);
        Game.prompt.show();
    }
}
