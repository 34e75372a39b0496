/*
 * Keeps the client's chat model in static fields shared by every caller: per-channel histories and
 * unread counts, whisper conversations keyed by lowercased peer name, an ignore list, and
 * cooldown, notice and group state. Lines arrive either as type -124 packets decoded by
 * readServerData or through the older text entry points, and every stored line passes through
 * addMessage, which files it, trims to 50, counts unread and mirrors it to the game popup.
 * sendChatMessage uses the -124 packet once the server has sent its channel configuration (action
 * 0), and the older GameClient calls before that. The sendingLocal flag and popup code 9124 keep
 * mirrored popups from re-entering handleGameMessage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class ChatManager {

	// ---- channel identity -------------------------------------------------

	/** Prefix shown before a mirrored chat line, per channel. */
	public static final String[] channelPrefixes =
			{"[BĐ]", "[TG]", "[Đội]", "[Nhóm]", "[Mật]", "[HT]"};

	/** Display names; replaced by the server's channel configuration. */
	public static String[] channelNames =
			{"Bản đồ", "Thế giới", "Đội", "Nhóm", "Bạn bè", "Hệ thống"};

	/** Set once the server has sent its channel configuration. */
	public static boolean worldChannelSupported = false;

	/**
	 * Overwritten per channel by the server configuration in readServerData action 0.
	 */
	public static boolean[] channelDefaultEnabled = {true, false, true, false, true, false};

	/** Client-side defaults until the server advertises limits. */
	public static int[] channelMinLevel = new int[6];
	public static int[] channelThreshold = new int[6];
	/**
	 * Index 1 is the world-channel cooldown in seconds, applied when our own world message comes
	 * back from the server.
	 */
	public static int[] channelLimit = new int[6];
	/**
	 * Outgoing text is cut to this many characters in sendChatMessage; 80 until the server
	 * configuration replaces it.
	 */
	public static int maxMessageLength = 80;

	/** Per-channel history + unread counter, indexed by channel id. */
	static final Vector[] channelHistory = new Vector[6];
	/**
	 * Index 4 is never incremented; whisper unread counts live on each conversation and are summed
	 * by totalUnread.
	 */
	public static final int[] channelUnread = new int[6];

	/**
	 * Keyed by lowercased peer name and kept in step with conversations, which holds the same
	 * objects in creation order; getOrCreateConversation and reset change both together.
	 */
	static final Hashtable conversationsByName = new Hashtable();
	public static final Vector conversations = new Vector();

	/**
	 * Holds lowercased names only, so lookups must lowercase first.
	 */
	public static final Vector ignoreList = new Vector();

	/**
	 * Controls which channels are mirrored to the popup and whether unlabelled system lines are
	 * shown; persisted by saveSettings.
	 */
	public static final boolean[] channelVisible =
			{true, true, true, true, true, true};

	/** Default channel; persisted with the visibility settings. */
	public static int defaultChannel = 0;

	/**
	 * Peer of the open whisper thread, compared case-insensitively; when null, clearChannel(4)
	 * clears every conversation.
	 */
	public static String currentConversation = null;
	/**
	 * Channel currently viewed; messages on it add no unread count. -1 means none.
	 */
	public static int lastChannel = -1;
	/**
	 * Wall-clock millis until which world messages are refused.
	 */
	public static long sayCooldownEnd;
	public static String noticeText;
	public static long noticeTime;
	public static boolean noticeFlag;

	/**
	 * -1 means no invite is waiting; set by invite on the server path and reset by
	 * sendInviteAction.
	 */
	static int pendingInviteKind = -1;
	static String pendingInviteTarget;

	public static int packetCount;
	/**
	 * Incremented after model changes.
	 */
	public static int dataVersion;

	public static String groupName;
	public static int groupLevel;
	public static int groupCapacity;
	/**
	 * Once true, isInGroup trusts groupName instead of live player state.
	 */
	public static boolean groupInfoKnown;

	static {
		// Histories must exist before anything can add to them.
		for (int i = 0; i < 6; i++) {
			channelHistory[i] = new Vector();
		}
		loadSettings();
		groupName = "";
	}

	// ---- state queries ----------------------------------------------------

	public static Vector getChannelHistory(int channelId) {
		// Out-of-range ids get a fresh empty vector, so anything added to it is lost; in-range ids
		// return the live history itself.
		if (channelId < 0 || channelId >= 6) {
			return new Vector();
		}
		return channelHistory[channelId];
	}

	public static ChatConversation getConversation(String peerName) {
		if (peerName == null) {
			return null;
		}
		// Lowercased to match the keys written by getOrCreateConversation.
		return (ChatConversation) conversationsByName.get(peerName.toLowerCase());
	}

	/**
	 * peerName must be non-null; the first spelling seen is kept as the display name while lookups
	 * ignore case.
	 */
	static ChatConversation getOrCreateConversation(String peerName) {
		String key = peerName.toLowerCase();
		ChatConversation c = (ChatConversation) conversationsByName.get(key);
		if (c == null) {
			c = new ChatConversation();
			c.name = peerName;
			conversationsByName.put(key, c);
			conversations.addElement(c);
		}
		return c;
	}

	public static boolean isIgnored(String name) {
		return name != null && ignoreList.contains(name.toLowerCase());
	}

	public static int totalUnread() {
		int total = 0;
		for (int i = 0; i < conversations.size(); i++) {
			total += ((ChatConversation) conversations.elementAt(i)).unreadCount;
		}
		return total;
	}

	public static int getUnread(int channelId) {
		// Whisper unread is the sum over conversations, not channelUnread[4].
		if (channelId == 4) {
			return totalUnread();
		}
		if (channelId < 0 || channelId >= 6) {
			return 0;
		}
		return channelUnread[channelId];
	}

	/** Unread whispers plus unread team and group messages. */
	public static int getUnreadBadge() {
		return totalUnread() + channelUnread[2] + channelUnread[3];
	}

	public static void clearChannelUnread(int channelId) {
		// dataVersion only moves when a count actually drops to zero.
		if (channelId >= 0 && channelId < 6 && channelUnread[channelId] != 0) {
			channelUnread[channelId] = 0;
			dataVersion++;
		}
	}

	public static void clearConversationUnread(String peerName) {
		ChatConversation c = getConversation(peerName);
		if (c != null && c.unreadCount != 0) {
			c.unreadCount = 0;
			dataVersion++;
		}
	}

	/**
	 * Insertion sort: each conversation goes before the first entry it outranks, so ties keep
	 * their original order. Unread ones come first, then muted, then the most recent.
	 */
	public static Vector getSortedConversations() {
		Vector sorted = new Vector();
		for (int i = 0; i < conversations.size(); i++) {
			ChatConversation c = (ChatConversation) conversations.elementAt(i);
			int j = 0;
			while (j < sorted.size() && !shouldRankFirst(c, (ChatConversation) sorted.elementAt(j))) {
				j++;
			}
			sorted.insertElementAt(c, j);
		}
		return sorted;
	}

	static boolean shouldRankFirst(ChatConversation a, ChatConversation b) {
		boolean aUnread = a.unreadCount > 0;
		boolean bUnread = b.unreadCount > 0;
		if (aUnread != bUnread) {
			return aUnread;
		}
		// A muted conversation ranks ahead of an unmuted one when both have the same unread state.
		if (a.muted != b.muted) {
			return a.muted;
		}
		return a.lastMessageTime > b.lastMessageTime;
	}

	public static int getSayCooldownSeconds() {
		long remaining = sayCooldownEnd - System.currentTimeMillis();
		// Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2, exactly 1000 ms
		// gives 1.
		return remaining <= 0 ? 0 : (int) ((remaining + 999) / 1000);
	}

	static String getCurrentPlayerName() {
		GameWorld bs = Game.world;
		// Empty string when there is no world, player or name.
		return (bs != null && bs.player != null && bs.player.name != null) ? bs.player.name : "";
	}

	// ---- message intake ---------------------------------------------------

	public static String formatTime(long timestamp) {
		// Zero-padded 24-hour local time, so 9:05 becomes "09:05"; any failure yields an empty
		// label.
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timestamp));
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
		} catch (Throwable ignore) {
			return "";
		}
	}

	public static void addMessage(ChatMessage msg) {
		if (msg == null || msg.text == null) {
			return;
		}
		if (msg.timeLabel == null) {
			msg.timeLabel = formatTime(msg.timestamp);
		}
		// Local messages (flag bit 1) bypass the ignore list.
		if (!msg.isLocal() && isIgnored(msg.sender)) {
			return;
		}

		// Flag bit 4 marks a muted line: it is still stored but adds no unread and raises no
		// popup.
		boolean muted = (msg.flags & 4) != 0;

		if (msg.channel == 4) {
			// Outgoing whispers carry the peer in target, incoming ones in sender; with neither,
			// the message is dropped.
			String peerName = (msg.target != null && msg.target.length() > 0) ? msg.target : msg.sender;
			if (peerName == null || peerName.length() == 0) {
				return;
			}
			ChatConversation c = getOrCreateConversation(peerName);
			c.messages.addElement(msg);
			// Each thread keeps only its newest 50 messages.
			while (c.messages.size() > 50) {
				c.messages.removeElementAt(0);
			}
			// max keeps an older, out-of-order timestamp from moving the thread back in the sort.
			c.lastMessageTime = Math.max(c.lastMessageTime, msg.timestamp);
			if (!msg.isLocal() && !muted) {
				// No unread count while the player is on the whisper channel looking at this very
				// peer.
				boolean viewing = lastChannel == 4
						&& peerName.equalsIgnoreCase(currentConversation);
				if (!viewing) {
					c.unreadCount++;
				}
			}
		} else if (msg.channel >= 0 && msg.channel < 6) {
			Vector history = channelHistory[msg.channel];
			history.addElement(msg);
			while (history.size() > 50) {
				history.removeElementAt(0);
			}
			if (!msg.isLocal() && !muted && lastChannel != msg.channel) {
				channelUnread[msg.channel]++;
			}
		} else {
			// Unknown channels are dropped without bumping dataVersion or notifying.
			return;
		}
		dataVersion++;
		if (!muted) {
			notifyMessage(msg);
		}
	}

	public static ChatMessage newMessage(int channel, String sender, String text, int flags) {
		ChatMessage msg = new ChatMessage();
		msg.channel = channel;
		msg.flags = flags;
		msg.timestamp = System.currentTimeMillis();
		// -1 severity marks a line with no severity; all string fields are made non-null.
		msg.severity = -1;
		msg.sender = (sender != null) ? sender : "";
		msg.target = "";
		msg.text = (text != null) ? text : "";
		msg.tag = "";
		return msg;
	}

	public static void sendSystemNotice(String text) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		ChatMessage msg = newMessage(5, "", text.trim(), 0);
		// While addMessage runs, any game message raised passes straight through handleGameMessage
		// instead of being stored again; finally clears the flag even if addMessage throws.
		sendingLocal = true;
		try {
			addMessage(msg);
		} finally {
			sendingLocal = false;
		}
	}

	/** Mirrors a chat message into the game-message popup when that channel is enabled. */
	static void notifyMessage(ChatMessage msg) {
		if (msg.channel < 0 || msg.channel >= 6
				|| !channelVisible[msg.channel]) {
			return;
		}
		GameWorld bs = Game.world;
		if (bs == null) {
			return;
		}
		GameMessage gm = new GameMessage();
		// System lines get no label, outgoing whispers show "tới <target>", all others the sender:
		// channel 2 from An becomes "[Đội] An".
		String convoLabel = msg.channel == 5 ? ""
				: msg.channel == 4 && msg.isLocal() ? "tới " + msg.target
				: msg.sender;
		gm.label = msg.channel == 5 ? "" : channelPrefixes[msg.channel] + " " + convoLabel;
		gm.body = msg.text;
		// 9124 tags the popup as ours so handleGameMessage lets it through untouched.
		gm.code = 9124;
		// Saves and restores the previous value because this runs nested inside callers that
		// already set sendingLocal.
		boolean prev = sendingLocal;
		sendingLocal = true;
		try {
			bs.showMessage(gm);
		} finally {
			sendingLocal = prev;
		}
	}

	static boolean sendingLocal;

	/**
	 * Intercepts game messages. Messages without a label are stored in the system channel and
	 * shown only when that channel is visible; all others pass through.
	 */
	public static boolean handleGameMessage(GameMessage msg) {
		// Returning true lets the game show the message as usual.
		if (msg == null || sendingLocal || msg.code == 9124) {
			return true;
		}
		if (msg.label == null || msg.label.length() == 0) {
			// System line: no label.
			sendingLocal = true;
			try {
				addMessage(newMessage(5, "", msg.body, 0));
			} finally {
				sendingLocal = false;
			}
			// Unlabelled lines are stored either way; the return decides whether the game also
			// shows them.
			return channelVisible[5];
		}
		return true;
	}

	// ---- local message plumbing -------------------------------------------

	public static void addLocalMessage(short severity, String sender, String text) {
		ChatMessage msg = newMessage(0, sender, text, 0);
		msg.severity = severity;
		addMessage(msg);
	}

	public static void addSelfMessage(String text) {
		// Flag 1 marks the line local, so it skips the ignore check and unread counting.
		addMessage(newMessage(0, getCurrentPlayerName(), text, 1));
	}

	public static void addSystemMessage(String text) {
		// Once the server has sent its channel configuration, these text lines are not stored
		// here. "An: hi" becomes a world line from An flagged 8; text with no ": " after its first
		// character becomes a system line.
		if (worldChannelSupported || text == null) {
			return;
		}
		int colon = text.indexOf(": ");
		ChatMessage msg = colon > 0
				? newMessage(1, text.substring(0, colon), text.substring(colon + 2), 8)
				: newMessage(5, "", text, 0);
		addMessage(msg);
	}

	/** Server-broadcast map chat line: "Tên: nội dung". */
	public static void addChatLine(String raw) {
		if (raw == null) {
			return;
		}
		int colon = raw.indexOf(": ");
		String sender = colon > 0 ? raw.substring(0, colon) : "";
		String tag = "";
		// A leading parenthesised group is split off as the tag: "(x)An: hi" gives tag "(x)",
		// sender "An", text "hi". A line from the player's own name is flagged local.
		if (sender.startsWith("(") && sender.indexOf(')') > 0) {
			tag = sender.substring(0, sender.indexOf(')') + 1);
			sender = sender.substring(sender.indexOf(')') + 1);
		}
		ChatMessage msg = newMessage(0, sender, colon > 0 ? raw.substring(colon + 2) : raw,
				sender.equalsIgnoreCase(getCurrentPlayerName()) ? 1 : 0);
		msg.tag = tag;
		addMessage(msg);
	}

	/** Group chat line when the label is "Nhóm", otherwise a whisper from the labelled player. */
	public static void addIncomingMessage(String label, String raw) {
		if ("Nhóm".equals(label)) {
			int colon = raw.indexOf(": ");
			addMessage(newMessage(3,
					colon > 0 ? raw.substring(0, colon) : "",
					colon > 0 ? raw.substring(colon + 2) : raw, 0));
		} else {
			// Setting target files the whisper under the label's conversation.
			ChatMessage msg = newMessage(4, label, raw, 0);
			msg.target = label;
			addMessage(msg);
		}
	}

	// ---- server protocol --------------------------------------------------

	/** Consumes a chat channel packet. Returns true if it was a chat packet. */
	public static boolean handleServerPacket(CacheEntry2 data) {
		if (data.type != -124) {
			return false;
		}
		try {
			// Any read error is swallowed, yet the packet still counts as consumed.
			readServerData(data.getInput());
		} catch (Throwable ignore) {
			// A malformed packet must not kill the session.
		}
		return true;
	}

	public static void readServerData(DataInputStream in) throws IOException {
		packetCount++;
		// Each action byte is followed by its own field layout, read in the order written.
		int action = in.readByte();
		switch (action) {
			case 0: {
				// Leading byte is read and discarded.
				in.readByte();
				int count = in.readByte();
				for (int i = 0; i < count; i++) {
					int id = in.readByte();
					String name = in.readUTF();
					boolean enabled = in.readByte() != 0;
					int minLevel = in.readShort();
					int threshold = in.readInt();
					int limit = in.readShort();
					// Entries with out-of-range ids are still read in full, which keeps the stream
					// aligned for the next entry.
					if (id >= 0 && id < 6) {
						channelNames[id] = name;
						channelDefaultEnabled[id] = enabled;
						channelMinLevel[id] = minLevel;
						channelThreshold[id] = threshold;
						channelLimit[id] = limit;
					}
				}
				maxMessageLength = in.readShort();
				// From here on sendChatMessage and addSystemMessage use the packet path.
				worldChannelSupported = true;
				break;
			}
			case 1: {
				ChatMessage msg = new ChatMessage();
				msg.channel = in.readByte();
				msg.flags = in.readByte();
				msg.timestamp = in.readLong();
				msg.severity = in.readShort();
				msg.sender = in.readUTF();
				msg.target = in.readUTF();
				msg.text = in.readUTF();
				msg.tag = in.readUTF();
				// Our own world message starts the world cooldown.
				if (msg.channel == 1 && msg.isLocal()
						&& channelLimit[1] > 0
						&& (msg.flags & 4) == 0) {
					sayCooldownEnd = Math.max(sayCooldownEnd,
							System.currentTimeMillis() + (long) channelLimit[1] * 1000);
				}
				addMessage(msg);
				break;
			}
			case 2: {
				int count = in.readShort();
				// Every conversation is first unlisted, then those named in the packet are
				// relisted; unnamed ones stay in the model with listed false.
				for (int i = 0; i < conversations.size(); i++) {
					((ChatConversation) conversations.elementAt(i)).listed = false;
				}
				for (int i = 0; i < count; i++) {
					ChatConversation c = getOrCreateConversation(in.readUTF());
					c.listed = true;
					c.muted = in.readByte() != 0;
					c.level = in.readShort();
				}
				dataVersion++;
				break;
			}
			case 3: {
				int count = in.readShort();
				// The server list replaces the local one wholesale, lowercased.
				ignoreList.removeAllElements();
				for (int i = 0; i < count; i++) {
					ignoreList.addElement(in.readUTF().toLowerCase());
				}
				dataVersion++;
				break;
			}
			case 4: {
				int mode = in.readByte();
				int status = in.readByte();
				int seconds = in.readShort();
				String warning = in.readUTF();
				// Status 2, or mode 1 with status 0 and a positive time, overwrites the cooldown
				// rather than extending it; statuses 1 and 2 show the warning as an error.
				if (status == 2 || (mode == 1 && status == 0 && seconds > 0)) {
					sayCooldownEnd = System.currentTimeMillis() + (long) seconds * 1000;
				}
				if (warning.length() > 0) {
					showNotice(warning, status == 1 || status == 2);
				}
				break;
			}
			case 5: {
				String peer = in.readUTF();
				boolean muted = in.readByte() != 0;
				ChatConversation c = getConversation(peer);
				// Mute changes for peers with no conversation are ignored.
				if (c != null) {
					c.muted = muted;
					dataVersion++;
				}
				break;
			}
			case 6: {
				// Java evaluates arguments left to right, so fields are read in order: kind, name,
				// target id, same-map flag.
				sendInviteAction(in.readByte(), in.readUTF(), in.readShort(), in.readByte() != 0);
				break;
			}
			case 7: {
				groupName = in.readUTF();
				groupLevel = in.readShort();
				groupCapacity = in.readShort();
				groupInfoKnown = true;
				// An empty group name means no group, so channel 2's history and unread count are
				// cleared.
				if (groupName.length() == 0) {
					channelHistory[2].removeAllElements();
					channelUnread[2] = 0;
				}
				dataVersion++;
				break;
			}
			default:
				// Unknown actions leave their remaining bytes unread.
				break;
		}
	}

	/** True when the local player is in a group, per the server when known (else live player state). */
	public static boolean isInGroup() {
		if (groupInfoKnown) {
			return groupName != null && groupName.length() > 0;
		}
		return Game.world != null && Game.world.player != null
				&& Game.world.player.groupId != -1;
	}

	public static void clearChannel(int channel) {
		if (channel == 4) {
			// With an open conversation only that thread is cleared; with none, or a name that has
			// no conversation, every thread is.
			ChatConversation single = (currentConversation == null) ? null : getConversation(currentConversation);
			for (int i = 0; i < conversations.size(); i++) {
				ChatConversation c = (ChatConversation) conversations.elementAt(i);
				if (single == null || c == single) {
					c.messages.removeAllElements();
					c.unreadCount = 0;
				}
			}
		} else if (channel >= 0 && channel < 6) {
			channelHistory[channel].removeAllElements();
			channelUnread[channel] = 0;
		}
		dataVersion++;
	}

	/** Names the whisper's recipient in the notice above the chat input. */
	static void setNoticeTextTarget(String target) {
		showNotice("Nhắn riêng tới " + target, false);
	}

	static void showNotice(String text, boolean error) {
		noticeText = text;
		noticeFlag = error;
		noticeTime = System.currentTimeMillis();
		// Only the notice fields are set while the chat screen is current; otherwise the HUD notice
		// shows the text.
		if (Game.currentScreen != ChatScreen.instance || ChatScreen.instance == null) {
			if (error) {
				NoticeHud.showWarning(text);
			} else {
				NoticeHud.showInfo(text);
			}
		}
	}

	static void sendToServer(int action, int channel, String target, String text) {
		try {
			CacheEntry2 e = new CacheEntry2(-124);
			e.getOutput().writeByte(action);
			// Action 1 carries channel, target and text; actions 2 and 6 carry channel and target;
			// any other action sends only its byte. Failures are swallowed.
			if (action == 1) {
				e.getOutput().writeByte(channel);
				e.getOutput().writeUTF(target);
				e.getOutput().writeUTF(text);
			} else if (action == 2 || action == 6) {
				e.getOutput().writeByte(channel);
				e.getOutput().writeUTF(target);
			}
			GameClient.getInstance().connection.offer(e);
			e.close();
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Sends a chat message on the given channel, through the chat channel packet when the server
	 * supports it and through the older calls otherwise.
	 *
	 * @return status string to display, or null on success
	 */
	public static String sendChatMessage(int channel, String target, String text) {
		// A null from the filter returns "", which callers see as non-null, so not as success.
		text = GameClient.filter(text);
		if (text == null) {
			return "";
		}
		if (text.length() > maxMessageLength) {
			text = text.substring(0, maxMessageLength);
		}
		switch (channel) {
			case 0: {
				GameWorld bs = Game.world;
				// Map chat has no cooldown; it goes through the world's bubble when a world
				// exists, else the direct map chat call.
				if (bs != null) {
					bs.showBubble(text);
				} else {
					GameClient.getInstance().sendMapChat(text);
				}
				return null;
			}
			case 1:
				if (!worldChannelSupported) {
					return "Máy chủ chưa hỗ trợ kênh Thế giới (dùng Loa trong hành trang).";
				}
				if (getSayCooldownSeconds() > 0) {
					return "Chờ " + getSayCooldownSeconds() + " giây nữa.";
				}
				sendToServer(1, channel, "", text);
				return null;
			case 2:
				if (!worldChannelSupported) {
					GameClient.getInstance().sendTeam(text);
					return null;
				}
				sendToServer(1, channel, "", text);
				return null;
			case 3:
				// The party must have members before any group send.
				if (Game.world == null || Game.world.party.members.size() == 0) {
					return "Bạn chưa vào nhóm.";
				}
				if (!worldChannelSupported) {
					return "Máy chủ chưa hỗ trợ chat Nhóm.";
				}
				sendToServer(1, channel, "", text);
				return null;
			case 4:
				if (target == null || target.length() == 0) {
					return "Chọn người để nhắn.";
				}
				if (!worldChannelSupported) {
					// Without server support the message is sent through the older whisper call
					// and a local copy, flagged 1 with the target set, is filed under that peer's
					// conversation.
					GameClient.getInstance().sendWhisper(target, text);
					ChatMessage local = newMessage(4, getCurrentPlayerName(), text, 1);
					local.target = target;
					addMessage(local);
					return null;
				}
				// On the packet path the conversation entry is made now; no local copy is added
				// here.
				getOrCreateConversation(target);
				sendToServer(1, channel, target, text);
				return null;
			case 5:
				return "Kênh Hệ thống chỉ để đọc.";
			default:
				return "";
		}
	}

	public static void setIgnored(String name, boolean ignore) {
		if (name == null || name.length() == 0) {
			return;
		}
		String key = name.toLowerCase();
		// The local list changes at once; the server is sent the name as given, with channel byte
		// 1 to ignore or 0 to unignore.
		if (ignore && !ignoreList.contains(key)) {
			ignoreList.addElement(key);
		} else if (!ignore) {
			ignoreList.removeElement(key);
		}
		dataVersion++;
		if (worldChannelSupported) {
			sendToServer(2, ignore ? 1 : 0, name, null);
		}
	}

	public static void requestIgnoreList() {
		if (worldChannelSupported) {
			sendToServer(3, 0, null, null);
		}
	}

	public static void invite(int kind, String target, short targetId) {
		// With server support the action waits for the server's action 6 reply; otherwise it runs
		// at once, assuming the target is on the same map.
		if (worldChannelSupported) {
			pendingInviteKind = kind;
			pendingInviteTarget = target;
			sendToServer(6, kind, target, null);
		} else {
			sendInviteAction(kind, target, targetId, true);
		}
	}

	static void sendInviteAction(int kind, String name, short targetId, boolean sameMap) {
		pendingInviteKind = -1;
		// A negative target id means the player is offline; nothing is sent.
		if (targetId < 0) {
			showNotice(name + " đang offline.", true);
			return;
		}
		try {
			// Kind 0 invites to a group (same map only), 1 sends a friend invite, 2 accepts an
			// invite; other kinds do nothing.
			if (kind == 0) {
				if (sameMap) {
					GameClient.getInstance().sendGroupInvite(targetId, 0);
					showNotice("Đã gửi lời mời vào nhóm tới " + name + ".", false);
				} else {
					showNotice("Chỉ mời được người cùng bản đồ.", true);
				}
			} else if (kind == 1) {
				GameClient.getInstance().sendFriendInvite(targetId, 0);
				showNotice("Đã gửi lời mời kết bạn tới " + name + ".", false);
			} else if (kind == 2) {
				Game.resetInput();
				if (Game.world != null) {
					Game.world.inviteTarget = targetId;
				}
				GameClient.getInstance().sendAcceptInvite(targetId, (byte) 0);
			}
		} catch (Throwable ignore) {
		}
	}

	// ---- persistence ------------------------------------------------------

	public static void saveSettings() {
		try {
			// Record layout: bytes 0 to 5 are channel visibility flags, byte 6 the default
			// channel.
			byte[] buf = new byte[7];
			for (int i = 0; i < 6; i++) {
				buf[i] = (byte) (channelVisible[i] ? 1 : 0);
			}
			buf[6] = (byte) defaultChannel;
			SaveStorage.writeRecord("htbbChat", buf);
		} catch (Throwable ignore) {
		}
	}

	static void loadSettings() {
		try {
			byte[] buf = SaveStorage.readRecord("htbbChat");
			// A 6-byte record still restores visibility; the default channel is taken only when
			// byte 6 exists and lies in 0 to 5.
			if (buf != null && buf.length >= 6) {
				for (int i = 0; i < 6; i++) {
					channelVisible[i] = buf[i] != 0;
				}
				if (buf.length > 6 && buf[6] >= 0
						&& buf[6] < 6) {
					defaultChannel = buf[6];
				}
			}
		} catch (Throwable ignore) {
		}
	}

	/** Clears per-session state. Settings keep their persisted values. */
	public static void reset() {
		// lastChannel, the pending invite fields and the server channel configuration are left as
		// they are.
		for (int i = 0; i < 6; i++) {
			channelHistory[i].removeAllElements();
			channelUnread[i] = 0;
		}
		conversationsByName.clear();
		conversations.removeAllElements();
		ignoreList.removeAllElements();
		currentConversation = null;
		sayCooldownEnd = 0;
		noticeText = null;
		groupName = "";
		groupCapacity = 0;
		groupLevel = 0;
		groupInfoKnown = false;
		dataVersion++;
	}
}
