package unnamed;

/** The profile's cards opened from the world (AutoTarget.triggerItemUse): card 2 is the potential points. */
final class ShopUi {
    private static final ShopUi instance = new ShopUi();

    static ShopUi getInstance() {
        return instance;
    }

    void open(int card) {
        if (card == 2) PotentialPanel.openPanel();
    }
}
