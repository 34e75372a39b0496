/*
 * Draws a grid of mount and pet cards: slots below trainerCount show the player's current mount,
 * later slots show ItemBadge entries from the pets vector. Each card's label and texts come from
 * MenuPanel.splitDescription, and its status line depends on whether the pet is boxed, a mount or
 * a follower. Taps go to ShowNameAction for the mount slot and SelectPetAction for the others;
 * selection lives in the owner's selectedPet, which drives the highlight.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class SlotListRenderer implements ItemListRenderer {
    final int count;
    @Override
	public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        // Same grid maths as MoveListRenderer: for w 300, gap 4 and 2 columns each cell is 148 px
        // and list row 3 covers slots 6 and 7.
        int gap = UiWidgets.spacing(); int cell = (w - (this.columns - 1) * gap) / this.columns; int l = index * this.columns; int i = 0;
        // Slots at or past count are skipped, so the last row may be partly empty.
        while (i < this.columns) { int j = l + i; if (j < this.count) { this.paintSlot(g, j, x + i * (cell + gap), y, cell, h); } ++i; }
    }
    void paintSlot(Graphics g, int i, int x0, int y0, int cellW, int cellH) {
        // the first slots show the current mount, the rest come from the pet list
        boolean breeding = i < this.trainerCount;
        String eggBade; String[] eggPrompt;
        if (breeding) {
            // With the breeding flag the mount slot describes PetStorage.pendingNote, otherwise
            // the mount description; part 0 is the label and part 1 the subtitle.
            eggPrompt = MenuPanel.splitDescription(this.breeding ? PetStorage.pendingNote : this.pokemonData.mountDescription);
            // An empty label part falls back to a generic mount label.
            eggBade = eggPrompt[0].length() > 0 ? eggPrompt[0] : "Thú cưỡi";
            // The mount button is always drawn selected, and a tap asks to dismount.
            UiWidgets.drawToggleButton(g, x0, y0, cellW, cellH, i, true, new ShowNameAction(this, eggBade), "thu-dang-cuoi");
            int iconSize = MenuPanel.drawBadgeSquare(g, x0, y0, cellH);
            // The icon id is 7500 plus the mount's icon offset, cast to short.
            MenuPanel.drawPetIcon(g, this.pokemonData.mountPack, this.pokemonData.mountShiny, (short)(7500 + this.pokemonData.mountIcon), x0 + 3 + iconSize / 2, y0 + 3 + iconSize / 2, iconSize);
            String eggStatus = "Đang cưỡi · " + (this.breeding ? "không chiếm ô · chạm để xuống" : "chạm để xuống");
            MenuPanel.drawItemCard(g, x0, y0, cellW, cellH, iconSize, eggBade, eggPrompt[1], null, eggStatus, true);
        } else {
            // Pet slots are offset by trainerCount; with trainerCount 1, slot 3 reads pets element
            // 2.
            ItemBadge item = (ItemBadge)this.pets.elementAt(i - this.trainerCount);
            boolean inParty = PetStorage.isInParty(item);
            eggPrompt = MenuPanel.splitDescription(item.tooltip);
            eggBade = eggPrompt[0].length() > 0 ? eggPrompt[0] : (item.kind == 0 ? "Thú cưỡi" : "Pokémon đi theo");
            boolean inBox = PetStorage.isInBox(item);
            // The slot number comes from the party list or GroupState.pets and only builds the
            // button key, so the two prefixes keep party and other keys apart.
            int slot = inParty ? PetStorage.party.indexOf(item) : GroupState.pets.indexOf(item);

            // Selection compares badge references, matching the toggle in SelectPetAction.
            UiWidgets.drawToggleButton(g, x0, y0, cellW, cellH, i, item == this.owner.selectedPet, new SelectPetAction(this, inBox, item, eggBade), inParty ? ("thu-dung-" + slot) : ("thu-" + slot));
            int iconSize = MenuPanel.drawBadgeSquare(g, x0, y0, cellH);
            MenuPanel.drawPetIcon(g, MenuPanel.getSpeciesId(item), MenuPanel.isShiny(item), (short)(7500 + item.iconOffset), x0 + 3 + iconSize / 2, y0 + 3 + iconSize / 2, iconSize);
            // The lock prefix is added only for boxed pets.
            String lockPrefix = inBox && PetStorage.isLocked(item) ? "Đã khoá · " : "";
            String statusText;
            String spriteKey = MenuPanel.getStatusLabel(item);
            // Boxed pets get a status with the optional fourth part; kind 0 pets are mounts; any
            // other kind is treated as a follower.
            if (inBox) {
                statusText = lockPrefix + spriteKey + (eggPrompt[3].length() > 0 ? " · hạn " + eggPrompt[3] : "") + " · chạm để chọn";
            } else if (item.kind == 0) {
                // A positive pendingCount switches the mount wording from riding to swapping.
                statusText = this.pendingCount > 0 ? "Thú cưỡi · chạm để đổi" : "Thú cưỡi · chạm để cưỡi";
            } else {
                statusText = "Đi theo" + (eggPrompt[3].length() > 0 ? " · hạn " + eggPrompt[3] : "") + " · chạm để gọi";
            }
            // A positive yOffset replaces the second part as the card's subtitle, shown as a
            // number.
            String statusDisplay = item.yOffset > 0 ? String.valueOf(item.yOffset) : eggPrompt[1];
            // Party members and the selected pet are both drawn highlighted.
            MenuPanel.drawItemCard(g, x0, y0, cellW, cellH, iconSize, eggBade, statusDisplay, eggPrompt[2], statusText, inParty || item == this.owner.selectedPet);
        }
    }
    final int columns;
    /**
     * Number of leading slots given to the current mount before pet entries begin.
     */
    final int trainerCount;
    final boolean breeding;
    final PlayerState pokemonData;
    final Vector pets;
    /**
     * Only checked for mount badges to choose between the swap and ride wording.
     */
    final int pendingCount;
    final MenuPanel owner;
    SlotListRenderer(MenuPanel owner, int n, int c, int length, boolean levelsShared, PlayerState p, Vector pets, int i) {
        this.owner = owner; this.columns = n; this.count = c; this.trainerCount = length; this.breeding = levelsShared; this.pokemonData = p; this.pets = pets; this.pendingCount = i;
    }
}
