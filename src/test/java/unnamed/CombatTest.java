package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** World combat and server effects, PvP shots, the arena and battle viewer, ranking. */
public class CombatTest {
    GameWorld w;

    @Before
    public void enter() throws Exception {
        Client.start();
        w = Client.enterWorld();
        // A reconnect right after the last test's can fail in the connection layer: once more.
        if (Game.currentScreen != Game.world) w = Client.enterWorld();
        assertTrue(Game.currentScreen == Game.world);
        assertTrue(Client.waitFor(() -> PlayerState.quickSlots != null, 2000));
    }

    /** Back on map 1, where the plain monsters are, away from misty's path (she asks players standing by her to trade). */
    @After
    public void leave() throws Exception {
        if (TileMap.mapId == 2 && w.state == 0) {
            w.changeMap(1, 0);
            Client.waitFor(() -> TileMap.mapId == 1 && w.state == 0, 4000);
        }
        if (w.player != null) w.player.setPosition((short) 120, (short) 150);
        Thread.sleep(300);
    }

    private Monster monster(String name) {
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (o instanceof Monster && name.equals(((Monster) o).label) && ((Monster) o).hp > 0) return (Monster) o;
        }
        return null;
    }

    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** True while a floating text (damage number, popup or a number's note) with this text is on screen. */
    static boolean floating(String text) {
        try {
            String[] texts = (String[]) field(FloatTextManager.class, "fText"), notes = (String[]) field(FloatTextManager.class, "fNote");
            int n = (Integer) field(FloatTextManager.class, "count");
            for (int i = 0; i < n; i++) if (text.equals(texts[i]) || text.equals(notes[i])) return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /**
     * Selects a live monster of map 1, taps a HUD button and waits for its hit points to drop; the
     * loss. A monster the client still shows after its death (until the server brings it back)
     * takes no hit: then the next one is tried after the respawn.
     */
    private int tapAndHit(int x, int y) throws Exception {
        for (int attempt = 0; ; attempt++) {
            // The map's monsters come after the entry, and one killed comes back a little later.
            assertTrue(Client.waitFor(() -> monster("Rattata") != null || monster("Pidgey") != null, 5000));
            Monster one = monster(attempt % 2 == 0 ? "Rattata" : "Pidgey");
            Monster m = one != null ? one : monster(attempt % 2 == 0 ? "Pidgey" : "Rattata");
            w.selected = m;
            int hp = m.hp, attacks = Client.count(25);
            Client.tap(x, y);
            assertTrue(Client.waitFor(() -> Client.count(25) > attacks, 2000));
            if (Client.waitFor(() -> m.hp < hp, 1500)) return hp - m.hp;
            assertTrue(attempt < 2);
            Thread.sleep(3500);
        }
    }

    /** True while a HUD notice with this text is shown or queued. */
    static boolean notice(String text) {
        if (NoticeHud.current != null && text.equals(NoticeHud.current.text)) return true;
        for (int i = 0; i < NoticeHud.slots.length; i++) if (NoticeHud.slots[i] != null && text.equals(NoticeHud.slots[i].text)) return true;
        for (int i = 0; i < NoticeHud.queue.size(); i++) if (text.equals(((Notice) NoticeHud.queue.elementAt(i)).text)) return true;
        return false;
    }

    private void toMap2() throws Exception {
        if (TileMap.mapId != 2) w.changeMap(2, 0);
        assertTrue("map " + TileMap.mapId + " state " + w.state, Client.waitFor(() -> TileMap.mapId == 2 && w.state == 0, 4000));
        assertTrue(Client.waitFor(() -> monster("Snorlax") != null, 4000));
    }

    @Test
    public void theAttackButtonPlaysTheBasicAttackOnTheSelectedMonster() throws Exception {
        int lost = tapAndHit(GameHud.rightEdgeX(), GameHud.bottomEdgeY());
        // The hit message names the player and skill 0: the player's attack plays and shows the damage.
        assertEquals(0, w.player.skillType);
        assertTrue(w.player.animator instanceof TargetHitStep);
        assertTrue(Client.waitFor(() -> floating(String.valueOf(lost)) || floating(lost + "!"), 2000));
    }

    @Test
    public void aSkillSlotHitsHarderAndPiercesArmour() throws Exception {
        // The player puts skill 3 in the first skill slot (keypad 1, lineup 0) and taps it.
        assertNotNull(PlayerState.quickSlots);
        PlayerState.quickSlots[GameWorld.activeTeam][0].setSkill(3);
        int x = GameHud.slotCenterX(0), y = GameHud.slotCenterY(0);
        int lost = tapAndHit(x, y);
        if (!Client.waitFor(() -> floating("Xuyên giáp"), 1500)) {
            // That was the critical hit (every 4th): double damage, up to what the monster had left.
            assertTrue(lost <= (8 + 2 * w.player.level + 9) * 2);
            lost = tapAndHit(x, y);
        }
        assertTrue(Client.waitFor(() -> floating("Xuyên giáp"), 2000));
        // 8 + 2 per level + 3 per skill number, half more for the pierce (less when the monster had less left).
        assertTrue(lost <= (8 + 2 * w.player.level + 9) * 3 / 2);
        PlayerState.quickSlots[GameWorld.activeTeam][0].clear();
    }

    @Test
    public void aSkillWithNoAttackAnimationHitsAndLeavesThePlayerFree() throws Exception {
        // Skill 4 has no handler in the class's row (SkillTable.getHandler gives null): the hit lands, no attack plays.
        PlayerState.quickSlots[GameWorld.activeTeam][0].setSkill(4);
        try {
            tapAndHit(GameHud.slotCenterX(0), GameHud.slotCenterY(0));
            assertTrue(w.player.state != 2);
        } finally {
            PlayerState.quickSlots[GameWorld.activeTeam][0].clear();
        }
    }

    @Test
    public void theTenthSkillOfClass3HitsWithItsOwnAttack() throws Exception {
        // A class 3 trainer at level 15 has learned the tenth of its ten skills: SkillTable's row gives it its attack.
        CreaturesTest.setDemo("starter", 3);
        CreaturesTest.setDemo("level", 15);
        Client.field(server.Creatures.class, "trainers", null, java.util.Map.class).clear();
        try {
            w = Client.enterWorld();
            assertTrue(Client.waitFor(() -> w.player.classId == 3 && GroupState.skillLevels.length == 10 && GroupState.skillLevels[9] > 0, 5000));
            PlayerState.quickSlots[GameWorld.activeTeam][0].setSkill(9);
            tapAndHit(GameHud.slotCenterX(0), GameHud.slotCenterY(0));
            assertEquals(9, w.player.skillType);
            assertTrue(w.player.animator instanceof ChainEffect);
        } finally {
            PlayerState.quickSlots[GameWorld.activeTeam][0].clear();
            CreaturesTest.setDemo("starter", 0);
            CreaturesTest.setDemo("level", 1);
            Client.field(server.Creatures.class, "trainers", null, java.util.Map.class).clear();
        }
    }

    @Test
    public void theSkillSlotsOfKeys7And9WorkToo() throws Exception {
        // Keys 7 and 9 index Game.slotPressed past the first six slots.
        PlayerState.quickSlots[GameWorld.activeTeam][w.slotIds[9]].setSkill(0);
        tapAndHit(GameHud.slotCenterX(3), GameHud.slotCenterY(3));
        PlayerState.quickSlots[GameWorld.activeTeam][w.slotIds[9]].clear();
    }

    @Test
    public void theMonsterFactoryMakesEachSpecialKind() throws Exception {
        toMap2();
        Class<?>[] kinds = {Monster.class, AttackSprite.class, BattleEffectSprite.class, BattleScene.class,
            BossMonsterB.class, ShakeSprite.class, Effects.class, Effects.class};
        String[] names = {"Caterpie", "Onix", "Gengar", "Mewtwo", "Snorlax", "Geodude", "Gyarados", "Magikarp"};
        for (int k = 0; k < names.length; k++) {
            Monster m = monster(names[k]);
            assertNotNull(names[k], m);
            assertEquals(names[k], kinds[k], m.getClass());
            assertEquals(1, m.type);
            assertTrue(m.isHostile());
        }
        assertEquals(0, ((Effects) monster("Gyarados")).mode);
        assertEquals(1, ((Effects) monster("Magikarp")).mode);
        // Mewtwo's class draws sprite 39: its entry carries the name shown over it.
        assertTrue(Client.waitFor(() -> Assets.spriteEntries[39] != null && "Mewtwo".equals(Assets.spriteEntries[39].label), 3000));
    }

    @Test
    public void hittingABossShowsDodgesPhasesTheAreaAttackAMarkAndTheContributionRanking() throws Exception {
        toMap2();
        Monster boss = monster("Mewtwo");
        w.selected = boss;
        boolean dodged = false, crit = false, superEffective = false;
        for (int i = 0; i < 12 && boss.hp * 3 > 100 && w.selected == boss; i++) {
            int hp = boss.hp, attacks = Client.count(25);
            // The last hit's dodge may still float: then this hit's loss is waited for.
            boolean dodgeShown = floating("Né!");
            Client.tap(GameHud.rightEdgeX(), GameHud.bottomEdgeY());
            assertTrue(Client.waitFor(() -> Client.count(25) > attacks, 2000));
            Client.waitFor(() -> boss.hp < hp || !dodgeShown && floating("Né!"), 2000);
            dodged |= boss.hp == hp && floating("Né!");
            // A critical hit deals double: its number floats with "!" once the attack lands.
            int lost = hp - boss.hp;
            if (lost > 8 + 2 * w.player.level) crit |= Client.waitFor(() -> floating(lost + "!"), 2000);
            superEffective |= floating("Siêu hiệu quả!");
            Thread.sleep(30);
        }
        assertTrue(boss.hp * 3 <= 100);
        assertTrue("a boss dodges every 5th hit", dodged);
        // Every 4th hit is critical: its number shows as a critical, never as super effective.
        assertTrue(crit && !superEffective);
        // Below two thirds it rages, below a third it raises its shield; each phase is an area attack and marks the hitter.
        assertEquals(1103, (short) (Short) field(BattleEffects.class, "focusId"));
        assertEquals(2, field(BattleEffects.class, "phase"));
        boolean[] banners = (boolean[]) field(BattleEffects.class, "bannerActive");
        assertTrue(banners[0] || banners[1]);
        assertTrue(w.player.lastX > 0 && w.player.startTime > System.currentTimeMillis());
        // The contribution ranking lists the player by name, with all of the damage.
        assertEquals(1, field(BattleEffects.class, "topCount"));
        assertEquals(w.player.id, ((short[]) field(BattleEffects.class, "topIds"))[0]);
        assertEquals(1000, field(BattleEffects.class, "myPercent"));
    }

    @Test
    public void aBossThatWasHitPlaysItsAttackAtThePlayer() throws Exception {
        toMap2();
        AttackSprite boss = (AttackSprite) monster("Onix");
        w.selected = boss;
        int hp = w.player.hp;
        w.useSkill((byte) 0);
        // Its volley (AttackSprite.enterVectorBehavior) targets the player, who loses hit points.
        assertTrue(Client.waitFor(() -> boss.targets.contains(w.player) && w.player.hp < hp, 4000));
    }

    @Test
    public void aBossThatKnocksThePlayerOutOpensTheReviveList() throws Exception {
        Object me = MiscTest.player();
        Field hp = me.getClass().getDeclaredField("hp");
        hp.setAccessible(true);
        toMap2();
        try {
            hp.setInt(me, 3);
            w.selected = monster("Onix");
            w.useSkill((byte) 0);
            assertTrue(Client.waitFor(() -> Game.dialog instanceof PopupMenu2 && w.player.hp == 0, 5000));
        } finally {
            hp.setInt(me, 100);
            Game.closeDialog();
        }
    }

    private static int sparks() {
        int n = 0;
        for (int i = 0; i < EffectList.bgList.size(); i++) if (EffectList.bgList.elementAt(i) instanceof SparkCloud) n++;
        return n;
    }

    @Test
    public void theStagedAttackSparksLeaveTheEffectListWithoutError() throws Exception {
        toMap2();
        Monster boss = monster("Gyarados");
        w.selected = boss;
        int errors = Watchdog.errorCount;
        w.useSkill((byte) 0);
        assertTrue(Client.waitFor(() -> sparks() > 0, 5000));
        assertTrue(Client.waitFor(() -> sparks() == 0, 3000));
        assertEquals(errors, Watchdog.errorCount);
    }

    @Test
    public void aFallingShotLeavesItsTargetWhereItStands() {
        int x = w.player.x, y = w.player.y;
        w.spawn(5, w.player, w.player, x, y, 10, 0);
        assertEquals(x, w.player.x);
        assertEquals(y, w.player.y);
    }

    @Test
    public void aBossThatDiesTakesItsPhaseLabelAlong() throws Exception {
        toMap2();
        Monster boss = monster("Geodude");
        boolean phased = false;
        for (int i = 0; i < 20 && boss.hp > 0; i++) {
            int hp = boss.hp, attacks = Client.count(25);
            w.selected = boss;
            Client.tap(GameHud.rightEdgeX(), GameHud.bottomEdgeY());
            assertTrue(Client.waitFor(() -> Client.count(25) > attacks, 2000));
            // A dodged hit (every 5th) leaves the hit points as they were.
            Client.waitFor(() -> boss.hp < hp, 1000);
            phased |= (short) (Short) field(BattleEffects.class, "focusId") == boss.id;
        }
        assertTrue(phased);
        assertEquals(0, boss.hp);
        assertTrue(Client.waitFor(() -> {
            try {
                return (short) (Short) field(BattleEffects.class, "focusId") == -1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 2000));
    }

    private GroupState misty() {
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (o instanceof GroupState && "misty".equals(((GroupState) o).name)) return (GroupState) o;
        }
        return null;
    }

    /** The player stands by misty and attacks her: the duel starts. */
    private GroupState duelMisty() throws Exception {
        GroupState misty = null;
        // misty spends a quarter of her walk on the other map: try again when she just left.
        for (int i = 0; i < 3 && !PvpShotController.opponentAiming; i++) {
            assertTrue(Client.waitFor(() -> misty() != null, 20000));
            misty = misty();
            w.player.setPosition(misty.x, (short) (misty.y - 50));
            Thread.sleep(300);
            w.selected = misty;
            Client.tap(GameHud.rightEdgeX(), GameHud.bottomEdgeY());
            Client.waitFor(() -> PvpShotController.opponentAiming, 1500);
        }
        assertTrue(PvpShotController.opponentAiming);
        return misty;
    }

    @Test
    public void attackingAPlayerStartsADuelFoughtWithAimedShots() throws Exception {
        // The slot shots came with the map.
        assertTrue(PvpShotController.hasSlots);
        assertEquals(120, PvpShotController.getSlotParams(w.player.classId, 0)[1]);
        GroupState misty = duelMisty();
        assertTrue(PvpShotController.opponentMessage.contains("misty"));
        assertTrue(PvpShotController.isRemoteControlActive());
        // Drag from the attack button toward misty and let go: the shot flies, hits, and misty shoots back.
        int shots = Client.count(-113), trails = PvpShotController.trajectories.size(), myHp = w.player.hp;
        int bx = GameHud.rightEdgeX(), by = GameHud.bottomEdgeY();
        int[] dir = PvpShotController.normalizeVector(misty.x - w.player.x, misty.y - w.player.y);
        Game.canvas.pointerPressed(bx, by);
        Thread.sleep(150);
        Game.canvas.pointerDragged(bx + dir[0] * 45 / 1000, by + dir[1] * 45 / 1000);
        Thread.sleep(150);
        assertTrue(PvpShotController.isAiming());
        Game.canvas.pointerReleased(bx + dir[0] * 45 / 1000, by + dir[1] * 45 / 1000);
        assertTrue(Client.waitFor(() -> Client.count(-113) > shots, 2000));
        GroupState target = misty;
        assertTrue(Client.waitFor(() -> target.hp > 0 && target.hp < 100, 2000));
        assertTrue(Client.waitFor(() -> w.player.hp < myHp, 2000));
        assertTrue(PvpShotController.trajectories.size() >= trails + 2);
        assertEquals(0, PvpShotController.lastShot[0]);
    }

    /** True while the world shows this toast (AutoTarget.addMessage). */
    static boolean worldToast(String text) throws Exception {
        for (String m : Client.field(AutoTarget.class, "messages", null, String[].class)) if (m != null && m.startsWith(text)) return true;
        return false;
    }

    /** Going home from the revive list is allowed once a minute: the stand-in forgets the last time. */
    static void clearHomeWait() throws Exception {
        Object world = Client.field(server.GameServer.class, "world", Client.server, Object.class);
        Object hud = Client.field(Class.forName("server.Hud"), "states", null, java.util.Map.class).get(world);
        if (hud != null) Client.field(hud.getClass(), "homeUsed", hud, java.util.Map.class).clear();
    }

    @Test
    public void fallingInADuelOpensTheReviveList() throws Exception {
        Object me = MiscTest.player();
        Field hp = me.getClass().getDeclaredField("hp"), gems = me.getClass().getDeclaredField("gems");
        hp.setAccessible(true);
        gems.setAccessible(true);
        clearHomeWait();
        try {
            GroupState misty = duelMisty();
            // With 5 hit points left and no lượng, the player shoots wide and misty's answer knocks them out.
            hp.setInt(me, 5);
            gems.setInt(me, 0);
            assertTrue(PvpShotController.fireShot(w, 0, w.player.x > misty.x ? 1000 : -1000, 0));
            assertTrue(Client.waitFor(() -> Game.dialog instanceof PopupMenu2, 3000));
            assertEquals("Bạn đã gục trước misty.", PvpShotController.opponentMessage);
            assertEquals(0, w.player.hp);
            PopupMenu2 list = (PopupMenu2) Game.dialog;
            // Reviving here is refused for its reason, going home waits: each says so in a world toast.
            PopupMenu2.activateItem(list, 0);
            assertTrue(worldToast("không đủ lượng."));
            PopupMenu2.activateItem(list, 1);
            assertTrue(worldToast("chờ "));
            // Closed, the list comes back when the fallen player tries to fight.
            list.rightCommand.action.run();
            assertTrue(Game.dialog == null);
            w.selected = misty;
            Client.tap(GameHud.rightEdgeX(), GameHud.bottomEdgeY());
            assertTrue(Client.waitFor(() -> Game.dialog == list, 3000));
            // Once the wait is over, home: the player stands in the village with full hit points.
            int sent = Client.count(-101);
            assertTrue(Client.waitFor(() -> {
                PopupMenu2.activateItem(list, 1);
                return Client.count(-101) > sent;
            }, 13000));
            assertTrue(Client.waitFor(() -> Game.dialog == null && w.player.hp == 100 && w.player.x == 120 && w.player.y == 200, 3000));
        } finally {
            if (hp.getInt(me) == 0) hp.setInt(me, 100);
            clearHomeWait();
        }
    }

    @Test
    public void aShotDraggedBackOntoItsButtonIsNotSent() throws Exception {
        // With aim assist on, the attack button aims; the finger leaves its circle, comes back and lets go there.
        int sent = Client.count(-113);
        PvpShotController.setAssistEnabled(true);
        try {
            assertTrue(Client.waitFor(() -> Client.count(-113) > sent, 2000));
            int shots = Client.count(-113), bx = GameHud.rightEdgeX(), by = GameHud.bottomEdgeY();
            Game.canvas.pointerPressed(bx, by);
            Thread.sleep(150);
            Game.canvas.pointerDragged(bx - 70, by - 70);
            Thread.sleep(150);
            assertTrue(PvpShotController.isAiming());
            Game.canvas.pointerDragged(bx, by);
            Thread.sleep(150);
            Game.canvas.pointerReleased(bx, by);
            Thread.sleep(800);
            assertTrue(!PvpShotController.isAiming());
            assertEquals(shots, Client.count(-113));
        } finally {
            PvpShotController.setAssistEnabled(false);
            PvpShotController.assistLoaded = false;
        }
    }

    @Test
    public void aShotWithoutEnoughPpIsRefused() throws Exception {
        // Skill 0 costs 5 PP at every level; the player has 2.
        short[][][] costs = SkillTable.bonusValues;
        SkillTable.bonusValues = new short[][][] {{{5, 5, 5}}};
        int pp = w.player.pp, shots = Client.count(-113);
        try {
            w.player.pp = 2;
            assertTrue(!PvpShotController.fireShot(w, 0, 1000, 0));
            assertTrue(Client.waitFor(() -> notice("Không đủ PP"), 1000));
            assertEquals(2, w.player.pp);
            Thread.sleep(200);
            assertEquals(shots, Client.count(-113));
        } finally {
            SkillTable.bonusValues = costs;
            w.player.pp = pp;
        }
    }

    @Test
    public void theAimAssistSettingIsKeptAndSent() throws Exception {
        int sent = Client.count(-113);
        PvpShotController.setAssistEnabled(true);
        PvpShotController.assistLoaded = false;
        assertTrue(PvpShotController.isAssistEnabled());
        assertEquals(1, SaveStorage.readFirstByte("htbbNgamTay"));
        assertTrue(Client.waitFor(() -> Client.count(-113) > sent, 2000));
        // With assist on, taps on skills aim even outside a duel.
        assertTrue(PvpShotController.isRemoteControlActive());
        PvpShotController.setAssistEnabled(false);
        PvpShotController.assistLoaded = false;
        assertTrue(!PvpShotController.isAssistEnabled());
    }

    // ---- arena, battle viewer, ranking ----

    /** The rectangle of the tap region drawn under key in the last frame, or null. */
    static int[] region(String key) {
        for (int i = 0; i < HitRegions.getRegionCount(); i++)
            if (key.equals(HitRegions.getRegionText(i))) return HitRegions.getRegionRect(i);
        return null;
    }

    /** Taps the middle of the region drawn under key, once it is drawn. */
    static void tapRegion(String key) throws Exception {
        assertTrue(key, Client.waitFor(() -> region(key) != null, 3000));
        int[] r = region(key);
        Client.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Talks to the village chief (Trưởng làng Xatu) and picks one of his options. */
    private void chiefOption(String label) throws Exception {
        Npc chief = null;
        for (int i = 0; i < w.actors.size(); i++)
            if (w.actors.elementAt(i) instanceof Npc && ((Npc) w.actors.elementAt(i)).typeIndex == 5) chief = (Npc) w.actors.elementAt(i);
        assertNotNull(chief);
        w.selected = chief;
        Client.key(-5);
        assertTrue("dialog " + Game.dialog + " screen " + Game.currentScreen + " busy " + w.busy + " state " + w.state + " paused " + GameWorld.paused + " sel " + w.selected + " map " + TileMap.mapId,
            Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && MessageDialog.instance.message.startsWith("Chào mừng tới làng"), 3000));
        String[] labels = MessageDialog.instance.buttonLabels;
        for (int i = 0; i < labels.length; i++) if (label.equals(labels[i])) MessageDialog.instance.buttonHandlers[i].run();
    }

    private ArenaScreen openArena() throws Exception {
        chiefOption("Đấu trường");
        assertTrue(Client.waitFor(() -> ArenaScreen.instance != null && Game.currentScreen == ArenaScreen.instance && MatchState.loaded, 3000));
        return ArenaScreen.instance;
    }

    private static int boxIndex(String name) {
        for (int i = 0; i < MatchState.soldiers.size(); i++)
            if (name.equals(((PokemonData) MatchState.soldiers.elementAt(i)).name)) return i;
        return -1;
    }

    /** The player fills the attack team with three box creatures and saves it. */
    private void saveAttackTeam(ArenaScreen arena) throws Exception {
        arena.setSelectedIndex(1);
        String[] names = {"Khởi đầu", "Pidgey", "Pikachu"};
        for (int c = 0; c < 3; c++) {
            tapRegion("o-0-" + c);
            tapRegion("kho-" + boxIndex(names[c]));
            Thread.sleep(100);
        }
        int sent = Client.count(-109);
        tapRegion("luu-cong");
        assertTrue(Client.waitFor(() -> Client.count(-109) > sent && MatchState.cardOrder.length == 3, 3000));
    }

    /** From the Challenge tab: the first opponent's "Đấu" starts a battle. */
    private void challenge(ArenaScreen arena) throws Exception {
        if (MatchState.cardOrder.length != 3) saveAttackTeam(arena);
        arena.setSelectedIndex(0);
        if (MatchState.messages.size() == 0) tapRegion("dt-tim");
        assertTrue(Client.waitFor(() -> MatchState.messages.size() == 3, 3000));
        tapRegion("dt-dau-0");
        assertTrue(Client.waitFor(() -> Game.currentScreen == BattleScreen2.instance && MatchState.matchKey > 0, 3000));
    }

    @Test
    public void theArenaOpensFromTheChiefAndTakesATeamButNoLegendary() throws Exception {
        ArenaScreen arena = openArena();
        assertEquals(6, MatchState.soldiers.size());
        arena.setSelectedIndex(1);
        tapRegion("o-0-0");
        assertEquals(0, arena.selectedTeam);
        assertEquals(0, arena.selectedSlot);
        int before = arena.teams[0][0];
        tapRegion("kho-" + boxIndex("Mewtwo"));
        assertTrue(Client.waitFor(() -> notice("Mewtwo là Huyền thoại, không vào Đấu trường được."), 2000));
        assertEquals(before, arena.teams[0][0]);
        // The defence team can't be saved with an empty cell: its button takes no tap.
        arena.teams[1][0] = arena.teams[1][1] = arena.teams[1][2] = 0;
        Thread.sleep(200);
        assertTrue(region("luu-thu") == null && region("luu-cong") != null);
        saveAttackTeam(arena);
        assertEquals(arena.teams[0][0], MatchState.cardOrder[0]);
        assertEquals(((PokemonData) MatchState.soldiers.elementAt(boxIndex("Pikachu"))).id, MatchState.cardOrder[2]);
        assertTrue(Client.waitFor(() -> notice("Đã lưu đội tấn công."), 2000));
        assertTrue(arena.teamPower(0) > 0);
    }

    @Test
    public void findRefreshChallengeAndPlayTurnsSwitchAndAuto() throws Exception {
        ArenaScreen arena = openArena();
        if (MatchState.cardOrder.length != 3) saveAttackTeam(arena);
        arena.setSelectedIndex(0);
        tapRegion("dt-tim");
        assertTrue(Client.waitFor(() -> MatchState.messages.size() == 3, 3000));
        int refreshes = MatchState.stage;
        String first = ((Soldier) MatchState.messages.elementAt(0)).name;
        tapRegion("dt-lam-moi");
        assertTrue(Client.waitFor(() -> MatchState.stage == Math.max(0, refreshes - 1), 3000));
        if (refreshes > 0) assertTrue(!first.equals(((Soldier) MatchState.messages.elementAt(0)).name));
        String foe = ((Soldier) MatchState.messages.elementAt(0)).name;
        tapRegion("dt-dau-0");
        assertTrue(Client.waitFor(() -> Game.currentScreen == BattleScreen2.instance && MatchState.matchKey > 0, 3000));
        assertEquals(foe, MatchState.opponentTitle);
        assertTrue(BattleScreen2.instance.getTitle().startsWith("Lượt 1/50"));
        // Once the two send-outs have played, the player picks move 1 (a special move of its type).
        assertTrue(Client.waitFor(() -> !BattleScreen2.hasPendingEvents(), 8000));
        int foeHp = MatchState.slotGrid[1][MatchState.activeSide[1]].hp;
        tapRegion("chieu-1");
        assertTrue(Client.waitFor(() -> MatchState.turnCount == 1, 3000));
        assertTrue(MatchState.slotGrid[1][MatchState.activeSide[1]].hp < foeHp || MatchState.activeSide[1] != 0);
        assertEquals(MatchState.getCard(1).maxPp - 1, MatchState.getCard(1).pp);
        // Switching to the second creature; the banner and the title both name turn 2.
        assertTrue(Client.waitFor(() -> !BattleScreen2.hasPendingEvents(), 8000));
        assertTrue(BattleScreen2.turnLabel().startsWith("Chọn chiêu · Lượt 2/50"));
        assertTrue(BattleScreen2.instance.getTitle().startsWith("Lượt 2/50"));
        tapRegion("doi-0");
        assertTrue(Client.waitFor(() -> MatchState.turnCount == 2 && MatchState.activeSide[0] == 1, 3000));
        // "Máy": the server plays the rest; the result shows once the turns have played (skipped here).
        MatchState.skipAnimations = true;
        try {
            assertTrue(Client.waitFor(() -> !BattleScreen2.hasPendingEvents(), 8000));
            tapRegion("tu-dong");
            assertTrue(Client.waitFor(() -> MatchState.ended && BattleScreen2.resultShown, 8000));
        } finally {
            MatchState.skipAnimations = false;
        }
        assertTrue(MatchState.autoBattle);
        assertEquals(MatchState.won ? "Chiến thắng!" : "Thất bại", BattleScreen2.instance.getTitle());
        assertEquals(MatchState.won ? 20 : -15, MatchState.newScore - MatchState.oldScore);
        // "Về Đấu trường": the arena, with the battle in its history.
        tapRegion("kq-ve");
        assertTrue(Client.waitFor(() -> Game.currentScreen == ArenaScreen.instance, 3000));
        assertEquals(0, MatchState.matchKey);
        assertTrue(Client.waitFor(() -> MatchState.tableData.length > 0 && foe.equals(MatchState.tableNames[0]), 3000));
    }

    @Test
    public void surrenderingAsksFirstThenLosesAndTheMapButtonLeaves() throws Exception {
        ArenaScreen arena = openArena();
        challenge(arena);
        int points = MatchState.atk;
        Client.key(-7);
        assertTrue(Client.waitFor(() -> Game.dialog == DialogScreen2.instance && "Đầu hàng".equals(DialogScreen2.instance.title), 2000));
        int sent = Client.count(-109);
        DialogScreen2.instance.dismiss(DialogScreen2.instance.positiveAction);
        assertTrue(Client.waitFor(() -> MatchState.ended && MatchState.surrender, 3000));
        assertTrue(Client.count(-109) > sent);
        assertTrue(!MatchState.won);
        assertTrue(Client.waitFor(() -> BattleScreen2.resultShown && MatchState.atk == points - 15, 8000));
        tapRegion("kq-dong");
        assertTrue(Client.waitFor(() -> Game.currentScreen == Game.world, 2000));
        assertEquals(0, MatchState.matchKey);
    }

    @Test
    public void aReplayPlaysWithItsSpeedButtonAndTheWeeklyTableLists() throws Exception {
        ArenaScreen arena = openArena();
        if (MatchState.tableData.length == 0) {
            challenge(arena);
            MatchState.skipAnimations = true;
            tapRegion("tu-dong");
            assertTrue(Client.waitFor(() -> MatchState.ended, 8000));
            MatchState.skipAnimations = false;
            BattleScreen2.exitBattle();
            assertTrue(Client.waitFor(() -> MatchState.tableData.length > 0, 3000));
        }
        arena.setSelectedIndex(2);
        tapRegion("dt-xem-0");
        assertTrue(Client.waitFor(() -> Game.currentScreen == BattleScreen2.instance && MatchState.replay, 3000));
        assertEquals(MatchState.tableData[0][0], MatchState.matchKey);
        // ×2 opens at level 1, ×3 at level 10: the button shows when it opens.
        assertEquals(1, MatchState.mode);
        tapRegion("toc-do");
        assertTrue(Client.waitFor(() -> MatchState.mode == 2, 2000));
        tapRegion("toc-do");
        assertTrue(Client.waitFor(() -> BattleScreen2.unlockNoticeTime > 0 && BattleScreen2.unlockSpeed == 3 && BattleScreen2.unlockLevel == 10, 2000));
        assertEquals(2, MatchState.mode);
        // A replay is left without asking.
        BattleScreen2.instance.close();
        assertTrue(Client.waitFor(() -> Game.currentScreen == ArenaScreen.instance, 2000));
        arena.setSelectedIndex(3);
        assertTrue(Client.waitFor(() -> MatchState.slotReady && MatchState.tableExtra.length > 0, 3000));
        boolean listed = false;
        for (int i = 0; i < MatchState.tableExtraNames.length; i++) listed |= "ashdemo".equals(MatchState.tableExtraNames[i]);
        assertTrue(listed);
        assertTrue(MatchState.slotValues[0] > 0);
    }

    @Test
    public void theAutoPickSettingIsKeptAndMakesTheServerPlay() throws Exception {
        ArenaScreen arena = openArena();
        if (MatchState.cardOrder.length != 3) saveAttackTeam(arena);
        arena.setSelectedIndex(0);
        boolean was = MatchState.isLoginCached();
        if (was) tapRegion("dt-tu-chon");
        assertTrue(Client.waitFor(() -> !MatchState.isLoginCached(), 2000));
        tapRegion("dt-tu-chon");
        assertTrue(Client.waitFor(() -> MatchState.isLoginCached(), 2000));
        assertEquals(1, SaveStorage.readFirstByte("htbbDTtc"));
        try {
            MatchState.skipAnimations = true;
            challenge(arena);
            assertTrue(Client.waitFor(() -> MatchState.ended, 8000));
        } finally {
            MatchState.skipAnimations = false;
            MatchState.setLoginCached(false);
        }
        BattleScreen2.exitBattle();
    }

    @Test
    public void theRankingOpensFromTheChiefWithItsThreeBoards() throws Exception {
        chiefOption("Xếp hạng");
        assertTrue(Client.waitFor(() -> RankingScreen.instance != null && Game.currentScreen == RankingScreen.instance
            && RankingScreen.tabData[0] != null, 3000));
        // Strongest: by level, with the player's row.
        boolean me = false;
        for (int i = 0; i < RankingScreen.tabData[0].size(); i++) me |= "ashdemo".equals(((Friend) RankingScreen.tabData[0].elementAt(i)).name);
        assertTrue(me);
        // Richest: by xu.
        RankingScreen.instance.setSelectedIndex(1);
        assertTrue(Client.waitFor(() -> RankingScreen.tabData[1] != null && RankingScreen.tabData[1].size() > 0, 3000));
        Friend top = (Friend) RankingScreen.tabData[1].elementAt(0);
        for (int i = 1; i < RankingScreen.tabData[1].size(); i++) assertTrue(top.price >= ((Friend) RankingScreen.tabData[1].elementAt(i)).price);
        // The golden board of the player's class (-504 through sendRequest): arena points.
        int requests = Client.count(8);
        RankingScreen.instance.setSelectedIndex(2);
        assertTrue(Client.waitFor(() -> RankingScreen.tabData[2] != null, 3000));
        assertTrue(Client.count(8) > requests);
        for (int i = 0; i < RankingScreen.tabData[2].size(); i++) assertEquals(w.player.classId, ((Friend) RankingScreen.tabData[2].elementAt(i)).rank);
        assertTrue(RankingScreen.tabData[2].size() > 0 && ((Friend) RankingScreen.tabData[2].elementAt(0)).count >= 0);
    }

    @Test
    public void theGoldenBoardAsksForTheClassOfEachOfTheFiveStarters() {
        byte cls = w.player.classId;
        try {
            w.player.classId = 4;
            assertEquals(4, RankingScreen.getPlayerClassIndex());
        } finally {
            w.player.classId = cls;
        }
    }
}
