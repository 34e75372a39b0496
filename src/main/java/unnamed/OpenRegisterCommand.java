package unnamed;

/**
 * The login screen's Register button: opens RegisterScreen with the typed account name.
 */
class OpenRegisterCommand implements Action {
    public void run() { RegisterScreen.loadUsername(); }
}
