/*
 * Reads the amount typed into the prompt and transfers it; empty text does nothing.
 */
package unnamed;

class TransferMoneyAction implements Action {

    final TeamScreen owner;

    TransferMoneyAction(TeamScreen owner) {
        this.owner = owner;
    }

    public void run() {
        String amount = Game.prompt.field.getText();
        if (!amount.equals("")) {
            try {
                // Non-numeric or out-of-range text makes parseInt throw before any request,
                // showing the enter-a-number message instead.
                GameClient.instance().transferMoney(Integer.parseInt(amount));
                Game.showMessage("Đã chuyển tiền thành công");
                Game.world.refresh();
            } catch (Exception e) {
                Game.showMessage("Bạn phải nhập số");
            }
        }
    }
}
