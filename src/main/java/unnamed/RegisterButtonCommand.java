/*
 * Register button action: runs the owning registration screen's validation and submit.
 */
package unnamed;

class RegisterButtonCommand implements Action {
    final RegisterScreen owner;
    RegisterButtonCommand(RegisterScreen owner) { this.owner = owner; }
    public void run() { owner.submit(); }
}
