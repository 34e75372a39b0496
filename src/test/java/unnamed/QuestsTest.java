package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Auto battle, fishing and quests, played from the world against the stand-in. */
public class QuestsTest {
    GameWorld w;

    @Before
    public void enter() throws Exception {
        Client.start();
        AutoBattle.stop(true);
        AutoFarm.stop();
        // Each case starts from the stand-in's seeded quests.
        java.lang.reflect.Field states = Class.forName("server.Quests").getDeclaredField("states");
        states.setAccessible(true);
        ((java.util.Map<?, ?>) states.get(null)).clear();
        GameWorld.mainQuest = null;
        w = Client.enterWorld();
        assertTrue(Client.waitFor(() -> GameWorld.mainQuest != null, 5000));
        // Back to the start spot, away from the water.
        w.moveTo(120, 200);
        assertTrue(until(() -> w.player.x == 120 && w.player.y == 200, 8000));
    }

    /** A point of the screen where the HUD button with this id takes the tap. */
    static int[] hudPoint(GameWorld w, int id) throws InterruptedException {
        int[] p = new int[2];
        assertTrue("no HUD button " + id, Client.waitFor(() -> {
            int n = 0, sx = 0, sy = 0;
            try {
                for (int y = 0; y < Game.screenHeight; y += 2)
                    for (int x = 0; x < Game.screenWidth; x += 2)
                        if (GameHud.hitTestHud(w, x, y) == id) {
                            n++;
                            sx += x;
                            sy += y;
                        }
            } catch (RuntimeException e) {
                return false; // the HUD is still being laid out
            }
            if (n > 0) {
                p[0] = sx / n;
                p[1] = sy / n;
            }
            return n > 0;
        }, 3000));
        return p;
    }

    /**
     * Waits for c; misty's trade or party requests that pop up meanwhile are closed, as they pause
     * the world's actions.
     */
    static boolean until(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        return Client.waitFor(() -> {
            if (Game.dialog != null && !(Game.dialog instanceof PotentialPanel)) Game.closeDialog();
            return c.getAsBoolean();
        }, ms);
    }

    static void tapHud(GameWorld w, int id) throws Exception {
        until(() -> true, 0);
        int[] p = hudPoint(w, id);
        Client.tap(p[0], p[1]);
    }

    /** Taps the middle of the region drawn with this tag, once a frame has drawn it. */
    static void tapRegion(String tag) throws Exception {
        int[][] found = new int[1][];
        assertTrue("no region " + tag, Client.waitFor(() -> {
            for (int i = 0; i < HitRegions.getRegionCount(); i++)
                if (tag.equals(HitRegions.getRegionText(i))) found[0] = HitRegions.getRegionRect(i);
            return found[0] != null;
        }, 2000));
        Client.tap(found[0][0] + found[0][2] / 2, found[0][1] + found[0][3] / 2);
    }

    /** Lets the canvas paint a few frames (painting from this thread would race with it). */
    static void paint() throws InterruptedException {
        Thread.sleep(150);
    }

    static boolean noticeShown(String prefix) {
        for (int i = 0; i < NoticeHud.slots.length; i++)
            if (NoticeHud.slots[i] != null && NoticeHud.slots[i].text.startsWith(prefix)) return true;
        for (int i = 0; i < NoticeHud.queue.size(); i++)
            if (((Notice) NoticeHud.queue.elementAt(i)).text.startsWith(prefix)) return true;
        return false;
    }

