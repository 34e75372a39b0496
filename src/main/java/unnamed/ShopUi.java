package unnamed;

/**
 * The profile's cards opened from the world (AutoTarget.triggerItemUse): card 2 is the potential
 * points. The panel of the HUD's map button when the map has no image is the world map.
 */
final class ShopUi {
    private static final ShopUi instance = new ShopUi();

    static ShopUi getInstance() {
        return instance;
    }

    static void openPanel() {
        WorldMapScene.show();
    }

    void open(int card) {
        if (card == 2) PotentialPanel.openPanel();
    }
}
