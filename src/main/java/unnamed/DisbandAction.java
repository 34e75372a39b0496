/*
 * Opens a highlighted confirmation dialog for leaving the party, with leader or member wording,
 * and hands the leader flag to ConfirmDisbandAction.
 */
package unnamed;

class DisbandAction implements Action {
    final FriendsScreen party;

    DisbandAction(FriendsScreen party) {
        this.party = party;
    }

    @Override
    public void run() {
        // The player counts as leader when their own id equals leaderId; this flag picks both the
        // dialog text and the request sent later.
        boolean leader = FriendsScreen.getPlayer().id == FriendsScreen.getPlayer().leaderId;
        DialogScreen2.showHighlighted(leader ? "Gi\u1ea3i t\u00e1n \u0111\u1ed9i" : "R\u1eddi \u0111\u1ed9i", leader ? "Gi\u1ea3i t\u00e1n \u0111\u1ed9i c\u1ee7a b\u1ea1n?" : "R\u1eddi kh\u1ecfi \u0111\u1ed9i?", leader ? "Gi\u1ea3i t\u00e1n" : "R\u1eddi \u0111\u1ed9i", new ConfirmDisbandAction(this, leader));
    }
}
