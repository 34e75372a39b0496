/*
 * Requires at least three ingredients on the screen before asking the player to confirm paying the
 * screen's cost to fuse them.
 */
package unnamed;

class FuseAction implements Action {
    final DialogManager screen;

    FuseAction(DialogManager paramDialog) {
        this.screen = paramDialog;
    }

    public void run() {
        if(this.screen.ingredients.size() < 3) {
           Game.showMessage("Bạn phải ép ít nhất 3 vật phẩm.");
        } else {
           Game.confirm(new StringBuffer("Bạn phải mất ").append(CurrencyHelper.formatAmount(0, this.screen.cost)).append(" để hợp.").toString(), new FuseConfirmAction(this));
        }
    }
}
