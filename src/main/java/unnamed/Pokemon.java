package unnamed;

/**
 * A creature owned by a trainer: a PC-box entry (-121/4), a trade offer (-121/6) or the creature
 * of a market listing (-121/7). Box entries carry every field; trade and market entries only the
 * ones up to rarity, plus the nickname.
 */
public class Pokemon {
    /** flags bits, as the server sends them. */
    public static final int FOLLOWING = 1, TRADED = 2, DUPLICATE = 4, OFFERED = 8, TRADE_EVOLVE = 16;

    public int uid;
    public int speciesId;
    public int level;
    public boolean shiny;
    /** Star rating 0..3. */
    public int stars;
    /** Individual quality in percent ("cá thể"). */
    public int catchChance;
    public int power;
    public int gender;
    public int rarity;
    public int flags;
    public String nickname = "";
    /** Nature text ("Tính cách"). */
    public String nature = "";
    /** Candy of the species line: its name and how many the trainer holds. */
    public String candyName = "";
    public int candyCount;
    /** Candies one training step costs; 0 at the level cap. */
    public int trainingCandies;
    /** Candies evolving costs; 0 when there is no evolution left. */
    public int evolveCandies;
    public int evolveLevel;
    public int evolveCandyNeeded;
    /** What converting gives, as the server words it. */
    public String evolveText = "";
    public final int[] stats = new int[6];

    public boolean isFollowing() { return (flags & FOLLOWING) != 0; }

    public boolean isReceivedInTrade() { return (flags & TRADED) != 0; }

    public boolean isDuplicate() { return (flags & DUPLICATE) != 0; }

    public boolean isOffered() { return (flags & OFFERED) != 0; }

    public boolean isTradeEvolve() { return (flags & TRADE_EVOLVE) != 0; }
}
