/*
 * Checks and sends a purchase of index units of one potion type. getLabel compares index times the
 * potion price with the player's coins. select sends one BagItem carrying the type and the count.
 */
package unnamed;

import java.util.Vector;

class ShopPotionBuyCheck implements ChoiceListener {
  final ShopScreen shop;
  final int minQuantity;
  final int potionId;

  ShopPotionBuyCheck(ShopScreen shop, int minQuantity, int potionId) {
    this.shop = shop;
    this.minQuantity = minQuantity;
    this.potionId = potionId;
  }

  public String getLabel(int index) {
    // minQuantity is the result of getMaxAffordable. Below 1 nothing can be bought, so a message
    // is returned whatever index is: the coin message when even one potion is too dear, otherwise
    // the holding-cap message.
    if (minQuantity < 1) {
      return ShopScreen.getItemPrice(potionId) > ShopScreen.getPlayer().coins
          ? ShopScreen.MSG_NOT_ENOUGH_COINS
          : ShopScreen.MSG_POTION_MAX;
    }
    // The long cast keeps the product out of int overflow. Example: index 5 at price 30 needs 150
    // coins.
    return (long) index * ShopScreen.getItemPrice(potionId) > ShopScreen.getPlayer().coins
        ? ShopScreen.MSG_NOT_ENOUGH_COINS
        : null;
  }

  public void select(int index) {
    BagItem item = new BagItem();
    // typeId and count are narrowed to byte and short before sending.
    item.typeId = (byte) potionId;
    item.count = (short) index;
    Vector items = new Vector();
    items.addElement(item);
    GameClient.getInstance().sendBuyPotion(items);
  }
}
