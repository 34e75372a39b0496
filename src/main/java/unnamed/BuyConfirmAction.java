package unnamed;

import java.util.Vector;

class BuyConfirmAction implements Action {
    final int count;
    final BuyCountAction parent;

    BuyConfirmAction(BuyCountAction parent, int count) {
        this.parent = parent;
        this.count = count;
    }

    public void run() {
        InventoryItem item = new InventoryItem();
        item.itemIndex = parent.pet.itemIndex;
        item.count = (short) this.count;
        
        // Thêm vào Vector để mua
        Vector tempList = new Vector();
        tempList.addElement(item);
        
        // Gửi yêu cầu mua lên Server
        GameClient.getInstance().buyItems(tempList);
        
        // Đóng dialog hiện tại và refresh
        Game.clearDialog();
        parent.parent.screen.pageIndex = 0;
        parent.parent.screen.refresh();

        // Hiện thông báo chi tiết vật phẩm vừa chọn
        parent.parent.screen.showTip(
            parent.pet.getDetailText(), 
            parent.parent.screen.selectedIndex % parent.parent.screen.columns * 18, 
            parent.parent.screen.selectedIndex / parent.parent.screen.columns * 18
        );
    }
}
