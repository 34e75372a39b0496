package unnamed;

/** One move card of an arena battle (MatchState.cardGrid, MatchState.getCard). */
public final class UnitInfo2 {
    public String name = "";
    /** Element type (ColorUtil) and category (MatchState.categoryNames). */
    public int type;
    public int category;
    public int power;
    public int pp;
    public int maxPp;
    public int range;
    /** Count shown on the card's icon; 0 for none. */
    public int badge;
    /** Non-zero while the move can't be chosen. */
    public int disabled;
}
