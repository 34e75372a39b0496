/*
 * Tap handler for a friend row: passes the tapped friend to the owning FriendsScreen's
 * showFriendMenu.
 */
package unnamed;

class FriendTapAction implements Action {
    final FriendRow parent;
    final Friend friend;

    FriendTapAction(FriendRow parent, Friend friend) {
        this.parent = parent;
        this.friend = friend;
    }

    @Override
    public void run() {
        this.parent.party.showFriendMenu(this.friend);
    }
}
