/*
 * Register action for the modern layout's button row: calls the owner's submit.
 */
package unnamed;

class RegisterMenuCommand implements Action {
    final RegisterScreen owner;
    RegisterMenuCommand(RegisterScreen owner) { this.owner = owner; }
    public void run() { owner.submit(); }
}
