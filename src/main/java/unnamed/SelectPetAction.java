/*
 * A boxed pet toggles selection: tapping the selected badge again clears selectedPet to null, any
 * other replaces it. Other pets are used at once.
 */
package unnamed;

class SelectPetAction implements Action {
    final SlotListRenderer renderer;
    final String name; final ItemBadge item; final boolean inBox;
    SelectPetAction(SlotListRenderer renderer, boolean inBox, ItemBadge item, String name) { this.renderer = renderer; this.inBox = inBox; this.item = item; this.name = name; }
    @Override
	public void run() { if (this.inBox) { this.renderer.owner.selectedPet = (this.renderer.owner.selectedPet == this.item ? null : this.item); } else { MenuPanel.usePet(this.item, this.name); } }
}
