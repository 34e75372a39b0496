/*
 * Drives the running game client against a server object held in the same JVM. Each test taps
 * named hit regions and waits on the client's shared static state, such as screens, panels, the
 * player and the bag lists. enter() resets the server-side bags and coins, then re-enters the
 * world, so every test starts from the same inventory and 1000 xu. The helpers tap, card and
 * confirm each wait for the expected UI state, with a timeout, before the next step runs. Tests
 * reuse singleton screens and dialogs, so the order of taps inside a test matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/** Profile and bag screen, item card, bag expansion, eco bag, PK scarf, outfits, gear, wardrobe, titles. */
public class ItemsTest {
    /**
     * Clears bagItems and sets lastSlot to -1 before entering, so the waits below can only pass
     * once fresh data has arrived from the server.
     */
    @Before
    public void enter() throws Exception {
        Client.start();
        Game.closeMenu();
        resetStandIn();
        GameData.bagItems = new Vector();
        SaveState.lastSlot = -1;
        Client.enterWorld();
        // Calls enterWorld a second time if the bag and slot count have not arrived within 5 s.
        // The assertion after it reports the current screen and dialog if the second wait also
        // fails.
        if (!Client.waitFor(() -> GameData.bagItems.size() > 0 && SaveState.lastSlot > 0, 5000)) Client.enterWorld();
        assertTrue("entered: " + Game.currentScreen + " " + Game.dialog, Client.waitFor(() -> GameData.bagItems.size() > 0 && SaveState.lastSlot > 0, 5000));
    }

    /** Gives the character its first bag and 1000 xu again, so each test starts alike. */
    static void resetStandIn() throws Exception {
        // Reads the static "bags" map of server.Items by reflection (null instance) and empties
        // it.
        Client.field(Class.forName("server.Items"), "bags", null, Map.class).clear();
        Object world = Client.field(GameServer.class, "world", Client.server, Object.class);
        // Uses the first character of the "demo" account, the one the client plays.
        Object demo = Client.field(world.getClass(), "accounts", world, Map.class).get("demo");
        Object p = Client.field(demo.getClass(), "characters", demo, List.class).get(0);
        Field coins = p.getClass().getDeclaredField("coins");
        coins.setAccessible(true);
        // The private coins field is set through reflection. Later sums depend on this value: 1000
        // + 1400 from a sale = 2400, and 2400 - 2000 for an expansion = 400.
        coins.setLong(p, 1000);
    }


    /**
     * Counts the messages with this opcode that the server has received. Returns 0 instead of
     * unboxing null when the opcode never arrived.
     */
    static int received(int opcode) {
        Integer n = Client.server.received.get(opcode);
        return n == null ? 0 : n;
    }


    /** Taps the middle of the region drawn under key, as a finger would. */
    static void tap(String key) throws Exception {
        // The region may only exist after the next draw, so this polls for up to 2 s. A lookup
        // that throws counts as not there yet.
        assertTrue("no region " + key, Client.waitFor(() -> {
            try {
                return Client.region(key) != null;
            } catch (Exception e) {
                return false;
            }
        }, 2000));
        int[] r = Client.region(key);
        // r holds x, y, width, height, and the tap goes to its centre. For example, {10, 20, 40,
        // 30} taps (30, 35).
        Client.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }


    static MenuPanel openProfile() throws Exception {
        // The assertion after this call confirms that HUD button 0 made MenuPanel.instance the
        // current screen.
        Client.hud(0);
        assertTrue(Client.waitFor(() -> Game.currentScreen == MenuPanel.instance, 2000));
        return MenuPanel.instance;
    }

    /** The bag's tap index of the first item of the current list that matches. */
    static String cellOf(Object item) throws Exception {
        // Waits until the item is drawn in the list, then builds the "tui-" region key from its
        // slot index.
        assertTrue(Client.waitFor(() -> indexIn(item) >= 0, 2000));
        return "tui-" + indexIn(item);
    }

    static int indexIn(Object item) {
        // Scans only the slots drawn this frame, capped at 160. Objects match by identity and
        // Integer template ids match by equals, because two boxed Integers need not be the same
        // object. Returns -1 when the item is not drawn.
        for (int i = 0; i < BagPanel.getDrawCounter() && i < 160; i++) {
            Object o = BagPanel.getSlotObjects()[i];
            if (o == item || item instanceof Integer && item.equals(o)) return i;
        }
        return -1;
    }

