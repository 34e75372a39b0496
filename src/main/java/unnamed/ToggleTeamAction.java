/*
 * Refreshes the world, sends a team toggle, then shows a message chosen by the flag's old value
 * before flipping Friend.teamDisbanded and reloading the screen.
 */
package unnamed;

class ToggleTeamAction implements Action {

    final TeamScreen owner;

    ToggleTeamAction(TeamScreen owner) {
        this.owner = owner;
    }

    public void run() {
        Game.world.refresh();
        GameClient.instance().toggleTeam();
        Game.showMessage(Friend.teamDisbanded ? "Đã khôi phục lại đội" : "Đã giải tán đội");
        Friend.teamDisbanded = !Friend.teamDisbanded;
        owner.reload();
    }
}
