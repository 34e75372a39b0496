/*
 * Exercises the shop screens, item storage, the creature market and creature trades end to end:
 * each test taps named touch regions on the running client and waits for the server's replies to
 * change Game, GameData, PokeBallManager or player state. The server's demo character is reached
 * by reflection (demo, standIn, standInBag, giveCreature) to set coins, gems, position and bag
 * limits before entering the world. Before each test, enter puts the character on map 1 with 50000
 * coins, and leave puts it back at the start point afterwards. The creatures given once in start
 * are shared by all tests, so the tests that sell or trade them change what later tests find in
 * the box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Shops, storage, the creature market and the creature trade, against the stand-in. */
public class TradeTest {
    /**
     * The world screen from the latest enterWorld; talk, meetMisty and the assertions read actors,
     * player and selection from it, and tests that enter again replace it.
     */
    GameWorld w;

    @BeforeClass
    public static void start() throws Exception {
        Client.start();
        // Creatures of this test's own in the demo character's box: to trade, sell and list.
        for (int species : new int[] {10, 13, 14, 11}) giveCreature(species, species / 2 + 1);
    }

    /** Puts a creature in the demo character's box on the stand-in (server.Creatures.add). */
    static void giveCreature(int species, int level) throws Exception {
        // server.Creatures.of maps the demo character to a server.Creatures$Trainer, and add is
        // invoked statically on that trainer with the species, the level and the fixed arguments
        // 1, 50 and false.
        Class<?> c = Class.forName("server.Creatures");
        java.lang.reflect.Method of = c.getDeclaredMethod("of", Class.forName("server.World$Player"));
        of.setAccessible(true);
        java.lang.reflect.Method add = c.getDeclaredMethod("add", Class.forName("server.Creatures$Trainer"), int.class, int.class,
                int.class, int.class, boolean.class);
        add.setAccessible(true);
        add.invoke(null, of.invoke(null, demo()), species, level, 1, 50, false);
    }

    @Before
    public void enter() throws Exception {
        // Money to shop with, on map 1: the stand-in's character gets it, the client learns it on entry.
        standIn("coins", 50000L);
        standIn("mapId", 1);
        standIn("x", 120);
        standIn("y", 200);
        w = Client.enterWorld();
        // Enters a second time when the first entry left another screen current, so that w is the
        // screen the tests drive.
        if (Game.currentScreen != w) w = Client.enterWorld();
        // Waiting for item definitions as well means the shop lists have data before any test
        // opens one.
        assertTrue(Client.waitFor(() -> w.player.coins == 50000L && GameData.itemDefs.length > 0, 3000));
    }

    /** Back at the start point, off misty's path, for the tests that come after. */
    @After
    public void leave() throws Exception {
        // Only the position is reset here; coins are overwritten by enter before the next test.
        standIn("x", 120);
        standIn("y", 200);
    }

    /** Sets a field of the demo character on the stand-in (its state is not reachable otherwise). */
    static void standIn(String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the character's own class, so the name
        // must match one of those and not an inherited field.
        Object demo = demo();
        Field f = demo.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(demo, value);
    }

    static Object demo() throws Exception {
        // Walks Client.server, then world, then the accounts map entry "demo", then its characters
        // list, and takes the first character; any missing link throws.
        Object world = get(Client.server, "world");
        return ((List<?>) get(((java.util.Map<?, ?>) get(world, "accounts")).get("demo"), "characters")).get(0);
    }

    /** The demo character's bag on the stand-in (server.Items.Bag). */
    static Object standInBag() throws Exception {
        // The static bags map is keyed by the character object, so the lookup works only with the
        // same object that demo() returns.
        Field f = Class.forName("server.Items").getDeclaredField("bags");
        f.setAccessible(true);
        return ((java.util.Map<?, ?>) f.get(null)).get(demo());
    }

