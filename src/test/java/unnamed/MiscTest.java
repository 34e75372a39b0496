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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/** Forge, gem sockets, crafting, settings, app update, help, credits, top-up and SMS, history, icons. */
public class MiscTest {
    GameWorld w;

    @Before
    public void enter() throws Exception {
        Client.start();
        standIn(5000);
        GameData.bagItems = new Vector();
        w = reenter();
        assertTrue(Client.waitFor(() -> GameData.bagItems.size() > 0, 5000));
    }

    @After
    public void leave() throws Exception {
        System.clearProperty("standin.build");
        System.clearProperty("standin.required");
        set("latestBuild", 907);
        set("updateRequired", false);
        AppUpdate.current = null;
        Game.closeMenu();
        Game.closeDialog();
        QuickMenu.menuOpen = false;
        Game.loginScreen.show();
        Client.toLogin();
        // The character goes back to how the stand-in seeds it: map 1, 1000 xu, its first bag.
        standIn(1000);
        for (String[] f : new String[][] {{"mapId", "1"}, {"x", "120"}, {"y", "200"}}) {
            Field g = player().getClass().getDeclaredField(f[0]);
            g.setAccessible(true);
            g.setInt(player(), Integer.parseInt(f[1]));
        }
    }

    /**
     * Logs in again from the login screen: a drop seen from the world would start a reconnect
     * (ReconnectManager) that races this login.
     */
    static GameWorld reenter() throws Exception {
        Game.loginScreen.show();
        return Client.enterWorld();
    }

    /** The demo character gets its first bag, no forge/gem/craft state and the given xu again. */
    static void standIn(long xu) throws Exception {
        field(Class.forName("server.Items"), "bags", null, Map.class).clear();
        field(Class.forName("server.Misc"), "states", null, Map.class).clear();
        serverCoins(xu);
    }

    static void serverCoins(long xu) throws Exception {
        Field coins = player().getClass().getDeclaredField("coins");
        coins.setAccessible(true);
        coins.setLong(player(), xu);
    }

    static Object player() throws Exception {
        Object world = field(GameServer.class, "world", Client.server, Object.class);
        Object demo = field(world.getClass(), "accounts", world, Map.class).get("demo");
        return field(demo.getClass(), "characters", demo, List.class).get(0);
    }

    static long serverCoins() throws Exception {
        Field f = player().getClass().getDeclaredField("coins");
        f.setAccessible(true);
        return f.getLong(player());
    }

    /** The stand-in's per-character state of this topic (server.Misc.State). */
    static Object misc() throws Exception {
        return field(Class.forName("server.Misc"), "states", null, Map.class).get(player());
    }

