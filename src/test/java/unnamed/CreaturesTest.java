/*
 * Exercises creature features end to end: catching, the Pokédex and PC box, evolution, experience,
 * the pet box, skills and quick slots, skill pages, training and potential points. Before each
 * test the demo character on the server is reset through reflection and client load flags are
 * cleared. The world is then entered until every flag it sets is back, as checked by arrived.
 * Tests tap named screen regions through Client and wait on client statics and server values. The
 * helpers share the GameWorld in w, and the After hook puts the level back to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Creatures;
import server.GameServer;

/** Catching, the Pokédex, the PC box, evolution, the pet box, skills, quick slots, skill pages, training, potential. */
public class CreaturesTest {
    /**
     * Set by the Before method; monster lookups, target selection and skill use go through it.
     */
    GameWorld w;

    @Before
    public void enter() throws Exception {
        Client.start();
        // Fixed starting values for level, coins and gems make cost checks such as 1000 to 900
        // hold in every test.
        setDemo("level", 1);
        setDemo("coins", 1000);
        setDemo("gems", 0);
        // Empties the static trainers map in Creatures so that server state kept there by earlier
        // tests is gone.
        Client.field(Creatures.class, "trainers", null, Map.class).clear();
        Game.closeMenu();
        // Entering the world sets these flags again. Clearing them first lets arrived tell fresh
        // data from leftovers.
        PokeBallManager.ready = false;
        PokeBallManager.partyLoaded = false;
        PetStorage.loaded = false;
        GroupState.skillLevels = new byte[0];
        SlotLoadout.synced = false;
        SkillData.dataLoaded = SkillData.synced = false;
        // No quick slots saved for the character: the bar starts empty and fills itself.
        SaveStorage.writeString("nqshQuickSlot", "");
        PlayerState.quickSlots = null;
        // Page 0 is the starting point for the tests that switch skill pages.
        GameWorld.activeTeam = 0;
        w = Client.enterWorld();
        // A reconnect right after the last one can lose its first messages (an old reader thread
        // reading the new stream); enter once more then.
        if (!Client.waitFor(CreaturesTest::arrived, 5000)) w = Client.enterWorld();
        // The message lists every flag, so a timeout shows which data never came.
        assertTrue("ready " + PokeBallManager.ready + " pets " + PetStorage.loaded + " skills " + GroupState.skillLevels.length
                + " pages " + SlotLoadout.synced + " learn " + SkillData.dataLoaded + " training " + SkillData.synced,
                Client.waitFor(CreaturesTest::arrived, 5000));
    }

    /** What entering the world brings for this topic has come. */
    static boolean arrived() {
        // All six must hold. skillLevels counts as arrived once it is non-empty, because the
        // Before method resets it to an empty array.
        return PokeBallManager.ready && PetStorage.loaded && GroupState.skillLevels.length > 0 && SlotLoadout.synced
                && SkillData.dataLoaded && SkillData.synced;
    }

    @After
    public void levelOne() throws Exception {
        // Tests raise the level, so it is set back after each one as well, including the last.
        setDemo("level", 1);
    }

    // ---- stand-in state (the demo character) ----

    static Object demoPlayer() throws Exception {
        // Walks the running server by reflection: its world, the "demo" entry in accounts, then
        // that account's first character. The field names must match the server classes, or this
        // throws.
        Object world = Client.field(GameServer.class, "world", Client.server, Object.class);
        Object demo = Client.field(world.getClass(), "accounts", world, Map.class).get("demo");
        return Client.field(demo.getClass(), "characters", demo, List.class).get(0);
    }

    /**
     * long fields take v as it is; any other field is written with setInt. A value past int range
     * is cut, so 5000000000 becomes 705032704, and a narrower field such as byte makes setInt
     * throw.
     */
    static void setDemo(String name, long v) throws Exception {
        Object p = demoPlayer();
        Field f = p.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (f.getType() == long.class) f.setLong(p, v);
        else f.setInt(p, (int) v);
    }

    static long demoCoins() throws Exception {
        // demoPlayer runs twice, once for the class and once for the instance; both resolve to the
        // same character.
        return Client.field(demoPlayer().getClass(), "coins", demoPlayer(), Long.class);
    }


