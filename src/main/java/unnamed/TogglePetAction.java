/*
 * Sends a single release request for the badge, passing the inverse of the enabled flag.
 */
package unnamed;

class TogglePetAction implements Action {
    final boolean enabled;
    final MenuPanel menu;
    final ItemBadge item;
    TogglePetAction(MenuPanel menu, ItemBadge item, boolean a) { this.menu = menu; this.item = item; this.enabled = a; }
    @Override
	public void run() { PetStorage.sendReleaseOne(this.item, !this.enabled); }
}
