/*
 * Checks world features end to end against a running test server. Each test enters the world
 * afresh in enter(), drives the client through its static hooks (taps, HUD buttons, keys, map
 * change requests, direct calls), then polls with Client.waitFor until client state or the
 * server's per-type receive counts change. Helpers find actors by name, toasts by text prefix, HUD
 * tap regions by label and the dropped item in EffectList.bgList. Tests that leave map 1 request
 * it again, mostly in a finally block, and wait for the arrival, so the client is back on map 1
 * even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The world's extras against the stand-in: other players' flags and equipment, map flags, save
 * state, object states and sprite packs, weather, notices, the private-room card, the revive list
 * and ground pickups.
 */
public class WorldExtrasTest {
    /**
     * Set again before each test from Client.enterWorld; the actor helpers scan its actors vector.
     */
    GameWorld world;

    @Before
    public void enter() throws Exception {
        Client.start();
        world = Client.enterWorld();
    }

    /**
     * The server's count of received messages, keyed by type. A type never seen has no entry and
     * reads as 0, so a test can take a count before an action and wait for it to rise.
     */
    private static int received(int type) {
        Integer n = Client.server.received.get(type);
        return n == null ? 0 : n;
    }

    /** The on-screen rectangle of a tap region drawn by the HUD, or null. */
    private static int[] region(String name) throws InterruptedException {
        // A one-element array lets the lambda hand out the rectangle it finds. The scan repeats
        // until a region with exactly this text is drawn or 3 s pass, so null means it never
        // appeared; a later region with the same text wins over an earlier one.
        final int[][] found = new int[1][];
        Client.waitFor(() -> {
            for (int i = 0; i < HitRegions.getRegionCount(); i++) {
                if (name.equals(HitRegions.getRegionText(i))) found[0] = HitRegions.getRegionRect(i);
            }
            return found[0] != null;
        }, 3000);
        return found[0];
    }

