/*
 * Confirmed removal: sends the friend's name to the server, then removes that Friend object from
 * the local FriendsScreen list.
 */
package unnamed;

class ConfirmRemoveFriendAction implements Action {
    final RemoveFriendAction parent;

    ConfirmRemoveFriendAction(RemoveFriendAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        GameClient.getInstance().sendRemoveFriend(this.parent.friend.name);
        FriendsScreen.friends.removeElement(this.parent.friend);
    }
}
