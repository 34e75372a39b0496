/*
 * Action that calls showTopUp with kind 0, the captured player name and a fixed heading.
 * ShowNapXuMessage is the same except that it uses kind 1.
 */
package unnamed;

class ShowNapLuongMessage implements Action
{
    final String playerName;
    final GameWorld game;

    ShowNapLuongMessage(final GameWorld game, final String playerName)
    {
        this.game = game;
        this.playerName = playerName;
    }

    public void run()
    {
        game.showTopUp(0, playerName, "N\u1ea0P L\u01af\u1ee2NG");
    }
}
