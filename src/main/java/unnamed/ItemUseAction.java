/*
 * Sends an item through NetworkHub. A BagItem is sent by its id with argument 0; anything else is
 * cast to ShopEntry and sent by entryId with argument 2.
 */
package unnamed;

class ItemUseAction implements Action {
        final MedicineScreen parent;
        final Object item;
        ItemUseAction(MedicineScreen parent1, Object object) {
          parent = parent1;
          item = object;
        }
        public void run() {
          if (item instanceof BagItem) NetworkHub.getInstance().sendItem(((BagItem)item).id, 0, 0);
          else NetworkHub.getInstance().sendItem(((ShopEntry)item).entryId, 2, 0);
        }
      }