    // ---- what the player sees and taps ----


    static boolean shown(String key) {
        // Any exception from region counts as not shown, so shown can be polled before the screen
        // has drawn.
        try {
            return Client.region(key) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Taps the middle of the region drawn under key, as a finger would. */
    static void tap(String key) throws Exception {
        // Waits up to 3 s for the region first, so a tap right after a screen change does not fail
        // on a key that is not drawn yet.
        assertTrue("no region " + key, Client.waitFor(() -> shown(key), 3000));
        int[] r = Client.region(key);
        // Same centre arithmetic as in the other tests: {100, 50, 60, 20} taps (130, 60).
        Client.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** True when a notice holding part is shown or waiting, or came last from the server. */
    static boolean noticed(String part) {
        // A notice can sit in lastText, the queue, pending, current or a slot, depending on when
        // this runs. All of them are checked, the containers after being merged into one Vector.
        if (NoticeHud.lastText != null && NoticeHud.lastText.indexOf(part) >= 0) return true;
        Vector all = new Vector(NoticeHud.queue);
        all.addAll(NoticeHud.pending);
        if (NoticeHud.current != null) all.add(NoticeHud.current);
        for (int i = 0; i < NoticeHud.slots.length; i++) if (NoticeHud.slots[i] != null) all.add(NoticeHud.slots[i]);
        // Every element is cast to Notice before its text is searched for part.
        for (int i = 0; i < all.size(); i++) if (((Notice) all.elementAt(i)).text.indexOf(part) >= 0) return true;
        return false;
    }

    static boolean waitNotice(String part) throws InterruptedException {
        return Client.waitFor(() -> noticed(part), 3000);
    }

    static boolean messageShown(String part) throws InterruptedException {
        return Client.waitFor(() -> Game.dialog == MessageDialog.instance && MessageDialog.instance.message.indexOf(part) >= 0, 3000);
    }

    static boolean confirmShown(String part) throws InterruptedException {
        return Client.waitFor(() -> Game.dialog == DialogScreen2.instance && DialogScreen2.instance.message.indexOf(part) >= 0, 3000);
    }

    Monster monster(String name) throws InterruptedException {
        // The one-element array lets the lambda hand the found monster out, since captured locals
        // must be effectively final.
        Monster[] m = new Monster[1];
        assertTrue(name + " on the map", Client.waitFor(() -> {
            for (int i = 0; i < w.actors.size(); i++) {
                Object o = w.actors.elementAt(i);
                // Only living monsters with this label count, and the last match in actors wins.
                // The scan repeats until one is found or 8 s pass.
                if (o instanceof Monster && name.equals(((Monster) o).label) && ((Monster) o).hp > 0) m[0] = (Monster) o;
            }
            return m[0] != null;
        }, 8000));
        return m[0];
    }

    /** Hits the monster until it is at half its HP or under (a hit takes 10-19 of 40, so it never dies of it). */
    void weaken(Monster m) throws InterruptedException {
        w.selected = m;
        // energy serves as the maximum here: with energy 40 the loop stops at hp 20 or below,
        // since 21 * 2 = 42 > 40. Each round waits for hp to drop before hitting again.
        while (m.hp * 2 > m.energy) {
            int hp = m.hp;
            w.useSkill((byte) 0);
            assertTrue(Client.waitFor(() -> m.hp < hp, 2000));
        }
    }

    static Pokemon inBox(int species) {
        for (int i = 0; i < PokeBallManager.partyList.size(); i++) {
            Pokemon p = (Pokemon) PokeBallManager.partyList.elementAt(i);
            // Returns the first box entry of that species, or null when there is none.
            if (p.speciesId == species) return p;
        }
        return null;
    }

    static int boxCount(int species) {
        int n = 0;
        // Counts every entry of the species, so duplicates show as more than 1.
        for (int i = 0; i < PokeBallManager.partyList.size(); i++) if (((Pokemon) PokeBallManager.partyList.elementAt(i)).speciesId == species) n++;
        return n;
    }

    /** The quick menu (HUD "Menu") → Pokédex. */
    static PokedexScreen openDex() throws Exception {
        // Key 54 picks the Pokédex entry and -5 confirms it. The wait also needs the catch status
        // and item table, so later asserts read complete data.
        QuickMenu.open();
        QuickMenu.handleKey(54);
        QuickMenu.handleKey(-5);
        assertTrue(Client.waitFor(() -> Game.currentScreen == PokedexScreen.instance && PokeBallManager.hasStatus && ItemTable.hasData(), 3000));
        return PokedexScreen.instance;
    }

    /** The Pokédex's "Hộp PC" button. */
    static PcBoxScreen openBox() throws Exception {
        openDex();
        tap("mo-hop-pc");
        // partyLoaded must be true, so asserts on the box list see the server's list.
        assertTrue(Client.waitFor(() -> Game.currentScreen == PcBoxScreen.instance && PokeBallManager.partyLoaded, 3000));
        return PcBoxScreen.instance;
    }

    static MenuPanel profileTab(int tab) throws Exception {
        // HUD button 0 opens the profile MenuPanel, and the tab key is "tab-" plus the index.
        Client.hud(0);
        assertTrue(Client.waitFor(() -> Game.currentScreen == MenuPanel.instance, 2000));
        tap("tab-" + tab);
        assertTrue(Client.waitFor(() -> MenuPanel.instance.tab == tab, 2000));
        return MenuPanel.instance;
    }

    static void levelUp(int to) throws Exception {
        // Asks the server for one level at a time and waits until the client shows each step. A
        // target at or below the current level does nothing.
        while (Game.world.player.level < to) {
            int level = Game.world.player.level;
            Creatures.levelUp(Client.server, "ashdemo");
            assertTrue(Client.waitFor(() -> Game.world.player.level == level + 1, 2000));
        }
    }

    // ---- catching ----

    @Test
    public void hudButton32ThrowsABallAtAWeakWildMonsterAndCatchesIt() throws Exception {
        // Preset 0 together with a cleared orderLoaded makes the label read the saved order again;
        // with it the first choice is the Ultra Ball with 3 left.
        SaveStorage.writeByte("htbbBongUuTien", 0);
        PokeBallManager.orderLoaded = false;
        Monster m = monster("Rattata");
        assertEquals(19, m.speciesId);
        weaken(m);
        // Throwing is only offered once the target is weak enough.
        assertTrue(Client.waitFor(() -> GameHud.hasThrowTarget(w), 2000));
        assertEquals("Ultra Ball ×3", PokeBallManager.getBallLabel());
        Client.hud(32);
        assertTrue(Client.waitFor(() -> !w.actors.contains(m), 3000));
        assertTrue(waitNotice("Bắt được Rattata"));
        // ballCounts[2] backs the Ultra Ball label: it goes from 3 to 2 with this throw.
        assertTrue(Client.waitFor(() -> PokeBallManager.ballCounts[2] == 2, 2000));
        assertTrue(PokeBallManager.isCaptured(19));
        PokeBallManager.requestBallReset();
        // After the reset request the box holds three Rattata, one more than it starts with.
        assertTrue(Client.waitFor(() -> boxCount(19) == 3, 3000));
        // The box arriving in the world opens it.
        assertTrue(Client.waitFor(() -> Game.currentScreen == PcBoxScreen.instance, 2000));
    }

    @Test
    public void aHealthyTargetOrNoBallIsRefusedAndThePreferredBallIsThrown() throws Exception {
        Monster m = monster("Pidgey");
        w.selected = m;
        // The refusal is only checked when the monster starts above half; one already at half or
        // under skips it.
        if (m.hp * 2 > m.energy) {
            PokeBallManager.throwBall();
            assertTrue(noticed("HP ≤ 50%"));
        }
        weaken(m);
        // The arrays are kept and put back, so the zero counts last only for the no-ball check.
        int[] ids = PokeBallManager.ballIds, counts = PokeBallManager.ballCounts;
        PokeBallManager.setBallData(ids, PokeBallManager.ballNames, new int[] {0, 0, 0});
        PokeBallManager.throwBall();
        assertTrue(noticed("Hết bóng. Mua ở Y tá Chansey"));
        PokeBallManager.setBallData(ids, PokeBallManager.ballNames, counts);
        // Preset 1 of the device setting: Poké > Great > Ultra.
        SaveStorage.writeByte("htbbBongUuTien", 1);
        PokeBallManager.orderLoaded = false;
        assertEquals("Poké Ball ×10", PokeBallManager.getBallLabel());
        // The throw raises count(-121), and the Poké Ball count drops from 10 to 9 while the Ultra
        // count stays 3, which shows the preferred ball was used.
        int sent = Client.count(-121);
        PokeBallManager.throwBall();
        assertTrue(Client.waitFor(() -> Client.count(-121) > sent && PokeBallManager.ballCounts[0] == 9, 3000));
        assertEquals(3, PokeBallManager.ballCounts[2]);
        // Preset 0 is written back and the order reloaded, so later tests start from the Ultra
        // Ball again.
        SaveStorage.writeByte("htbbBongUuTien", 0);
        PokeBallManager.orderLoaded = false;
    }

    @Test
    public void theCatchButtonsSwapPicksTheBallThatIsThrownAndKeepsTheChoice() throws Exception {
        SaveStorage.writeByte("htbbBongUuTien", 0);
        PokeBallManager.orderLoaded = false;
        weaken(monster("Rattata"));
        assertTrue(Client.waitFor(() -> shown("nem-bong") && PokeBallManager.getBallLabel().equals("Ultra Ball ×3"), 3000));
        // The swap button switches the choice to the Poké Ball and saves preset 1 to the device
        // record.
        tap("doi-bong");
        assertTrue(Client.waitFor(() -> PokeBallManager.getBallLabel().equals("Poké Ball ×10"), 2000));
        assertEquals(1, SaveStorage.readFirstByte("htbbBongUuTien"));
        tap("nem-bong");
        assertTrue(Client.waitFor(() -> PokeBallManager.ballCounts[0] == 9, 3000));
        assertEquals(3, PokeBallManager.ballCounts[2]);
        SaveStorage.writeByte("htbbBongUuTien", 0);
        PokeBallManager.orderLoaded = false;
    }

    // ---- Pokédex and PC box ----

    @Test
    public void theQuickMenusPokedexCountsCaughtSpeciesShowsADetailAndOpensThePcBox() throws Exception {
        PokedexScreen dex = openDex();
        // Two catch events and 20 entries. chip-6 and chip-7 each filter down to two entries, and
        // the first under chip-7 is species 16.
        assertEquals(2, PokeBallManager.eventCount);
        assertEquals(20, PokedexScreen.buildEntries().size());
        tap("chip-6");
        assertTrue(Client.waitFor(() -> dex.category == 6 && dex.getFilteredEntries().size() == 2, 2000));
        tap("chip-7");
        assertTrue(Client.waitFor(() -> dex.category == 7 && dex.getFilteredEntries().size() == 2, 2000));
        assertEquals(16, ((int[]) dex.getFilteredEntries().elementAt(0))[0]);
        // Tapping the first entry asks for species 16's detail. It arrives later, so the wait is
        // on getSpeciesInfo turning non-null.
        tap("dex-0");
        assertTrue(Client.waitFor(() -> PokeBallManager.getSpeciesInfo(16) != null, 3000));
        SpeciesInfo info = PokeBallManager.getSpeciesInfo(16);
        assertEquals("Pidgey", info.name);
        assertEquals(17, info.evolvesToId);
        assertEquals("Bản đồ 1", info.habitats[0]);
        // Going back sets selectedEntry to -1 before the PC box button is tapped.
        tap("lui");
        assertTrue(Client.waitFor(() -> dex.selectedEntry == -1, 2000));
        tap("mo-hop-pc");
        assertTrue(Client.waitFor(() -> Game.currentScreen == PcBoxScreen.instance && PokeBallManager.partyList.size() == 3, 3000));
        assertEquals("Hộp PC 3/60", PcBoxScreen.instance.getTitle());
    }

    @Test
    public void theBoxFiltersConvertsADuplicateEvolvesAndTrainsWithCandies() throws Exception {
        PcBoxScreen box = openBox();
        // chip-1 leaves a single entry, the level 3 Rattata.
        tap("chip-1");
        assertTrue(Client.waitFor(() -> box.getVisibleList().size() == 1, 2000));
        Pokemon dup = (Pokemon) box.getVisibleList().elementAt(0);
        assertEquals(3, dup.level);
        tap("con-0");
        assertTrue(Client.waitFor(() -> box.selectedUid == dup.uid, 2000));
        tap("hd-3");
        // Converting it leaves one Rattata, clears the selection and brings that Rattata's candies
        // to 14.
        assertTrue(confirmShown("Chuyển đổi Rattata cấp 3 (31%): nhận 2 Kẹo Rattata"));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> boxCount(19) == 1 && box.selectedUid == -1, 3000));
        assertEquals(14, inBox(19).candyCount);

        tap("chip-0");
        Pokemon rattata = inBox(19);
        int at = box.getVisibleList().indexOf(rattata);
        tap("con-" + at);
        assertTrue(Client.waitFor(() -> box.selectedUid == rattata.uid, 2000));
        // hd-0 makes it the follower, so the evolution's change to the follower can be seen; hd-2
        // then evolves it to species 20.
        tap("hd-0");
        assertTrue(Client.waitFor(() -> w.player.followerPack == 19, 3000));
        tap("hd-2");
        assertTrue(Client.waitFor(() -> inBox(20) != null, 3000));
        // The follower walks on as the new species.
        assertTrue(Client.waitFor(() -> w.player.followerPack == 20, 2000));
        assertTrue(waitNotice("Rattata tiến hoá thành Raticate!"));
        // Evolving spends 10 of the 14 candies and leaves no evolve candies.
        assertEquals(4, inBox(20).candyCount);
        assertEquals(0, inBox(20).evolveCandies);
        // The first hd-1 trains it to level 21. The second needs 3 candies, is refused, and leaves
        // the level at 21.
        tap("hd-1");
        assertTrue(Client.waitFor(() -> inBox(20).level == 21, 3000));
        tap("hd-1");
        assertTrue(waitNotice("Không đủ Kẹo Rattata (cần 3)."));
        assertEquals(21, inBox(20).level);
    }

    @Test
    public void theBoxFollowsReleasesWithAConfirmAndSendsToTheMarket() throws Exception {
        PcBoxScreen box = openBox();
        Pokemon pidgey = inBox(16);
        tap("con-" + box.getVisibleList().indexOf(pidgey));
        tap("hd-0");
        // The Pidgey must also be shiny as a follower.
        assertTrue(Client.waitFor(() -> w.player.followerPack == 16 && inBox(16).isFollowing(), 3000));
        assertTrue(w.player.followerShiny);
        // The short pauses let the action buttons redraw after the follow state changes, before
        // they are checked or tapped.
        Thread.sleep(200);
        // Following, it can be neither released nor sold.
        assertFalse(shown("hd-4"));
        assertFalse(shown("hd-5"));
        tap("hd-0");
        assertTrue(Client.waitFor(() -> w.player.followerPack == 0 && !inBox(16).isFollowing(), 3000));
        Thread.sleep(200);
        tap("hd-4");
        assertTrue(confirmShown("Thả Pidgey cấp 5 (80%) về tự nhiên? Nhận 1 Kẹo Pidgey."));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> inBox(16) == null && box.selectedUid == -1, 3000));
        assertTrue(waitNotice("Đã thả Pidgey: nhận 1 Kẹo Pidgey."));
        Pokemon rattata = inBox(19);
        tap("con-" + box.getVisibleList().indexOf(rattata));
        // Selling only has to send a message that raises count(-121).
        int sent = Client.count(-121);
        tap("hd-5");
        assertTrue(Client.waitFor(() -> Client.count(-121) > sent, 2000));
    }

    // ---- evolution ----

    @Test
    public void theTrainerEvolvesAtItsLevelAndTheMapShowsTheNotice() throws Exception {
        // getValue(1) must read 19 before levelling, and reaching level 16 must turn the player
        // into species 5.
        assertEquals(19, SpriteEntry2.getValue(1));
        levelUp(16);
        assertTrue(Client.waitFor(() -> w.player.species == 5, 2000));
        // fText is read once. The wait scans that same array again, so the text has to appear in
        // that array object.
        String[] texts = Client.field(FloatTextManager.class, "fText", null, String[].class);
        assertTrue(Client.waitFor(() -> java.util.Arrays.asList(texts).contains("Tiến hoá thành Charmeleon!"), 2000));
    }

    @Test
    public void killingAMonsterGivesExperienceThatLevelsThePlayerUp() throws Exception {
        Monster m = monster("Rattata");
        w.selected = m;
        // Hits until the monster's hp reaches 0, waiting for each hit to land first.
        while (m.hp > 0) {
            int hp = m.hp;
            w.useSkill((byte) 0);
            assertTrue(Client.waitFor(() -> m.hp < hp, 2000));
        }
        // 40 experience: 10 for level 2, 20 for level 3.
        assertTrue(Client.waitFor(() -> w.player.level == 3, 2000));
        assertEquals(4, w.player.skillPoints);
        // The profile's EXP bar: 10 of the 30 to level 4, out of 1000.
        assertTrue(Client.waitFor(() -> w.player.exp == 333, 2000));
    }

    // ---- pet box ----

    @Test
    public void thePetTabReleasesDuplicatesUsesATicketLocksAndReleasesUnderTheDailyCap() throws Exception {
        // Cleared so that a pet chosen in another test is not still selected.
        MenuPanel.getInstance().selectedPet = null;
        profileTab(3);
        tap("thu-loai-0");
        // Four pets, one of them a duplicate. Releasing it pays 150, and 1000 becomes 1150 on both
        // the server and the client.
        assertEquals(4, GroupState.pets.size());
        tap("thu-tha-trung");
        assertTrue(confirmShown("Thả 1 thú cưỡi trùng loài"));
        assertTrue(DialogScreen2.instance.message.indexOf("Nhận tổng 150 xu.") >= 0);
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> GroupState.pets.size() == 3, 3000));
        assertTrue(waitNotice("Đã thả 1 thú, nhận 150 xu."));
        assertEquals(1150, demoCoins());
        assertTrue(Client.waitFor(() -> w.player.coins == 1150, 2000));

        // The first slot purchase uses the only ticket, taking slots from 6 to 7 and tickets to 0.
        // The second offers to buy a ticket and must fail with the not-enough notice.
        tap("thu-them-o");
        assertTrue(confirmShown("Dùng 1 Vé mở ô thú (còn 1 vé): ô thú 6 -> 7"));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> PetStorage.slotCount == 7 && PetStorage.expansionTickets == 0, 3000));
        tap("thu-them-o");
        assertTrue(confirmShown("Mua 1 Vé mở ô thú"));
        tap("xn-dong-y");
        assertTrue(waitNotice("Không đủ lượng"));

        // On pet tab 1 the third pet is selected, locked, unlocked, then released.
        tap("thu-loai-1");
        ItemBadge clefairy = (ItemBadge) GroupState.pets.elementAt(2);
        tap("thu-2");
        assertTrue(Client.waitFor(() -> MenuPanel.instance.selectedPet == clefairy, 2000));
        tap("thu-khoa");
        assertTrue(Client.waitFor(() -> PetStorage.isLocked(clefairy), 3000));
        tap("thu-khoa");
        assertTrue(Client.waitFor(() -> !PetStorage.isLocked(clefairy), 3000));
        tap("thu-tha");
        // This release pays 250 and reaches the day's cap, so dailyXuRemaining is 0 and coins go
        // from 1150 to 1400.
        assertTrue(confirmShown("Nhận 250 xu (chạm trần xu thả hôm nay)."));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> GroupState.pets.size() == 2 && PetStorage.dailyXuRemaining == 0, 3000));
        assertEquals(1400, demoCoins());
    }

    // ---- skills, quick slots, skill pages ----

    @Test
    public void theSkillTabRaisesALearntSkillTeachesAnNpcSkillAndSaysWhatItNeeds() throws Exception {
        MenuPanel menu = profileTab(2);
        assertTrue(SkillData.isActive(w.player.classId));
        // Two points at level 1; raising skill 1 to level 2 uses one of them.
        assertEquals(2, w.player.skillPoints);
        tap("chieu-1");
        assertTrue(Client.waitFor(() -> menu.selectedMove == 1, 2000));
        tap("cong-diem");
        assertTrue(Client.waitFor(() -> GroupState.skillLevels[1] == 2 && w.player.skillPoints == 1, 3000));
        tap("lui");
        // Skill 2 is not learnt yet, so raising it shows a message naming who teaches it.
        tap("chieu-2");
        tap("cong-diem");
        assertTrue(messageShown("Blaziken dạy"));
        Game.closeDialog();
        tap("lui");

        // Page 0's slot array is taken before learning, and the later check reads this same array,
        // so the bar must be filled in place.
        LineupSlot[] bar = PlayerState.quickSlots[0];
        // One NPC skill can be learnt at level 1 (the chip's count).
        assertEquals(1, MenuPanel.countUnlearnedSkills(w.player.classId));
        tap("chip-1");
        // chip-1 lists the skills that can be learnt. hoc-1 needs level 5, while hoc-0 costs 100
        // coins, taking 1000 to 900.
        assertTrue(Client.waitFor(() -> menu.pendingAction, 2000));
        tap("hoc-1");
        assertTrue(messageShown("Cần cấp 5"));
        Game.closeDialog();
        tap("hoc-0");
        assertTrue(confirmShown("Học "));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> GroupState.skillLevels[2] == 1, 3000));
        assertTrue(waitNotice("Đã học chiêu mới (-100 xu)."));
        assertEquals(900, demoCoins());
        assertTrue(Client.waitFor(() -> w.player.coins == 900, 2000));
        assertEquals(0, MenuPanel.countUnlearnedSkills(w.player.classId));
        // Back on the map, the quick bar takes the new skill into a free slot of 0, 1, 3, 4.
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.currentScreen == w, 2000));
        assertTrue(Client.waitFor(() -> {
            for (int i : new int[] {0, 1, 3, 4}) if (bar[i].type == 1 && bar[i].skillId == 2) return true;
            return false;
        }, 2000));
    }

    @Test
    public void theQuickSlotPickerAssignsMovesAndClearsAndTheServerKeepsTheLayout() throws Exception {
        profileTab(2);
        // The active page's bar is taken before tapping, so changes show in this array.
        LineupSlot[] bar = PlayerState.quickSlots[GameWorld.activeTeam];
        // A rise in count(-103) after a pick shows the layout was sent.
        int sent = Client.count(-103);
        tap("o-nhanh-0");
        assertTrue(Client.waitFor(() -> Game.dialog == SkillSlotMenu.getInstance(), 2000));
        tap("chon-chieu-1");
        assertTrue(Client.waitFor(() -> bar[0].type == 1 && bar[0].skillId == 1 && Game.dialog == null, 2000));
        assertTrue(Client.waitFor(() -> Client.count(-103) > sent, 2000));
        tap("o-nhanh-0");
        assertTrue(Client.waitFor(() -> Game.dialog == SkillSlotMenu.getInstance(), 2000));
        // chon-nut-2 moves skill 1 from slot 0 into slot 1. chon-nut-0 then clears slot 1, leaving
        // a negative type.
        tap("chon-nut-2");
        assertTrue(Client.waitFor(() -> bar[1].type == 1 && bar[1].skillId == 1 && bar[0].skillId != 1, 2000));
        tap("chon-nut-0");
        assertTrue(Client.waitFor(() -> bar[1].type < 0 && Game.dialog == null, 2000));
        // A saved record longer than 10 bytes shows the layout was also written on the device.
        byte[] saved = SaveStorage.readRecord("nqshQuickSlot");
        assertTrue(saved != null && saved.length > 10);
    }

    @Test
    public void skillPagesSwitchAndThePageThreeUnlocksForXu() throws Exception {
        profileTab(2);
        // Page 0 is forced so the first page tap lands on page 1, shown as "2/2".
        GameWorld.activeTeam = 0;
        tap("o-nhanh-trang");
        assertTrue(Client.waitFor(() -> GameWorld.activeTeam == 1, 2000));
        assertEquals("2/2", SlotLoadout.describeSlot());
        tap("o-nhanh-mo-trang");
        // The unlock menu has two entries. They are kept, the menu is closed, and each action is
        // run directly: entry 1 names the card, and entry 0 pays 300 coins, taking 1000 to 700.
        assertTrue(Client.waitFor(() -> Game.menu.visible && Game.menu.items.size() == 2, 2000));
        Vector items = Game.menu.items;
        Game.closeMenu();
        // The card is sold in the premium shop: its entry says where.
        ((MenuItem) items.elementAt(1)).action.run();
        assertTrue(messageShown("Thẻ mở trang chiêu 3"));
        Game.closeDialog();
        ((MenuItem) items.elementAt(0)).action.run();
        assertTrue(Client.waitFor(() -> SlotLoadout.slotCount == 3, 3000));
        assertTrue(waitNotice("Đã mở trang chiêu 3 (-300 xu)."));
        assertEquals(700, demoCoins());
        assertTrue(Client.waitFor(() -> w.player.coins == 700, 2000));
        tap("o-nhanh-trang");
        assertTrue(Client.waitFor(() -> "3/3".equals(SlotLoadout.describeSlot()), 2000));
        // Put back to page 0 because activeTeam is static.
        GameWorld.activeTeam = 0;
    }

    // ---- training and potential ----

    @Test
    public void trainingPointsRaiseConfirmAndResetFreeOnceThenWait() throws Exception {
        // Level 5 turns training on with four slots; below it the potential panel opens instead,
        // as the next test shows.
        levelUp(5);
        assertTrue(Client.waitFor(() -> SkillData.enabled && SkillData.slotCount == 4, 2000));
        profileTab(1);
        tap("tiem-nang");
        assertTrue(Client.waitFor(() -> Game.dialog == TrainingScreen.getInstance(), 2000));
        // A reset with nothing allocated only shows a message, and the screen is opened again
        // after that dialog closes.
        tap("hl-tay");
        assertTrue(messageShown("Chưa phân bổ điểm nào để tẩy."));
        Game.closeDialog();
        tap("tiem-nang");
        assertTrue(Client.waitFor(() -> Game.dialog == TrainingScreen.getInstance(), 2000));
        // Opening asks for the points again; the answer clears what is pending.
        Thread.sleep(400);
        // Three taps up and one down leave 2 pending on stat 0. Confirming them makes powers[0]
        // and pointsUsed both 2.
        tap("hl-cong-0");
        tap("hl-cong-0");
        tap("hl-cong-0");
        tap("hl-tru-0");
        assertTrue(Client.waitFor(() -> TrainingScreen.getInstance().allocated[0] == 2, 2000));
        tap("hl-xac-nhan");
        assertTrue(Client.waitFor(() -> SkillData.powers[0] == 2 && SkillData.pointsUsed == 2, 3000));
        // The first reset is free. After it the label shows a wait of about two hours, accepted as
        // "Chờ 1h5" followed by a digit, or as "Chờ 2h00", so that minutes passing during the test
        // do not fail it.
        assertEquals("Tẩy (miễn phí)", TrainingScreen.formatTimeLeft());
        tap("tiem-nang");
        assertTrue(Client.waitFor(() -> Game.dialog == TrainingScreen.getInstance(), 2000));
        tap("hl-tay");
        assertTrue(confirmShown("Trả lại 2 Điểm huấn luyện để phân bổ lại. Lần đầu miễn phí."));
        tap("xn-dong-y");
        assertTrue(Client.waitFor(() -> SkillData.pointsUsed == 0 && SkillData.powers[0] == 0, 3000));
        assertTrue(TrainingScreen.formatTimeLeft().startsWith("Chờ 1h5") || TrainingScreen.formatTimeLeft().equals("Chờ 2h00"));
    }

    @Test
    public void potentialPointsGoToAStatOnConfirm() throws Exception {
        assertFalse(SkillData.enabled);
        // Five potential points to start; two taps on stat 0 must bring strength to 7 and leave 3.
        assertEquals(5, w.player.potentialPoints);
        profileTab(1);
        tap("tiem-nang");
        assertTrue(Client.waitFor(() -> Game.dialog instanceof PotentialPanel, 2000));
        tap("tn-cong-0");
        tap("tn-cong-0");
        tap("tn-xac-nhan");
        assertTrue(Client.waitFor(() -> w.player.strength == 7 && w.player.potentialPoints == 3, 3000));
        assertTrue(noticed("Đã cộng 2 điểm tiềm năng."));
    }
}
