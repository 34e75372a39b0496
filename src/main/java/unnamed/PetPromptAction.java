/*
 * Checks in order: pet set asks MenuPanel to confirm dismounting; else following only shows a
 * message; otherwise the pet is used via MenuPanel.usePet.
 */
package unnamed;

class PetPromptAction implements Action {
    final String name;
    final boolean following;
    final MenuPanel menu;
    final ItemBadge item;
    final boolean pet;
    PetPromptAction(MenuPanel menu, boolean b, String name, boolean following, ItemBadge item) { this.menu = menu; this.pet = b; this.name = name; this.following = following; this.item = item; }
    @Override
	public void run() { if (this.pet) { MenuPanel.confirmDismount(this.name); } else if (this.following) { Game.showMessage(this.name + " đang đi theo bạn. Gọi pet khác để đổi."); } else { MenuPanel.usePet(this.item, this.name); } }
}
