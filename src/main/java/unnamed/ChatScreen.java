/*
 * Runs the chat screen, a single lazily built MenuScreen with six tabs whose index doubles as the
 * ChatManager channel number. The content area shows one of three things: the HUD settings panel
 * while pendingAction is 1, the conversation list on tab 4 while no conversation is open, or
 * otherwise the tab's message history. An input row sits below the content whenever canSend allows
 * it. handleKey types into chatInput, sends, or queues pendingCommand. update() runs the world,
 * consumes a queued command only while this screen is on top with no dialog open, and then moves
 * between tabs and rows. paint lays out the header through UiWidgets and calls paintContent, which
 * writes rowBounds, inputBounds and sendBounds into public static arrays. Most shared state lives
 * in ChatManager static fields, such as defaultChannel, lastChannel, currentConversation, the
 * notice fields and dataVersion, which this screen both reads and writes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends MenuScreen {
	/**
	 * Text field capped at 80 characters. Its focused flag decides whether the placeholder is
	 * drawn and, together with autoSelect, whether update() treats the user as composing.
	 */
	public final Field chatInput;
	/**
	 * Read only by getCurrentTab, which returns it in place of 5, so while tab 5 is selected both
	 * the input label and sendMessage use this channel.
	 */
	int lastTab;
	// 1 while the HUD display settings panel is shown
	int pendingAction;
	/**
	 * Highlighted row in the current list, or -1 for none. It is reset by tab changes, setTarget,
	 * typing and leaving a conversation.
	 */
	int selectedRow;
	/**
	 * A row is drawn highlighted only while this is false. moveSelection clears it; typing and
	 * opening a conversation set it again.
	 */
	boolean autoSelect;
	/**
	 * Makes the next paintList jump to the newest message once and then clears itself.
	 */
	boolean needsRefresh;
	/**
	 * dataVersion seen by the last paintList. A change while the list sits at the bottom makes the
	 * list follow new messages.
	 */
	int lastVersion;
	/**
	 * Scroll state of the message list. The inherited scroller serves the conversation list and
	 * the HUD panel.
	 */
	final Scroller scroller2;
	/**
	 * Reset to 0 by both list painters; paintList then adds one for each message row that lies in
	 * view.
	 */
	public static int drawnCount;
	/**
	 * Each of these three arrays holds x, y, width and height in that order, rewritten on every
	 * paint.
	 */
	public static final int[] inputBounds;
	public static final int[] sendBounds;
	public static final int[] rowBounds;
	/**
	 * Short tab labels, used by getMenuItems when any full channel name is too wide for its tab.
	 */
	static final String[] tabNames;
	/**
	 * Set by moveSelection and consumed once by paintList, which scrolls the selected row into
	 * view.
	 */
	boolean scrollToSelection;
	// 1 = open the chat menu, 2 = activate the selection; handled in update()
	int pendingCommand;
	/**
	 * Clip rectangle in translated screen coordinates, stored by saveClip. The clipping flag is
	 * true only while paintList draws rows, so drawClipped trims tap regions only there.
	 */
	private int clipX;
	private int clipY;
	private int clipRight;
	private int clipBottom;
	private boolean clipping;
	public static ChatScreen instance;

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static ChatScreen getInstance() {
		if (ChatScreen.instance == null) {
			ChatScreen.instance = new ChatScreen();
		}
		return ChatScreen.instance;
	}

	/**
	 * Starts with no row selected and needsRefresh set, so the first list paint lands on the
	 * newest message. Focus and cursor 0 let typing go straight to the field.
	 */
	ChatScreen() {
		this.chatInput = new Field();
		this.selectedRow = -1;
		this.autoSelect = true;
		this.needsRefresh = true;
		this.lastVersion = -1;
		this.scroller2 = new Scroller();
		this.chatInput.setMaxLength(80);
		this.chatInput.setCursor(0);
		this.chatInput.focused = true;
	}

	/**
	 * Reopens on defaultChannel, which setSelectedIndex updates on every tab change, so the last
	 * viewed tab comes back.
	 */
	public static void reopen() {
		show(ChatManager.defaultChannel);
	}

	/**
	 * Does nothing without a world. The full reset of state and commands happens only when the
	 * chat is not already the current screen; a screen already showing just switches tab. An
	 * out-of-range tab falls back to 0, so show(7) opens tab 0.
	 */
	public static void show(final int preferredTab) {
		if (Game.world == null) {
			return;
		}
		final ChatScreen screen = getInstance();
		if (Game.currentScreen != screen) {
			screen.pendingAction = 0;
			screen.resetState();
			screen.autoSelect = true;
			screen.chatInput.focused = true;
			screen.createMenuButtons();
		}
		screen.setSelectedIndex(
				(preferredTab >= 0 && preferredTab < 6) ? preferredTab
						: 0);
		// The private tab also asks ChatManager for the ignore list.
		if (preferredTab == 4) {
			ChatManager.requestIgnoreList();
		}
	}

	/**
	 * Always lands on tab 4. Only a non-empty target opens a conversation; null or "" leaves the
	 * conversation list showing.
	 */
	public static void openWhisper(final String target) {
		show(4);
		if (target != null && target.length() > 0) {
			ChatManager.setNoticeTextTarget(target);
			getInstance().setTarget(target);
		}
	}

	/**
	 * Makes the conversation current, clears its unread count, and drops the row selection so the
	 * next paint scrolls to its newest message.
	 */
	void setTarget(final String target) {
		ChatManager.currentConversation = target;
		ChatManager.clearConversationUnread(target);
		this.needsRefresh = true;
		this.selectedRow = -1;
	}

	/**
	 * When the canvas reports pointer events, both side commands are null and the on-screen
	 * buttons drawn in paintInputBar take their place. The center command is always cleared.
	 */
	void createMenuButtons() {
		final boolean numpad = Game.canvas != null && Game.canvas.hasPointerEvents();
		this.leftCommand = (numpad ? null
				: new MenuItem("Tuỳ chọn",
						new RefreshAction2(this)));
		this.rightCommand = (numpad ? null
				: new MenuItem("Đóng", new CloseAction2(this)));
		this.centerCommand = null;
	}

	protected String getTitle() {
		return "Trò chuyện";
	}

	/**
	 * Picks full or short tab labels from the width each of the six tabs would get. Example: a 400
	 * px box on a small screen gives min(384, 660) / 6 - 14 = 50 px, so the short labels are used
	 * if any full name at style 4 is wider than 50.
	 */
	protected String[] getMenuItems() {
		final int[] bounds = UiWidgets.computeLayoutBox(
				this.getHeaderHeight(), 0);
		final int minTabWidth = (GraphicsText.isLargeScreen() ? 150 : 110);
		final int tabWidth = Math.min(bounds[2] - 16, 6 * minTabWidth) / 6 - 14;
		for (int i = 0; i < 6; ++i) {
			if (GraphicsText.getTextWidth(ChatManager.channelNames[i],
					4) > tabWidth) {
				return ChatScreen.tabNames;
			}
		}
		return ChatManager.channelNames;
	}

	/**
	 * The chosen tab becomes both the default and the last channel. Its unread count is cleared
	 * and the row selection and HUD panel are reset; the histories are kept.
	 */
	protected void setSelectedIndex(final int index) {
		super.setSelectedIndex(index);
		// The tab index is used directly as the channel number.
		final int channel = index;
		ChatManager.defaultChannel = channel;
		ChatManager.lastChannel = channel;
		ChatManager.clearChannelUnread(channel);
		// With a conversation open, returning to tab 4 also clears that conversation's unread
		// count.
		if (index == 4 && ChatManager.currentConversation != null) {
			ChatManager.clearConversationUnread(ChatManager.currentConversation);
		}
		this.needsRefresh = true;
		this.selectedRow = -1;
		this.pendingAction = 0;
	}

	/**
	 * Each back press undoes one level: it first closes the HUD panel, then leaves an open
	 * conversation for the list, and only then closes the screen.
	 */
	protected void onBack() {
		if (this.pendingAction != 0) {
			this.pendingAction = 0;
			return;
		}
		if (this.selectedIndex == 4 && ChatManager.currentConversation != null) {
			ChatManager.currentConversation = null;
			this.selectedRow = -1;
			return;
		}
		this.close();
	}

	public void close() {
		// lastChannel -1 is written only here; every tab change sets it back to the tab index.
		ChatManager.lastChannel = -1;
		this.chatInput.focused = false;
		super.close();
	}

	public int getCurrentTab() {
		// Tab 5 has no send channel of its own, so the stored lastTab stands in for it.
		if (this.selectedIndex == 5) {
			return this.lastTab;
		}
		return this.selectedIndex;
	}

	/**
	 * False while the HUD panel is open or on tab 4 with no conversation. This one test hides the
	 * input row in paintContent, stops chatInput.update, and turns typed keys away in handleKey.
	 */
	boolean canSend() {
		if (this.pendingAction != 0) {
			return false;
		}
		if (this.selectedIndex == 4 && ChatManager.currentConversation == null) {
			return false;
		}
		return true;
	}

	/**
	 * Ignores blank or all-whitespace text. sendChatMessage returns null on success: the field is
	 * cleared, the list jumps to the bottom and fireFx(1) runs. A non-empty return is shown as a
	 * notice for 4 seconds, and "" does nothing, so the text stays in the field. Only channel 4
	 * passes the open conversation as the recipient.
	 */
	public void sendMessage() {
		final String text = this.chatInput.getText();
		if (text == null || text.trim().length() == 0) {
			return;
		}
		final int channel = this.getCurrentTab();
		final String notice = ChatManager.sendChatMessage(channel,
				(channel == 4) ? ChatManager.currentConversation : "", text);
		if (notice == null) {
			this.chatInput.setText("");
			this.needsRefresh = true;
			EnvironmentController.fireFx(1);
		} else if (notice.length() > 0) {
			ChatManager.noticeText = notice;
			ChatManager.noticeFlag = true;
			ChatManager.noticeTime = System.currentTimeMillis();
		}
	}

	/**
	 * Skips a null or empty name and the player's own name, compared case-insensitively. The
	 * friend entry appears only when no conversation exists for the name or it is not listed. The
	 * block entry flips its label and its action's flag by isIgnored.
	 */
	public void showUserMenu(final String target, final short level) {
		if (target == null || target.length() == 0) {
			return;
		}
		if (target.equalsIgnoreCase(ChatManager.getCurrentPlayerName())) {
			return;
		}
		final Vector items = new Vector();
		items.addElement(new MenuItem("Nhắn riêng",
				new OpenChatAction(this, target)));
		items.addElement(new MenuItem("Mời vào nhóm",
				new SendMessage0Action(this, target, level)));
		final ChatConversation conversation = ChatManager.getConversation(target);
		if (conversation == null || !conversation.listed) {
			items.addElement(new MenuItem("Kết bạn",
					new SendMessage1Action(this, target, level)));
		}
		items.addElement(new MenuItem("Xem thông tin",
				new SendMessage2Action(this, target, level)));
		final boolean ignored = ChatManager.isIgnored(target);
		items.addElement(new MenuItem(ignored ? "Bỏ chặn" : "Chặn",
				new BlockConfirmAction(this, ignored, target)));
		CommandMenu.showWithText(items, target);
	}

	/**
	 * Offers the fixed channels 0 to 3, each bound to a SetModeAction for that channel.
	 */
	void showChannelMenu() {
		final Vector items = new Vector();
		final int[] targets = { 0, 1, 2, 3 };
		for (int i = 0; i < targets.length; ++i) {
			final int target = targets[i];
			items.addElement(new MenuItem(ChatManager.channelNames[target],
					new SetModeAction(this, target)));
		}
		CommandMenu.showWithText(items, "Gửi lên kênh");
	}

	void showChatMenu() {
		final Vector items = new Vector();
		items.addElement(new MenuItem("Tuỳ chọn hiển thị",
				new ResetToListAction(this)));
		items.addElement(new MenuItem("Nhắn tới tên...",
				new ResetAndOpenAction(this)));
		// The send-channel picker is offered only on tab 5, the one tab without its own send
		// channel.
		if (this.selectedIndex == 5) {
			items.addElement(new MenuItem("Chọn kênh gửi",
					new ResetAndShowAction(this)));
		}
		items.addElement(new MenuItem("Đóng bảng chat",
				new ResetAndCloseAction(this)));
		CommandMenu.showWithText(items, "Trò chuyện");
	}

	/**
	 * Asks through the shared Game.prompt and then shows it; SendChatAction receives the answer.
	 */
	void promptByName() {
		Game.prompt.ask("Nhắn tới (tên Pokémon)", new SendChatAction(this), 0, 15,
				true);
		Game.prompt.show();
	}

	public void update() {
		// The pointer flags are cleared while the world updates, so the world does not act on taps
		// meant for the chat. They are restored afterwards, and any exception from the world
		// update is swallowed.
		final boolean clickEnabled = Game.pointerPressed;
		final boolean keysEnabled = Game.pointerReleased;
		Game.pointerPressed = false;
		Game.pointerReleased = false;
		try {
			Game.world.update();
		} catch (final Throwable t) {
		}
		Game.pointerPressed = clickEnabled;
		Game.pointerReleased = keysEnabled;
		// A command queued by handleKey is dropped if the chat is no longer on top or a dialog is
		// open, so it never fires later on another screen.
		if (Game.currentScreen != this || Game.dialog != null) {
			this.pendingCommand = 0;
			return;
		}
		// The command is read and cleared before it is dispatched, so it runs exactly once, even
		// if the action it triggers queues another.
		final int command = this.pendingCommand;
		this.pendingCommand = 0;
		if (command == 1) {
			this.showChatMenu();
			return;
		}
		if (command == 2) {
			this.activateSelected();
			return;
		}
		if (this.canSend()) {
			try {
				this.chatInput.update();
			} catch (final Throwable t2) {
			}
		}
		// While the user is typing non-empty text into a sendable field, the navigation keys below
		// are skipped.
		final boolean composing = this.canSend() && this.chatInput.focused
				&& this.autoSelect && this.chatInput.getText().length() > 0;
		if (composing) {
			return;
		}
		if (Game.isKeyPressed(4)) {
			// Tabs wrap around: from tab 0, (0 + 6 - 1) % 6 = 5.
			this.setSelectedIndex((this.selectedIndex + 6 - 1) % 6);
		} else if (Game.isKeyPressed(6)) {
			this.setSelectedIndex((this.selectedIndex + 1) % 6);
		} else if (Game.isKeyPressed(2)) {
			this.moveSelection(-1);
		} else if (Game.isKeyPressed(8)) {
			this.moveSelection(1);
		}
	}

	/**
	 * Does nothing on an empty list. The first press picks the last row when moving up or the
	 * first row when moving down; later presses clamp to the list. Example: with 3 rows, row 2
	 * plus 1 stays at 2. Clearing needsRefresh keeps paintList from jumping to the bottom over the
	 * selection.
	 */
	void moveSelection(final int direction) {
		final int count = this.getListSize();
		if (count <= 0) {
			return;
		}
		this.autoSelect = false;
		if (this.selectedRow < 0) {
			this.selectedRow = ((direction < 0) ? (count - 1) : 0);
		} else {
			this.selectedRow = Math.max(0,
					Math.min(count - 1, this.selectedRow + direction));
		}
		this.needsRefresh = false;
		this.scrollToSelection = true;
	}

	/**
	 * Must count the same list that the painters and activateSelected index: 0 while the HUD panel
	 * is open, the conversation count on the tab 4 list, otherwise the current messages.
	 */
	int getListSize() {
		if (this.pendingAction != 0) {
			return 0;
		}
		if (this.selectedIndex == 4 && ChatManager.currentConversation == null) {
			return ChatManager.conversations.size();
		}
		return this.getCurrentList().size();
	}

	/**
	 * Returns a fresh empty Vector when no conversation matches on tab 4 or no group exists on tab
	 * 2; otherwise the live history Vector from ChatManager.
	 */
	Vector getCurrentList() {
		if (this.selectedIndex == 4) {
			final ChatConversation conversation = ChatManager
					.getConversation(ChatManager.currentConversation);
			return (conversation == null) ? new Vector() : conversation.messages;
		}
		if (this.selectedIndex == 2 && !ChatManager.isInGroup()) {
			return new Vector();
		}
		return ChatManager.getChannelHistory(this.selectedIndex);
	}

	/**
	 * Returns true when the key is consumed, and false whenever a dialog is open. Codes -7 and 27
	 * step back. -6 queues the chat menu for update().
	 */
	public boolean handleKey(final int event) {
		if (Game.dialog != null) {
			return false;
		}
		if (event == -7 || event == 27) {
			this.onBack();
			return true;
		}
		if (event == -6) {
			this.pendingCommand = 1;
			return true;
		}
		// Only codes -5, 10 and 13 get past this block. Codes of 32 and up, plus -8 and 8, count
		// as typing: they refocus the field and drop the row selection. -3 and -4 reach the field
		// only while it is focused and holds text.
		if (event != -5 && event != 10 && event != 13) {
			if (this.canSend()) {
				final boolean printable = event >= 32 || event == -8 || event == 8;
				if (printable) {
					this.autoSelect = true;
					this.chatInput.focused = true;
					this.selectedRow = -1;
					this.chatInput.handleKey(event);
					return true;
				}
				if ((event == -3 || event == -4) && this.chatInput.focused
						&& this.chatInput.getText().length() > 0) {
					this.chatInput.handleKey(event);
					return true;
				}
			}
			return false;
		}
		// When there is text to send, the key sends it; otherwise activation of the selected row
		// is queued for update().
		if (this.canSend() && this.chatInput.getText().trim().length() > 0) {
			this.sendMessage();
		} else {
			this.pendingCommand = 2;
		}
		return true;
	}

	/**
	 * With no row selected, a screen that cannot send selects the first row instead.
	 */
	void activateSelected() {
		if (this.selectedRow < 0) {
			if (!this.canSend()) {
				this.moveSelection(1);
			}
			return;
		}
		// Indexes getSortedConversations, the same order paintPlayerList draws, so the highlighted
		// row opens the conversation shown there.
		if (this.selectedIndex == 4 && ChatManager.currentConversation == null) {
			final Vector conversations = ChatManager.getSortedConversations();
			if (this.selectedRow < conversations.size()) {
				final ChatConversation conversation = (ChatConversation) conversations
						.elementAt(this.selectedRow);
				this.setTarget(conversation.name);
				this.autoSelect = true;
			}
			return;
		}
		final Vector items = this.getCurrentList();
		if (this.selectedRow < items.size()) {
			final ChatMessage msg = (ChatMessage) items
					.elementAt(this.selectedRow);
			// Own messages and tab 5 messages open no menu. Private messages use the other party's
			// name in target; the rest use the sender.
			if (!msg.isLocal() && msg.channel != 5) {
				final String name = (msg.channel == 4) ? msg.target : msg.sender;
				this.showUserMenu(name, msg.severity);
			}
		}
	}

	/**
	 * The HUD panel replaces the whole content. Otherwise the status bar sits at the top, the list
	 * below it, and the input row at the bottom, which exists only when canSend. Example: with h
	 * 300, bar 22, spacing 4 and input 30, the list starts at y + 26 and is 300 - 34 - 26 = 240
	 * tall.
	 */
	protected void paintContent(final Graphics g, final int x,
			final int y, final int w, final int h) {
		final int spacing = UiWidgets.spacing();
		if (this.pendingAction == 1) {
			this.paintHud(g, x, y, w, h);
			return;
		}
		final int inputH = this.canSend()
				? Math.max(UiWidgets.clampToMinWidth(26), PanelLayout.getItemHeight())
				: 0;
		final int footerH = (inputH > 0) ? (inputH + spacing) : 0;
		final int listBottom = y + h - footerH;
		final int barH = UiWidgets.clampToMinWidth(22);
		this.paintInputBar(g, x, y, w, barH);
		final int listY = y + barH + spacing;
		final int listH = listBottom - listY;
		if (this.selectedIndex == 4 && ChatManager.currentConversation == null) {
			this.paintPlayerList(g, x, listY, w, listH);
		} else {
			this.paintList(g, x, listY, w, listH);
		}
		if (inputH > 0) {
			this.paintInput(g, x, y + h - inputH, w, inputH);
		}
	}

	/**
	 * Right to left: the options button, the delete button left of it, and the label area with
	 * what width remains.
	 */
	void paintInputBar(final Graphics g, final int x, final int y, final int w,
			final int h) {
		final String option = "Tuỳ chọn";
		final int optionW = GraphicsText.getTextWidth(option, 1) + 20;
		UiWidgets.drawStatusItem(g, x + w - optionW, y, optionW, h, option,
				4, new ReloadAction(this),
				"chat-tuy-chon");
		final boolean canDrop = true;
		final String drop = "Xoá";
		final int dropW = Math.max(
				GraphicsText.getTextWidth(drop, 1) + 20,
				Math.max(h, HitRegions.minRegion));
		if (canDrop) {
			UiWidgets.drawStatusItem(g, x + w - optionW - UiWidgets.spacing() - dropW, y, dropW, h, drop, 0, new DropItemAction(this),
					"chat-xoa");
		}
		final int labelEndX = x;
		final int labelMaxW = w - optionW - UiWidgets.spacing()
				- (canDrop ? (dropW + UiWidgets.spacing()) : 0);
		// In an open conversation the label area holds a back arrow, the name, and an online word
		// taken from conversation.muted. The name is capped at labelMaxW - arrowW - 70 so the
		// status word still fits beside it.
		if (this.selectedIndex == 4 && ChatManager.currentConversation != null) {
			int labelStartX = labelEndX;
			final int arrowW = h;
			UiWidgets.drawArrowButton(g, x, y, arrowW,
					new ClearSelectionAction(this));
			labelStartX += arrowW + UiWidgets.spacing();
			final ChatConversation conversation = ChatManager
					.getConversation(ChatManager.currentConversation);
			final String name = ChatManager.currentConversation;
			final boolean online = conversation != null && conversation.muted;
			final int nameW = Math.min(GraphicsText.getTextWidth(name, 1) + 4,
					labelMaxW - arrowW - 70);
			UiWidgets.drawClippedItem(g, labelStartX, y, Math.max(nameW, 20), h,
					new SelectNameAction(this, name),
					"chat-ten-nhan");
			GraphicsText.drawTextCentered(g, GraphicsText.truncateText(name, 1, nameW),
					labelStartX, y, h, 1, 3810322, 0);
			GraphicsText
					.drawTextCentered(g,
							online ? "Trực tuyến" : "Ngoại tuyến", labelStartX
									+ nameW + 8, y, h, 3,
							online ? 3055178 : 11045478, 0);
			return;
		}
		// The team line opens the team card; the group and friends lines the party and friend
		// tabs of FriendsScreen.
		final int link = (this.selectedIndex == 2 && ChatManager.isInGroup()) ? 2
				: (this.selectedIndex == 3) ? 0 : (this.selectedIndex == 4) ? 1 : -1;
		if (link >= 0) {
			UiWidgets.drawClippedItem(g, labelEndX, y, labelMaxW, h, new Action() {
				public void run() {
					if (link == 2) {
						ClanScreen.open(ChatScreen.this);
					} else {
						FriendsScreen.open(link);
					}
				}
			}, "chat-trang-thai");
		}
		// A trailing " ›" marks the status line as a link.
		GraphicsText.drawTextCentered(g,
				GraphicsText.truncateText(this.getStatusText() + (link >= 0 ? " \u203a" : ""), 3, labelMaxW),
				labelEndX + 2, y, h, 3, 8017460, 0);
	}

	/**
	 * Tab 1 appends its level, cost and delay parts only when each value is positive. Example:
	 * level 10, cost 0 and delay 30 give "Cả máy chủ thấy - từ cấp 10 - 30 giây / tin".
	 */
	public String getStatusText() {
		switch (this.selectedIndex) {
			case 0:
				return "Người cùng bản đồ thấy"
						+ ((ChatManager.channelMinLevel[0] > 0) ? (" - từ cấp "
						+ ChatManager.channelMinLevel[0])
						: "");
			case 1:
				if (!ChatManager.worldChannelSupported) {
					return "Dùng Loa trong hành trang để nói với cả máy chủ";
				}
				final StringBuffer buffer = new StringBuffer("Cả máy chủ thấy");
				if (ChatManager.channelMinLevel[1] > 0) {
					buffer.append(" - từ cấp ").append(
							ChatManager.channelMinLevel[1]);
				}
				if (ChatManager.channelThreshold[1] > 0) {
					buffer.append(" - ").append(
							ChatManager.channelThreshold[1]).append(" xu / tin");
				}
				if (ChatManager.channelLimit[1] > 0) {
					buffer.append(" - ").append(
							ChatManager.channelLimit[1]).append(" giây / tin");
				}
				return buffer.toString();
			case 2:
				if (!ChatManager.isInGroup()) {
					return "Bạn chưa vào đội";
				}
				return ChatManager.groupInfoKnown ? ("Đội " + ChatManager.groupName
						+ " - " + ChatManager.groupLevel + "/"
						+ ChatManager.groupCapacity + " trực tuyến")
						: "Chỉ thành viên đội thấy";
			case 3:
				if (Game.world == null
						|| Game.world.party.members.size() == 0) {
					return "Bạn chưa vào nhóm";
				}
				return "Chỉ người trong nhóm thấy";
			case 4:
				// Counts only conversations with both muted and listed set.
				int onlineFriends = 0;
				for (int i = 0; i < ChatManager.conversations.size(); ++i) {
					final ChatConversation conversation = (ChatConversation) ChatManager.conversations
							.elementAt(i);
					onlineFriends += (conversation.muted && conversation.listed) ? 1
							: 0;
				}
				return onlineFriends + " bạn đang trực tuyến";
			default:
				return "Thông báo của trò chơi";
		}
	}

	/**
	 * One extra pixel between lines, used alike for measuring and drawing.
	 */
	static int lineHeightOf(final int style) {
		return GraphicsText.getLineHeight(style) + 1;
	}

	boolean isPrivateChat() {
		return this.selectedIndex == 4 && ChatManager.currentConversation != null;
	}

	/**
	 * Integer math truncates: 290 gives 870 / 4 = 217.
	 */
	static int scaleThreeQuarters(final int size) {
		return size * 3 / 4;
	}

	/**
	 * Must build the body string and wrap it exactly as drawMessage does, or rows would overlap or
	 * leave gaps. Tab 5 messages put the time inside the body and have no header line. Example:
	 * header 14 plus two 15 px lines plus 8 gives 52, raised to clampToMinWidth(24) if that is
	 * larger.
	 */
	static int itemHeight(final ChatMessage message, final int width) {
		final String body = (message.channel == 5 && message.timeLabel != null) ? (message.timeLabel + "  " + message.text) : message.text;
		final String[] lines = GraphicsText.wrapText(body, 2, width - 16, 6);
		final int textH = lines.length * lineHeightOf(2);
		final int headerH = (message.channel == 5) ? 0 : lineHeightOf(3);
		return Math.max(UiWidgets.clampToMinWidth(24), headerH + textH + 8);
	}

	void paintList(final Graphics g, final int x, final int y, final int w,
			final int h) {
		final Vector items = this.getCurrentList();
		rowBounds[0] = x;
		rowBounds[1] = y;
		rowBounds[2] = w;
		rowBounds[3] = h;
		ChatScreen.drawnCount = 0;
		if (items.size() == 0) {
			if (this.selectedIndex == 2 && !ChatManager.isInGroup()) {
				UiWidgets.drawTitledCard(
						g,
						x,
						y,
						w,
						h,
						"Bạn chưa vào đội",
						"Tìm đội: nhận lời mời của trưởng đội, hoặc lập đội ở Lãnh địa đội (Cao nguyên Indigo).");
				return;
			}
			final String empty = "Chưa có tin nào";
			final String sub = (this.selectedIndex == 4) ? "Gửi lời chào đầu tiên!"
					: ((this.selectedIndex == 1 && !ChatManager.worldChannelSupported) ? null
					: "Tin mới sẽ hiện ở đây. Tin chỉ giữ trong lần chơi này.");
			UiWidgets.drawTitledCard(g, x, y, w, h, empty, sub);
			return;
		}
		final int spacing = UiWidgets.spacing();
		final int[] itemHeights = new int[items.size()];
		int totalH = 0;
		final boolean scaledChat = this.isPrivateChat();
		// Heights are measured at w - 10, the width left beside the scroll bar, or three quarters
		// of that in a private chat, matching the bubble width drawMessage wraps in.
		for (int i = 0; i < items.size(); ++i) {
			final int itemW = scaledChat ? scaleThreeQuarters(w - 10) : (w - 10);
			itemHeights[i] = itemHeight((ChatMessage) items.elementAt(i), itemW);
			totalH += itemHeights[i] + spacing;
		}
		// Drops the spacing added after the last row.
		totalH -= spacing;
		// Taken before setArea changes the range; the 4 px tolerance still counts a nearly
		// bottomed list as being at the bottom.
		final boolean wasAtBottom = this.scroller2.getPos() >= this.scroller2
				.getMaxPos() - 4;
		this.scroller2.setArea(g, x, y, w, h, totalH);
		// Follows new data only when the user was already at the bottom, so reading older messages
		// is not interrupted.
		if (this.needsRefresh
				|| (wasAtBottom && this.lastVersion != ChatManager.dataVersion)) {
			this.scroller2.setPos(this.scroller2.getMaxPos());
			this.needsRefresh = false;
		}
		// Scrolls the least needed: a row above the view aligns to the top, and one below it
		// aligns its bottom edge to the view's bottom.
		if (this.scrollToSelection && this.selectedRow >= 0
				&& this.selectedRow < items.size()) {
			int yStart = 0;
			for (int i = 0; i < this.selectedRow; ++i) {
				yStart += itemHeights[i] + spacing;
			}
			if (yStart < this.scroller2.getPos()) {
				this.scroller2.setPos(yStart);
			} else if (yStart + itemHeights[this.selectedRow] > this.scroller2
					.getPos() + h) {
				this.scroller2.setPos(yStart + itemHeights[this.selectedRow]
						- h);
			}
			this.scrollToSelection = false;
		}
		this.lastVersion = ChatManager.dataVersion;
		this.scroller2.update();
		int yStart = this.scroller2.getPos();
		final boolean needScroll = totalH > h;
		// When everything fits, yStart becomes totalH - h, which is negative, so the rows sit at
		// the bottom. Example: totalH 100 and h 240 start the first row at y + 140.
		if (!needScroll) {
			yStart = totalH - h;
		}
		final int contentW = needScroll ? (w - 10) : w;
		g.setClip(x, y, w, h);
		this.saveClip(g, x, y, w, h);
		try {
			int drawY = y - yStart;
			for (int i = 0; i < items.size(); ++i) {
				// Only rows overlapping the view are drawn and counted.
				if (drawY + itemHeights[i] >= y && drawY < y + h) {
					final ChatMessage message = (ChatMessage) items.elementAt(i);
					if (scaledChat) {
						final int blockW = scaleThreeQuarters(contentW);
						// In a private chat, own messages align right and the other party's align
						// left.
						final int blockX = message.isLocal() ? (x + contentW - blockW) : x;
						this.drawMessage(g, message, i, blockX, drawY, blockW,
								itemHeights[i]);
					} else {
						this.drawMessage(g, message, i, x, drawY, contentW,
								itemHeights[i]);
					}
					// Restores the list clip after each row.
					g.setClip(x, y, w, h);
					++ChatScreen.drawnCount;
				}
				drawY += itemHeights[i] + spacing;
			}
		} finally {
			// Runs in finally so the clipping flag never stays on and trims tap regions drawn
			// later, even if a row throws.
			this.clearClip();
		}
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (needScroll) {
			this.scroller2.drawScrollBar(g, x + w - 5, y + 2, h - 4);
		}
	}

	/**
	 * Adds the current translation so the stored edges compare directly with the absolute
	 * coordinates drawClipped computes.
	 */
	void saveClip(final Graphics g, final int x, final int y, final int w,
			final int h) {
		this.clipping = true;
		this.clipX = x + g.getTranslateX();
		this.clipY = y + g.getTranslateY();
		this.clipRight = this.clipX + w;
		this.clipBottom = this.clipY + h;
	}

	void clearClip() {
		this.clipping = false;
	}

	/**
	 * Outside paintList it passes straight through. Inside, it registers the visible part only
	 * when it covers at least half the item or minRegion in each direction, whichever is larger
	 * (capped at the item's size). Example: a 200x40 item with minRegion 30 needs 100 visible
	 * pixels across and 30 down.
	 */
	void drawClipped(final Graphics g, final int x, final int y,
			final int w, final int h, final Object action, final String name) {
		if (!this.clipping) {
			UiWidgets.drawClippedItem(g, x, y, w, h, action, name);
			return;
		}
		final int ax = x + g.getTranslateX();
		final int ay = y + g.getTranslateY();
		final int left = Math.max(ax, this.clipX);
		final int top = Math.max(ay, this.clipY);
		final int right = Math.min(ax + w, this.clipRight);
		final int bottom = Math.min(ay + h, this.clipBottom);
		final int visibleW = right - left;
		final int visibleH = bottom - top;
		final int minW = Math.min(w, HitRegions.minRegion);
		final int minH = Math.min(h, HitRegions.minRegion);
		if (visibleW < Math.max(w / 2, minW) || visibleH < Math.max(h / 2, minH)) {
			return;
		}
		HitRegions.addRegion(left, top, visibleW, visibleH, action, name);
	}

	/**
	 * Order matters: own messages come first, then flag 0x10, then flag 0x8, and only then the
	 * channel colour.
	 */
	static int itemColor(final ChatMessage message) {
		if (message.isLocal()) {
			return 10504712;
		}
		if ((message.flags & 0x10) != 0x0) {
			return 13120032;
		}
		if ((message.flags & 0x8) != 0x0) {
			return 9067026;
		}
		switch (message.channel) {
			case 1:
				return 15238686;
			case 2:
				return 9333736;
			case 3:
				return 1993250;
			case 4:
				return 15690387;
			default:
				return 1982086;
		}
	}

	void drawMessage(final Graphics g, final ChatMessage message,
			final int index, final int x, final int y, final int w, final int h) {
		final String targetName = (message.channel == 4) ? message.target
				: message.sender;
		final boolean tappable = !message.isLocal() && message.channel != 5
				&& targetName != null && targetName.length() > 0;
		// A matching index alone is not enough; rows show as selected only after arrow navigation
		// has cleared autoSelect.
		final boolean selected = index == this.selectedRow
				&& !this.autoSelect;
		final int fill = selected ? 16507828
				: (message.isLocal() ? 14862740 : 15917236);
		// The border is drawn first, then a fill inset by one pixel on top of it.
		PanelRenderer.fillRoundRect(g, x, y, w, h, 10,
				selected ? 15238686 : 13214826);
		PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 9, fill);
		if (tappable) {
			this.drawClipped(g, x, y, w, h, new SelectChatAction(this,
					targetName, message), "chat-dong-" + index);
		}
		int textX = x + 8;
		int textY = y + 4;
		if (message.channel != 5) {
			final String time = (message.timeLabel == null) ? ""
					: message.timeLabel;
			GraphicsText.drawText(g, time, textX, textY, 3, 11045478, 0);
			final int nameX = textX + GraphicsText.getTextWidth(time, 3) + 6;
			// Own private messages read "Bạn" inside the conversation and "Bạn tới <name>"
			// elsewhere. Other messages prefix an optional tag to the sender.
			final String label = (message.channel == 4 && message.isLocal())
					? (this.isPrivateChat() ? "Bạn"
					: ("Bạn tới " + message.target))
					: (message.isLocal() ? "Bạn"
					: (((message.tag == null) ? "" : message.tag)
							+ message.sender));
			final String fit = GraphicsText.truncateText(label, 3,
					x + w - 8 - nameX);
			GraphicsText.drawText(g, fit, nameX, textY, 3,
					itemColor(message), 0);
			textY += lineHeightOf(3);
		}
		final String body = (message.channel == 5 && message.timeLabel != null) ? (message.timeLabel + "  " + message.text) : message.text;
		// This is the same wrap call itemHeight uses, so the text fills the height measured for
		// the row.
		final String[] lines = GraphicsText.wrapText(body, 2, w - 16, 6);
		int lineY = textY;
		for (int i = 0; i < lines.length; ++i) {
			GraphicsText.drawText(g, lines[i], textX, lineY, 2, 3810322, 0);
			lineY += lineHeightOf(2);
		}
	}

	/**
	 * Rows come from ChatBanListPainter through the inherited scroller. Each row is tall enough
	 * for a name line and a detail line plus 10 px.
	 */
	void paintPlayerList(final Graphics g, final int x, final int y, final int w,
			final int h) {
		final Vector list = ChatManager.getSortedConversations();
		rowBounds[0] = x;
		rowBounds[1] = y;
		rowBounds[2] = w;
		rowBounds[3] = h;
		ChatScreen.drawnCount = 0;
		if (list.size() == 0) {
			UiWidgets
					.drawTitledCard(
							g,
							x,
							y,
							w,
							h,
							"Chưa có bạn hay tin riêng",
							"Chạm tên người chơi trong khung chat hoặc trên bản đồ để nhắn riêng / kết bạn.");
			return;
		}
		final int rowH = Math.max(UiWidgets.rowHeight(), lineHeightOf(1) + lineHeightOf(3) + 10);
		UiWidgets.drawScrollableList(g, this.scroller, x, y, w, h, list
				.size(), rowH, new ChatBanListPainter(this, list));
	}

	/**
	 * The channel label is tappable only on tab 5, where it opens the channel list. Tab 1 alone
	 * has a send cooldown.
	 */
	void paintInput(final Graphics g, final int x, final int y, final int w,
			final int h) {
		final int spacing = UiWidgets.spacing();
		final int tab = this.getCurrentTab();
		final String tabLabel = (tab == 4) ? "Mật" : ChatManager.channelNames[tab];
		final int tabW = GraphicsText.getTextWidth(tabLabel, 1) + 20;
		if (this.selectedIndex == 5) {
			UiWidgets.drawStatusItem(g, x, y, tabW, h, tabLabel, 0,
					new ShowListAction(this), "chat-kenh");
		} else {
			UiWidgets.drawStatusButton(g, x, y, tabW, h, tabLabel, 4, false);
		}
		final int cooldown = (tab == 1) ? ChatManager.getSayCooldownSeconds() : 0;
		// Sending is disabled on tab 5 and during a cooldown; a null action leaves the button
		// without a tap target.
		final boolean ready = tab != 5 && cooldown == 0;
		final String sendLabel = (cooldown > 0) ? ("Chờ " + cooldown + "s")
				: "Gửi";
		// The width comes from a fixed "Chờ 30s" string, so it does not depend on the countdown
		// value.
		final int sendW = Math.max(UiWidgets.clampToMinWidth(44),
				GraphicsText.getTextWidth("Chờ 30s", 1) + 22);
		final int inputX = x + tabW + spacing;
		// Example: w 300, label 50, send 70 and spacing 4 leave 300 - 50 - 70 - 8 = 172 for the
		// field.
		final int inputW = w - tabW - sendW - 2 * spacing;
		// The field's geometry is rewritten on every paint, so its position always follows the
		// current layout.
		this.chatInput.x = inputX;
		this.chatInput.y = y;
		this.chatInput.width = inputW;
		this.chatInput.height = h;
		inputBounds[0] = this.chatInput.x;
		inputBounds[1] = this.chatInput.y;
		inputBounds[2] = this.chatInput.width;
		inputBounds[3] = this.chatInput.height;
		this.chatInput.paint(g);
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (this.chatInput.getText().length() == 0 && !this.chatInput.focused) {
			final String placeholder = GraphicsText.truncateText(
					this.isPrivateChat() ? ("Nhắn cho "
					+ ChatManager.currentConversation + "…")
					: "Nhập tin...",
					3, inputW - 12);
			GraphicsText.drawTextCentered(g, placeholder, inputX + 8,
					this.chatInput.y, this.chatInput.height, 3, 11045478, 0);
		}
		final int sendX = x + w - sendW;
		ChatScreen.sendBounds[0] = sendX;
		ChatScreen.sendBounds[1] = y;
		ChatScreen.sendBounds[2] = sendW;
		ChatScreen.sendBounds[3] = h;
		UiWidgets.drawStatusItem(g, sendX, y, sendW, h, sendLabel,
				ready ? 1 : 3,
				ready ? new ShowDetailAction(this) : null, "chat-gui");
		// The notice appears centered above the input row for 4000 ms after noticeTime; noticeFlag
		// picks its colours.
		if (ChatManager.noticeText != null
				&& System.currentTimeMillis() - ChatManager.noticeTime < 4000L) {
			final int noticeH = lineHeightOf(3) + 4;
			final int noticeY = y - noticeH - 3;
			final String notice = GraphicsText.truncateText(
					ChatManager.noticeText, 3, w - 16);
			final int noticeW = GraphicsText.getTextWidth(notice, 3) + 16;
			final int noticeX = x + (w - noticeW) / 2;
			PanelRenderer.fillRoundRect(g, noticeX, noticeY, noticeW,
					noticeH, noticeH / 2,
					ChatManager.noticeFlag ? 16040104
							: 16507828);
			GraphicsText.drawTextCentered(g, notice, x + w / 2, noticeY, noticeH, 3,
					ChatManager.noticeFlag ? 9312782
							: 10504712, 2);
		}
	}

	/**
	 * Lists 7 fixed rows plus one per ignore-list entry, all painted by BlockListPainter with the
	 * inherited scroller.
	 */
	void paintHud(final Graphics g, final int x, final int y, final int w,
			final int h) {
		final int spacing = UiWidgets.spacing();
		final int backH = UiWidgets.clampToMinWidth(24);
		UiWidgets.drawArrowButton(g, x, y, backH, new ResetTabAction(this));
		GraphicsText.drawTextCentered(g, "Hiện trên dải chat HUD", x + backH + spacing, y,
				backH, 1, 3810322, 0);
		final Vector blocks = ChatManager.ignoreList;
		final int itemCount = 7 + blocks.size();
		final int rowH = UiWidgets.rowHeight();
		final int listY = y + backH + spacing;
		final int listH = h - backH - spacing;
		UiWidgets.drawScrollableList(g, this.scroller, x, listY, w, listH,
				itemCount, rowH, new BlockListPainter(this, blocks));
	}

	/**
	 * Background errors are swallowed so the dialog still draws. DiacriticMatcher.bypass is forced
	 * on while drawing and restored in finally, even when painting throws. Tab actions and unread
	 * badges are rebuilt on every frame, and the selected tab never shows a badge.
	 */
	public void paint(final Graphics g) {
		try {
			GameWorld.paintBackground(g);
		} catch (final Throwable t) {
		}
		UiWidgets.drawFrame(g);
		final boolean bypass = DiacriticMatcher.bypass;
		DiacriticMatcher.bypass = true;
		try {
			final String[] items = this.getMenuItems();
			final Object[] actions = new Object[items.length];
			for (int i = 0; i < items.length; ++i) {
				actions[i] = new ChangeTabAction(this, i);
			}
			final boolean[] badges = new boolean[6];
			for (int i = 0; i < 6; ++i) {
				badges[i] = i != this.selectedIndex
						&& ChatManager.getUnread(i) > 0;
			}
			UiWidgets.tabBadges = badges;
			final int headerH = UiWidgets.computeLayoutBox(this.getHeaderHeight(), 0)[2];
			final int[] body = UiWidgets.layoutDialogAt(g, headerH, 0,
					this.getTitle(), items, this.selectedIndex, actions,
					new BackAction(this));
			this.paintContent(g, body[0], body[1], body[2], body[3]);
			UiWidgets.drawFadeOverlay(g);
		} finally {
			DiacriticMatcher.bypass = bypass;
		}
		Game.resetGraphics(g);
	}

	static {
		ChatScreen.drawnCount = 0;
		inputBounds = new int[4];
		sendBounds = new int[4];
		rowBounds = new int[4];
		tabNames = new String[] { "B.đồ", "T.giới", "Đội", "Nhóm", "Bạn",
				"H.thống" };
	}
}
