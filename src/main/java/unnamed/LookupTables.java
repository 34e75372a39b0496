package unnamed;

/** Bảng tra tĩnh: phân loại theo id, ma trận quan hệ 18x18 và bảng ký hiệu. */
public final class LookupTables {

    /** Bảng id đối tượng, sắp tăng để tra bằng binary search. */
    static final short[] sortedIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 19, 23, 24, 25, 26, 27, 37, 43, 44, 45, 46, 47, 48,
        58, 59, 69, 72, 76, 77, 78, 83, 85, 92, 93, 94, 99, 104, 105, 112, 123, 127, 128, 130, 133, 134, 135, 136,
        145, 159, 160, 168, 172, 185, 194, 195, 196, 197, 214, 217, 219, 244, 255, 256, 257, 269, 286, 319, 324,
        336, 340, 342, 353, 355, 356, 373, 382, 383, 384, 401, 402, 404, 405, 423, 428, 436, 437, 451, 453, 454,
        460, 470, 471, 477, 491, 496, 497, 498, 510, 536, 537, 543, 544, 545, 552, 559, 560, 562, 596, 607, 637,
        667, 681, 700, 709, 711, 739, 750, 781, 901};

    /** Ma trận quan hệ: '0' = 0, 'h' = 50, '1' = 100, '2' = 200. */
    static final String[] rowCodes = {"111111111111h011h1", "1hh122111112h1h121", "12h1h111211121h111", "112hh111021111h111",
        "1h21h11h2h1h21h1h1", "1hh12h1122111121h1", "2111121h1hhh20122h", "1111211hh111hh1102",
        "1212h112101h211121", "111h21211112h111h1", "1111112211h11110h1", "1h1121hh1h211h12hh",
        "121112h1h2121111h1", "011111111121121h11", "1111111111111121h0", "111111h11121121h1h",
        "1hhh121111112111h2", "1h11112h11111122h1"};

    /** Danh sách các id đặc biệt. */
    static final short[] specialIds = {36, 37, 38, 39, 43, 46, 82, 90, 91, 92, 93, 94, 113, 115, 116, 117, 120, 129, 130, 138};

    /** Binary search: trả về vị trí của id trong sortedIds, hoặc -1 nếu không có. */
    private static int indexOfId(int id) {
        // sortedIds must stay ascending, and index i must line up with character i of both
        // category strings.
        int low = 0;
        int high = sortedIds.length - 1;
        while (low <= high) {
            // ">>> 1" avoids an int overflow when low + high is large.
            int mid = (low + high) >>> 1;
            if (sortedIds[mid] < id) {
                low = mid + 1;
            } else if (sortedIds[mid] > id) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /** Phân loại chính theo id; id không có trong bảng cho 0. */
    public static int getCategory(int id) {
        int pos = indexOfId(id);
        if (pos < 0) {
            return 0;
        }
        // Each id has one letter, and subtracting 'a' (97) turns it into a number from 0. A new id
        // needs a letter at the same index here.
        return "eeebbbccclllahhddibeeelllbbecmbbaannnciiillacacdbdccldmcckplabbbbblecbhccnnnociollddcaqqhhheefnpeebpcclllippnlnlbqrnngini".charAt(pos) - 97;
    }

    /** Phân loại phụ theo id; '-' hoặc id không có trong bảng cho -1. */
    public static int getSubcategory(int id) {
        int pos = indexOfId(id);
        if (pos < 0) {
            return -1;
        }
        // '-' means no subcategory. getRelation then ignores the second column, because -1 is out
        // of range.
        char all = "hhh--j----jh-------hhheeh--hhi--jjhhh---mj--j----j--h--ii--g-m--gghgp--ip---j--j----i-kklggf--------iihhhpgg-dbban-ee--ea".charAt(pos);
        return all == '-' ? -1 : all - 97;
    }

    /** Tra giá trị ma trận ở ô (row, col); ngoài bảng cho 100. */
    private static int getMatrixValue(int row, int col) {
        // Each rowCodes entry must stay 18 characters long. Any other character, like '1', gives
        // 100.
        if (row < 0 || row >= 18 || col < 0 || col >= 18) {
            return 100;
        }
        switch (rowCodes[row].charAt(col)) {
            case 'h': return 50;
            case '2': return 200;
            case '0': return 0;
            default:  return 100;
        }
    }

    /** Quan hệ của row với col, nhân thêm col2 nếu hợp lệ và khác col, quy ra phần trăm. */
    public static int getRelation(int row, int col, int col2) {
        int value = getMatrixValue(row, col);
        // col2 equal to col is skipped so one cell is never counted twice.
        if (col2 >= 0 && col2 < 18 && col2 != col) {
            // Products: 50×50/100 = 25, 200×200/100 = 400, 50×200/100 = 100. Any 0 gives 0.
            value = value * getMatrixValue(row, col2) / 100;
        }
        // Only these products are mapped. For example, two 'h' cells give 25, which returns 50.
        // Other values return 100.
        switch (value) {
            case 0: return 30;
            case 25: return 50;
            case 50: return 70;
            case 200: return 150;
            case 400: return 200;
            default: return 100;
        }
    }

    /** Quan hệ của playerElement với phân loại của enemyId; đầu vào không hợp lệ cho 100. */
    public static int getScaledValue(int playerElement, int enemyId) {
        // playerElement 18 or above also yields 100, through getMatrixValue.
        if (enemyId <= 0 || playerElement < 0) {
            return 100;
        }
        return getRelation(playerElement, getCategory(enemyId), getSubcategory(enemyId));
    }

    /** Trả true nếu id nằm trong specialIds. */
    public static boolean isSpecialId(int id) {
        // Linear scan, so specialIds does not need to be sorted.
        for (int i = 0; i < specialIds.length; i++) {
            if (specialIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** Ký hiệu tại vị trí index; ngoài bảng cho '.'. */
    public static char getSymbolAt(int index) {
        // The literal appears twice. Both copies must stay identical for the bounds check to
        // match.
        return index < 0 || index >= "tdddrdrdddrrthdd.hddrdddhcr.drrr........dhhtrtdtdtsthrtdthdttdt.......t.ttt...ttt.ttt...tttttttttttttrtttdtdtthhhhhhhhh...h.....................................hhhhhh...................................tccccttc................cccc...............................tttttttttttt........ctc".length() ? '.' : "tdddrdrdddrrthdd.hddrdddhcr.drrr........dhhtrtdtdtsthrtdthdttdt.......t.ttt...ttt.ttt...tttttttttttttrtttdtdtthhhhhhhhh...h.....................................hhhhhh...................................tccccttc................cccc...............................tttttttttttt........ctc".charAt(index);
    }

}