    Monster monster(String name) {
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (o instanceof Monster && name.equals(((Monster) o).label)) return (Monster) o;
        }
        return null;
    }

    Npc npc(int type) {
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (o instanceof Npc && ((Npc) o).typeIndex == type) return (Npc) o;
        }
        return null;
    }

    /** Walks the player to a world point with a tap on the ground. */
    void walkTo(int x, int y) throws Exception {
        // A request popping up can swallow the tap: then it is tapped again.
        for (int i = 0; i < 3; i++) {
            until(() -> true, 0);
            Client.tap(x + GameWorld.offsetX, y + GameWorld.offsetY);
            if (until(() -> Math.abs(w.player.x - x) <= 3 && Math.abs(w.player.y - y) <= 3, 6000)) return;
        }
        fail("walking to " + x + "," + y + " ended at " + w.player.x + "," + w.player.y);
    }

    // ---- auto battle ----

    @Test
    public void hudButton29RunsTheServerDrivenAutoFightUntilThePlayerMoves() throws Exception {
        int attacks = Client.count(25);
        tapHud(w, 29);
        assertTrue(until(() -> AutoBattle.running, 3000));
        // The stand-in orders the nearest monster; the player walks up to it and hits it.
        assertTrue(until(() -> Client.count(25) > attacks, 10000));
        assertTrue(AutoBattle.statusLabel.startsWith("đánh "));
        assertTrue(w.selected instanceof Monster);
        Image im = Image.createImage(Game.screenWidth, Game.screenHeight);
        AutoBattle.render(im.getGraphics(), 40);
        assertTrue(AutoHud.formatTimer(AutoBattle.remainingSeconds(), AutoBattle.statusLabel).startsWith("Auto · "));
        // Walking by hand ends it (stop reason 13); the stand-in then answers polls with the off status.
        Game.canvas.keyPressed(-3);
        assertTrue(until(() -> !AutoBattle.running, 3000));
        Game.canvas.keyReleased(-3);
        assertEquals("Tự động đánh dừng vì bạn tự di chuyển.", AutoBattle.statusMessage);
        assertTrue(until(() -> !AutoBattle.serverAutoFight, 3000));
    }

    @Test
    public void theSettingsPanelOpensFromHud31AndItsChoicesAreKeptInRms() throws Exception {
        int queries = Client.count(-100);
        tapHud(w, 31);
        assertTrue(AutoFightPanel.autoFighting);
        assertTrue(until(() -> Client.count(-100) > queries && AutoBattle.hasStatus, 3000));
        paint();
        // Keys move the panel's cursor: right to the HP row (5) and fire steps its threshold.
        int hp = AutoBattle.hpThreshold;
        for (int i = 0; i < 5; i++) Client.key('6');
        Client.key(-5);
        assertTrue(AutoBattle.hpThreshold != hp);
        String saved = SaveStorage.readString("htbbtd");
        assertEquals('1', saved.charAt(0));
        assertEquals((char) (97 + AutoBattle.hpThreshold / 10), saved.charAt(5));
        // Row 0 starts the fight; the panel closes once the request is out.
        for (int i = 0; i < 5; i++) Client.key('4');
        Client.key(-5);
        assertFalse(AutoFightPanel.autoFighting);
        assertTrue(until(() -> AutoBattle.running, 3000));
        AutoBattle.toggle();
        assertFalse(AutoBattle.running);
    }

    @Test
    public void holdingTheAutoButtonOrTheQuickMenuEntryOpensTheSettings() throws Exception {
        int[] p = hudPoint(w, 29);
        Game.canvas.pointerPressed(p[0], p[1]);
        Thread.sleep(700);
        Game.canvas.pointerReleased(p[0], p[1]);
        assertTrue(until(() -> AutoFightPanel.autoFighting, 1000));
        assertFalse(AutoBattle.running || AutoBattle.pendingStart);
        Client.key(-7);
        assertFalse(AutoFightPanel.autoFighting);
        // The left soft key opens the quick menu; its first entry is "Tự động đánh".
        Client.key(-6);
        assertTrue(QuickMenu.menuOpen);
        Client.key(-5);
        assertFalse(QuickMenu.menuOpen);
        assertTrue(AutoFightPanel.autoFighting);
        Client.key(-7);
    }

    @Test
    public void tappingTheGroundDuringTheAutoFightPausesItWithoutStoppingIt() throws Exception {
        tapHud(w, 29);
        assertTrue(until(() -> AutoBattle.running, 3000));
        Client.tap(60 + GameWorld.offsetX, 160 + GameWorld.offsetY);
        assertTrue(until(() -> "chờ bạn".equals(AutoBattle.statusLabel), 2000));
        assertTrue(AutoBattle.running);
        AutoBattle.toggle();
    }

    @Test
    public void autoActionButtonStartsAutoFishingWhileALineIsOutElsePotential() throws Exception {
        AutoTarget.triggerAutoAction();
        assertTrue(Game.dialog instanceof PotentialPanel);
        Game.closeDialog();
        walkTo(344, 232);
        // Stamina for one catch only.
        standIn("stamina", 1);
        AutoTarget.fishAction();
        assertTrue(FishingMode.isActive());
        AutoTarget.triggerAutoAction();
        assertTrue(AutoFarm.running);
        // It reels on the bite by itself.
        int reels = Client.count(9);
        assertTrue(until(() -> Client.count(9) >= reels + 1 && noticeShown("Câu được"), 12000));
        // The next cast is refused for stamina: auto fishing ends there and casts no more.
        assertTrue(until(() -> !AutoFarm.running, 8000));
        assertTrue(noticeShown("Không đủ thể lực"));
        int casts = Client.count(9);
        Thread.sleep(3000);
        assertEquals(casts, Client.count(9));
    }

    /** Sets a field of the stand-in's fishing and quest state of the demo character. */
    static void standIn(String name, int value) throws Exception {
        Object st = Client.field(Class.forName("server.Quests"), "states", null, java.util.Map.class).values().iterator().next();
        java.lang.reflect.Field f = st.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(st, value);
    }

    // ---- fishing ----

    @Test
    public void fishingByTheWaterCastsBitesReelsAndShowsTheCatch() throws Exception {
        assertFalse(FishingEffects.hasFishNearby());
        walkTo(344, 232);
        assertEquals(3, AutoTarget.getFishingState());
        int commands = Client.count(9);
        tapHud(w, 28);
        assertTrue(FishingEffects.isFishing());
        assertTrue(until(() -> Client.count(9) == commands + 1, 2000));
        // The stand-in's "Cá cắn câu" notice is the bite; the player reels.
        assertTrue(until(FishingEffects::isBiting, 6000));
        tapHud(w, 28);
        assertTrue(FishingEffects.isHooked());
        assertTrue(until(() -> Client.count(9) == commands + 2, 2000));
        assertTrue(until(() -> !FishingEffects.isFishing() && noticeShown("Câu được"), 6000));
    }

    @Test
    public void enoughCatchesEarnTheFishingTitleThatTheNamePlateShows() throws Exception {
        walkTo(344, 232);
        standIn("catches", 2);
        AutoTarget.fishAction();
        assertTrue(until(FishingEffects::isBiting, 6000));
        AutoTarget.fishAction();
        // The third catch earns "Ngư phủ bậc thầy" (9604), worn at once: the name plate's badge.
        assertTrue(until(() -> w.player.stateId == 9604, 6000));
        assertEquals("Ngư phủ bậc thầy", w.player.label);
        assertEquals(4, FishingEffects.findFishTitle(new short[] {w.player.stateId}));
        assertTrue(until(() -> noticeShown("Đạt danh hiệu Ngư phủ bậc thầy"), 2000));
    }

    @Test
    public void castingAwayFromWaterIsRefusedWithANotice() throws Exception {
        int commands = Client.count(9);
        AutoTarget.fishAction();
        assertTrue(noticeShown("Hãy đứng gần mặt nước để câu cá"));
        assertFalse(FishingEffects.isFishing());
        Thread.sleep(300);
        assertEquals(commands, Client.count(9));
    }

    @Test
    public void theMinimapShowsTheFishingSpotAndKeepsItsDots() throws Exception {
        assertEquals(8, TileMap.tileIds[14 * TileMap.mapWidth + 23]);
        assertTrue(TileMap.hasFlag(23 * 16, 14 * 16, 2));
        Image im = Image.createImage(Game.screenWidth, Game.screenHeight);
        w.paint(im.getGraphics());
        Coord map = w.minimapInfo();
        int[] px = new int[1];
        // The shore spot (tile 22, 12) is marked red on the minimap, one pixel per tile.
        im.getRGB(px, 0, 1, map.x + 22, map.y + 11, 1, 1);
        assertEquals(0xE3350D, px[0] & 0xFFFFFF);
        // The player's dot is still drawn inside the minimap after the fishing marks.
        im.getRGB(px, 0, 1, map.x + (w.player.x >> 4), map.y + (w.player.y >> 4), 1, 1);
        assertEquals(0x2050FF, px[0] & 0xFFFFFF);
    }

    // ---- quests ----

    @Test
    public void hudButton1OpensTheQuestLogWithItsTabsProgressAndRewards() throws Exception {
        tapHud(w, 1);
        assertTrue(until(() -> Game.currentScreen == QuestScreen.instance, 2000));
        QuestScreen q = QuestScreen.instance;
        assertEquals(0, q.tab);
        assertEquals(2, QuestScreen.activeQuests().size());
        QuestDialog main = GameWorld.mainQuest;
        assertEquals("Dẹp loạn Rattata", main.title);
        assertEquals("0/3", QuestScreen.progressText(main, 0));
        assertEquals(2, RewardParser.parseRewards(main.rewards).size());
        paint();
        new ClearSelectionAction3(q).run();
        assertEquals(1, q.tab);
        assertEquals("Sâu ở bìa rừng", ((QuestDialog) GameWorld.pendingQuests.elementAt(0)).title);
        paint();
        // Defeating a Rattata counts on the main quest.
        Monster m = monster("Rattata");
        w.selected = m;
        for (int i = 0; i < 10 && m.hp > 0; i++) {
            int hp = m.hp;
            w.useSkill((byte) 0);
            until(() -> m.hp < hp, 2000);
        }
        assertTrue(until(() -> "1/3".equals(QuestScreen.progressText(GameWorld.mainQuest, 0)), 3000));
        new BackAction3(q).run();
        assertEquals(w, Game.currentScreen);
    }

    @Test
    public void goToWalksToTheQuestNpcFromTheHintAndFromTheLog() throws Exception {
        Npc chief = npc(5);
        assertNotNull(chief);
        assertEquals(chief, QuestScreen.findNpc(5));
        // NPCs are found by their type: Kecleon is NPC 1, not a player whose id is 1.
        assertEquals(npc(1), QuestScreen.findNpc(1));
        paint();
        assertNotNull(NavHintOverlay.hintTexts);
        assertEquals("Dẹp loạn Rattata", NavHintOverlay.hintTexts[0]);
        assertEquals("Rattata 0/3", NavHintOverlay.hintTexts[1]);
        assertEquals("Đi tới Trưởng làng Xatu", NavHintOverlay.hintTexts[2]);
        tapRegion("nv-di-toi");
        assertTrue(until(() -> Math.abs(w.player.x - chief.x) < 50 && Math.abs(w.player.y - chief.y) < 50, 6000));
        // From the quest log: the side quest's row, then its "Đi tới Y tá Chansey".
        walkTo(120, 200);
        tapHud(w, 1);
        assertTrue(until(() -> Game.currentScreen == QuestScreen.instance, 2000));
        tapRegion("nv-1");
        assertEquals(GameWorld.sideQuest, QuestScreen.instance.selected);
        tapRegion("di-toi");
        Npc nurse = npc(0);
        assertTrue(until(() -> Math.abs(w.player.x - nurse.x) < 4 && Math.abs(w.player.y - nurse.y) < 4, 6000));
        new BackAction3(QuestScreen.instance).run();
    }

    @Test
    public void abandoningAQuestAsksFirstThenTheServerOffersItAgain() throws Exception {
        tapHud(w, 1);
        assertTrue(until(() -> Game.currentScreen == QuestScreen.instance, 2000));
        QuestDialog side = GameWorld.sideQuest;
        tapRegion("nv-1");
        tapRegion("huy-nv");
        assertTrue(DialogScreen2.isOpen());
        assertEquals("Từ bỏ Săn Pidgey? Tiến độ sẽ mất.", DialogScreen2.instance.message);
        int events = Client.count(29);
        tapRegion("xn-dong-y");
        assertFalse(DialogScreen2.isOpen());
        assertEquals(3, side.state);
        assertEquals(1, QuestScreen.activeQuests().size());
        assertTrue(until(() -> Client.count(29) > events && GameWorld.pendingQuests.size() == 2, 3000));
        assertEquals(null, GameWorld.sideQuest);
        new BackAction3(QuestScreen.instance).run();
    }

    @Test
    public void theNotebookButtonLeavesForTheBoard() throws Exception {
        tapHud(w, 1);
        assertTrue(until(() -> Game.currentScreen == QuestScreen.instance, 2000));
        assertTrue(GameWorld.boardEnabled);
        int opens = Client.count(7);
        tapRegion("nv-so-tay");
        assertEquals(w, Game.currentScreen);
        assertTrue(until(() -> Client.count(7) > opens && noticeShown("Nhiệm vụ của tôi"), 3000));
    }

    @Test
    public void theVillageElderGivesTheTipThatGoesToTheMessages() throws Exception {
        for (int i = 0; i < w.actors.size(); i++)
            if (w.actors.elementAt(i) instanceof Npc && ((Npc) w.actors.elementAt(i)).typeIndex == 5) w.selected = (Npc) w.actors.elementAt(i);
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && "Học chiêu thức".equals(MessageDialog.instance.buttonLabels[0]), 3000));
        MessageDialog.instance.buttonHandlers[0].run();
        assertTrue(Game.dialog == null);
        assertEquals(1, GameWorld.taskState);
        int lines = 0;
        for (int i = 0; i < w.messages.size(); i++)
            if (((GameMessage) w.messages.elementAt(i)).body.startsWith("Hãy đi gặp các bậc đàn anh trong làng")) lines++;
        assertEquals(1, lines);
    }
}