    /**
     * Sees only fields declared on the object's own class, not inherited ones; any reflective
     * failure is thrown to the test.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The last painted touch region of that name: x, y, w, h; null when none. */
    static int[] region(String name) {
        // Searches the HitRegions read buffer first and then the TouchRegions pending buffer, each
        // from its last entry back, so the most recently added region with the name wins;
        // reflective failures become a RuntimeException.
        try {
            Field h = HitRegions.class.getDeclaredField("readBuffer");
            h.setAccessible(true);
            RegionBuffer r = (RegionBuffer) h.get(null);
            for (int i = r.count - 1; i >= 0; i--) {
                if (name.equals(r.text[i])) return new int[] {r.x[i], r.y[i], r.width[i], r.height[i]};
            }
            Field f = TouchRegions.class.getDeclaredField("pendingBuffer");
            f.setAccessible(true);
            TouchRegionBuffer b = (TouchRegionBuffer) f.get(null);
            for (int i = b.count - 1; i >= 0; i--) {
                if (name.equals(b.names[i])) return new int[] {b.xs[i], b.ys[i], b.widths[i], b.heights[i]};
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /** Taps the middle of a button once it is on screen. */
    static void tap(String name) throws Exception {
        // Waits up to 3 s and fails with "no <name>" if the region never appears; it taps the
        // centre, for example a region at 100,40 sized 60 by 20 is tapped at 130,50.
        assertTrue("no " + name, Client.waitFor(() -> region(name) != null, 3000));
        int[] r = region(name);
        Client.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Talks to an NPC of the map and picks one of its options. */
    void talk(String npc, String option) throws Exception {
        // The last actor whose name matches becomes the selection; when none matches, the earlier
        // selection stays.
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (o instanceof Npc && ((Npc) o).getName().equals(npc)) w.selected = (Sprite3) o;
        }
        // With the NPC selected, this key is expected to open its talk; the wait checks that the
        // open dialog is MessageDialog titled with the NPC's name.
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && npc.equals(MessageDialog.instance.title), 3000));
        String[] labels = MessageDialog.instance.buttonLabels;
        int k = java.util.Arrays.asList(labels).indexOf(option);
        assertTrue(option, k >= 0);
        // Runs the option's handler directly instead of tapping its button; a missing label has
        // already failed the assertion above.
        MessageDialog.instance.buttonHandlers[k].run();
    }

    ShopScreen shop(String npc, String option, int mode) throws Exception {
        talk(npc, option);
        // Each caller passes the mode its option should open, 0 to 4 in the tests below, so a
        // wrong shop fails the wait.
        assertTrue(Client.waitFor(() -> Game.currentScreen == ShopScreen.instance && ShopScreen.instance.mode == mode, 3000));
        return ShopScreen.instance;
    }

    /** Taps row i of the shop list and waits for the item panel. */
    static ItemActionPanel pick(int i) throws Exception {
        // Shop rows are touch regions named "hang-" plus the row index.
        tap("hang-" + i);
        assertTrue(Client.waitFor(ItemActionPanel::isOpen, 3000));
        return ItemActionPanel.getInstance();
    }

    static int potions(int type) {
        return ShopScreen.countPotions(type);
    }

    static int bagCount(int template) {
        int n = 0;
        // Counts one per bag entry with the template, whatever any stack size is.
        for (int i = 0; i < GameData.bagItems.size(); i++) if (((BagItem) GameData.bagItems.elementAt(i)).templateId == template) n++;
        return n;
    }

    static int materials(int type) {
        int n = 0;
        for (int i = 0; i < PlayerState.materials.size(); i++) {
            GemSlot g = (GemSlot) PlayerState.materials.elementAt(i);
            // Unlike bagCount, this adds up quantities, so several slots of one type are summed.
            if (g.typeId == type) n += g.quantity;
        }
        return n;
    }

    @Test
    public void theShopNpcOpensThePokeMartAndPotionsAreBought() throws Exception {
        ShopScreen shop = shop("Kecleon tạp hoá", "Mua bán", 0);
        // The first shop lists three goods, and its first row allows up to 120 at 50000 coins.
        assertEquals(3, shop.getVisibleItems().size());
        int before = potions(1);
        ItemActionPanel panel = pick(0);
        assertEquals(120, panel.maxCount);
        // The quantity is set on the panel directly; three at 50 each leaves 50000 - 150 = 49850.
        panel.quantity = 3;
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> potions(1) == before + 3, 3000));
        assertEquals(50000L - 3 * 50, w.player.coins);
        // Buying keeps the shop as the current screen.
        assertEquals(shop, Game.currentScreen);
    }

    @Test
    public void aTapOnTheShopsXuBadgeShowsItsTooltip() throws Exception {
        shop("Kecleon tạp hoá", "Mua bán", 0);
        tap("tien-xu");
        assertTrue(CurrencyHelper.getEventMessage().startsWith("Xu: "));
        // The banner (dark blue, 0x0b1630) is painted on the screen under the badge.
        int[] r = region("tien-xu");
        assertTrue(Client.waitFor(() -> {
            // Pixels are compared as 24-bit colour values.
            for (int px : Client.screen(0, r[1] + r[3], Game.screenWidth, 24)) if (px == 0x0b1630) return true;
            return false;
        }, 2000));
    }

    @Test
    public void shopRowsDrawTheIconsTheStandInSends() throws Exception {
        shop("Kecleon tạp hoá", "Mua bán", 0);
        assertTrue(Client.waitFor(() -> region("hang-0") != null, 3000));
        int[] r = region("hang-0");
        // The first row's icon, once downloaded (-> RMS "ic<key>"), is on the screen in that row.
        java.util.Hashtable<?, ?> requests = Client.field(IconCache.class, "requests", null, java.util.Hashtable.class);
        assertTrue(Client.waitFor(() -> {
            java.util.Set<Integer> row = new java.util.HashSet<>();
            // The row's sampled area is a square as wide as the row is tall, from the row's
            // top-left corner.
            for (int px : Client.screen(r[0], r[1], r[3], r[3])) row.add(px);
            for (Object o : requests.values()) {
                ImageRequest q = (ImageRequest) o;
                int[] c = new int[1];
                // Takes the centre pixel of each loaded image and masks off the alpha with
                // 0xFFFFFF before looking it up in the row's pixels; requests with no image yet
                // are skipped.
                if (q.image != null) q.image.getRGB(c, 0, 1, q.image.getWidth() / 2, q.image.getHeight() / 2, 1, 1);
                if (q.image != null && row.contains(c[0] & 0xFFFFFF)) return true;
            }
            return false;
        }, 5000));
    }

    @Test
    public void bagItemsAreBoughtFromTheGoodsShopAndSoldFromTheSellTab() throws Exception {
        ShopScreen shop = shop("Kecleon tạp hoá", "Đồ dùng", 1);
        // The goods shop lists five items, and its chips are "Tất cả" followed by one per item
        // type.
        assertEquals(5, shop.getVisibleItems().size());
        // A chip per item type of the catalog, and the gloves' chip lists the gloves alone.
        assertEquals("[Tất cả, Đai, Khăn quàng, Găng đấm, Hạt giống thần, Huy hiệu]", java.util.Arrays.toString(shop.getTabLabels()));
        // chip-3 is the fourth label, the gloves, which leaves one row; chip-0 shows all five
        // again before the pick.
        tap("chip-3");
        assertTrue(Client.waitFor(() -> shop.getVisibleItems().size() == 1, 2000));
        tap("chip-0");
        int gloves = bagCount(4);
        pick(2);
        assertEquals("Găng đấm", ItemActionPanel.getInstance().getItemName());
        // The card lists the goods' own stats: attack 4.
        java.util.Vector rows = new java.util.Vector();
        // buildStatRows fills rows with String arrays of label, value and a third entry, which is
        // null for the attack row.
        ItemActionPanel.getInstance().buildStatRows(rows, new java.util.Vector(), 300);
        assertEquals("[Tấn công, 4, null]", java.util.Arrays.toString((String[]) rows.elementAt(0)));
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> bagCount(4) == gloves + 1, 3000));
        // One pair at 800 leaves 49200.
        assertEquals(50000L - 800, w.player.coins);

        tap("tab-1");
        assertTrue(Client.waitFor(() -> shop.tab == 1, 2000));
        int n = GameData.bagItems.size();
        BagItem sold = null;
        // Taps bag cells "tui-0", "tui-1" and so on, dismissing each panel until one opens on a
        // template 4 item; if there is none, the tap fails once the cells run out.
        for (int i = 0; sold == null; i++) {
            tap("tui-" + i);
            assertTrue(Client.waitFor(ItemActionPanel::isOpen, 2000));
            if (ItemActionPanel.getItem() instanceof BagItem && ((BagItem) ItemActionPanel.getItem()).templateId == 4) sold = (BagItem) ItemActionPanel.getItem();
            else ItemActionPanel.getInstance().dismiss();
        }
        // Selling first opens a DialogScreen2 confirmation, and only after "xn-dong-y" does the
        // bag lose one entry.
        tap("tvp-ban");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> GameData.bagItems.size() == n - 1, 3000));
        // Price 800: a fifth back.
        assertEquals(50000L - 800 + 160, w.player.coins);
    }

    @Test
    public void theSpecialShopListsTheCatalogByCurrencyAndSellsAUnit() throws Exception {
        // The special shop has four chips: one for all goods, then one per currency.
        ShopScreen shop = shop("Kecleon tạp hoá", "Cửa hàng đặc biệt", 2);
        // Chips: all, then by currency; the catalog's units are priced in xu.
        assertEquals(4, shop.getTabLabels().length);
        int all = shop.getVisibleItems().size();
        tap("chip-1");
        // selectedIndex follows the tapped chip: chip-1 leaves no goods, and chip-3 shows the same
        // number as all, because the catalog is priced in one currency.
        assertTrue(Client.waitFor(() -> shop.selectedIndex == 1 && shop.getVisibleItems().isEmpty(), 2000));
        tap("chip-3");
        assertTrue(Client.waitFor(() -> shop.selectedIndex == 3 && shop.getVisibleItems().size() == all, 2000));
        // The bag ticket the bag-expansion dialog sends players here for.
        int tickets = materials(2);
        int k = -1;
        java.util.Vector goods = shop.getVisibleItems();
        // Keeps the last good whose width is 2; when none has it, k stays -1 and pick waits in
        // vain for "hang--1".
        for (int i = 0; i < goods.size(); i++) if (((UnitInfo) goods.elementAt(i)).width == 2) k = i;
        pick(k);
        tap("tvp-mua");
        // The ticket arrives as material type 2 and costs 800 coins.
        assertTrue(Client.waitFor(() -> materials(2) == tickets + 1, 3000));
        assertEquals(50000L - 800, w.player.coins);
    }

    @Test
    public void theItemShopSellsForLuongOnePerUnit() throws Exception {
        ShopScreen shop = shop("Kecleon tạp hoá", "Vật phẩm", 3);
        assertEquals("Quầy đổi thưởng", ShopData.itemsTitle);
        assertTrue(ShopScreen.isBuyMode());
        // No lượng: the panel refuses and nothing is sent.
        int sent = Client.count(GameClient.BUY);
        ItemActionPanel panel = pick(0);
        // With no gems, label 1 of the panel carries the refusal text.
        assertEquals("Không đủ lượng.", panel.shop.getLabel(1));
        panel.dismiss();
        assertEquals(sent, Client.count(GameClient.BUY));

        // 12 lượng on both sides (nothing in the game credits lượng to the stand-in's character).
        standIn("gems", 12);
        // The client copy is set too, so the panel's limit does not depend on an update from the
        // server.
        w.player.gems = 12;
        int chests = bagCount(8);
        panel = pick(0);
        // Two units take 10 of the 12 gems and leave 2, so a third would not be affordable.
        assertEquals(2, panel.maxCount);
        panel.quantity = 2;
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> bagCount(8) == chests + 2, 3000));
        assertEquals(2, w.player.gems);
    }

    @Test
    public void theSmithSellsMaterialsUpToThreeHundred() throws Exception {
        // Places the player at tile 28 of row 9 (456, 152) and walks one tile east to 472; the
        // wait expects map 2 with the world back in state 0.
        w.player.setPosition((short) (28 * 16 + 8), (short) (9 * 16 + 8));
        w.moveTo(29 * 16 + 8, 9 * 16 + 8);
        assertTrue(Client.waitFor(() -> TileMap.mapId == 2 && w.state == 0, 4000));
        ShopScreen shop = shop("Machamp thợ rèn", "Mua nguyên liệu", 4);
        int stones = materials(1);
        ItemActionPanel panel = pick(0);
        assertEquals("Đá tiến hoá", panel.getItemName());
        // At most 300 held, and what 50000 xu buy at 500.
        assertEquals(Math.min(300 - stones, 100), panel.maxCount);
        // Two stones at 500 cost 1000, leaving 49000.
        panel.quantity = 2;
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> materials(1) == stones + 2, 3000));
        assertEquals(50000L - 1000, w.player.coins);
        assertEquals(shop, Game.currentScreen);
        // Leaves the shop with a key, then walks to x 8 on the same row, which the wait expects to
        // reach map 1 again.
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.currentScreen == w, 2000));
        w.moveTo(8, 9 * 16 + 8);
        assertTrue(Client.waitFor(() -> TileMap.mapId == 1 && w.state == 0, 4000));
    }

    @Test
    public void storageKeepsItemsAndGivesThemBack() throws Exception {
        // The nurse stands clear of the quest card: a tap on her opens her talk.
        Npc nurse = null;
        // The nurse is the last Npc with typeIndex 0; the tap lands on her position plus the world
        // offsets, 8 pixels above her y.
        for (int i = 0; i < w.actors.size(); i++) if (w.actors.elementAt(i) instanceof Npc && ((Npc) w.actors.elementAt(i)).typeIndex == 0) nurse = (Npc) w.actors.elementAt(i);
        Client.tap(nurse.x + GameWorld.offsetX, nurse.y - 8 + GameWorld.offsetY);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && "Y tá Chansey".equals(MessageDialog.instance.title), 3000));
        // "hop-nut-0" is the first button of her dialog and is expected to open storage.
        tap("hop-nut-0");
        assertTrue(Client.waitFor(() -> Game.currentScreen == StorageScreen.instance, 3000));
        int bag = GameData.bagItems.size(), kept = GameData.storageItems.size();
        assertTrue(kept > 0);
        // "kho-tui-0" opens the first bag item and the panel's "tvp-mua" moves it into storage;
        // "kho-kho-0" then takes the first stored item back.
        tap("kho-tui-0");
        assertTrue(Client.waitFor(ItemActionPanel::isOpen, 2000));
        BagItem moved = (BagItem) ItemActionPanel.getItem();
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> GameData.storageItems.contains(moved), 2000));
        tap("kho-kho-0");
        assertTrue(Client.waitFor(ItemActionPanel::isOpen, 2000));
        BagItem back = (BagItem) ItemActionPanel.getItem();
        // The item taken back is a different object from the one that was stored.
        assertTrue(back != moved);
        tap("tvp-mua");
        assertTrue(Client.waitFor(() -> GameData.bagItems.contains(back), 2000));
        // Closing the screen sends exactly one STORAGE message after both moves.
        int sent = Client.count(GameClient.STORAGE);
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.currentScreen == w && Client.count(GameClient.STORAGE) == sent + 1, 3000));
        // The bag the server sends back has the swap in it.
        assertTrue(Client.waitFor(() -> {
            // Holds only when no bag entry has moved's id and the bag is back to its size before
            // the swap.
            for (int i = 0; i < GameData.bagItems.size(); i++) if (((BagItem) GameData.bagItems.elementAt(i)).id == moved.id) return false;
            return GameData.bagItems.size() == bag;
        }, 3000));

        // Reopening storage shows the same number of items as before, with moved's id last.
        talk("Y tá Chansey", "Kho đồ");
        assertTrue(Client.waitFor(() -> Game.currentScreen == StorageScreen.instance, 3000));
        assertEquals(kept, GameData.storageItems.size());
        assertEquals(moved.id, ((BagItem) GameData.storageItems.lastElement()).id);
    }

    /** Asks for the box as the box screen does when it has none, and opens it. */
    static PcBoxScreen openBox() throws Exception {
        // Keeps the current list reference, because the reset reply is recognised as a new Vector
        // object, not as changed contents.
        java.util.Vector before = PokeBallManager.partyList;
        PokeBallManager.requestBallReset();
        assertTrue(Client.waitFor(() -> PokeBallManager.partyList != before, 3000));
        // Opens the box screen only when the reset reply has not already made it current.
        if (Game.currentScreen != PcBoxScreen.instance) PcBoxScreen.open(false);
        assertTrue(Client.waitFor(() -> Game.currentScreen == PcBoxScreen.instance, 3000));
        return PcBoxScreen.instance;
    }

    static int boxIndex(String name) {
        // Returns the first index with the nickname, or -1 when none has it.
        for (int i = 0; i < PokeBallManager.partyList.size(); i++) if (((Pokemon) PokeBallManager.partyList.elementAt(i)).nickname.equals(name)) return i;
        return -1;
    }

    @Test
    public void theMarketListsBuysAndCancels() throws Exception {
        openBox();
        // "mo-cho" opens the market from the box, and the wait also needs the listings loaded.
        tap("mo-cho");
        assertTrue(Client.waitFor(() -> Game.currentScreen == MarketScreen.instance && PokeBallManager.rewardLoaded, 3000));
        int i = -1;
        // Keeps the last Bulbasaur listing; the assertion fails when there is none.
        for (int k = 0; k < PokeBallManager.rewardList.size(); k++) if (((MarketListing) PokeBallManager.rewardList.elementAt(k)).pokemon.nickname.equals("Bulbasaur")) i = k;
        assertTrue(i >= 0);
        tap("tin-" + i);
        assertTrue(Client.waitFor(DialogScreen2::isOpen, 2000));
        assertEquals("Mua Bulbasaur", DialogScreen2.getInstance().title);
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> boxIndex("Bulbasaur") >= 0, 3000));
        // The purchase costs 300, and rewardCountD is 1 afterwards.
        assertEquals(50000L - 300, w.player.coins);
        assertEquals(1, PokeBallManager.rewardCountD);

        // Sell a creature at the top of the range (misty only buys bargains), then take it back.
        openBox();
        int metapod = boxIndex("Metapod");
        // Taps the creature and then action "hd-5"; the market opens in selling mode once the
        // price range eventBonusA to eventBonusB has loaded.
        tap("con-" + metapod);
        tap("hd-5");
        assertTrue(Client.waitFor(() -> Game.currentScreen == MarketScreen.instance && MarketScreen.instance.selling && PokeBallManager.eventLoaded, 3000));
        // One tap of "gia-tang" raises the price by a hundredth of the range; for a range of 200
        // to 1200 the step is 10.
        int first = MarketScreen.instance.price, step = (PokeBallManager.eventBonusB - PokeBallManager.eventBonusA) / 100;
        tap("gia-tang");
        assertEquals(first + step, MarketScreen.instance.price);
        // Dragged to the top of the range.
        int price = MarketScreen.instance.price = PokeBallManager.eventBonusB;
        tap("dang-ban");
        assertTrue(Client.waitFor(() -> !MarketScreen.instance.selling && MarketScreen.instance.selectedIndex == 1 && PokeBallManager.rewardList.size() == 1, 3000));
        // The listing fee is 2 percent of the price, rounded down: at 1000 it is 20 coins.
        assertEquals(50000L - 300 - price * 2 / 100, w.player.coins);
        assertTrue(boxIndex("Metapod") < 0);
        // "tin-0" is now the player's only listing; cancelling it brings the creature back and
        // empties the list.
        tap("tin-0");
        assertTrue(Client.waitFor(DialogScreen2::isOpen, 2000));
        assertEquals("Huỷ tin bán", DialogScreen2.getInstance().title);
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> boxIndex("Metapod") >= 0 && PokeBallManager.rewardList.size() == 0, 3000));
    }

    @Test
    public void aBargainIsBoughtByMistyAndTheSellerIsTold() throws Exception {
        openBox();
        int c = boxIndex("Kakuna");
        assertTrue(c >= 0);
        tap("con-" + c);
        tap("hd-5");
        assertTrue(Client.waitFor(() -> MarketScreen.instance != null && MarketScreen.instance.selling && PokeBallManager.eventLoaded, 3000));
        int low = PokeBallManager.eventBonusA;
        // One above the lower bound, so that one tap of "gia-giam" is expected to land exactly on
        // the bound.
        MarketScreen.instance.price = low + 1;
        tap("gia-giam");
        assertEquals(low, MarketScreen.instance.price);
        tap("dang-ban");
        // The fee is at least 1 coin; when misty buys, the seller gets the price less 5 percent,
        // so at 1000 the fee is 20, the proceeds are 950 and the coins end at 50930.
        long fee = Math.max(1, low * 2 / 100);
        assertTrue(Client.waitFor(() -> NoticeHud.lastText != null && NoticeHud.lastText.startsWith("misty đã mua Kakuna"), 4000));
        // The sold listing leaves "Của tôi".
        assertTrue(Client.waitFor(() -> PokeBallManager.rewardList.isEmpty() && PokeBallManager.rewardCountA == 0, 2000));
        assertTrue(Client.waitFor(() -> w.player.coins == 50000L - fee + low - low * 5 / 100, 2000));
    }

    /** Waits on misty's path until she passes and asks for a trade. */
    void meetMisty() throws Exception {
        // The failure message is built before the wait, so it reports where the player was when
        // waiting began; each poll puts the player back at 240,252 while no dialog is open, for up
        // to 30 s.
        assertTrue("player at " + w.player.x + "," + w.player.y + " on map " + w.mapId, Client.waitFor(() -> {
            if (Game.dialog == null && (w.player.x != 240 || w.player.y != 252)) w.player.setPosition((short) 240, (short) 252);
            return DialogScreen2.isOpen() && "Trao đổi Pokémon".equals(DialogScreen2.getInstance().title);
        }, 30000));
    }

    @Test
    public void mistyAsksForATradeThatIsPickedLockedAndDone() throws Exception {
        meetMisty();
        assertTrue(DialogScreen2.getInstance().message.startsWith("misty muốn trao đổi"));
        tap("xn-dong-y");
        // Accepting opens TradeScreen with tradeMode 2, and "td-chon" then opens the box in trade
        // mode.
        assertTrue(Client.waitFor(() -> Game.currentScreen == TradeScreen.instance && PokeBallManager.tradeMode == 2, 3000));
        tap("td-chon");
        assertTrue(Client.waitFor(() -> Game.currentScreen == PcBoxScreen.instance && PcBoxScreen.instance.tradeMode && PokeBallManager.partyLoaded, 3000));
        tap("con-" + boxIndex("Caterpie"));
        tap("con-" + boxIndex("Weedle"));
        // A fourth is refused: three at a time.
        int[] others = new int[2];
        // Scans from the start and keeps the first two creatures that are not following and are
        // neither Caterpie nor Weedle.
        for (int i = 0, k = 0; k < 2; i++) {
            Pokemon o = (Pokemon) PokeBallManager.partyList.elementAt(i);
            if (!o.isFollowing() && !o.nickname.equals("Caterpie") && !o.nickname.equals("Weedle")) others[k++] = i;
        }
        tap("con-" + others[0]);
        tap("con-" + others[1]);
        // Four taps leave three chosen, and tapping others[0] a second time removes it.
        assertEquals(3, PcBoxScreen.instance.tradeList.size());
        tap("con-" + others[0]);
        assertEquals(2, PcBoxScreen.instance.tradeList.size());
        tap("dua-trao-doi");
        // After the offer is sent, misty's two-creature offer and partnerStat2 of 1 come back,
        // with 400 as partnerMoney.
        assertTrue(Client.waitFor(() -> PokeBallManager.offeredParty.size() == 2 && PokeBallManager.partnerStat2 == 1, 3000));
        assertEquals(400, PokeBallManager.partnerMoney);
        assertEquals(TradeScreen.instance, Game.currentScreen);
        tap("td-khoa");
        // The lock is answered by partnerStat1 becoming 1, and only then is "td-xac-nhan" tapped
        // for the confirmation.
        assertTrue(Client.waitFor(() -> PokeBallManager.partnerStat1 == 1, 3000));
        tap("td-xac-nhan");
        assertTrue(Client.waitFor(DialogScreen2::isOpen, 2000));
        assertEquals("Trao đổi Caterpie cấp 6, Weedle cấp 7 lấy Squirtle cấp 12, Wartortle cấp 18. Phí 400 xu.", DialogScreen2.getInstance().message);
        tap("xn-dong-y");
        // Confirming sets tradeMode 3 with two requested creatures, and the box then holds
        // Squirtle instead of Caterpie and Weedle.
        assertTrue(Client.waitFor(() -> PokeBallManager.tradeMode == 3 && PokeBallManager.requestedParty.size() == 2, 3000));
        assertTrue(Client.waitFor(() -> boxIndex("Squirtle") >= 0 && boxIndex("Caterpie") < 0 && boxIndex("Weedle") < 0, 3000));
        assertTrue(Client.waitFor(() -> w.player.coins == 50000L - 400, 2000));
        tap("td-dong");
        assertTrue(Client.waitFor(() -> Game.currentScreen == w, 2000));
    }

    @Test
    public void aTradeCanBeDeclinedOrCancelledWithItsConfirm() throws Exception {
        meetMisty();
        // Declining sends one -121 message and closes the dialog.
        int sent = Client.count(-121);
        tap("xn-huy");
        assertTrue(Client.waitFor(() -> Client.count(-121) == sent + 1 && !DialogScreen2.isOpen(), 2000));
        assertEquals(w, Game.currentScreen);

        // misty asks again on the player's next visit; this time the trade starts and is called off.
        w = Client.enterWorld();
        meetMisty();
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> Game.currentScreen == TradeScreen.instance && PokeBallManager.tradeMode == 2, 3000));
        // "td-huy" asks for confirmation first; accepting returns to the world with tradeMode 0.
        tap("td-huy");
        assertTrue(Client.waitFor(DialogScreen2::isOpen, 2000));
        assertEquals("Huỷ trao đổi", DialogScreen2.getInstance().title);
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> Game.currentScreen == w && PokeBallManager.tradeMode == 0, 3000));
    }

    @Test
    public void theShopRefusesWhatTheMoneyOrTheCapsDoNotAllow() throws Exception {
        // 100 coins are set before entering again, so the client learns the new amount from the
        // entry reply.
        standIn("coins", 100L);
        w = Client.enterWorld();
        assertTrue(Client.waitFor(() -> w.player.coins == 100L, 3000));
        ShopScreen shop = shop("Kecleon tạp hoá", "Mua bán", 0);
        // 100 xu buy two HP potions at 50.
        ItemActionPanel panel = pick(0);
        // 100 / 50 gives 2 potions; label 3 carries the shortage note, and label 2 is empty.
        assertEquals(2, panel.maxCount);
        assertEquals("Không đủ xu.", panel.shop.getLabel(3));
        assertNull(panel.shop.getLabel(2));
        panel.dismiss();
        // A 300 xu charm is out of reach even for one.
        panel = pick(2);
        assertEquals("Không đủ xu.", panel.shop.getLabel(1));
        panel.dismiss();
        // Two backs are needed to get from the shop to the world.
        shop.back();
        shop.back();
        assertEquals(w, Game.currentScreen);

        shop = shop("Kecleon tạp hoá", "Đồ dùng", 1);
        panel = pick(0);
        assertEquals("Không đủ xu.", panel.shop.getLabel(1));
        panel.dismiss();
        shop.back();

        // A full bag takes no goods; 999 potions are the most one holds.
        Object bag = standInBag();
        // Fills the server bag by setting its capacity to the current cells() result and sets the
        // type 1 potion count to 999; the finally block puts both back even when an assertion
        // fails.
        Field capacity = bag.getClass().getDeclaredField("capacity");
        capacity.setAccessible(true);
        int cap = capacity.getInt(bag);
        java.lang.reflect.Method cells = bag.getClass().getDeclaredMethod("cells");
        cells.setAccessible(true);
        capacity.setInt(bag, (Integer) cells.invoke(bag));
        Field counts = bag.getClass().getDeclaredField("counts");
        counts.setAccessible(true);
        int hp = ((int[]) counts.get(bag))[1];
        ((int[]) counts.get(bag))[1] = 999;
        standIn("coins", 50000L);
        try {
            w = Client.enterWorld();
            // Entering again carries both changes to the client, and the wait checks that the 999
            // potions arrived.
            assertTrue(Client.waitFor(() -> w.player.coins == 50000L && potions(1) == 999, 3000));
            shop("Kecleon tạp hoá", "Đồ dùng", 1);
            panel = pick(0);
            // With the bag full, the goods panel shows the full-bag label.
            assertEquals("Hành trang đã đầy.", panel.shop.getLabel(1));
            panel.dismiss();
            ShopScreen.instance.back();
            shop("Kecleon tạp hoá", "Mua bán", 0);
            panel = pick(0);
            assertEquals(ShopScreen.MSG_POTION_MAX, panel.shop.getLabel(1));
            int sent = Client.count(GameClient.BUY);
            // At 999 potions, no buy button is painted and no BUY message goes out.
            assertNull(region("tvp-mua"));
            assertEquals(sent, Client.count(GameClient.BUY));
        } finally {
            capacity.setInt(bag, cap);
            ((int[]) counts.get(bag))[1] = hp;
        }
    }
}
