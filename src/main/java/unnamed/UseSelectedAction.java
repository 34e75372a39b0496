package unnamed;

// nút "Chọn": dùng vật phẩm đang chọn
class UseSelectedAction implements Action {
    final BagScreen owner;

    UseSelectedAction(BagScreen owner) {
        this.owner = owner;
    }

    public void run() {
        // useSelected does nothing when the bag is empty or the selection is out of range.
        this.owner.useSelected();
    }
}
