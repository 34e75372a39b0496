/*
 * Bag-item cell action that sends the item's id through NetworkHub, unless MedicineScreen already
 * lists 12 entries, in which case it shows a message instead.
 */
package unnamed;

class AddItemAction implements Action {
        final BagItem item;
        final ItemListRenderer2 parent;
        AddItemAction(ItemListRenderer2 parent1, BagItem bagItem) {
          parent = parent1;
          item = bagItem;
        }
        public void run() {
          if (MedicineScreen.getInstance().entries.size() >= 12) {
            MessageDialog.show("Tối đa 12 món mỗi lần.");
            return;
          }
          NetworkHub.getInstance().sendItem(item.id, 0, 0);
        }
      }
