/*
 * Hands the badge and display name given at construction to PetStorage.confirmRelease when run.
 */
package unnamed;

class PetNameAction implements Action {
    final String name;
    final ItemBadge item;
    final MenuPanel menu;
    PetNameAction(MenuPanel menu, ItemBadge item, String name) { this.menu = menu; this.item = item; this.name = name; }
    @Override
	public void run() { PetStorage.confirmRelease(this.item, this.name); }
}
