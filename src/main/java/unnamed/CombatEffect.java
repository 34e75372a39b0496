/*
 * Holds a combat effect's kind and amount, and shows the floating label for an effect code in the
 * game world.
 */
package unnamed;

public class CombatEffect {
    public byte kind;
    public int amount;
    /**
     * Starts at -1; neither constructor changes it.
     */
    public int target = -1;
    public static final String[] EFFECT_NAMES = new String[]{"", "miss", "CHI MANG", "XUYEN GIAP", "BAOKICH", "HIEU QUA CAO"};


    public CombatEffect(int amount, byte kind) {
        this.amount = amount;
        this.kind = kind;
    }

    public CombatEffect() {
    }

    public static void showEffect(byte effect, int px, int py) {
        // Code 0 maps to the empty entry and out-of-range codes are skipped, so only 1 to 5 draw a
        // label, e.g. 2 shows CHI MANG.
        if (effect > 0 && effect < EFFECT_NAMES.length) {
            Game.world.showText(EFFECT_NAMES[effect], 0, px + 0, py, 1, -2);
        }
    }
}
