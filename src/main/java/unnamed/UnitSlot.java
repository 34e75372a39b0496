package unnamed;

/** One creature of a side in an arena battle (MatchState.slotGrid). */
public final class UnitSlot {
    public int speciesId;
    /** The alternate (shiny) form. */
    public boolean form;
    public String name = "";
    public int kind;
    public int level;
    public int hp;
    public int maxHp;
    /** Status code, see MatchState.statusNames. */
    public int status;
}
