/*
 * Grid cell action: opens the detail pane of the renderer's Pokédex screen at this filtered-list
 * index.
 */
package unnamed;

class SpeciesSelectAction implements Action {
    final int index;
    final SpeciesPageRenderer owner;

    SpeciesSelectAction(SpeciesPageRenderer renderer, int speciesIndex) {
        owner = renderer;
        index = speciesIndex;
    }

    public void run() {
        owner.owner.detailIndex = index;
    }

}