    static BagItem bagItem(int template) {
        // Returns the first bag entry with the template, or null. Tests use null to prove an item
        // left the bag.
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            BagItem it = (BagItem) GameData.bagItems.elementAt(i);
            if (it.templateId == template) return it;
        }
        return null;
    }

    static BagItem worn(int template) {
        // Same search as bagItem, over the player's equipped items.
        Vector v = Game.world.player.equippedItems;
        for (int i = 0; i < v.size(); i++) if (((BagItem) v.elementAt(i)).templateId == template) return (BagItem) v.elementAt(i);
        return null;
    }

    /** True when the HUD shows or queues the notice text. */
    static boolean noticed(String text) {
        // Collects every place a notice can sit: the visible slots, the current notice, the queue
        // and the pending list. It then compares the text exactly, skipping null entries such as
        // empty slots.
        Vector all = new Vector();
        for (int i = 0; i < NoticeHud.slots.length; i++) all.addElement(NoticeHud.slots[i]);
        all.addElement(NoticeHud.current);
        for (int i = 0; i < NoticeHud.queue.size(); i++) all.addElement(NoticeHud.queue.elementAt(i));
        for (int i = 0; i < NoticeHud.pending.size(); i++) all.addElement(NoticeHud.pending.elementAt(i));
        for (int i = 0; i < all.size(); i++) if (all.elementAt(i) != null && text.equals(((Notice) all.elementAt(i)).text)) return true;
        return false;
    }

    static int cells() throws Exception {
        int n = 0;
        for (int i = 0; i < HitRegions.getRegionCount(); i++) {
            String t = HitRegions.getRegionText(i);
            // Only bag cells are counted. Locked expansion cells ("tui-khoa-…") share the "tui-"
            // prefix and are excluded.
            if (t != null && t.startsWith("tui-") && !t.startsWith("tui-khoa")) n++;
        }
        return n;
    }

    /** Opens the card of an item shown in the profile's bag list. */
    static ItemActionPanel card(Object item) throws Exception {
        tap(cellOf(item));
        // Succeeds only when the card shows this very item, not just any open card.
        assertTrue(Client.waitFor(() -> item.equals(ItemActionPanel.getItem()), 2000));
        Thread.sleep(100);
        return ItemActionPanel.instance;
    }

    static void confirm(String title) throws Exception {
        // Checks the dialog's title before agreeing, then waits for it to close so the next step
        // does not hit the dialog.
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        assertEquals(title, DialogScreen2.instance.title);
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> !DialogScreen2.isOpen(), 2000));
    }

    @Test
    public void profileOpensFromTheHudWithItsTabsAndBagFilters() throws Exception {
        MenuPanel menu = openProfile();
        // Checks the tab and selected slot the profile opens with.
        assertEquals(0, menu.tab);
        assertEquals(99, menu.selectedSlot);
        // Expected bag cell counts for filters 0 to 4, indexed by filter.
        int[] expected = {14, 7, 4, 3, 1};
        for (int f = 4; f >= 0; f--) {
            tap("loc-" + f);
            final int cat = f;
            assertTrue(Client.waitFor(() -> menu.category == cat, 2000));
            // cells() reads the regions from the last draw, so this pause lets the list redraw
            // under the new filter before counting.
            Thread.sleep(150);
            // The filter's name serves as the assertion message when a count differs.
            assertEquals(BagPanel.categoryNames[f], expected[f], cells());
        }
        for (int t = 1; t < 5; t++) {
            tap("tab-" + t);
            final int tab = t;
            assertTrue(Client.waitFor(() -> menu.tab == tab, 2000));
        }
        assertEquals("Ngo\u1ea1i h\u00ecnh", MenuPanel.tabNames[4]);
        // Key -7 closes the profile and returns to the world screen.
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.world, 2000));
    }

    @Test
    public void cardLoadsStatsEquipsAndTakesOff() throws Exception {
        openProfile();
        BagItem scarf = bagItem(3);
        // Snapshot of the ITEM_INFO count. The wait below then proves that opening the card asked
        // the server for details, which fill in the scarf's single effect.
        int asked = received(GameClient.ITEM_INFO);
        ItemActionPanel panel = card(scarf);
        assertTrue(Client.waitFor(() -> received(GameClient.ITEM_INFO) > asked && scarf.effects.size() == 1, 2000));
        assertEquals("T\u1ea5n c\u00f4ng", MenuPanel.getStatName(scarf, null, 0));
        assertFalse(panel.equipped);
        // Equipping moves the scarf out of the bag into the equipped list.
        tap("tvp-mac");
        assertTrue(Client.waitFor(() -> worn(3) != null && bagItem(3) == null, 2000));
        // The equipped slot's region is named after the slot. Tapping it selects slot 1, whose
        // item is then opened as a worn card.
        tap("o-Kh\u0103n qu\u00e0ng");
        assertTrue(Client.waitFor(() -> MenuPanel.instance.selectedSlot == 1, 2000));
        BagItem on = worn(3);
        card(on);
        assertTrue(ItemActionPanel.instance.equipped);
        // Taking it off reverses the move back into the bag.
        tap("tvp-thao");
        assertTrue(Client.waitFor(() -> worn(3) == null && bagItem(3) != null, 2000));
    }

    @Test
    public void cardRefusesLevelClassAndBagUseWithTheirReasons() throws Exception {
        openProfile();
        ItemActionPanel panel = card(bagItem(5));
        // Item 5 is refused for its level requirement and item 6 for its class. No equip button
        // region exists in either case.
        assertEquals("C\u1ea7n c\u1ea5p 10.", ItemActionPanel.getEquipError(bagItem(5)));
        // "Chưa mặc được" is drawn without a tap region.
        assertNull(Client.region("tvp-mac"));
        panel.dismiss();
        card(bagItem(6));
        assertEquals("\u0110\u1ed3 c\u1ea7m tay n\u00e0y d\u00e0nh cho d\u00f2ng Pok\u00e9mon kh\u00e1c.", ItemActionPanel.getEquipError(bagItem(6)));
        panel.dismiss();
        // Filter 2 lists entries as Integer template ids, so card() is given a boxed id here.
        tap("loc-2");
        Thread.sleep(150);
        card(Integer.valueOf(30));
        // Item 30 cannot be used from the bag, and its hint gives the reason.
        assertFalse(panel.isUsable());
        assertEquals("Mang theo khi c\u00e2u c\u00e1.", ItemDatabase.getBagHint(30));
    }

    @Test
    public void discardAsksFirstAndLockedItemsAreDestroyed() throws Exception {
        openProfile();
        BagItem gloves = bagItem(4);
        card(gloves);
        // A plain discard first opens a dialog whose message names the item.
        tap("tvp-vut");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        assertTrue(DialogScreen2.instance.message.startsWith("V\u1ee9t G\u0103ng \u0111\u1ea5m ra \u0111\u1ea5t?"));
        confirm("V\u1ee9t v\u1eadt ph\u1ea9m");
        assertTrue(Client.waitFor(() -> bagItem(4) == null, 2000));
        card(bagItem(7));
        // Item 7 takes the destroy path instead. Its warning must contain the phrase after the
        // first character, since indexOf > 0 rejects a match at position 0.
        tap("tvp-huy");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        assertTrue(DialogScreen2.instance.message.indexOf("kh\u00f4ng l\u1ea5y l\u1ea1i \u0111\u01b0\u1ee3c") > 0);
        confirm("Hu\u1ef7 v\u1eadt ph\u1ea9m");
        assertTrue(Client.waitFor(() -> bagItem(7) == null, 2000));
    }

    @Test
    public void quantityPickerDiscardsPartOfAStack() throws Exception {
        openProfile();
        tap("loc-3");
        Thread.sleep(150);
        GemSlot stones = (GemSlot) PlayerState.materials.elementAt(0);
        assertEquals(12, stones.quantity);
        ItemActionPanel panel = card(stones);
        tap("tvp-vut");
        // pendingAction becomes 1 and the picker starts at the full stack of 12.
        assertTrue(Client.waitFor(() -> panel.pendingAction == 1, 2000));
        assertEquals(12, panel.quantity);
        // Each minus tap lowers the quantity by one: 12 → 11 → 10.
        tap("sl-tru");
        tap("sl-tru");
        assertTrue(Client.waitFor(() -> panel.quantity == 10, 2000));
        tap("sl-ok");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        assertTrue(DialogScreen2.instance.message.startsWith("V\u1ee9t 10 \u0110\u00e1 ti\u1ebfn ho\u00e1"));
        confirm("V\u1ee9t v\u1eadt ph\u1ea9m");
        // Discarding 10 of 12 leaves 2 in the same material slot.
        assertTrue(Client.waitFor(() -> ((GemSlot) PlayerState.materials.elementAt(0)).quantity == 2, 2000));
    }

    @Test
    public void sellingARareItemWarnsThenPaysItsPrice() throws Exception {
        BagItem red = bagItem(2);
        long coins = Game.world.player.coins;
        // The shop's sell tab opens the card in mode 1.
        ItemActionPanel.open(red, 1, false, null);
        assertTrue(Client.waitFor(() -> ItemActionPanel.isOpen(), 2000));
        // The card opened in sell mode prices item 2 at 1400.
        assertEquals(1400L, ItemActionPanel.instance.getSellPrice());
        tap("tvp-ban");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        // A rare item sets warnRare, and the sell dialog's message ends with the rare warning.
        assertTrue(DialogScreen2.instance.warnRare);
        assertTrue(DialogScreen2.instance.message.endsWith("\u0110\u1ed3 hi\u1ebfm - kh\u00f4ng l\u1ea5y l\u1ea1i \u0111\u01b0\u1ee3c."));
        confirm("B\u00e1n v\u1eadt ph\u1ea9m");
        // The item leaves the bag and the coins rise by exactly the quoted price.
        assertTrue(Client.waitFor(() -> bagItem(2) == null && Game.world.player.coins == coins + 1400, 2000));
    }

    @Test
    public void potionIsUsedAndThePkScarfTogglesWithItsConfirm() throws Exception {
        openProfile();
        tap("loc-2");
        Thread.sleep(150);
        card(Integer.valueOf(1));
        tap("tvp-dung");
        // One use of potion 1 should leave a count of 4.
        assertTrue(Client.waitFor(() -> Game.world.player.itemCounts[1] == 4, 2000));
        card(Integer.valueOf(14));
        // Item 14's action label follows the PK state, and the confirm dialog's title matches it.
        assertEquals("\u0110eo kh\u0103n (b\u1eadt PK)", PkToggle.getPkToggleLabel());
        tap("tvp-dung");
        confirm("\u0110eo kh\u0103n (b\u1eadt PK)");
        // Wearing the scarf sets pkValue to 14. Using it again with the off title brings it back
        // to 0.
        assertTrue(Client.waitFor(() -> Game.world.player.pkValue == 14, 2000));
        card(Integer.valueOf(14));
        tap("tvp-dung");
        confirm("Th\u00e1o kh\u0103n (t\u1eaft PK)");
        assertTrue(Client.waitFor(() -> Game.world.player.pkValue == 0, 2000));
    }

    @Test
    public void bagGrowsByTicketThenByXuUntilItsCap() throws Exception {
        MenuPanel menu = openProfile();
        // Scrolls the list to its end so the locked expansion cell is drawn and can be tapped.
        menu.scroller.setPos(10000);
        tap("tui-khoa-30");
        assertTrue(Client.waitFor(() -> DialogScreen2.isOpen(), 2000));
        // The first step, 30 → 40, uses the ticket. The wait also requires SaveState.lastSeed to
        // read 0 afterwards.
        assertTrue(DialogScreen2.instance.message.indexOf("(30 -> 40)") > 0);
        confirm("M\u1edf r\u1ed9ng h\u00e0nh trang");
        assertTrue(Client.waitFor(() -> SaveState.lastSlot == 40 && SaveState.lastSeed == 0, 2000));
        menu.scroller.setPos(10000);
        Thread.sleep(150);
        tap("tui-khoa-40");
        confirm("M\u1edf r\u1ed9ng h\u00e0nh trang");
        assertTrue(Client.waitFor(() -> Game.dialog == MessageDialog.instance, 2000));
        // The next step, 40 → 50, costs 2000 xu. With the 1000 from resetStandIn it is refused
        // with this message.
        assertEquals("Kh\u00f4ng \u0111\u1ee7 xu (c\u1ea7n 2.000).", MessageDialog.instance.message);
        Game.closeDialog();
        // Sell the red scarf for 1400 first: then the 2000 xu step is paid.
        ItemActionPanel.open(bagItem(2), 1, false, null);
        tap("tvp-ban");
        confirm("B\u00e1n v\u1eadt ph\u1ea9m");
        // 1000 + 1400 from the sale = 2400, enough for the 2000 step.
        assertTrue(Client.waitFor(() -> Game.world.player.coins == 2400, 2000));
        menu.scroller.setPos(10000);
        Thread.sleep(150);
        tap("tui-khoa-40");
        confirm("M\u1edf r\u1ed9ng h\u00e0nh trang");
        // After paying, 2400 - 2000 = 400 remain and the bag holds 50 cells.
        assertTrue(Client.waitFor(() -> SaveState.lastSlot == 50 && Game.world.player.coins == 400, 2000));
        Thread.sleep(150);
        // At 50 no locked cell is drawn. Calling expandBag directly then gives the at-maximum
        // notice instead.
        assertNull(Client.region("tui-khoa-50"));
        BagPanel.expandBag();
        assertTrue(noticed("H\u00e0nh trang \u0111\u00e3 m\u1edf r\u1ed9ng t\u1ed1i \u0111a (50 \u00f4)."));
    }

    @Test
    public void ecoBagOpensFromTheElderAndUsesTheChosenItem() throws Exception {
        Npc elder = null;
        // Keeps the last Npc with typeIndex 5 if there are several.
        for (int i = 0; i < Game.world.actors.size(); i++) {
            Object o = Game.world.actors.elementAt(i);
            if (o instanceof Npc && ((Npc) o).typeIndex == 5) elder = (Npc) o;
        }
        assertNotNull(elder);
        Game.world.selected = elder;
        // With the elder selected, key -5 opens a message dialog. Its second button's handler is
        // run directly instead of being tapped.
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && "T\u00fai sinh th\u00e1i".equals(MessageDialog.instance.buttonLabels[1]), 3000));
        MessageDialog.instance.buttonHandlers[1].run();
        BagScreen bag = BagScreen.getInstance();
        assertTrue(Client.waitFor(() -> Game.currentScreen == bag, 3000));
        // The eco bag's rows come back as parallel name, level and quantity arrays.
        assertEquals("Oran berry", BagScreen.getNames(bag)[0]);
        assertEquals(3, BagScreen.getLevels(bag)[2]);
        assertEquals(3, BagScreen.getQuantities(bag)[1]);
        tap("tui-1");
        // tui-1 only selects row 1. tui-chon then uses it and returns to the world with a notice.
        assertTrue(Client.waitFor(() -> BagScreen.getSelected(bag) == 1, 2000));
        tap("tui-chon");
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.world && noticed("\u0110\u00e3 d\u00f9ng 1 \u0110\u00e1 cu\u1ed9i."), 3000));
        BagScreen.open();
        // After reopening, row 1's quantity has dropped from 3 to 2.
        assertTrue(Client.waitFor(() -> Game.currentScreen == bag && BagScreen.getQuantities(bag)[1] == 2, 3000));
    }

    @Test
    public void outfitPartsHideAndOthersAccessoriesToggleFromTheAppearanceTab() throws Exception {
        openProfile();
        tap("tab-4");
        tap("chip-4");
        assertTrue(Client.waitFor(() -> DecorManager.selectedTier == 4, 2000));
        // Counts opcode -103 messages so the next wait proves each row tap sends exactly one.
        int sent = received(-103);
        tap("ngoai-hinh-2");
        assertTrue(Client.waitFor(() -> received(-103) == sent + 1 && Game.world.player.equipMask == 2, 2000));
        tap("ngoai-hinh-0");
        // Row 2 gave mask 2. Row 0 then adds bit 128: 2 + 128 = 130.
        assertTrue(Client.waitFor(() -> Game.world.player.equipMask == 130, 2000));
        // The row after the slots opens the same rows as a menu, on the others' accessories row; Fire toggles it.
        MenuPanel.instance.scroller.setPos(MenuPanel.instance.scroller.getMaxPos());
        tap("ngoai-hinh-8");
        assertTrue(Client.waitFor(() -> Game.menu.visible, 2000));
        assertEquals("Trang ph\u1ee5c: \u1ea8n", ((MenuItem) Game.menu.items.elementAt(0)).label);
        // The menu opens with its last row selected.
        assertEquals(Game.menu.items.size() - 1, Game.menu.selected);
        boolean shown = ItemRenderer.showOthers;
        // Key -5 flips showOthers and saves the new value under "htbbnh", "1" when shown and "0"
        // when hidden.
        Client.key(-5);
        assertTrue(Client.waitFor(() -> ItemRenderer.showOthers != shown, 2000));
        assertEquals(shown ? "0" : "1", SaveStorage.readString("htbbnh"));
        // The menu stays open, and its last label now shows the new state.
        assertTrue(Client.waitFor(() -> Game.menu.visible && ((MenuItem) Game.menu.items.lastElement()).label.endsWith(shown ? "T\u1eaft" : "Hi\u1ec7n"), 2000));
    }

    @Test
    public void aTapOnAnOpenMenuReachesItAlone() throws Exception {
        openProfile();
        tap("tab-4");
        tap("chip-4");
        assertTrue(Client.waitFor(() -> DecorManager.selectedTier == 4, 2000));
        MenuPanel.instance.scroller.setPos(MenuPanel.instance.scroller.getMaxPos());
        tap("ngoai-hinh-8");
        PopupMenu m = Game.menu;
        // Waits for the menu's scroll to settle, so the y computed below matches the drawn rows.
        assertTrue(Client.waitFor(() -> m.visible && m.scrollOffset == m.targetScroll, 2000));
        int mask = Game.world.player.equipMask, sent = received(-103);
        // The menu's "Phiến đá hệ" row (bit 32) lies over the list's rows.
        Client.tap(m.left + m.width / 2, m.top + 2 + 6 * GameScreen.rowHeight + GameScreen.rowHeight / 2 - m.targetScroll);
        assertTrue(Client.waitFor(() -> received(-103) == sent + 1, 2000));
        // The extra wait shows that the list under the menu did not also act on the tap, which
        // would send a second message.
        Thread.sleep(300);
        assertEquals(sent + 1, received(-103));
        // XOR with 32 means only that one bit changed.
        assertEquals(mask ^ 32, Game.world.player.equipMask);
        Client.key(-7);
    }

    static DecorItem decor(String id) {
        // Finds a wardrobe entry by its id string, or returns null while the list is not loaded.
        for (int i = 0; i < DecorManager.items.size(); i++) if (((DecorItem) DecorManager.items.elementAt(i)).id.equals(id)) return (DecorItem) DecorManager.items.elementAt(i);
        return null;
    }

    @Test
    public void wardrobeTriesWearsClaimsCraftsAndRefusesAnUnpaidBuy() throws Exception {
        openProfile();
        tap("tab-4");
        tap("chip-0");
        assertTrue(Client.waitFor(() -> DecorManager.loaded && decor("ao-mua-he") != null, 3000));
        // A try-on only sets selectedName. bo-thu clears it, leaving selectedKind at -1.
        tap("thu-ao-mua-he");
        assertTrue(Client.waitFor(() -> "\u00c1o m\u00f9a h\u00e8".equals(DecorManager.selectedName), 2000));
        tap("bo-thu");
        assertTrue(Client.waitFor(() -> DecorManager.selectedKind == -1, 2000));
        tap("tu-do-ao-mua-he");
        // Wearing one outfit changes another's state as well: ao-mua-he goes to 3 and ao-thuy-thu
        // to 2.
        assertTrue(Client.waitFor(() -> decor("ao-mua-he").state == 3 && decor("ao-thuy-thu").state == 2, 2000));
        tap("tu-do-ao-ninja");
        assertTrue(Client.waitFor(() -> decor("ao-ninja").state == 2, 2000));
        // Scrolls the wardrobe to the end so the ao-rong row is drawn.
        DecorManager.listCursor.setPos(10000);
        tap("tu-do-ao-rong");
        confirm("Ch\u1ebf t\u1ea1o");
        // Crafting it takes 5 stones from the first material slot: 12 - 5 = 7.
        assertTrue(Client.waitFor(() -> decor("ao-rong").state == 2 && ((GemSlot) PlayerState.materials.elementAt(0)).quantity == 7, 2000));
        int line = DecorManager.tiers[0].lineIndex;
        tap("doi-dong");
        // The line index alternates between two values: 0 → 1 and 1 → 0.
        assertTrue(Client.waitFor(() -> DecorManager.tiers[0].lineIndex == (line + 1) % 2, 2000));
        tap("chip-1");
        tap("tu-do-hao-quang-lua");
        confirm("Mua trang tr\u00ed");
        // The purchase is refused with a notice, and the entry keeps state 0.
        assertTrue(Client.waitFor(() -> noticed("Kh\u00f4ng \u0111\u1ee7 l\u01b0\u1ee3ng."), 2000));
        assertEquals(0, decor("hao-quang-lua").state);
    }

    @Test
    public void titlesAreListedWornTakenOffAndTheNewMarkCleared() throws Exception {
        openProfile();
        // On entry the player wears the first title and InventoryCache.count reads 1.
        assertTrue(Client.waitFor(() -> "T\u00e2n binh".equals(Game.world.player.label) && InventoryCache.count == 1, 2000));
        tap("danh-hieu");
        assertTrue(Client.waitFor(() -> Game.currentScreen == TitleScreen.instance && InventoryCache.items != null && !InventoryCache.dirty, 3000));
        // Opening the list sends at least two -111 messages and clears the count to 0.
        assertTrue(Client.waitFor(() -> received(-111) >= 2 && InventoryCache.count == 0, 2000));
        // Two titles of kind 0, and one each of kinds 1 and 2.
        assertEquals(2, InventoryCache.countByKind(0));
        assertEquals(1, InventoryCache.countByKind(1));
        assertEquals(1, InventoryCache.countByKind(2));
        tap("danh-hieu-deo-2");
        // Wearing title 2 changes the player's label and makes it the active entry. Taking it off
        // clears both.
        assertTrue(Client.waitFor(() -> "Ng\u01b0 d\u00e2n".equals(Game.world.player.label) && InventoryCache.findActive().id == 2, 2000));
        tap("danh-hieu-thao");
        assertTrue(Client.waitFor(() -> Game.world.player.label == null && InventoryCache.findActive() == null, 2000));
        tap("danh-hieu-1");
        // Selecting title 1 and pressing the button wears it again.
        assertTrue(Client.waitFor(() -> TitleScreen.instance.selectedTitle != null && TitleScreen.instance.selectedTitle.id == 1, 2000));
        tap("danh-hieu-nut");
        assertTrue(Client.waitFor(() -> "T\u00e2n binh".equals(Game.world.player.label), 2000));
    }

    @Test
    public void mountIsRiddenSwappedAndLeft() throws Exception {
        MenuPanel menu = openProfile();
        tap("o-Th\u00fa c\u01b0\u1ee1i");
        // Slot 11 opens the mount list, which must finish loading before a pet can be picked.
        assertTrue(Client.waitFor(() -> menu.selectedSlot == 11 && PetStorage.loaded && GroupState.pets.size() > 0, 3000));
        tap("thu-0");
        assertTrue(Client.waitFor(() -> menu.selectedPet != null, 2000));
        tap("thu-dung");
        // Riding sets mountSlot to 1 and makes canUseItem true for the player.
        assertTrue(Client.waitFor(() -> Game.world.player.mountSlot == 1 && MenuPanel.canUseItem(Game.world.player), 2000));
        assertEquals("Ponyta c\u1ea5p 12", Game.world.player.mountDescription);
        // The ridden mount has its own row and leaves the list: each mount shows once.
        assertTrue(Client.waitFor(() -> PetStorage.listForCategory(0).size() == 1, 2000));
        Thread.sleep(150);
        tap("thu-0");
        // Index 0 now holds a different pet, so riding it goes through a swap confirm and sets
        // mountSlot 2.
        assertTrue(Client.waitFor(() -> menu.selectedPet == GroupState.pets.elementAt(0), 2000));
        tap("thu-dung");
        confirm("\u0110\u1ed5i th\u00fa c\u01b0\u1ee1i");
        assertTrue(Client.waitFor(() -> Game.world.player.mountSlot == 2, 2000));
        tap("thu-dang-cuoi");
        confirm("Xu\u1ed1ng th\u00fa");
        // Dismounting sets mountSlot to -1, makes canUseItem false and posts a notice.
        assertTrue(Client.waitFor(() -> Game.world.player.mountSlot == -1 && !MenuPanel.canUseItem(Game.world.player), 2000));
        assertTrue(noticed("\u0110ang xu\u1ed1ng th\u00fa..."));
    }

    @Test
    public void anotherPlayersGearIsShownFromThePlayerMenu() throws Exception {
        GroupState misty = null;
        // The other player may take up to 15 s to appear among the actors.
        assertTrue(Client.waitFor(() -> {
            for (int i = 0; i < Game.world.actors.size(); i++)
                if (Game.world.actors.elementAt(i) instanceof GroupState && "misty".equals(((GroupState) Game.world.actors.elementAt(i)).name)) return true;
            return false;
        }, 15000));
        // Picks the matching actor; the last one is kept if there are several.
        for (int i = 0; i < Game.world.actors.size(); i++)
            if (Game.world.actors.elementAt(i) instanceof GroupState && "misty".equals(((GroupState) Game.world.actors.elementAt(i)).name)) misty = (GroupState) Game.world.actors.elementAt(i);
        Game.world.selected = misty;
        Game.world.openPlayerMenu();
        // The player menu may appear as a dialog or as the popup menu, so either passes.
        assertTrue(Client.waitFor(() -> Game.dialog != null || Game.menu.visible, 2000));
        Vector items = CommandMenu.instance.items;
        MenuItem info = null;
        for (int i = 0; i < items.size(); i++) if ("Xem th\u00f4ng tin".equals(((MenuItem) items.elementAt(i)).label)) info = (MenuItem) items.elementAt(i);
        assertNotNull(info);
        // Runs the info row's action directly instead of tapping it.
        info.action.run();
        assertTrue(Client.waitFor(() -> Game.currentScreen == EquipmentScreen.instance, 3000));
        EquipmentScreen screen = EquipmentScreen.instance;
        assertEquals("misty", screen.target.name);
        BagItem belt = (BagItem) screen.target.equippedItems.elementAt(0);
        // The first equipped item of the target must be the one opened by region xem-o-3. Its
        // effects load before the card checks the owner's name in the hint.
        tap("xem-o-3");
        assertTrue(Client.waitFor(() -> ItemActionPanel.getItem() == belt && belt.effects.size() > 0, 3000));
        assertEquals("\u0110ang m\u1eb7c: misty", ItemActionPanel.instance.hint);
        ItemActionPanel.instance.dismiss();
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.world, 2000));
    }

    @Test
    public void wearingATitleOfAnotherTierKeepsTheCharacterLevel() throws Exception {
        int level = Game.world.player.level;
        // Picks title 2 directly, without opening the titles screen.
        InventoryCache.sendSelect(2);
        assertTrue(Client.waitFor(() -> "Ng\u01b0 d\u00e2n".equals(Game.world.player.label), 2000));
        assertEquals(2, Game.world.player.titleColor);
        // The label and title colour change while the character level stays the same.
        assertEquals(level, Game.world.player.level);
    }

    @Test
    public void theBagTicketCannotBeSoldAndShowsWhatItAdds() throws Exception {
        GemSlot ticket = null;
        for (int i = 0; i < PlayerState.materials.size(); i++)
            if (((GemSlot) PlayerState.materials.elementAt(i)).typeId == SaveState.lastWeather) ticket = (GemSlot) PlayerState.materials.elementAt(i);
        assertNotNull(ticket);
        ItemActionPanel.open(ticket, 1, false, null);
        assertTrue(Client.waitFor(() -> ItemActionPanel.isOpen(), 2000));
        assertEquals("V\u00e9 m\u1edf r\u1ed9ng kh\u00f4ng b\u00e1n \u0111\u01b0\u1ee3c - d\u00f9ng \u0111\u1ec3 m\u1edf th\u00eam \u00f4 h\u00e0nh trang.", ItemActionPanel.instance.getSellBlockReason());
        // The pause lets a redraw happen, so the missing sell button region proves it is not
        // drawn.
        Thread.sleep(150);
        assertNull(Client.region("tvp-ban"));
        // lastLevel reads 10, the same step size as the 30 → 40 expansion.
        assertEquals(10, SaveState.lastLevel);
    }
}
