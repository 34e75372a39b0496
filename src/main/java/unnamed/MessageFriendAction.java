/*
 * Opens the shared text prompt with the friend's name in its title; SendMessageAction later reads
 * the typed text and sends it.
 */
package unnamed;

class MessageFriendAction implements Action {
    final FriendsScreen party;
    final Friend friend;

    MessageFriendAction(FriendsScreen party, Friend friend) {
        this.party = party;
        this.friend = friend;
    }

    @Override
    public void run() {
        Game.prompt.ask(new StringBuffer().append("Nh\u1eafn t\u1edbi ").append(this.friend.name).toString(), new SendMessageAction(this), 0, 100, true);
        Game.prompt.show();
    }
}
