package unnamed;

/** One listing of the creature market (-121/7 sub 0). */
public class MarketListing {
    public long id;
    public final Pokemon pokemon = new Pokemon();
    public int price;
    public String sellerName = "";
    public int quantity;
    /** The listing is the local player's own. */
    public boolean own;
}
