/*
 * Sends the registration once the verification prompt has an answer: an empty answer returns
 * without closing the prompt; otherwise the token is cleared, a loading screen is shown, and all
 * form values are sent together with the prompt text held in email and the device id.
 */
package unnamed;

class SubmitRegisterCommand implements Action {
    final RegisterScreen owner;
    SubmitRegisterCommand(RegisterScreen owner) { this.owner = owner; }
    public void run() {
        String email = Game.prompt.input.getText().trim();
        if (email.length() == 0) return;
        Game.closeDialog(); RegisterScreen.setPendingToken(owner, null);
        Game.showLoading("Đang đăng ký...", true);
        GameClient.getInstance().register(RegisterScreen.getUsernameOf(owner), RegisterScreen.getInputFieldsOf(owner)[1].getText(), RegisterScreen.getInputFieldsOf(owner)[2].getText(), RegisterScreen.getInputFieldsOf(owner)[3].getText().trim(), email, RegisterScreen.getDeviceId());
    }
}
