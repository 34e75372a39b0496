/*
 * Checks the basic world against a running test server. Each test enters again through
 * Client.start and Client.enterWorld, drives keys, taps and direct GameWorld calls, and then polls
 * with Client.waitFor. find looks up actors by class and display name, and Client.count(type)
 * tells how many messages of a type the server has seen, which tests compare before and after an
 * action.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The world: map, player, movement, other players, NPCs, monsters and doors. */
public class WorldTest {
    GameWorld w;

    @Before
    public void enter() throws Exception {
        Client.start();
        w = Client.enterWorld();
    }

    /**
     * Matches by class and, when a name is given, by that class's name: a player's name, an NPC's
     * getName(), otherwise a monster's label. A null name takes the first actor of the class.
     */
    private Sprite3 find(Class<?> kind, String name) {
        for (int i = 0; i < w.actors.size(); i++) {
            Object o = w.actors.elementAt(i);
            if (kind.isInstance(o) && (name == null || name.equals(o instanceof GroupState ? ((GroupState) o).name
                    : o instanceof Npc ? ((Npc) o).getName() : ((Monster) o).label))) return (Sprite3) o;
        }
        return null;
    }

    @Test
    public void enteringLoadsTheMapWithThePlayerNpcsAndMonsters() {
        // The starting map is map 1, 30 tiles wide.
        assertEquals(1, TileMap.mapId);
        assertEquals(30, TileMap.mapWidth);
        assertTrue(w.actors.contains(w.player));
        assertEquals("ashdemo", w.player.name);
        assertNotNull(find(Npc.class, "Kecleon tạp hoá"));
        assertNotNull(find(Monster.class, "Rattata"));
    }

    @Test
    public void aMonsterTheMapHasNoDataForIsAskedForAndArrives() throws Exception {
        // The map's second monster, known by its id alone: its update asks the server for it.
        assertTrue(Client.waitFor(() -> find(Monster.class, "Pidgey") != null, 3000));
        Sprite3 pidgey = find(Monster.class, "Pidgey");
        // The known monster is swapped for a bare one carrying only its id and sprite. With
        // lastSyncTime 0, its update is expected to send type 26 and be replaced by a fully named
        // monster.
        w.actors.removeElement(pidgey);
        Monster unknown = new Monster();
        unknown.id = pidgey.id;
        unknown.spriteId = ((Monster) pidgey).spriteId;
        unknown.lastSyncTime = 0;
        int asked = Client.count(26);
        w.actors.addElement(unknown);
        assertTrue(Client.waitFor(() -> Client.count(26) > asked, 2000));
        assertTrue(Client.waitFor(() -> !w.actors.contains(unknown) && find(Monster.class, "Pidgey") != null, 3000));
    }

    @Test
    public void aMonsterWhoseSpriteIsNotLoadedAsksForIt() throws Exception {
        // A made-up id and sprite whose data is not loaded; adding it is expected to send type 14
        // and later set loaded.
        Monster m = new Monster();
        m.id = 900;
        m.spriteId = 250;
        m.lastSyncTime = System.currentTimeMillis();
        int asked = Client.count(14);
        w.actors.addElement(m);
        assertTrue(Client.waitFor(() -> Client.count(14) > asked, 2000));
        assertTrue(Client.waitFor(() -> m.loaded, 3000));
    }

    @Test
    public void keysAndTapsMoveThePlayerAndTheServerSeesIt() throws Exception {
        int x0 = w.player.x;
        // Key -4 held for 400 ms must move the player right; type 20 is the position report the
        // server must see.
        Game.canvas.keyPressed(-4);
        Thread.sleep(400);
        Game.canvas.keyReleased(-4);
        assertTrue(w.player.x > x0);
        assertTrue(Client.waitFor(() -> Client.count(20) > 0, 2000));
        // The target is 40 left and 30 down of the player, tapped in screen coordinates by adding
        // the world offset; arrival counts within 3 pixels.
        int tx = w.player.x - 40, ty = w.player.y + 30;
        Client.tap(tx + GameWorld.offsetX, ty + GameWorld.offsetY);
        assertTrue(Client.waitFor(() -> Math.abs(w.player.x - tx) <= 3 && Math.abs(w.player.y - ty) <= 3, 3000));
    }

    @Test
    public void otherPlayersAppearMoveAndLeave() throws Exception {
        // Waits for each visit of the other player and stops once a move is seen within 3 s.
        // Without one, it must be the first visit and the player must already have gone, and the
        // next visit is awaited.
        for (int visit = 0; ; visit++) {
            assertTrue(Client.waitFor(() -> find(GroupState.class, "brock") != null, 20000));
            Sprite3 brock = find(GroupState.class, "brock");
            int x0 = brock.x;
            if (Client.waitFor(() -> brock.x != x0, 3000)) break;
            // Seen on his last step: he left without one; his next visit.
            assertTrue(visit == 0 && !w.actors.contains(brock));
        }
        assertTrue(Client.waitFor(() -> find(GroupState.class, "brock") == null, 20000));
    }

