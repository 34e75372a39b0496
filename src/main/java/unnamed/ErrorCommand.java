/*
 * Closes the error dialog, then refocuses the field it names; a negative index leaves focus
 * unchanged.
 */
package unnamed;

class ErrorCommand implements Action {
    final RegisterScreen owner;
    final int index;
    ErrorCommand(RegisterScreen owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    public void run() {
        Game.closeDialog();
        if (index >= 0) RegisterScreen.selectFieldOf(owner, index);
    }
}
