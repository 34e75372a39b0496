package unnamed;

class BuyCountAction implements Action {
    final BagItem pet;
    final int price;
    final BuyItemAction parent;

    BuyCountAction(BuyItemAction parent, BagItem pet, int price) {
        this.parent = parent;
        this.pet = pet;
        this.price = price;
    }

    public void run() {
        try {
            int quantity = Integer.parseInt(Game.prompt.input.getText());
            if (quantity <= 0) {
                Game.showMessage("Số lượng phải lớn hơn 0.");
                return;
            }
            
            if (quantity > 120) {
                Game.showMessage("Chỉ được mua nhiều nhất 120 đơn vị một lần.");
                return;
            }

            long totalCost = (long) quantity * this.price;
            
            String name = "";
            try {
                name = GameData.itemDefs[this.pet.typeId].name;
            } catch (Throwable e) {}

            Game.confirm("Mua " + quantity + " " + name + "? Tổng: " + totalCost + " xu", 
                         new BuyConfirmAction(this, quantity));
        } catch (Exception e) {
            Game.showMessage("Không được nhập chữ");
        }
    }
}
