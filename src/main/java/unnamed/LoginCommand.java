/*
 * Closes the open dialog and starts a login from the login screen.
 */
package unnamed;

class LoginCommand implements Action {
    public void run() { Game.closeDialog(); Game.loginScreen.login(); }
}
