/*
 * Builds a menu of visibility switches from the player's equip mask: bit 7 covers the whole
 * outfit, bits 0–6 map in order to slotNames, and a set bit is shown as hidden. EquipToggleAction,
 * for example, sends the changed mask through setEquipMask and reopens this menu. The last entry
 * reflects ItemRenderer.showOthers, which loadSettings fills from storage before the menu is
 * built.
 */
package unnamed;

import java.util.Vector;

public final class EquipMenu {
    /**
     * Array position equals the mask bit, so "Kính" is bit 6.
     */
    static final String[] slotNames = { "Mũ / nơ", "Khăn quàng",
            "Vòng cổ", "Đồ cầm tay", "Ruy băng / áo choàng",
            "Phiến đá hệ", "Kính" };
    private static boolean settingsLoaded;

    /**
     * Runs once per session. The flag is set before reading, so a failed read is not retried. A
     * stored value starting with '0' turns showOthers off and anything else turns it on; nothing
     * stored keeps the default.
     */
    public static void loadSettings() {
        if (settingsLoaded) {
            return;
        }
        settingsLoaded = true;
        try {
            String stored = SaveStorage.readString("htbbnh");
            if (stored != null && stored.length() > 0) {
                ItemRenderer.showOthers = stored.charAt(0) != '0';
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns 0 when there is no world or player.
     */
    static int equipMask() {
        if (Game.world == null || Game.world.player == null) {
            return 0;
        }
        return Game.world.player.equipMask;
    }

    static void setEquipMask(int mask) {
        try {
            // writeByte keeps only the low 8 bits of the mask.
            CacheEntry2 packet = new CacheEntry2(-103);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeByte(mask);
            GameClient.getInstance().connection.offer(packet);
            packet.close();
            // The local mask changes only after the packet is offered and closed; any failure is
            // swallowed and leaves the old mask.
            Game.world.player.equipMask = mask;
        } catch (Throwable ignored) {
        }
    }

    public static void showEquipMenu(int selectedIndex) {
        loadSettings();
        int mask = equipMask();
        Vector menuItems = new Vector();
        // Entry positions: 0 is the outfit, 1–7 are the slots in order, 8 is the other-players
        // switch.
        menuItems.addElement(new MenuItem(
                "Trang phục: "
                        + ((mask & 0x80) != 0 ? "Ẩn" : "Hiện"),
                new EquipToggleAction(mask)));
        for (int i = 0; i < slotNames.length; i++) {
            menuItems.addElement(new MenuItem(
                    slotNames[i] + ": "
                            + ((mask & (1 << i)) != 0
                                    ? "Ẩn" : "Hiện"),
                    new BitToggle(mask, i)));
        }
        menuItems.addElement(new MenuItem(
                "Phụ kiện người khác: "
                        + (ItemRenderer.showOthers
                                ? "Hiện" : "Tắt"),
                new SoundToggle()));
        Game.menu.show(menuItems, 3);
        // An index of 0 or out of range keeps the menu's default; 3 selects "Vòng cổ" (bit 2).
        if (selectedIndex > 0 && selectedIndex < menuItems.size()) {
            Game.menu.selected = selectedIndex;
        }
    }
}
