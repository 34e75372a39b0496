/*
 * Sends a leave-team request, marks the player teamless with -1, refreshes the world, reloads the
 * owning screen, then shows a confirmation.
 */
package unnamed;

class DisbandTeamAction implements Action {

    final TeamScreen owner;

    DisbandTeamAction(TeamScreen owner) {
        this.owner = owner;
    }

    public void run() {
        GameClient.instance().leaveTeam();
        Game.world.player.teamId = -1;
        Game.world.refresh();
        owner.reload();
        Game.showMessage("Rời đội thành công");
    }
}
