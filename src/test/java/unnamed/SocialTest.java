/*
 * Drives the chat, whispers, friends, party and team flows through the client's screens and action
 * objects against the in-process server, checking both client state and the requests it sends.
 * Each test reuses one world session: the setup resets the server's social state with
 * Social.reset, clears the client's chat, party, message and friend caches, and then blocks until
 * fresh world-channel support and a clan id arrive. The helpers open the chat through HUD button
 * 30, pick command-menu entries by label, answer DialogScreen2 prompts, wait for misty and tap hit
 * regions recorded by painted frames. Server replies arrive asynchronously, so most checks poll
 * with Client.waitFor for up to T milliseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import server.Social;

/** Chat, friends, party and team against the stand-in, whose "misty" answers. */
public class SocialTest {
    /** How long a round trip to the stand-in may take (it builds sprite packs meanwhile). */
    static final long T = 10000;
    /**
     * Reassigned from Game.world in every setup, so it refers to the current world even when
     * entering the world is skipped.
     */
    GameWorld w;
    /**
     * Set only by openChat and null before it, so tab and send must run after a test has opened
     * the chat.
     */
    ChatScreen chat;

    /**
     * Enters the world once, then starts each test from the stand-in's seeded state: the client
     * forgets its social state and the map is loaded again, which pushes the stand-in's.
     */
    @Before
    public void enter() throws Exception {
        Client.start();
        Social.reset(Client.server);
        // Enters the world again only when Game.world has changed or the session dropped; entered
        // is static, so the check survives JUnit's new test instance for each case.
        if (entered != Game.world || !NetworkSession.getInstance().connected) entered = Client.enterWorld();
        w = Game.world;
        // Dialogs and menus left over from the previous test are closed so that the world screen
        // and its HUD are current.
        Game.closeDialog();
        Game.closeMenu();
        w.show();
        ChatManager.reset();
        w.party.members.removeAllElements();
        w.messages.removeAllElements();
        FriendsScreen.friends.removeAllElements();
        // Zeroing clanId makes the wait below pass only once the server has pushed a clan id
        // again, not on a value left from the last test.
        w.player.clanId = 0;
        GameClient.getInstance().sendMove(-500, 0, 0);
        // Blocks until world-channel support and a non-zero clanId have arrived, the sign that the
        // seeded state has been pushed after the move request above.
        assertTrue(Client.waitFor(() -> ChatManager.worldChannelSupported && w.player.clanId != 0, T));
    }

    /**
     * Static, so the world entered by one test instance can be recognised by the next.
     */
    static GameWorld entered;

    /** The HUD's chat button, as a tap on it runs it. */
    private ChatScreen openChat() {
        // Runs HUD button 30's action directly with zero coordinates instead of tapping it, so it
        // does not depend on where the HUD has laid the button out.
        GameHud.actOnHudButton(w, 30, 0, 0);
        chat = ChatScreen.instance;
        assertTrue(Game.currentScreen == chat);
        return chat;
    }

    private void tab(int i) {
        // The tab indices these tests use are 0 for the map channel, 1 for world, 2 for team, 3
        // for group and 4 for private conversations, with 5 named "Hệ thống".
        new ChangeTabAction(chat, i).run();
    }

    /** Types into the chat input and presses "Gửi". */
    private void send(String text) {
        chat.chatInput.setText(text);
        // ShowDetailAction acts as the send button: on success it clears the input at once, and on
        // a cooldown refusal it leaves the text in place, as the world-chat test checks.
        new ShowDetailAction(chat).run();
    }

