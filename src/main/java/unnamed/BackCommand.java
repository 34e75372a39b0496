/*
 * Back action for the registration screen: shows the login screen again.
 */
package unnamed;

class BackCommand implements Action {
    final RegisterScreen owner;
    BackCommand(RegisterScreen owner) { this.owner = owner; }
    public void run() { Game.loginScreen.show(); }
}
