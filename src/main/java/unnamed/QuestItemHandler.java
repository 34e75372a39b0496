package unnamed;

/**
 * Tap on a task item row of the menu's bag list: task items have no actions, so only their name
 * is shown.
 */
class QuestItemHandler implements Action {
    final String name;
    QuestItemHandler(String name) { this.name = name; }
    public void run() { MessageDialog.show(this.name, "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5"); }
}
