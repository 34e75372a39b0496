/*
 * Opens the shared Game.prompt titled with the item name and wires QuantityConfirmAction as its
 * callback. defaultValue is set to the owned count between show and display, and maxCount is the
 * upper bound that the confirm step checks.
 */
package unnamed;

class QuantityPromptAction implements Action {
        final int speciesId;
        final int maxCount;
        final ItemListRenderer2 parent;
        QuantityPromptAction(ItemListRenderer2 parent1, int id, int owned) {
            parent = parent1;
            speciesId = id;
            maxCount = owned;
        }
        public void run() {
            Game.prompt.show("Số lượng " + ShopScreen.getItemName(speciesId), new QuantityConfirmAction(this), 1, 4, true);
            Game.prompt.defaultValue = maxCount;
            Game.prompt.display();
        }
    }
