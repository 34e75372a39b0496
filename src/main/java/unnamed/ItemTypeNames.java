/*
 * A stateless lookup: one switch turns an item type id into its display label, with no table or
 * other state behind it.
 */
package unnamed;

/**
 * Names of item types (ItemInfo.type): equipment kinds, mount gear, mounts, eggs and
 * followers. Ids 20-24 and anything above 27 have no name (null).
 */
public final class ItemTypeNames {
    /**
     * Negative ids also reach the final return, so every caller must handle a null result before
     * drawing the name.
     */
    public static String nameOf(final int id) {
        switch (id) {
            case 0:
                return "Khăn quàng";
            case 1:
                return "Đai";
            case 2:
                return "Băng đô";
            case 3:
                return "Than lửa";
            case 4:
                return "Hạt giống thần";
            case 5:
                return "Khăn lụa";
            case 6:
                return "Nước thần";
            case 7:
                return "Nam châm";
            case 8:
                return "Huy hiệu";
            case 9:
                return "Vòng cổ";
            case 10:
                return "Lông vũ tốc độ";
            case 11:
                return "Găng đấm";
            case 12:
                return "Phiến đá hệ";
            case 13:
                return "Cuốc đào mỏ";
            // Ids 14 through 18 fall through to one shared label, so these mount gear types cannot
            // be told apart by name.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return "Đồ thú cưỡi";
            case 19:
                return "Ruy băng";
            case 25:
                return "Thú cưỡi";
            case 26:
                return "Trứng Pokémon";
            case 27:
                return "Pokémon đi theo";
        }
        // Reached by every id that has no case of its own.
        return null;
    }
}
