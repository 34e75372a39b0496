package unnamed;

class SendMessageAction implements Action {
    final MessageFriendAction parent;

    SendMessageAction(MessageFriendAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        String text = Game.prompt.input.getText();
        // The prompt closes first: a dialog that the answer brings, such as a party invite, stays open.
        Game.closeDialog();
        // Blank or whitespace-only text is neither sent nor recorded.
        if (text != null && text.trim().length() > 0) {
            // Sent and recorded in the whisper conversation as the chat screen does it.
            ChatManager.sendChatMessage(4, this.parent.friend.name, text);
        }
    }
}