    static void set(String name, Object value) throws Exception {
        Field f = Class.forName("server.Misc").getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static <T> T field(Class<?> c, String name, Object of, Class<T> type) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(of));
    }

    static BagItem bagItem(int template) {
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            BagItem it = (BagItem) GameData.bagItems.elementAt(i);
            if (it.templateId == template) return it;
        }
        return null;
    }

    /** Walks through the door to map 2 unless there already, selects the smith and talks to him. */
    void talkToSmith() throws Exception {
        if (TileMap.mapId != 2) {
            w.player.setPosition((short) (28 * 16 + 8), (short) (9 * 16 + 8));
            w.moveTo(29 * 16 + 8, 9 * 16 + 8);
            assertTrue(Client.waitFor(() -> TileMap.mapId == 2 && w.state == 0, 4000));
        }
        Npc smith = null;
        for (int i = 0; i < w.actors.size(); i++)
            if (w.actors.elementAt(i) instanceof Npc && ((Npc) w.actors.elementAt(i)).typeIndex == 2) smith = (Npc) w.actors.elementAt(i);
        assertNotNull(smith);
        w.selected = smith;
        Client.key(-5);
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && MessageDialog.instance.message.startsWith("Mang đồ"), 3000));
    }

    /** Talks to the smith and picks his option with this label. */
    void smith(String option) throws Exception {
        talkToSmith();
        option(option);
    }

    /** Picks the option with this label of the NPC talk showing, as its button does. */
    static void option(String option) throws Exception {
        String[] labels = MessageDialog.instance.buttonLabels;
        for (int i = 0; i < labels.length; i++) {
            if (!labels[i].equals(option)) continue;
            assertTrue(MessageDialog.instance.buttonActions[i] instanceof ServerActionRequest);
            MessageDialog.instance.buttonHandlers[i].run();
            return;
        }
        throw new AssertionError("no option " + option);
    }

    ForgeScreen forge(String option, int mode) throws Exception {
        smith("Lò rèn");
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance
                && MessageDialog.instance.message.startsWith("Luyện đồ, khảm"), 3000));
        option(option);
        assertTrue(Client.waitFor(() -> Game.currentScreen == ForgeScreen.instance && ForgeScreen.instance.mode == mode, 3000));
        return ForgeScreen.instance;
    }

    static GemSlot slot(ForgeScreen f, int type) {
        for (int i = 0; i < f.slots.size(); i++) if (((GemSlot) f.slots.elementAt(i)).typeId == type) return (GemSlot) f.slots.elementAt(i);
        return null;
    }

    /** Opens the gear's menu (HUD 33) and runs its entry with this label. */
    static void gear(String entry) throws Exception {
        Client.hud(33);
        assertTrue(Client.waitFor(() -> Game.menu.visible, 2000));
        Vector items = Game.menu.items;
        for (int i = 0; i < items.size(); i++) {
            if (!((MenuItem) items.elementAt(i)).label.equals(entry)) continue;
            Game.menu.selected = i;
            Game.menu.leftCommand.action.run();
            return;
        }
        throw new AssertionError("no entry " + entry);
    }

    // ---- forge ----

    @Test
    public void refiningAnItemAtTheSmithRaisesItAndChargesTheFee() throws Exception {
        ForgeScreen f = forge("Luyện đồ", 21);
        assertEquals(1000, f.cost);
        assertEquals("Chưa đặt trang bị.", f.startError());
        BagItem scarf = bagItem(2);
        assertEquals(1, scarf.upgradeLevel);
        new EquipMenuAction(f, scarf).select(0);
        assertSame(scarf, w.player.forgeItem);
        assertTrue(Client.waitFor(() -> EnhanceStatus.targetId == scarf.id, 2000));
        assertEquals("Chưa đặt luyện kim dược.", f.startError());
        assertEquals("Phải đặt luyện kim dược trước.", f.addError(slot(f, 5)));
        new GemMenuAction(f, slot(f, 8)).select(0);
        new GemMenuAction(f, slot(f, 5)).select(0);
        assertNull(f.startError());
        // The luck stone raises the rate the server reports for the placed item.
        assertTrue(Client.waitFor(() -> EnhanceStatus.successRate == 100, 2000));
        new ForgeStartAction(f).run();
        assertSame(DialogScreen2.instance, Game.dialog);
        assertTrue(DialogScreen2.instance.message, DialogScreen2.instance.message.contains("Lên +2: tỉ lệ 100%"));
        DialogScreen2.instance.rightButton.run();
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance
                && MessageDialog.instance.message.equals("Luyện Khăn quàng đỏ lên +2 thành công."), 4000));
        assertEquals(4000, serverCoins());
        assertEquals(4000, w.player.coins);
        assertEquals(2, bagItem(2).upgradeLevel);
        assertNull(w.player.forgeItem);
        assertEquals(0, PlayerState.forgeMaterials.size());
        assertEquals(2, slot(f, 8).quantity);
        assertNull(slot(f, 5));
        assertTrue(EnhanceStatus.getText(scarf.id).contains("lên +2 thành công"));
    }

    @Test
    public void blendingNeedsThreeGemsAndEnoughXu() throws Exception {
        ForgeScreen f = forge("Hợp thành", 26);
        assertEquals(1500, f.cost);
        assertEquals(1, f.tab);
        assertNull(slot(f, 8));
        new GemMenuAction(f, slot(f, 20)).select(0);
        new GemMenuAction(f, slot(f, 20)).select(0);
        assertEquals("Đặt ít nhất 3 viên.", f.startError());
        new GemMenuAction(f, slot(f, 21)).select(0);
        assertNull(f.startError());
        w.player.coins = 1000;
        assertEquals("Không đủ xu.", f.startError());
        new ForgeConfirmAction(f).run();
        assertEquals("Không đủ xu.", MessageDialog.instance.message);
        assertEquals(3, PlayerState.forgeMaterials.size());
        w.player.coins = 5000;
        new ForgeStartAction(f).run();
        DialogScreen2.instance.rightButton.run();
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance
                && MessageDialog.instance.message.equals("Hợp 3 viên thành 1 Ngọc tinh luyện."), 4000));
        assertEquals(3500, serverCoins());
        assertEquals(3500, w.player.coins);
        assertEquals(1, slot(f, 20).quantity);
        assertEquals(1, slot(f, 21).quantity);
        boolean made = false;
        for (int i = 0; i < PlayerState.materials.size(); i++) made |= ((GemSlot) PlayerState.materials.elementAt(i)).typeId == 30;
        assertTrue(made);
    }

    @Test
    public void theServerRefusesAForgeTheClientThoughtPaidFor() throws Exception {
        ForgeScreen f = forge("Khảm", 25);
        BagItem scarf = bagItem(3);
        new EquipMenuAction(f, scarf).select(0);
        assertTrue(Client.waitFor(() -> EnhanceStatus.targetId == scarf.id, 2000));
        new GemMenuAction(f, slot(f, 20)).select(0);
        assertEquals("Không thể dùng 2 loại ngọc cho 1 lần khảm.", f.addError(slot(f, 21)));
        serverCoins(100);
        new ForgeConfirmAction(f).run();
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && MessageDialog.instance.message.equals("Không đủ xu."), 4000));
        assertEquals(100, w.player.coins);
        assertEquals(100, serverCoins());
    }

    @Test
    public void theForgeNamesItsMaterialsFromTheItemTable() throws Exception {
        ForgeScreen f = forge("Khảm", 25);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < f.slots.size(); i++) names.append(GameData.getUnit(((GemSlot) f.slots.elementAt(i)).typeId).name).append(';');
        assertEquals("Bùa bảo hiểm;Đá may mắn;Ngọc Lửa;Ngọc Nước;", names.toString());
    }

    @Test
    public void closingTheForgeCancelsItOnTheServer() throws Exception {
        ForgeScreen f = forge("Luyện đồ", 21);
        BagItem scarf = bagItem(2);
        new EquipMenuAction(f, scarf).select(0);
        assertTrue(Client.waitFor(() -> EnhanceStatus.targetId == scarf.id, 2000));
        int forgeMessages = Client.count(36);
        Client.key(-7);
        assertSame(w, Game.currentScreen);
        assertNull(w.player.forgeItem);
        assertTrue(Client.waitFor(() -> Client.count(36) == forgeMessages + 1, 2000));
        assertEquals(-1, (short) field(misc().getClass(), "item", misc(), Short.class));
    }

    // ---- gem sockets ----

    @Test
    public void gemSocketsInlayUpgradePolishRemoveAndDecompose() throws Exception {
        smith("Ngọc hệ");
        assertTrue(Client.waitFor(() -> Game.currentScreen == GemInlayScreen.instance, 3000));
        GemInlayScreen g = GemInlayScreen.instance;
        assertEquals("Túi ngọc (3)", g.getMenuItems()[1]);
        int scarf = -1;
        for (int i = 0; i < GemInlayScreen.gems.size(); i++) if (((ItemInfo2) GemInlayScreen.gems.elementAt(i)).name.equals("Khăn quàng đỏ")) scarf = i;
        new SelectSlotTask(new GemListRenderer(g, GemInlayScreen.gems), scarf).run();
        ItemInfo2 item = (ItemInfo2) GemInlayScreen.gems.elementAt(scarf);
        assertEquals(2, item.stats.length);
        new SetPageTask(g, 1).run();
        new SubmitTask(g, null, item, 0).run();
        assertTrue(Client.waitFor(() -> sockets(0)[0] == 1, 3000));
        assertEquals(4800, serverCoins());
        ItemInfo2 fresh = item();
        new ApplyItemTask(g, fresh, 0).run();
        assertTrue(Client.waitFor(() -> sockets(0)[1] == 2, 3000));
        new ItemCommandTask(g, item(), 0).run();
        assertTrue(Client.waitFor(() -> item().flags[0], 3000));
        new DropItemTask(g, item(), 0).run();
        assertTrue(Client.waitFor(() -> item().stats[0] < 0, 3000));
        assertEquals("Túi ngọc (4)", g.getMenuItems()[1]);
        assertEquals(5000 - 200 - 800 - 1000 - 300, serverCoins());
        int[] polished = null;
        for (int i = 0; i < GemInlayScreen.bagItems.size(); i++)
            if (((int[]) GemInlayScreen.bagItems.elementAt(i))[2] == 1) polished = (int[]) GemInlayScreen.bagItems.elementAt(i);
        new DecomposeTask(new ItemRowRenderer(g, GemInlayScreen.bagItems), polished).run();
        assertTrue(Client.waitFor(() -> GemInlayScreen.totalBagCount() == 3, 3000));
        assertEquals(22, field(misc().getClass(), "stones", misc(), Integer.class).intValue());
    }

    ItemInfo2 item() {
        return (ItemInfo2) GemInlayScreen.gems.elementAt(GemInlayScreen.instance.selectedGem);
    }

    int[] sockets(int i) {
        ItemInfo2 it = item();
        return new int[] {it.stats[i], it.values[i]};
    }

    @Test
    public void aSecondGemActionWaitsForTheAnswerOrFiveSeconds() {
        GemInlayScreen.rateLimited = false;
        assertTrue(GemInlayScreen.canAct());
        assertFalse(GemInlayScreen.canAct());
        GemInlayScreen.lastActionTime -= 5000;
        assertTrue(GemInlayScreen.canAct());
        GemInlayScreen.rateLimited = false;
    }

    // ---- crafting ----

    @Test
    public void craftingMakesTheItemAndSpendsStonesMaterialAndXu() throws Exception {
        smith("Chế tạo");
        assertTrue(Client.waitFor(() -> Game.currentScreen == CraftScreen.instance && CraftScreen.recipes.size() == 3, 3000));
        Recipe belt = (Recipe) CraftScreen.recipes.elementAt(0), fire = (Recipe) CraftScreen.recipes.elementAt(1);
        assertEquals("Cần cấp 10.", ((Recipe) CraftScreen.recipes.elementAt(2)).lockReason);
        assertEquals("Đá 20/2 · Đá tiến hoá 12/1", CraftScreen.describeRecipe(belt));
        int items = GameData.bagItems.size();
        new CraftAction(CraftScreen.instance, belt).run();
        assertTrue(CraftScreen.busy);
        assertTrue(Client.waitFor(() -> "Đai da".equals(CraftScreen.lastResultName) && !CraftScreen.busy, 3000));
        assertTrue(Client.waitFor(() -> GameData.bagItems.size() == items + 1 && CraftScreen.upgradeStock == 18, 3000));
        assertEquals(4700, serverCoins());
        new SelectSlot(CraftScreen.instance, 1).run();
        new SelectElement(CraftScreen.instance, 3).run();
        new SelectOption(CraftScreen.instance, 1).run();
        new CraftButton(CraftScreen.instance, fire).run();
        assertTrue(Client.waitFor(() -> "Đồ cầm tay lửa".equals(CraftScreen.lastResultName), 3000));
        assertEquals(3, CraftScreen.lastResultElement);
        assertEquals(3900, serverCoins());
        List<?> history = field(misc().getClass(), "history", misc(), List.class);
        assertTrue(history.get(1).toString().endsWith("-5% sát thương nhận từ hệ Điện."));
    }

    @Test
    public void aPendingCraftBlocksAnotherForFiveSeconds() throws Exception {
        CraftScreen.busy = true;
        CraftScreen.lastRequestTime = System.currentTimeMillis();
        int sent = Client.count(-120);
        Recipe r = new Recipe();
        r.id = 1;
        CraftScreen.craft(r, -1, 0);
        Thread.sleep(300);
        assertEquals(sent, Client.count(-120));
        CraftScreen.busy = false;
    }

    // ---- settings ----

    /** Moves the quick menu's cursor from the first entry to the one with this id and fires it. */
    static void quick(int id) throws Exception {
        int[] ids = field(QuickMenu.class, "itemIds", null, int[].class);
        int at = 0;
        while (ids[at] != id) at++;
        for (int i = field(QuickMenu.class, "selectedIndex", null, Integer.class); i < at; i++) QuickMenu.handleKey(54);
        QuickMenu.handleKey(53);
    }

    @Test
    public void theGearOpensTheMainMenuAndTheQuickMenuTogglesAreKept() throws Exception {
        gear("Menu nhanh");
        assertTrue(QuickMenu.menuOpen);
        MusicPlayer.instance.load();
        boolean music = MusicPlayer.instance.musicOn, sound = MusicPlayer.instance.sfxOn;
        int volume = MusicPlayer.instance.volume;
        int before = SaveStorage.readFirstByte("htbbAnNut");
        quick(8);
        assertEquals(before == 1 ? 0 : 1, SaveStorage.readFirstByte("htbbAnNut"));
        quick(9);
        assertEquals(!music, MusicPlayer.instance.musicOn);
        quick(10);
        assertEquals(!sound, MusicPlayer.instance.sfxOn);
        quick(11);
        assertEquals(volume >= 100 ? 25 : (volume / 25 + 1) * 25, MusicPlayer.instance.volume);
        byte[] saved = SaveStorage.readRecord("htbbAmNhac");
        assertEquals(MusicPlayer.instance.volume, saved[2]);
        assertTrue(QuickMenu.menuOpen);
        QuickMenu.handleKey(-7);
        assertFalse(QuickMenu.menuOpen);
    }

    @Test
    public void aGiftCodeGivesXuOnce() throws Exception {
        gear("Menu nhanh");
        quick(12);
        assertFalse(QuickMenu.menuOpen);
        assertSame(Game.prompt, Game.dialog);
        Game.prompt.input.setText("tanthu");
        Game.prompt.confirmAction.run();
        assertTrue(Client.waitFor(() -> "Đổi giftcode TANTHU thành công: +500 xu.".equals(NoticeHud.lastText), 3000));
        assertEquals(5500, serverCoins());
        assertTrue(Client.waitFor(() -> w.player.coins == 5500, 2000));
        AutoTarget.openGiftcodeInput();
        Game.prompt.input.setText("TANTHU");
        Game.prompt.confirmAction.run();
        assertTrue(Client.waitFor(() -> "Giftcode TANTHU đã được dùng.".equals(NoticeHud.lastText), 3000));
        assertEquals(5500, serverCoins());
    }

    @Test
    public void theVisualEffectsMenuCyclesAndSavesItsSettings() throws Exception {
        gear("Hiệu ứng");
        assertTrue(Game.menu.visible);
        String first = ((MenuItem) Game.menu.items.elementAt(0)).label;
        assertTrue(first.startsWith("Di chuyển: "));
        int theme = WeatherEffects.themeIndex;
        ((MenuItem) Game.menu.items.elementAt(0)).action.run();
        assertEquals((theme + 1) % 6, WeatherEffects.themeIndex);
        assertEquals("Di chuyển: " + WeatherEffects.themeNames[WeatherEffects.themeIndex], ((MenuItem) Game.menu.items.elementAt(0)).label);
        ((MenuItem) Game.menu.items.elementAt(2)).action.run();
        assertEquals(2, Game.menu.selected);
        ((MenuItem) Game.menu.items.elementAt(3)).action.run();
        assertEquals("0,0," + WeatherEffects.densityIndex, SaveStorage.readString("htbbhu"));
    }

    @Test
    public void theEffectsMenuShowsItsSoftKeysAndClosesByThemOrBack() throws Exception {
        gear("Hiệu ứng");
        assertTrue(Game.menu.visible);
        // Its four rows leave the list translated; the soft-key bar still lands at the bottom.
        javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.screenHeight);
        Game.menu.paint(im.getGraphics());
        int[] px = new int[1];
        im.getRGB(px, 0, 1, 1, Game.screenHeight - 2, 1, 1);
        assertEquals(0x3A2A1A, px[0] & 0xFFFFFF);
        Client.key(-7);
        assertFalse(Game.menu.visible);
        gear("Hiệu ứng");
        Client.tap(Game.screenWidth - 10, Game.screenHeight - 4);
        assertTrue(Client.waitFor(() -> !Game.menu.visible, 2000));
    }

    // ---- update, help, credits ----

    @Test
    public void anOptionalUpdateShowsInTheWorldOnceADay() throws Exception {
        // The stand-in's start setting: it publishes build 908 (the client is 907).
        System.setProperty("standin.build", "908");
        GameServer.readSettings();
        SaveStorage.writeString("htbbcapnhat", "");
        w = reenter();
        assertTrue("dialog " + Game.dialog + " update " + AppUpdate.current + " screen " + Game.currentScreen,
                Client.waitFor(() -> AppUpdate.current != null && Game.dialog == AppUpdate.current, 5000));
        AppUpdate u = AppUpdate.current;
        assertEquals("Đã có bản mới 908", u.getStatusText());
        String text = u.buildMessage(0);
        assertTrue(text, text.contains("\u0001Có gì mới\n• Sửa lỗi lò rèn\n• Thêm ngọc hệ"));
        u.buildButtons(0);
        assertEquals("Để sau", u.labels[0]);
        assertEquals("Cập nhật ngay", u.labels[1]);
        u.buttonActions[0].run();
        assertNull(Game.dialog);
        assertEquals(AppUpdate.currentDay() + ":908", SaveStorage.readString("htbbcapnhat"));
        // The same offer again (as at the next login) stays hidden today, and shows once forgotten.
        AppUpdate.activate(u);
        Thread.sleep(2000);
        assertNull(Game.dialog);
        SaveStorage.writeString("htbbcapnhat", "");
        AppUpdate.activate(u);
        assertTrue(Client.waitFor(() -> AppUpdate.current != null && Game.dialog == AppUpdate.current, 5000));
        // "Cập nhật ngay": no downloader ships, so the link goes to the platform, which declines
        // in the test emulator, and the optional dialog closes.
        AppUpdate.current.buildButtons(0);
        AppUpdate.current.buttonActions[1].run();
        assertNull(Game.dialog);
    }

    @Test
    public void aRequiredUpdateBlocksPlayUntilUpdated() throws Exception {
        System.setProperty("standin.build", "908");
        System.setProperty("standin.required", "true");
        GameServer.readSettings();
        Game.loginScreen.show();
        Client.toLogin();
        // Only connects: the update arrives with the hello, before any login.
        PacketRouter.loginUser = null;
        Game.connect();
        assertTrue(Client.waitFor(() -> AppUpdate.current != null && Game.dialog == AppUpdate.current, 5000));
        AppUpdate u = AppUpdate.current;
        assertEquals("Cần cập nhật để tiếp tục chơi", u.getStatusText());
        u.buildButtons(0);
        assertEquals("Thoát game", u.labels[0]);
        assertEquals("Tải bản mới", u.labels[1]);
        u.handleKey(-7);
        assertSame(u, Game.dialog);
        Game.dialog = null;
        assertTrue(Client.waitFor(() -> Game.dialog == u, 2000));
        u.handleKey(-5);
        assertTrue(u.buildMessage(0).startsWith("Đã mở link tải."));
        assertSame(u, Game.dialog);
    }

    @Test
    public void helpTextComesFromTheServer() throws Exception {
        gear("Hướng dẫn");
        assertTrue(Game.currentScreen instanceof HelpScreen);
        HelpScreen h = (HelpScreen) Game.currentScreen;
        assertTrue(Client.waitFor(() -> h.lines != null, 3000));
        String all = String.join("\n", h.lines);
        assertTrue(all, all.contains("Lò rèn, Chế tạo, Ngọc hệ"));
        assertEquals(0, h.lineLevels[0]);
        assertFalse(LoadingOverlay.loading);
        h.rightCommand.action.run();
        assertSame(w, Game.currentScreen);
    }

    @Test
    public void creditsShowTheVersionAndTheCreditFile() throws Exception {
        gear("Ghi công");
        ChangelogScreen c = ChangelogScreen.getInstance();
        assertSame(c, Game.currentScreen);
        assertTrue(Client.waitFor(() -> {
            try {
                return field(ChangelogScreen.class, "lines", c, String[].class) != null;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        String[] lines = field(ChangelogScreen.class, "lines", c, String[].class);
        assertEquals("Phiên bản 1.0.0 (bản 907)", lines[0]);
        assertEquals("Ghi công", lines[2]);
        c.rightCommand.action.run();
        assertSame(w, Game.currentScreen);
    }

    // ---- top-up, SMS, history, icons ----

    @Test
    public void topUpSendsTheChosenSmsAndCreditsNothing() throws Exception {
        List<String[]> sms = org.microemu.cldc.sms.Connection.sent;
        sms.clear();
        int gems = w.player.gems;
        gear("Nạp lượng");
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && "NẠP LƯỢNG".equals(MessageDialog.instance.title), 3000));
        assertEquals("10.000đ", MessageDialog.instance.buttonLabels[0]);
        MessageDialog.instance.buttonHandlers[0].run();
        assertTrue(Client.waitFor(() -> sms.size() == 1, 3000));
        assertEquals("sms://8019", sms.get(0)[0]);
        assertEquals("NAP L ashdemo", sms.get(0)[1]);
        assertTrue(Client.waitFor(() -> toast("Đã gửi tin nhắn nạp."), 2000));
        Thread.sleep(500);
        assertEquals(gems, w.player.gems);
        gear("Nạp xu");
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == MessageDialog.instance && "NẠP XU".equals(MessageDialog.instance.title), 3000));
        assertTrue(MessageDialog.instance.message.contains("5000 xu"));
    }

    /** Whether a toast with this text is showing or waiting its turn. */
    static boolean toast(String text) {
        for (int i = 0; i < NoticeHud.slots.length; i++) if (NoticeHud.slots[i] != null && text.equals(NoticeHud.slots[i].text)) return true;
        for (int i = 0; i < NoticeHud.queue.size(); i++) if (text.equals(((Notice) NoticeHud.queue.elementAt(i)).text)) return true;
        return false;
    }

    @Test
    public void aFailedSmsRunsTheFailureCallbackOnly() {
        final int[] calls = new int[2];
        new SmsSender("sms:8019", "x", () -> calls[0]++, () -> calls[1]++).run();
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void historyListsWhatTheCharacterDid() throws Exception {
        AutoTarget.openGiftcodeInput();
        Game.prompt.input.setText("CHAOBAN");
        Game.prompt.confirmAction.run();
        assertTrue(Client.waitFor(() -> serverCoinsQuiet() == 5200, 3000));
        gear("Lịch sử");
        assertTrue(Client.waitFor(() -> "Lịch sử: Đổi giftcode CHAOBAN thành công: +200 xu.".equals(NoticeHud.lastText), 3000));
    }

    static long serverCoinsQuiet() {
        try {
            return serverCoins();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void aMissingIconIsFetchedAndKeptInTheCache() throws Exception {
        short key = (short) (4200 + Game.random.nextInt(1000));
        assertNull(IconCache.getIcon(key));
        assertTrue(Client.waitFor(() -> IconCache.getIcon(key) != null, 3000));
        assertEquals(16, IconCache.getIcon(key).image.getWidth());
        assertTrue(Client.waitFor(() -> SaveStorage.readRecord("ic" + key) != null, 2000));
        // An icon already in the cache is drawn from it, not asked for.
        short cached = (short) (key + 1000);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(5, 5, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        SaveStorage.writeRecord("ic" + cached, png.toByteArray());
        assertTrue(Client.waitFor(() -> IconCache.getIcon(cached) != null, 3000));
        assertEquals(5, IconCache.getIcon(cached).image.getWidth());
    }
}