    private static void tapRegion(String name) throws InterruptedException {
        int[] r = region(name);
        assertNotNull(name, r);
        // Taps the centre, x + width / 2 and y + height / 2: a rectangle {100, 40, 60, 20} is
        // tapped at (130, 50).
        Client.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /**
     * The first other player with this name, or null while none is on the map; callers poll it
     * because players come and go.
     */
    private GroupState other(String name) {
        for (int i = 0; i < world.actors.size(); i++) {
            Object o = world.actors.elementAt(i);
            if (o instanceof GroupState && name.equals(((GroupState) o).name)) return (GroupState) o;
        }
        return null;
    }

    private Monster monster(String label) {
        for (int i = 0; i < world.actors.size(); i++) {
            Object o = world.actors.elementAt(i);
            if (o instanceof Monster && label.equals(((Monster) o).label)) return (Monster) o;
        }
        return null;
    }

    /** The toast whose text starts so, shown or waiting, or null. */
    private static Notice toast(String start) {
        // Looks in the shown slots first, then in the waiting queue, so a toast is found whether
        // or not it has reached the screen; empty slots are skipped.
        for (int i = 0; i < NoticeHud.slots.length; i++) {
            if (NoticeHud.slots[i] != null && NoticeHud.slots[i].text.startsWith(start)) return NoticeHud.slots[i];
        }
        for (int i = 0; i < NoticeHud.queue.size(); i++) {
            if (((Notice) NoticeHud.queue.elementAt(i)).text.startsWith(start)) return (Notice) NoticeHud.queue.elementAt(i);
        }
        return null;
    }

    /**
     * Total count over every bag slot; a pickup shows as this total rising by one. itemCounts must
     * be non-null, which the pickup test waits for first.
     */
    private int held() {
        int n = 0;
        for (int c : world.player.itemCounts) n += c;
        return n;
    }

    /**
     * The first AnimatedSprite2 in the background list is taken as the dropped item; null once
     * nothing is lying on the map.
     */
    private static AnimatedSprite2 groundItem() {
        for (int i = 0; i < EffectList.bgList.size(); i++) {
            if (EffectList.bgList.elementAt(i) instanceof AnimatedSprite2) return (AnimatedSprite2) EffectList.bgList.elementAt(i);
        }
        return null;
    }

    @Test
    public void otherPlayersCarryTheirLevelRankFlagsAndEquipment() throws Exception {
        // The walker leaves map 1 for a few seconds every 20 s; its flags come again when it is back.
        assertTrue(Client.waitFor(() -> other("misty") != null && other("misty").equipSlots != null, 25000));
        // Read only once equipSlots has arrived, so the checks below see the full set of flags and
        // slots.
        GroupState misty = other("misty");
        assertEquals(1, misty.level);
        assertTrue(misty.active);
        assertTrue(misty.visible);
        assertFalse(misty.paused);
        assertEquals(100, misty.energy);
        assertTrue(misty.rank >= 1);
        // Starter 3: shirt and trousers 4, no upgrades at level 1, no active slot.
        assertEquals(4, misty.equipSlots.ids[0]);
        assertEquals(4, misty.equipSlots.ids[1]);
        assertEquals(0, misty.equipSlots.ids[2]);
        assertEquals(-1, misty.equipSlots.activeSlot);
        assertNotNull(world.player.equipSlots);
    }

    @Test
    public void mapFlagsSayWhereAutoFightIsBarred() throws Exception {
        // Map flags are read only after map info has loaded at least once. Map 1 is open and
        // allows auto; map 2 bars auto, and its refusal text must contain the quoted phrase after
        // its first character.
        assertTrue(Client.waitFor(() -> MapInfo.loadCount > 0, 3000));
        assertFalse(MapInfo.isLocked(1));
        assertFalse(MapInfo.isNoAuto(1));
        assertTrue(MapInfo.isNoAuto(2));
        assertTrue(MapInfo.noAutoMessage(2).indexOf("phòng riêng") > 0);
    }

    @Test
    public void autoIsRefusedWithTheMapsReasonOnANoAutoMap() throws Exception {
        GameClient.getInstance().requestMapChange(2, 0);
        try {
            assertTrue(Client.waitFor(() -> world.mapId == 2 && MapInfo.loadCount > 0, 5000));
            // Count of -100 taken after arrival, so any request sent by HUD button 29 would show
            // as a rise.
            int asked = received(-100);
            // On this map, button 29 must open the message dialog with the map's own refusal text,
            // leave auto neither pending nor running, and send no -100.
            Client.hud(29);
            assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance, 2000));
            assertEquals(MapInfo.noAutoMessage(2), MessageDialog.instance.message);
            assertFalse(AutoBattle.pendingStart || AutoBattle.running);
            assertEquals(asked, received(-100));
            Game.closeDialog();
        } finally {
            // Back to map 1 even when an assertion fails; the wait below confirms the arrival.
            GameClient.getInstance().requestMapChange(1, 0);
        }
        assertTrue(Client.waitFor(() -> world.mapId == 1, 5000));
    }

    @Test
    public void monstersAndNpcsDrawWithThePacksTheStandInSends() throws Exception {
        Monster rattata = monster("Rattata");
        assertNotNull(rattata);
        // First the sprite entry must read 19; then the entry must become enabled once its pack
        // has arrived in chunks.
        assertTrue(Client.waitFor(() -> SpriteEntry2.getValue(rattata.spriteId) == 19, 3000));
        // The monster's pack and the nurse's (NPC 0, pack 113) arrive in -126/0 chunks.
        assertTrue(Client.waitFor(() -> SpriteEntry2.isEnabled(rattata.spriteId), 5000));
        // NPC 0's pack must be cached, and its first page image must be readable under the keys
        // "0113" and "0113_0.png".
        assertTrue(Client.waitFor(() -> SpriteCache.hasPack(Npc.spriteIds[0], false), 10000));
        assertNotNull(RecordPageCache.get("0113", "0113_0.png"));
    }

    @Test
    public void weatherCardShowsTheForecastAndTheIconTogglesIt() throws Exception {
        assertTrue(Client.waitFor(() -> WeatherHud.enabled, 3000));
        // The stored weather name must match the name derived from the current weather code;
        // season index must be in 1..4 and festival state 1 or 2.
        assertEquals(WeatherHud.weatherNameOf(WeatherHud.currentWeather), WeatherHud.weatherName);
        assertTrue(WeatherHud.seasonIndex >= 1 && WeatherHud.seasonIndex <= 4);
        assertTrue(WeatherHud.festivalState == 1 || WeatherHud.festivalState == 2);
        String[] lines = WeatherHud.buildForecastLines();
        // The first forecast line starts with the weather name followed by the fixed " · còn "
        // text.
        assertTrue(lines[0].startsWith(WeatherHud.weatherName + " · còn "));
        // The current visibility is kept so the tap can be checked as a toggle, whichever way it
        // starts.
        boolean shown = WeatherHud.hudVisible;
        tapRegion("hud-thoi-tiet");
        assertTrue(Client.waitFor(() -> WeatherHud.hudVisible != shown, 2000));
    }

    @Test
    public void aKillDropsAnItemThatWalkingOverPutsInTheBag() throws Exception {
        // Baselines are taken only after the arrival toast, a loaded bag and at least one
        // save-state load.
        assertTrue(Client.waitFor(() -> toast("Đã tới Dao Châu") != null, 3000));
        assertTrue(Client.waitFor(() -> world.player.itemCounts != null && SaveState.loadCount > 0, 3000));
        int items = held(), saves = SaveState.loadCount;
        Monster rattata = monster("Rattata");
        world.selected = rattata;
        // Skill 0 is used up to 40 times, 150 ms apart, stopping once hp reads 0; this caps the
        // attack at about 6 s.
        for (int i = 0; i < 40 && rattata.hp > 0; i++) {
            world.useSkill((byte) 0);
            Thread.sleep(150);
        }
        assertTrue(Client.waitFor(() -> toast("Bạn đã hạ gục Rattata") != null, 3000));
        // One item lies on a map at a time: this kill's, or one still there from before.
        assertTrue(Client.waitFor(() -> groundItem() != null, 3000));
        AnimatedSprite2 item = groundItem();
        // The client's pending pickup index must name the slot of the item on the ground.
        assertEquals(item.slot, world.pendingIndex);
        // Type-24 count taken before walking onto the item, so the pickup request shows as a rise.
        int collects = received(24);
        world.moveTo(item.x, item.y);
        assertTrue(Client.waitFor(() -> received(24) > collects, 10000));
        // The bag and the save state (SaveState) come again with the item in.
        assertTrue(Client.waitFor(() -> held() == items + 1 && SaveState.loadCount > saves, 3000));
        // The toast comes after the bag and the save state.
        assertTrue(Client.waitFor(() -> toast("Nhặt được ") != null, 3000));
        // After the pickup the item leaves the list and the pending index goes back to -1.
        assertTrue(Client.waitFor(() -> groundItem() == null && world.pendingIndex == -1, 3000));
    }

    @Test
    public void privateRoomShowsItsCardWhichATapRefreshes() throws Exception {
        GameClient.getInstance().requestMapChange(2, 0);
        try {
            // Status HUD state 1 means the private-room card is shown; it is waited for together
            // with arrival on map 2.
            assertTrue(Client.waitFor(() -> world.mapId == 2 && StatusHud.state == 1, 5000));
            assertEquals("Phòng riêng · Tiên Du", StatusHud.title);
            // Remaining time must be just under 600 s: the range above 590 and up to 600 allows up
            // to 10 s between the load and this check.
            assertTrue(StatusHud.getRemainingSeconds() > 590 && StatusHud.getRemainingSeconds() <= 600);
            // Load time and -112 count are kept, and a 20 ms pause follows, so a refreshed start
            // time can differ from the stored one.
            long loaded = StatusHud.startTime;
            int asked = received(-112);
            Thread.sleep(20);
            tapRegion("phong_rieng");
            assertTrue(Client.waitFor(() -> received(-112) > asked && StatusHud.startTime != loaded, 3000));
            assertEquals(1, StatusHud.state);
        } finally {
            GameClient.getInstance().requestMapChange(1, 0);
        }
        // Back on map 1 the card's state must return to 0.
        assertTrue(Client.waitFor(() -> world.mapId == 1 && StatusHud.state == 0, 5000));
    }

    @Test
    public void reviveListSendsThePlayerHomeAndRefusesARevivalWhileAlive() throws Exception {
        // Walks 40 right and 20 down from the current spot, so the later trip home to (120, 200)
        // shows as a change of position.
        world.moveTo(world.player.x + 40, world.player.y + 20);
        assertTrue(Client.waitFor(() -> world.player.x != 120 || world.player.y != 200, 3000));
        // Count taken before requestRefresh; over the whole exchange it must rise by exactly two.
        int asked = received(-101);
        PopupMenu2.requestRefresh();
        assertTrue(Client.waitFor(() -> Game.dialog instanceof PopupMenu2, 3000));
        PopupMenu2 list = (PopupMenu2) Game.dialog;
        // While alive, reviving in place is refused on the spot with its reason, in a world toast.
        PopupMenu2.activateItem(list, 0);
        assertTrue(CombatTest.worldToast("pokémon chưa gục."));
        // Entry 1 must be selected before the left command runs it.
        assertEquals(1, PopupMenu2.getSelected(list));
        list.leftCommand.action.run();
        assertTrue(Client.waitFor(() -> received(-101) == asked + 2, 3000));
        // Home is (120, 200); after arriving there the list closes and a toast follows.
        assertTrue(Client.waitFor(() -> world.player.x == 120 && world.player.y == 200, 3000));
        assertTrue(Client.waitFor(() -> Game.dialog == null, 3000));
        assertTrue(Client.waitFor(() -> toast("Đã về làng") != null, 2000));
    }

    @Test
    public void theLongServerNewsOffersXemWhichOpensItInFull() throws Exception {
        // Waits until the news toast has been split into lines; the test expects more than two
        // lines and a view button for them.
        assertTrue(Client.waitFor(() -> toast("Tin máy chủ") != null && toast("Tin máy chủ").lines != null, 3000));
        Notice news = toast("Tin máy chủ");
        assertTrue(news.lines.length > 2);
        int[][] r = new int[1][];
        assertTrue(Client.waitFor(() -> {
            try {
                // Only the first three slots are checked. The button region's name carries the
                // slot index: slot 1 gives "thong-bao-xem-1".
                for (int i = 0; i < 3; i++) if (NoticeHud.slots[i] == news) r[0] = Client.region("thong-bao-xem-" + i);
            } catch (Exception e) {
                // Client.region throws a checked exception, which the lambda cannot pass on, so it
                // is wrapped.
                throw new RuntimeException(e);
            }
            return r[0] != null;
        }, 3000));
        Client.tap(r[0][0] + r[0][2] / 2, r[0][1] + r[0][3] / 2);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance, 2000));
        // The dialog must show the notice's whole text, not only its shown lines.
        assertEquals(news.text, MessageDialog.instance.message);
        Game.closeDialog();
    }

    /** A static field of the stand-in's server.Hud state for this world (its treasures, races). */
    private static java.util.Map<?, ?> standIn(String field) throws Exception {
        // Reads a map from server.Hud's state for the running world by reflection: Hud.of(World)
        // needs setAccessible, and the world object comes from the GameServer's world field.
        Class<?> hud = Class.forName("server.Hud");
        java.lang.reflect.Method of = hud.getDeclaredMethod("of", Class.forName("server.World"));
        of.setAccessible(true);
        Object world = Client.field(server.GameServer.class, "world", Client.server, Object.class);
        return Client.field(hud, field, of.invoke(null, world), java.util.Map.class);
    }

    @Test
    public void theTreasureDetectorMarksTheMapAndTheTreasureIsDugUp() throws Exception {
        // The detector rings once the player walks off the arrival tile; the walks start from the village's start spot.
        world.moveTo(120, 200);
        // Starts from (120, 200) so the 40-pixel step that follows leaves the arrival tile.
        assertTrue(Client.waitFor(() -> world.player.x == 120 && world.player.y == 200, 8000));
        world.moveTo(world.player.x + 40, world.player.y);
        assertTrue(Client.waitFor(() -> toast("Máy dò rung") != null, 5000));
        // markerMapId 1 means the detector's mark is on the current map; it must be -1 after the
        // dig.
        assertEquals(1, (int) Client.field(FishingEffects.class, "markerMapId", null, Integer.class));
        // The first value in the server's treasure map is a tile spot {x, y}. It is walked to at
        // the tile's centre, tile * 16 + 8: tile (5, 3) gives (88, 56).
        long[] spot = (long[]) standIn("treasure").values().iterator().next();
        long coins = world.player.coins;
        world.moveTo((int) spot[0] * 16 + 8, (int) spot[1] * 16 + 8);
        assertTrue(Client.waitFor(() -> toast("Đào được kho báu") != null, 15000));
        // Digging up the treasure must add exactly 100 coins.
        assertTrue(Client.waitFor(() -> world.player.coins == coins + 100, 3000));
        assertEquals(-1, (int) Client.field(FishingEffects.class, "markerMapId", null, Integer.class));
    }

    @Test
    public void theVillageChiefsRaceShowsItsMarksAndCountsThemPassed() throws Exception {
        for (int i = 0; i < world.actors.size(); i++) {
            Object o = world.actors.elementAt(i);
            // Selects the NPC of type index 5; if there were several, the last one in the list
            // stays selected.
            if (o instanceof Npc && ((Npc) o).typeIndex == 5) world.selected = (Sprite3) o;
        }
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance, 3000));
        // The race button is found by its label, not by its position.
        int k = java.util.Arrays.asList(MessageDialog.instance.buttonLabels).indexOf("Đua Pokémon");
        MessageDialog.instance.buttonHandlers[k].run();
        try {
            assertTrue(Client.waitFor(() -> world.mapId == 18, 5000));
            assertTrue(Client.waitFor(() -> toast("Đua Pokémon: XUẤT PHÁT") != null, 3000));
            // The route's mark tiles are read by reflection from static fields; the race must have
            // three marks.
            int[] xs = Client.field(FishingEffects.class, "routeX", null, int[].class);
            int[] ys = Client.field(FishingEffects.class, "routeY", null, int[].class);
            assertEquals(3, xs.length);
            for (int i = 0; i < xs.length; i++) {
                world.moveTo(xs[i] * 16 + 8, ys[i] * 16 + 8);
                // A fresh final copy of the index for the lambda. Marks 1 and 2 expect the
                // numbered pass toast; mark 3 expects the finish toast.
                int passed = i + 1;
                assertTrue(Client.waitFor(() -> toast(passed < 3 ? "Qua mốc " + passed : "Về đích") != null, 15000));
            }
            // The route is cleared to null once the race ends.
            assertNull(Client.field(FishingEffects.class, "routeX", null, int[].class));
        } finally {
            GameClient.getInstance().requestMapChange(1, 0);
        }
        assertTrue(Client.waitFor(() -> world.mapId == 1, 5000));
    }

    /** The mean brightness (0..255) of a stretch of the map on the screen. */
    private static int brightness() {
        long sum = 0;
        // Averages each pixel's mean of red, green and blue, unpacked from its RGB int, over a 200
        // × 100 area at (180, 150): 0x204060 gives (32 + 64 + 96) / 3 = 64.
        int[] px = Client.screen(180, 150, 200, 100);
        for (int p : px) sum += ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255)) / 3;
        return (int) (sum / px.length);
    }

    @Test
    public void theNightTintDarkensTheWorldByTheHour() throws Exception {
        try {
            FishingEffects.hourOverride = 12;
            // The brightest of a second's looks: the map may still be coming in after the entry.
            int brightest = 0;
            // The for-update also sleeps, so ten samples are taken 100 ms apart and the brightest
            // is kept as the day level.
            for (int i = 0; i < 10; i++, Thread.sleep(100)) brightest = Math.max(brightest, brightness());
            int day = brightest;
            FishingEffects.hourOverride = 22;
            // At hour 22 the area must fall below three quarters of the day level: a day level of
            // 160 needs a reading under 120.
            assertTrue(Client.waitFor(() -> brightness() < day * 3 / 4, 2000));
        } finally {
            // -1 clears the forced hour even when an assertion fails.
            FishingEffects.hourOverride = -1;
        }
    }

    @Test
    public void aWeatherChangeRaisesAToastAndARepeatDoesNot() throws Exception {
        assertTrue(Client.waitFor(() -> WeatherHud.enabled, 3000));
        // A weather code other than the current one: 3 when the current code is 2, else 2.
        int other = WeatherHud.currentWeather == 2 ? 3 : 2;
        WeatherHud.applyForecast(other, WeatherHud.weatherNameOf(other), "Trời đổi.", 60, 0, 1, "Xuân", 1, "Rattata", 600, false, "");
        // The expected toast text is built from the lowercased weather name and the forecast's
        // note.
        String text = "Trời chuyển " + WeatherHud.weatherNameOf(other).toLowerCase() + ". Trời đổi.";
        assertTrue(Client.waitFor(() -> toast(text) != null, 2000));
        // The toast's count is recorded; applying the same forecast again must leave that count
        // unchanged.
        int count = toast(text).count;
        WeatherHud.applyForecast(other, WeatherHud.weatherNameOf(other), "Trời đổi.", 60, 0, 1, "Xuân", 1, "Rattata", 600, false, "");
        assertEquals(count, toast(text).count);
    }

    @Test
    public void hudButton25TurnsTheSkillPageAndSendsIt() throws Exception {
        assertTrue(Client.waitFor(() -> SlotLoadout.synced && PlayerState.quickSlots != null, 3000));
        // Baselines for the active page and the -103 count.
        int page = GameWorld.activeTeam, sent = received(-103);
        Client.hud(25);
        assertTrue(Client.waitFor(() -> received(-103) > sent, 3000));
        // Pages wrap around slotCount: with 3 pages, page 2 goes to page 0.
        assertEquals((page + 1) % SlotLoadout.slotCount, GameWorld.activeTeam);
        Client.hud(25);
        // A second press is expected to come back to the starting page.
        assertTrue(Client.waitFor(() -> GameWorld.activeTeam == page, 3000));
    }

    @Test
    public void skillSlotsFilledSinceTheLastSyncSurviveAMapChange() throws Exception {
        // Waits until slot 0 of page 0 has type 1, so the slot lineup has loaded.
        assertTrue(Client.waitFor(() -> PlayerState.quickSlots != null && PlayerState.quickSlots[0][0].type == 1, 3000));
        // As PartySlots fills a newly learned skill: on the client only, not sent.
        PlayerState.quickSlots[0][4].assign(5, 0, false);
        // Page 0 is encoded to a long before the trip to map 2 and back; 500 ms after the return,
        // the encoding must still match.
        long lineup = SlotLoadout.encodeSlots(PlayerState.quickSlots[0]);
        GameClient.getInstance().requestMapChange(2, 0);
        assertTrue(Client.waitFor(() -> world.mapId == 2, 5000));
        GameClient.getInstance().requestMapChange(1, 0);
        assertTrue(Client.waitFor(() -> world.mapId == 1, 5000));
        Thread.sleep(500);
        assertEquals(lineup, SlotLoadout.encodeSlots(PlayerState.quickSlots[0]));
    }
}
