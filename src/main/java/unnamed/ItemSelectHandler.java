package unnamed;

/**
 * Tap on a bag entry of the menu: a bag item becomes the selected item (its card opens with the
 * next draw); potions, materials and task items open their card at once. As an Action it selects
 * the entry it was built for.
 */
class ItemSelectHandler implements Callback, Action {
    final MenuPanel menu;
    final BagItem equipped;
    final Object item;
    ItemSelectHandler(MenuPanel menu, BagItem equipped) { this(menu, equipped, null); }
    ItemSelectHandler(MenuPanel menu, BagItem equipped, Object item) { this.menu = menu; this.equipped = equipped; this.item = item; }
    public void onSelect(Object item) {
        if (item instanceof BagItem) this.menu.setItem((BagItem) item, item == this.equipped);
        else if (item != null) ItemActionPanel.open(item, 0, false, null);
    }
    public void run() { onSelect(this.item); }
}
