package unnamed;

class SendMessageAction implements Action {
    final MessageFriendAction parent;

    SendMessageAction(MessageFriendAction parent) {
        this.parent = parent;
    }

    @Override
    public void perform() {
        String text = Game.prompt.input.getText();
        // Blank or whitespace-only text is neither sent nor recorded, but the prompt still closes.
        if (text != null && text.trim().length() > 0) {
            GameClient.getInstance().sendMessage(this.parent.friend.name, text);
            Settings.getInstance().recordChat(text, this.parent.friend.name, 0);
        }
        Game.closePrompt();
    }
}
