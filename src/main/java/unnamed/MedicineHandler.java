package unnamed;

/**
 * Tap on a potion row of the menu's bag list ("Chạm để dùng"): uses the potion through the item
 * card's quick path.
 */
class MedicineHandler implements Action {
    final int itemId;
    MedicineHandler(int itemId) { this.itemId = itemId; }
    public void run() { ItemActionPanel.showItemMenu(new Integer(this.itemId), 0); }
}
