/*
 * Confirmed leave: a leader sends party action 1 with id 0, and any other member sends action 2
 * with their own player id.
 */
package unnamed;

class ConfirmDisbandAction implements Action {
    final DisbandAction parent;
    final boolean isLeader;

    ConfirmDisbandAction(DisbandAction parent, boolean isLeader) {
        this.parent = parent;
        this.isLeader = isLeader;
    }

    @Override
    public void run() {
        // isLeader was fixed when DisbandAction built this action and is not checked again here.
        if (this.isLeader) {
            GameClient.getInstance().sendPartyAction(0, (byte) 1);
        } else {
            GameClient.getInstance().sendPartyAction(FriendsScreen.getPlayer().id, (byte) 2);
        }
    }
}
