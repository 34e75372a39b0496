/*
 * Builds the outfit visibility menu and sends visibility changes over the game connection.
 * showEquipMenu reads the player's equip mask and lists one row for bit 7, one per label for bits
 * 0..6, and one for ItemRenderer.showOthers. Each row's action captures the mask it was built
 * with, applies its change through sendEquipMask and reopens the menu on its own row. loadSettings
 * runs once to restore showOthers from storage before the first menu is built.
 */
package unnamed;

import java.util.Vector;

public final class OutfitMenu {
   static final String[] menuLabels = new String[]{"M\u0169 / n\u01a1", "Kh\u0103n qu\u00e0ng", "V\u00f2ng c\u1ed5", "\u0110\u1ed3 c\u1ea7m tay", "Ruy b\u0103ng / \u00e1o cho\u00e0ng", "Phi\u1ebfn \u0111\u00e1 h\u1ec7", "K\u00ednh"};
   private static boolean settingsLoaded;

   public static void loadSettings() {
      if (!settingsLoaded) {
         settingsLoaded = true;

         try {
            String value;
            if ((value = SaveStorage.readString("htbbnh")) != null && value.length() > 0) {
               // 48 is '0'; any other first character turns showing on, and an empty or absent
               // value keeps the current setting.
               ItemRenderer.showOthers = value.charAt(0) != 48;
            }
         } catch (Throwable ignored) {
         }

      }
   }

   static int getEquipMask() {
      // 0 when no world or player exists, so every bit then reads as clear.
      return Game.world != null && Game.world.player != null ? Game.world.player.equipMask : 0;
   }

   static void sendEquipMask(int mask) {
      try {
         CacheEntry2 packet;
         (packet = new CacheEntry2(-103)).getOutput().writeByte(0);
         packet.getOutput().writeByte(mask);
         GameClient.getInstance().connection.offer(packet);
         packet.close();
         Game.world.player.equipMask = mask;
      } catch (Throwable ignored) {
      }
   }

   public static void showEquipMenu(int selectedIndex) {
      loadSettings();
      int mask = getEquipMask();
      Vector items = new Vector();
      // bit 7 hides the whole outfit, bits 0..6 hide single accessory slots
      items.addElement(new MenuItem("Trang ph\u1ee5c: " + ((mask & 128) != 0 ? "\u1ea8n" : "Hi\u1ec7n"), new HeadwearToggle(mask)));

      for(int i = 0; i < menuLabels.length; ++i) {
         // Row i + 1 belongs to bit i, which is why BitToggle reopens at bit + 1.
         items.addElement(new MenuItem(menuLabels[i] + ": " + ((mask & 1 << i) != 0 ? "\u1ea8n" : "Hi\u1ec7n"), new BitToggle(mask, i)));
      }

      items.addElement(new MenuItem("Ph\u1ee5 ki\u1ec7n ng\u01b0\u1eddi kh\u00e1c: " + (ItemRenderer.showOthers ? "Hi\u1ec7n" : "T\u1eaft"), new OtherPlayersToggle()));
      Game.menu.show(items, 3);
      // Row 0 needs no move, and out-of-range indexes are ignored.
      if (selectedIndex > 0 && selectedIndex < items.size()) {
         // From row 0, as the keys move it, so the row scrolls into view.
         Game.menu.moveSelection(selectedIndex);
      }

   }
}
