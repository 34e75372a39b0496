/*
 * Shows a highlighted confirmation dialog that names the friend; the removal itself happens in the
 * ConfirmRemoveFriendAction it passes.
 */
package unnamed;

class RemoveFriendAction implements Action {
    final FriendsScreen party;
    final Friend friend;

    RemoveFriendAction(FriendsScreen party, Friend friend) {
        this.party = party;
        this.friend = friend;
    }

    @Override
    public void run() {
        DialogScreen2.showHighlighted("Xo\u00e1 b\u1ea1n", new StringBuffer().append("Xo\u00e1 ").append(this.friend.name).append(" kh\u1ecfi danh s\u00e1ch b\u1ea1n?").toString(), "Xo\u00e1 b\u1ea1n", new ConfirmRemoveFriendAction(this));
    }
}
