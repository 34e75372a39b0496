/*
 * Reads a quantity from the shared input box and checks it, then asks the player to confirm the
 * purchase, handing the count to a BuyConfirmAction.
 */
package unnamed;

class BuyCountAction implements Action {
    final InventoryItem pet;
    final int price;
    final BuyItemAction parent;

    BuyCountAction(BuyItemAction parent, InventoryItem pet, int price) {
        this.parent = parent;
        this.pet = pet;
        this.price = price;
    }

    public void run() {
        try {
            // Non-numeric text makes parseInt throw, and the outer catch turns that into a 'no
            // letters' message.
            int quantity = Integer.parseInt(Game.inputBox.textField.getText());
            if (quantity <= 0) {
                Game.showMessage("Số lượng phải lớn hơn 0.");
                return;
            }
            
            if (quantity > 120) {
                Game.showMessage("Chỉ được mua nhiều nhất 120 đơn vị một lần.");
                return;
            }

            // The price is widened to long before multiplying, so up to 120 units at a large price
            // cannot overflow int.
            long totalCost = (long) quantity * this.price;
            
            String name = "";
            // If the name lookup fails, for example on an out-of-range index, the name stays empty
            // and the prompt still appears.
            try {
                name = Player2.itemDefs[this.pet.itemIndex].itemName;
            } catch (Throwable e) {}

            Game.confirm("Mua " + quantity + " " + name + "? Tổng: " + totalCost + " xu", 
                         new BuyConfirmAction(this, quantity));
        } catch (Exception e) {
            Game.showMessage("Không được nhập chữ");
        }
    }
}
