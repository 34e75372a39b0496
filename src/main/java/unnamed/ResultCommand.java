/*
 * Closes the server error dialog; when a usable verification token exists it reopens the token
 * prompt, otherwise it focuses the failing field if there is one.
 */
package unnamed;

class ResultCommand implements Action {
    final boolean clearError;
    final RegisterScreen owner;
    final int index;
    ResultCommand(boolean clearError, RegisterScreen owner, int index) {
        this.clearError = clearError;
        this.owner = owner;
        this.index = index;
    }
    public void run() {
        Game.closeDialog();
        if (clearError) { RegisterScreen.requestVerificationOf(owner); }
        else if (index >= 0) RegisterScreen.selectFieldOf(owner, index);
    }
}
