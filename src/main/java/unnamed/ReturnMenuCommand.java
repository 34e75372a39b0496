/*
 * Back action of the modern layout's button row: shows the login screen again.
 */
package unnamed;

class ReturnMenuCommand implements Action {
    final RegisterScreen owner;
    ReturnMenuCommand(RegisterScreen owner) { this.owner = owner; }
    public void run() { Game.loginScreen.show(); }
}