    /**
     * Walks backwards, so it returns the newest message from that sender, or null if there is
     * none; the waitFor predicates treat null as "not yet".
     */
    private static ChatMessage last(Vector list, String sender) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ChatMessage m = (ChatMessage) list.elementAt(i);
            if (m.sender.equals(sender)) return m;
        }
        return null;
    }

    /** Runs the entry of the open command menu with this label. */
    private static void pick(String label) {
        // The entry must come from the open command menu; if another dialog is open, the assertion
        // fails here instead of at a confusing later step.
        assertTrue(Game.dialog == CommandMenu.instance);
        Vector items = CommandMenu.instance.items;
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.elementAt(i)).label.equals(label)) {
                // Selects the first entry whose label matches; a missing label throws, so a menu
                // that drops an entry fails the test instead of skipping the step.
                CommandMenu.instance.select(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Presses the right (confirming) button of the open confirm dialog. */
    private static void confirm() throws Exception {
        // Waits first because the confirm dialog is often opened by a server reply, not by the
        // call just before it.
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == DialogScreen2.instance, T));
        DialogScreen2.instance.dismiss(DialogScreen2.instance.positiveAction);
    }

    private static void decline() throws Exception {
        assertTrue(Client.waitFor(() -> Game.dialog != null && Game.dialog == DialogScreen2.instance, T));
        // Same wait as confirm, but it dismisses with the negative action.
        DialogScreen2.instance.dismiss(DialogScreen2.instance.negativeAction);
    }

    /** Waits until misty walks on the player's map. */
    private void mistyHere() throws Exception {
        // Allows 20000 ms, twice T, because misty moves between maps on her own; the o != w.player
        // check keeps the player's own actor from matching.
        assertTrue(Client.waitFor(() -> {
            for (int i = 0; i < w.actors.size(); i++) {
                Object o = w.actors.elementAt(i);
                if (o instanceof GroupState && "misty".equals(((GroupState) o).name) && o != w.player) return true;
            }
            return false;
        }, 20000));
    }

    /** Taps the middle of the region drawn under key in a recent frame, as a finger would. */
    private static void tapRegion(String key) throws Exception {
        // The one-slot array lets the lambda store the rectangle; when several regions share the
        // tag, the last one in the list wins.
        final int[][] r = new int[1][];
        boolean ok = Client.waitFor(() -> {
            for (int i = 0; i < HitRegions.getRegionCount(); i++)
                if (key.equals(HitRegions.getRegionText(i))) r[0] = HitRegions.getRegionRect(i);
            return r[0] != null;
        }, T);
        // On a miss, the error lists the group state, the current screen and dialog, and every
        // region tag drawn, so a failure shows what was on screen instead.
        if (!ok) {
            StringBuffer b = new StringBuffer(key + " missing; group " + ChatManager.isInGroup() + " " + ChatManager.groupName + " screen " + Game.currentScreen + " dialog " + Game.dialog + ":");
            for (int i = 0; i < HitRegions.getRegionCount(); i++) b.append(' ').append(HitRegions.getRegionText(i));
            throw new AssertionError(b.toString());
        }
        // A rectangle is x, y, width, height, so {10, 20, 40, 16} is tapped at (30, 28).
        Client.tap(r[0][0] + r[0][2] / 2, r[0][1] + r[0][3] / 2);
    }

    private static boolean hudShows(GameWorld w, String part) {
        for (int i = 0; i < w.messages.size(); i++) {
            GameMessage m = (GameMessage) w.messages.elementAt(i);
            // Joins label and body with ": " so that a search can span both, as the map-chat
            // test's "[BĐ] misty: Chào ashdemo" does.
            if ((m.label + ": " + m.body).indexOf(part) >= 0) return true;
        }
        return false;
    }

    /** Invites misty into a party the player leads (the chat's user menu, "Mời vào nhóm"). */
    private void partyWithMisty() throws Exception {
        // Asked again when misty walked off the map meanwhile ("Chỉ mời được người cùng bản đồ.").
        for (int i = 0; i < 3 && w.party.members.size() < 2; i++) {
            // Each pass waits for misty to be on the map before inviting; the result of the wait
            // below is ignored so that a refused invite just leads to another pass, at most three
            // in all.
            mistyHere();
            chat.showUserMenu("misty", (short) 1);
            pick("Mời vào nhóm");
            Client.waitFor(() -> w.party.members.size() == 2, T);
        }
        // Fails only after all passes; two members means the player and misty.
        assertEquals(2, w.party.members.size());
    }

    @Test
    public void hudButtonOpensTheChatWithItsTabsAndTheFriendsTabAsksForTheIgnoreList() throws Exception {
        openChat();
        assertEquals("Bản đồ", ChatManager.channelNames[0]);
        assertEquals("Hệ thống", ChatManager.channelNames[5]);
        tab(4);
        assertEquals(4, ChatManager.defaultChannel);
        chat.close();
        assertTrue(Game.currentScreen == w);
        // Counted just before reopening, so only an ignore-list request sent by this opening makes
        // the count rise.
        int asks = Client.count(-124);
        openChat();
        // The tab chosen before closing is kept as the default channel, so the reopened chat
        // starts on tab 4.
        assertEquals(4, chat.selectedIndex);
        assertTrue(Client.waitFor(() -> Client.count(-124) > asks, T));
    }

    @Test
    public void mapMessageGoesOutAsABubbleAndMistyAnswersOnTheMapAndInTheHud() throws Exception {
        mistyHere();
        openChat();
        tab(0);
        int sent = Client.count(40);
        send("xin chào");
        // The input is empty right after sending, before any reply from the server.
        assertEquals("", chat.chatInput.getText());
        assertTrue(Client.waitFor(() -> Client.count(40) > sent, T));
        assertTrue(Client.waitFor(() -> last(ChatManager.getChannelHistory(0), "misty") != null, T));
        ChatMessage own = last(ChatManager.getChannelHistory(0), "ashdemo");
        assertEquals("xin chào", own.text);
        // The player's own copy of the message is kept as a local message in the map history.
        assertTrue(own.isLocal());
        assertTrue(last(ChatManager.getChannelHistory(0), "misty").text.startsWith("Chào ashdemo"));
        assertTrue(hudShows(w, "[BĐ] misty: Chào ashdemo"));
    }

    @Test
    public void worldMessageStartsTheCooldownAndGroupNeedsAParty() throws Exception {
        openChat();
        tab(1);
        send("bán bóng");
        assertTrue(Client.waitFor(() -> last(ChatManager.getChannelHistory(1), "ashdemo") != null, T));
        send("bán bóng nữa");
        // The second world message, sent within the cooldown, is refused with a notice of 1 to 5
        // seconds, and its text stays in the input.
        assertTrue(ChatManager.noticeText.matches("Chờ [1-5] giây nữa\\."));
        assertEquals("bán bóng nữa", chat.chatInput.getText());
        tab(3);
        send("alo");
        // The group channel refuses to send because the setup emptied the party.
        assertEquals("Bạn chưa vào nhóm.", ChatManager.noticeText);
    }

    @Test
    public void teamMessageReachesTheTeamAndMistyAnswersThere() throws Exception {
        openChat();
        tab(2);
        // The team tab's status line comes from the seeded team, whose member count starts at 2.
        assertTrue(chat.getStatusText().startsWith("Đội Indigo - 2/20"));
        send("họp đội");
        assertTrue(Client.waitFor(() -> last(ChatManager.getChannelHistory(2), "misty") != null, T));
        assertEquals("họp đội", last(ChatManager.getChannelHistory(2), "ashdemo").text);
    }

    @Test
    public void whisperByNameGetsAnAnswerWithUnreadCountsAndClear() throws Exception {
        openChat();
        chat.showChatMenu();
        pick("Nhắn tới tên...");
        assertTrue(Game.dialog == Game.prompt);
        Game.prompt.input.setText("misty");
        Game.prompt.confirmAction.run();
        // Picking a name moves the chat to tab 4 and makes that name the current conversation.
        assertEquals(4, chat.selectedIndex);
        assertEquals("misty", ChatManager.currentConversation);
        assertEquals("Nhắn riêng tới misty", ChatManager.noticeText);
        send("chào misty");
        ChatConversation c = ChatManager.getConversation("misty");
        assertTrue(Client.waitFor(() -> last(c.messages, "misty") != null, T));
        assertEquals("chào misty", ((ChatMessage) c.messages.elementAt(0)).text);
        // Zero because the conversation was on screen when misty's answer came.
        assertEquals(0, c.unreadCount);
        // misty, in no party like the player, invites them into hers; declining answers her.
        int answers = Client.count(46);
        decline();
        assertTrue(Client.waitFor(() -> Client.count(46) > answers, T));
        assertEquals(0, w.party.members.size());
        // An answer while another tab is shown is unread, on the conversation and the HUD badge.
        new ClearSelectionAction(chat).run();
        tab(0);
        ChatManager.sendChatMessage(4, "misty", "lần nữa");
        assertTrue(Client.waitFor(() -> c.unreadCount == 1 && ChatManager.getUnreadBadge() == 1, T));
        tab(4);
        // The conversation with the newest unread message sorts first.
        assertEquals(c, ChatManager.getSortedConversations().elementAt(0));
        // Selecting the conversation in the list marks it read.
        new ChatBanSelectAction(new ChatBanListPainter(chat, ChatManager.getSortedConversations()), c).run();
        assertEquals(0, c.unreadCount);
        // DropItemAction here clears the conversation's messages.
        new DropItemAction(chat).run();
        assertEquals(0, c.messages.size());
    }

    @Test
    public void userMenuInvitesBefriendsShowsInfoAndBlocks() throws Exception {
        openChat();
        partyWithMisty();
        // After the invite is accepted, the player leads the party.
        assertEquals(w.player.id, w.player.leaderId);
        chat.showUserMenu("misty", (short) 1);
        pick("Kết bạn");
        // A conversation's listed flag is what marks misty as a friend.
        assertTrue(Client.waitFor(() -> ChatManager.getConversation("misty") != null && ChatManager.getConversation("misty").listed, T));
        chat.showUserMenu("misty", (short) 1);
        // Once misty is a friend, the user menu no longer offers "Kết bạn".
        for (int i = 0; i < CommandMenu.instance.items.size(); i++)
            assertFalse("Kết bạn".equals(((MenuItem) CommandMenu.instance.items.elementAt(i)).label));
        int infos = Client.count(41);
        pick("Xem thông tin");
        assertTrue(Client.waitFor(() -> Client.count(41) > infos, T));
        chat.showUserMenu("misty", (short) 1);
        pick("Chặn");
        confirm();
        // The block takes effect locally as soon as it is confirmed; the server's own list is then
        // requested and checked.
        assertTrue(ChatManager.isIgnored("misty"));
        int asks = Client.count(-124);
        ChatManager.requestIgnoreList();
        assertTrue(Client.waitFor(() -> Client.count(-124) > asks, T));
        assertTrue(Client.waitFor(() -> ChatManager.ignoreList.contains("misty"), T));
        chat.showUserMenu("misty", (short) 1);
        // Unblocking sends a request of its own; the wait below relies on the server's next list
        // being empty.
        pick("Bỏ chặn");
        // The list asked for above may still be on its way: it is the server's next list that is empty.
        assertTrue(Client.waitFor(() -> ChatManager.ignoreList.isEmpty(), T));
    }

    @Test
    public void chatOptionsHideAChannelFromTheHudAndKeepIt() throws Exception {
        openChat();
        chat.showChatMenu();
        pick("Tuỳ chọn hiển thị");
        // The display-options entry leaves the chat with pending action 1.
        assertEquals(1, chat.pendingAction);
        // Toggles visibility of channel 2, the team channel, and writes it to the "htbbChat"
        // record, where byte 2 becomes 0.
        new ToggleBlockAction(new BlockListPainter(chat, ChatManager.ignoreList), 2).run();
        // Cleared so that hudShows sees only lines that arrive after the channel was hidden.
        w.messages.removeAllElements();
        try {
            assertFalse(ChatManager.channelVisible[2]);
            assertEquals(0, SaveStorage.readRecord("htbbChat")[2]);
            tab(2);
            send("không hiện trên HUD");
            assertTrue(Client.waitFor(() -> last(ChatManager.getChannelHistory(2), "misty") != null, T));
            assertFalse(hudShows(w, "[Đội]"));
        } finally {
            // Runs even when an assertion fails, so the team channel is shown again and the stored
            // record restored for the tests that follow.
            new ToggleBlockAction(new BlockListPainter(chat, ChatManager.ignoreList), 2).run();
        }
        assertTrue(ChatManager.channelVisible[2]);
        tab(5);
        chat.showChatMenu();
        pick("Chọn kênh gửi");
        // Choosing the send channel from the system tab switches the chat to that channel's tab,
        // here 1.
        pick("Thế giới");
        assertEquals(1, chat.getCurrentTab());
        chat.showChatMenu();
        pick("Đóng bảng chat");
        assertTrue(Game.currentScreen == w);
    }

    @Test
    public void everyChatSubMessageIsReadThroughTheRouter() throws Exception {
        // The packets are written by hand and fed to the router; b.reset reuses the buffer, and
        // the DataOutputStream keeps writing into it.
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream o = new java.io.DataOutputStream(b);
        ChatManager.getOrCreateConversation("misty");
        // Subtype 5, with a name and flag 1, marks that conversation as muted.
        o.writeByte(5);
        o.writeUTF("misty");
        o.writeByte(1);
        PacketRouter.instance.accept(new CacheEntry2((byte) -124, b.toByteArray()));
        assertTrue(ChatManager.getConversation("misty").muted);
        b.reset();
        // Subtype 4 carries a 9 in the short; the check allows 8 for time that passes before it
        // reads the cooldown.
        o.writeByte(4);
        o.writeByte(1);
        o.writeByte(2);
        o.writeShort(9);
        o.writeUTF("Bị cấm chat.");
        PacketRouter.instance.accept(new CacheEntry2((byte) -124, b.toByteArray()));
        assertTrue(ChatManager.getSayCooldownSeconds() >= 8);
        b.reset();
        // Subtype 7 with an empty name and zero counts leaves the player out of any group.
        o.writeByte(7);
        o.writeUTF("");
        o.writeShort(0);
        o.writeShort(0);
        PacketRouter.instance.accept(new CacheEntry2((byte) -124, b.toByteArray()));
        assertFalse(ChatManager.isInGroup());
    }

    @Test
    public void friendsScreenFromTheChatMessagesAndRemovesAFriend() throws Exception {
        openChat();
        mistyHere();
        chat.showUserMenu("misty", (short) 1);
        pick("Kết bạn");
        tab(4);
        int asks = Client.count(45);
        // Tapping the status line on tab 4 opens the friends screen, which requests the list with
        // message 45.
        tapRegion("chat-trang-thai");
        assertTrue(Client.waitFor(() -> Game.currentScreen == FriendsScreen.instance, T));
        assertTrue(Client.waitFor(() -> Client.count(45) > asks && FriendsScreen.friends.size() == 1, T));
        assertTrue(NetworkSession.getInstance().connected);
        Friend misty = (Friend) FriendsScreen.friends.elementAt(0);
        assertEquals("misty", misty.name);
        new MessageFriendAction(FriendsScreen.instance, misty).run();
        Game.prompt.input.setText("đi săn không?");
        Game.prompt.confirmAction.run();
        // Confirming the prompt closes it; its text is sent to misty as a whisper.
        assertTrue(Game.dialog != Game.prompt);
        assertTrue(Client.waitFor(() -> last(ChatManager.getConversation("misty").messages, "misty") != null, T));
        // misty's answer also brings a party invite, as in the whisper test; it is declined so
        // that no dialog stays open.
        decline();
        new RemoveFriendAction(FriendsScreen.instance, misty).run();
        // Counted after the removal prompt opens, because the removal request goes out only on
        // confirm.
        int removes = Client.count(42);
        confirm();
        assertEquals(0, FriendsScreen.friends.size());
        // The removal also clears the listed flag of misty's conversation.
        assertTrue(Client.waitFor(() -> Client.count(42) > removes && !ChatManager.getConversation("misty").listed, T));
    }

    @Test
    public void leaderKicksAMemberAndDisbands() throws Exception {
        openChat();
        partyWithMisty();
        FriendsScreen.open(0);
        // The leader comes first in the member list, as the join test shows with misty at 0, so
        // here misty is at 1.
        Friend misty = (Friend) w.party.members.elementAt(1);
        new KickMemberAction(null, misty.id).run();
        confirm();
        // An empty party resets leaderId to -1.
        assertTrue(Client.waitFor(() -> w.party.members.size() == 0 && w.player.leaderId == -1, T));
        openChat();
        partyWithMisty();
        FriendsScreen.open(0);
        new DisbandAction(FriendsScreen.instance).run();
        // The same DisbandAction titles its prompt "Giải tán đội" for the leader and "Rời đội" for
        // a member, as the next test shows.
        assertEquals("Giải tán đội", DialogScreen2.instance.title);
        confirm();
        assertTrue(Client.waitFor(() -> w.party.members.size() == 0, T));
    }

    @Test
    public void joiningMistysPartyThenLeavingIt() throws Exception {
        mistyHere();
        // This whisper makes misty send a party invite, which is accepted so that the player joins
        // as a member.
        ChatManager.sendChatMessage(4, "misty", "cho vào nhóm");
        confirm();
        assertTrue(Client.waitFor(() -> w.party.members.size() == 2 && w.player.leaderId != w.player.id, T));
        assertTrue(hudShows(w, "Đã tham gia nhóm"));
        assertEquals("misty", ((Friend) w.party.members.elementAt(0)).name);
        FriendsScreen.open(0);
        new DisbandAction(FriendsScreen.instance).run();
        assertEquals("Rời đội", DialogScreen2.instance.title);
        confirm();
        assertTrue(Client.waitFor(() -> w.party.members.size() == 0, T));
    }

    @Test
    public void teamCardFromTheChatSetsTheSloganAndListsMembers() throws Exception {
        openChat();
        tab(2);
        tapRegion("chat-trang-thai");
        assertTrue(Client.waitFor(() -> Game.currentScreen == ClanScreen.instance, T));
        ClanScreen clan = ClanScreen.instance;
        // The team card waits for state 0 before its title is read.
        assertTrue(Client.waitFor(() -> clan.state == 0, T));
        assertEquals("Đội Indigo", clan.getTitle());
        assertEquals(0, w.player.clanRank);
        new ClanMenuAction(clan).run();
        assertTrue(Game.menu.visible);
        assertEquals("Đặt slogan", ((MenuItem) Game.menu.items.elementAt(0)).label);
        // Confirming the slogan prompt closes it and leaves the card with view 1.
        new SloganEditAction(clan, null).run();
        Game.prompt.input.setText("Cùng nhau mạnh hơn");
        Game.prompt.confirmAction.run();
        assertTrue(Game.dialog == null);
        assertEquals(1, clan.view);
        Game.closeMenu();
        // The member list comes back with two members and also carries the new slogan.
        new ClanMembersAction(new ClanMenuAction(clan)).run();
        assertTrue(Client.waitFor(() -> clan.view == 0 && clan.list.size() == 2, T));
        assertEquals("Cùng nhau mạnh hơn", clan.slogan);
        // Resetting returns to the chat and drops the team card's instance.
        new ResetClanAction(clan).run();
        assertTrue(Game.currentScreen == chat);
        assertTrue(ClanScreen.instance == null);
    }

    @Test
    public void changingTabsKeepsTheHistory() throws Exception {
        openChat();
        tab(2);
        send("một");
        assertTrue(Client.waitFor(() -> last(ChatManager.getChannelHistory(2), "ashdemo") != null, T));
        // Moving to another tab and back must not lose the team history; the player also still
        // counts as in a group.
        tab(0);
        tab(2);
        assertNotNull(last(ChatManager.getChannelHistory(2), "ashdemo"));
        assertTrue(ChatManager.isInGroup());
    }
}
