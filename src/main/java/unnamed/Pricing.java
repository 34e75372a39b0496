package unnamed;

/**
 * Currencies of prices (0 xu, 1 lượng, 2 lượng khoá; see CurrencyHelper): what a shop product
 * costs in, and how much of a currency the player holds.
 */
public final class Pricing {
    /** The currency a special-shop product is priced in: its level, 0 when out of range. */
    public static int tierOf(UnitInfo product) {
        return product == null || product.level < 0 || product.level > 2 ? 0 : product.level;
    }

    /** The player's balance in currency; 0 without a player, a hidden balance or another currency. */
    public static long amountOf(PlayerState player, int currency) {
        if (player == null) return 0L;
        switch (currency) {
            case 0: return player.coins;
            case 1: return player.gems;
            case 2: return Math.max(0, player.luongKhoa);
            default: return 0L;
        }
    }
}
