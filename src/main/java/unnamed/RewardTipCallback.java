/*
 * Opens a message for one reward's value, titled with its name and an " xN" suffix when the amount
 * exceeds 1, and passes the stored callback along.
 */
package unnamed;

class RewardTipCallback implements Action {
    final RewardEntry entry;
    final Action callback;

    RewardTipCallback(final RewardEntry entry, final Action callback) {
        this.entry = entry;
        this.callback = callback;
    }

    public void run() {
        ItemActionPanel.openMessageWithCallback(this.entry.value, "Phần thưởng: " + this.entry.name + ((this.entry.amount > 1L) ? (" x" + this.entry.amount) : ""), this.callback);
    }
}
