/*
 * Sends op 2 with the tier index and (lineIndex + 1) modulo the line count, so index 2 of 3 lines
 * sends 0; Math.max avoids dividing by zero when there are no lines.
 */
package unnamed;

class CycleTierAction implements Action {
    final int tierIndex;
    final DecorTier tier;
    
    CycleTierAction(final int tierIndex, final DecorTier tier) {
        super();
        this.tierIndex = tierIndex;
        this.tier = tier;
    }
    
    @Override
    public void run() {
        DecorManager.sendAction(2, this.tierIndex, (this.tier.lineIndex + 1) % Math.max(1, this.tier.lineLabels.length), null);
    }
}
