/*
 * Holds a combat hit's power, kind and slot, and draws the label for a kind as floating world
 * text.
 */
package unnamed;

public class CombatResult {
    public int power;
    public byte kind;
    public int slot = -1;

    public static final String[] LABELS = new String[] {
        "", "miss", "CHI MANG", "XUYEN GIAP", "BAOKICH", "HIEU QUA CAO"};

    public CombatResult(int power, byte kind) {
        this.power = power;
        this.kind = kind;
    }

    public CombatResult() {
    }

    public static void drawResult(byte kind, int x, int y) {
        // Only kinds 1 to 5 draw a label; 0, negatives and larger values draw nothing.
        if(kind > 0 && kind < LABELS.length) {
            Game.world.showText(LABELS[kind], 0, x + 0, y, 1, -2);
        }

    }
}