    @Test
    public void talkingToTheShopNpcOffersTheShop() throws Exception {
        // Selects the shop NPC and presses -5 to talk; the dialog's first button opens the shop,
        // which the server sees as type 7.
        w.selected = find(Npc.class, "Kecleon tạp hoá");
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance
                && MessageDialog.instance.message.startsWith("Kecleon có đủ thuốc"), 3000));
        assertEquals("Mua bán", MessageDialog.instance.buttonLabels[0]);
        int opens = Client.count(7);
        MessageDialog.instance.buttonHandlers[0].run();
        assertTrue(Client.waitFor(() -> Client.count(7) > opens, 3000));
    }

    @Test
    public void aMonsterTakesHitsDiesAndComesBack() throws Exception {
        Monster m = (Monster) find(Monster.class, "Pidgey");
        w.selected = m;
        // At most 8 hits; each must lower hp within 2 s, and the loop stops at 0.
        for (int i = 0; i < 8 && m.hp > 0; i++) {
            int hp = m.hp;
            // The skill's cooldown may outlast a quick answer to the last hit: useSkill skips it till then.
            Client.waitFor(() -> System.currentTimeMillis() - w.player.cooldownStart[0] > w.player.cooldownDuration[0], 2000);
            w.useSkill((byte) 0);
            assertTrue(Client.waitFor(() -> m.hp < hp, 2000));
        }
        assertEquals("hp " + m.hp, 0, m.hp);
        // The monster must come back at 40 hp within 6 s.
        assertTrue(Client.waitFor(() -> find(Monster.class, "Pidgey") != null && find(Monster.class, "Pidgey").hp == 40, 6000));
    }

    @Test
    public void wildMonstersWanderAroundTheirSpawnPoints() throws Exception {
        Monster m = (Monster) find(Monster.class, "Pidgey");
        int x0 = m.x, y0 = m.y, far = 0;
        boolean moved = false;
        // Samples 100 times over about 10 s and keeps the largest offset on either axis from the
        // first position; it must move and stay within wanderRadius.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            moved |= m.x != x0 || m.y != y0;
            far = Math.max(far, Math.max(Math.abs(m.x - x0), Math.abs(m.y - y0)));
        }
        assertTrue(moved);
        assertTrue("strayed " + far, far <= m.wanderRadius);
    }

    @Test
    public void aMonsterIsNamedByItsSpriteEntry() throws Exception {
        Monster m = (Monster) find(Monster.class, "Rattata");
        assertTrue(Client.waitFor(() -> "Rattata".equals(m.getSpriteName()), 3000));
        // The name comes from the sprite entry once it has loaded; that entry's height is 32.
        assertEquals(32, Assets.spriteEntries[m.spriteId].height);
    }

    @Test
    public void theDoorLeadsToTheOtherMapAndBack() throws Exception {
        // Puts the player at the centre of tile (28, 9) and walks to tile 29 on the same row; map
        // 2 must load, with world state back at 0.
        w.player.setPosition((short) (28 * 16 + 8), (short) (9 * 16 + 8));
        w.moveTo(29 * 16 + 8, 9 * 16 + 8);
        assertTrue(Client.waitFor(() -> TileMap.mapId == 2 && w.state == 0, 4000));
        assertNotNull(find(Npc.class, "Machamp thợ rèn"));
        // Walking to x 8, in the leftmost column, leads back to map 1.
        w.moveTo(8, 9 * 16 + 8);
        assertTrue(Client.waitFor(() -> TileMap.mapId == 1 && w.state == 0, 4000));
    }

    @Test
    public void theWorldMapTravelsToAPlaceAndReloadsTheCurrentOne() throws Exception {
        Client.hud(2);
        assertTrue(Client.waitFor(() -> GameHud.mapOpen, 3000));
        // The entry's toasts (the server news among them) lie over the popup's title: a tap there would only dismiss one.
        java.util.Arrays.fill(NoticeHud.slots, null);
        NoticeHud.queue.removeAllElements();
        // HUD 2 opens the map and HUD 42 opens the world map scene.
        Client.hud(42);
        assertTrue(Client.waitFor(() -> WorldMapScene.open, 3000));
        // Baselines: travel requests (27), moves (20) and the watchdog's error count.
        int rides = Client.count(27), moves = Client.count(20), errors = Watchdog.errorCount;
        // Keys -4, -3 and then -5 pick a place and confirm it; the place must be map 43, reached
        // with one type 27 request.
        Client.key(-4);
        Client.key(-3);
        Client.key(-5);
        assertTrue(Client.waitFor(() -> TileMap.mapId == 43 && w.state == 0, 6000));
        assertEquals("Littleroot", GameWorld.mapTitle);
        assertEquals(rides + 1, Client.count(27));
        // On reopening, selection 0 must be picked; confirming it reloads map 43 and sends a move,
        // and the player must still be among the actors.
        AutoTarget.openMenuPanel();
        assertEquals(0, WorldMapScene.selected);
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Client.count(20) > moves && TileMap.mapId == 43 && w.state == 0, 6000));
        assertTrue(w.actors.contains(w.player));
        // A load no door started draws the loading text, not the half-loaded map.
        assertEquals(errors, Watchdog.errorCount);
    }
}
