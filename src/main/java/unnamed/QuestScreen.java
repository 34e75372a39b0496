/*
 * Shows the quest log as a two-tab screen: tab 0 lists the taken quests in GameWorld's main, side
 * and team slots that are not in state 3, and tab 1 lists GameWorld.pendingQuests. readQuests
 * parses the server packet into those GameWorld fields. The static helpers turn each QuestDialog
 * into icon, kind, status, progress and row-height values that paint uses. paint draws the list
 * and, on wide frames or once a quest is selected, the detail pane from drawDetail, whose footer
 * buttons depend on the quest's state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton quest log. Tab 0 lists active quests; tab 1 lists GameWorld.pendingQuests, which
 * can be taken.
 */
public final class QuestScreen extends BaseScreen {
	/**
	 * Created lazily by getInstance and then reused, so tab, selection and scroll carry over
	 * between openings except where open resets them.
	 */
	public static QuestScreen instance;

	/**
	 * Only ever 0 or 1: update flips it with 1 - tab and ResetQuestAction sets it to 0.
	 */
	int tab;

	/**
	 * paint re-resolves this every frame with findMatch, so after readQuests replaces the list,
	 * the quest with the same id and track stays selected.
	 */
	QuestDialog selected;

	final Scroller scroller = new Scroller();

	/** The detail shown for the selection on the previous visit; cleared on open. */
	String detailTitle, detailText;
	Image detailIcon;

	public static QuestScreen getInstance() {
		if (instance == null)
			instance = new QuestScreen();
		return instance;
	}

	public static void open() {
		// The world's questBoard is set only when readQuests runs while a world exists, so the
		// screen cannot open before that.
		if (Game.world == null || Game.world.questBoard == null)
			return;
		QuestScreen q = getInstance();
		// Starts on the takeable tab only when nothing is active but something can be taken. For
		// example, 0 active and 2 pending gives tab 1, while 1 active gives tab 0.
		q.tab = (activeQuests().size() == 0
				&& GameWorld.pendingQuests.size() > 0) ? 1 : 0;
		q.selected = null;
		q.scroller.setPos(0);
		// Clears the previous visit's detail fields before show.
		q.detailTitle = null;
		q.detailText = null;
		q.detailIcon = null;
		// handleKey ignores every key while the menu is visible, so the menu has to be hidden for
		// this screen to react.
		Game.menu.visible = false;
		q.show();
		EnvironmentController.fireFx(3);
	}

	/**
	 * The server's quest lists (GameClient.QUESTS): z board enabled, b n, then n × (s id, b track,
	 * u title, b state, b goal type, b level, s start NPC, s end NPC, u objective, u report, u note,
	 * u rewards, b k, k × (s item or monster id, u its name, i current, i required)). Taken quests
	 * fill the main/side/team slots by track; state 0 ones can be taken.
	 */
	static void readQuests(DataInputStream in) throws IOException {
		boolean board = in.readBoolean();
		Vector all = new Vector(), pending = new Vector();
		QuestDialog main = null, side = null, team = null;
		// n is read unsigned, so there are at most 255 quests. A count of zero leaves all slots
		// null and both lists empty.
		for (int n = in.readUnsignedByte(); n > 0; --n) {
			QuestDialog q = new QuestDialog();
			q.id = in.readShort();
			q.track = in.readByte();
			q.title = in.readUTF();
			q.state = in.readByte();
			q.goalType = in.readByte();
			q.requiredLevel = in.readByte();
			q.startNpc = in.readShort();
			q.endNpc = in.readShort();
			q.objective = in.readUTF();
			q.reportText = in.readUTF();
			q.note = in.readUTF();
			q.rewards = in.readUTF();
			// Item goals and monster goals use the same record layout; goalType 2 decides which
			// set of arrays receives them.
			int k = in.readUnsignedByte();
			short[] ids = new short[k];
			int[] current = new int[k], required = new int[k];
			for (int i = 0; i < k; ++i) {
				ids[i] = in.readShort();
				String name = in.readUTF();
				// Monster names arrive only inside this packet, so they are registered with
				// MonsterData, whose names drawDetail reads to label monster bars.
				if (q.goalType == 2)
					MonsterData.setName(ids[i], name);
				current[i] = in.readInt();
				required[i] = in.readInt();
			}
			if (q.goalType == 2) {
				q.monsterIds = ids;
				q.monsterCurrent = current;
				q.monsterRequired = required;
			} else {
				q.itemIds = ids;
				q.itemCurrent = current;
				q.itemRequired = required;
			}
			// The hint leads to the NPC that gives the quest, or takes it back once taken.
			q.mapId = q.startNpc;
			q.activeMapId = q.endNpc;
			// Untaken quests go to pending. Among taken ones, a later quest on the same track
			// replaces an earlier one in its slot, and any track other than 0 or 2 counts as side.
			if (q.state == 0)
				pending.addElement(q);
			else if (q.track == 0)
				main = q;
			else if (q.track == 2)
				team = q;
			else
				side = q;
			all.addElement(q);
		}
		// All slots and both lists are replaced together, so a quest missing from this packet
		// disappears from the screen.
		GameWorld.mainQuest = main;
		GameWorld.sideQuest = side;
		GameWorld.teamQuest = team;
		// The main quest wins over the side quest; the team quest never becomes the active one.
		GameWorld.activeQuest = main != null ? main : side;
		GameWorld.quests = all;
		GameWorld.pendingQuests = pending;
		GameWorld.boardEnabled = board;
		if (Game.world != null)
			Game.world.questBoard = all;
	}

	/**
	 * Builds a new Vector on each call, in main, side, team order, skipping empty slots and state
	 * 3 (which markDone sets). This order is the row order on tab 0.
	 */
	static Vector activeQuests() {
		Vector quests = new Vector();
		if (GameWorld.mainQuest != null
				&& GameWorld.mainQuest.state != 3)
			quests.addElement(GameWorld.mainQuest);
		if (GameWorld.sideQuest != null && GameWorld.sideQuest.state != 3)
			quests.addElement(GameWorld.sideQuest);
		if (GameWorld.teamQuest != null && GameWorld.teamQuest.state != 3)
			quests.addElement(GameWorld.teamQuest);
		return quests;
	}

	/**
	 * Out-of-range ids, including negative ones, give null rather than an exception.
	 */
	static String npcName(int npc) {
		return (npc >= 0 && npc < Npc.names.length) ? Npc.names[npc] : null;
	}

	/**
	 * Unknown ids get a generic label. A suffix is added when findNpc finds that NPC among the
	 * current world's live actors.
	 */
	static String npcLabel(int npc) {
		String n = npcName(npc);
		if (n == null)
			return "NPC nhi\u1ec7m v\u1ee5";
		Sprite3 a = findNpc(npc);
		return a != null ? new StringBuffer().append(n).append(" (b\u1ea3n \u0111\u1ed3 n\u00e0y)").toString() : n;
	}

	/**
	 * Maps goalType to a VectorIcons index. Unknown types fall to 2, the same index drawQuestItem
	 * uses for complete quests.
	 */
	static int questIcon(QuestDialog q) {
		switch (q.goalType) {
		case 1:
			return 4;
		case 2:
			return 1;
		case 3:
			return 13;
		case 0:
		case 4:
			return 26;
		}
		return 2;
	}

	static void drawQuestItem(Graphics g, QuestDialog q, int x, int y, int sz) {
		// Completion overrides the slot colour. Otherwise main and team each have their own
		// colour, and every other quest, pending ones included, shares the last colour.
		int color = isComplete(q) ? 15910222
				: (q == GameWorld.mainQuest ? 13120032
						: (q == GameWorld.teamQuest ? 3577390 : 3106500));
		PanelRenderer.drawBevelBox(g, x, y, sz, sz, 10, 2503228);
		PanelRenderer.fillRoundRectGradient(g, x + 1, y + 1, sz - 2, sz - 2, 9, PanelRenderer.blendColor(color, 16777215, 1, 3),
				color);
		int size = sz * 3 / 5;
		VectorIcons.drawIcon(g, isComplete(q) ? 2 : questIcon(q),
				x + (sz - size) / 2, y + (sz - size) / 2, size,
				16777215, color);
	}

	static String questKind(QuestDialog quest) {
		// Gate quests get this label first, whatever their state or slot.
		if (quest.isGate())
			return "C\u1eeda \u1ea3i";

		// State 0 quests are classed by their track field. Others are classed by which
		// GameWorld slot holds them.
		if (quest.state == 0) {
			return quest.track == 0 ? "Ch\u00ednh tuy\u1ebfn"
					: (quest.track == 2 ? "\u0110\u1ed9i" : "Ph\u1ee5");
		}

		return quest == GameWorld.mainQuest ? "Ch\u00ednh tuy\u1ebfn"
				: (quest == GameWorld.teamQuest ? "\u0110\u1ed9i" : "Ph\u1ee5");
	}

	public static String questStatus(QuestDialog q, int tab) {
		// Any tab other than 0 is treated as the takeable tab. For example, requiredLevel 5 with
		// an unknown start NPC gives the level prefix, a separator, then the generic NPC label.
		// The objective is put in front when isDone.
		if (tab != 0) {
			String str = new StringBuffer().append(
					q.requiredLevel > 0 ? new StringBuffer().append("C\u1ea7n c\u1ea5p ").append(
							q.requiredLevel).append(" \u00b7 ").toString()
							: "").append("Nhận ở ").append(npcLabel(
					q.startNpc)).toString();
			return q.isDone() ? new StringBuffer().append(q.objective).append(" \u00b7 ")
					.append(str).toString() : str;
		}

		// isDone and isComplete are checked separately: isDone picks the objective-based wording
		// and isComplete picks the finished wording. A non-empty returnNpc string is used instead
		// of the endNpc lookup.
		if (q.isDone()) {
			if (isComplete(q)) {
				return ((q.returnNpc != null && q.returnNpc.length() > 0) ? new StringBuffer()
						.append("Xong! V\u1ec1 tr\u1ea3 ").append(q.returnNpc).toString()
						: (q.isGate() ? "Xong! Nh\u1eadn th\u01b0\u1edfng \u1edf S\u1ed5 tay (Nhi\u1ec7m v\u1ee5 c\u1ee7a t\u00f4i)"
								: new StringBuffer().append("Xong! V\u1ec1 tr\u1ea3 ").append(
										npcLabel(q.endNpc)).toString()));
			}

			return (q.returnNpc != null && q.returnNpc.length() > 0) ? new StringBuffer()
					.append(q.objective).append(" \u00b7 Tr\u1ea3: ").append(
							q.returnNpc).toString()
					: (q.isGate() ? new StringBuffer().append(q.objective).append(
							" \u00b7 Nh\u1eadn th\u01b0\u1edfng \u1edf S\u1ed5 tay")
							.toString() : q.objective);
		}

		if (isComplete(q))
			return new StringBuffer().append("Xong! Tr\u1ea3 \u1edf ").append(npcLabel(q.endNpc))
					.toString();
		// A quest that is not done shows its server report text when it has one, and otherwise a
		// line pointing to the end NPC.
		if (q.reportText != null && q.reportText.length() > 0)
			return q.reportText;
		return new StringBuffer().append("B\u00e1o l\u1ea1i: ").append(npcLabel(q.endNpc)).toString();
	}

	/**
	 * Notes are dropped once the quest is complete, which also shrinks its row in itemHeights.
	 */
	static String questNote(QuestDialog q) {
		return (q.note != null && q.note.length() > 0 && !isComplete(q)) ? q.note
				: null;
	}

	static String progressText(QuestDialog q, int tab) {
		// Only tab 0 shows a counter. A complete quest shows a fixed word even when it has no
		// counts.
		if (tab != 0)
			return null;
		int[] p = progressCounts(q);
		if (isComplete(q))
			return "Xong";
		if (p != null)
			return new StringBuffer().append(p[0]).append("/").append(p[1]).toString();
		return null;
	}

	/**
	 * Width left for the title line after the icon column, 16 px of padding and, if shown, the
	 * counter text plus 10. For example, width 200, smallButtonSize 40 and a counter 30 wide give
	 * 200 - 34 - 16 - 40 = 110.
	 */
	static int availableWidth(QuestDialog q, int tab, int width) {
		String progress = progressText(q, tab);
		return width - (UiWidgets.smallButtonSize() - 6) - 16
				- ((progress == null) ? 0 : (Fonts.regular.getWidth(progress) + 10));
	}

	/**
	 * When "title · kind" is too wide, the title is drawn alone and fittedStatus moves the kind to
	 * the front of the status text.
	 */
	static boolean fitsOneLine(QuestDialog quest, int tab, int width) {
		return Fonts.regular.getWidth(new StringBuffer().append(quest.title)
				.append(" \u00b7 ").append(questKind(quest)).toString()) <= availableWidth(quest, tab, width);
	}

	static String fittedStatus(QuestDialog quest, int tab, int width) {
		return fitsOneLine(quest, tab, width) ? questStatus(quest, tab)
				: new StringBuffer().append(questKind(quest)).append(" \u00b7 ")
						.append(questStatus(quest, tab)).toString();
	}

	/**
	 * Status and note lines sit below the counter, so they ignore it and use a 14 px margin
	 * instead of availableWidth's 16.
	 */
	static int listTextWidth(int width) {
		return width - (UiWidgets.smallButtonSize() - 6) - 14;
	}

	/**
	 * Must match drawQuestRow's layout: 2 px, title font height, 2 px, wrapped status and note
	 * lines, 4 px, never less than a small button. For example, font height 14, line height 12, 2
	 * status lines and no note give 2+14+2+24+4 = 46.
	 */
	static int[] itemHeights(Vector quests, int tab, int width) {
		int[] heights = new int[quests.size()];
		int lineH = GraphicsText.getLineHeight(3);
		int textW = listTextWidth(width);
		for (int i = 0; i < heights.length; ++i) {
			QuestDialog quest = (QuestDialog) quests.elementAt(i);
			int lines = GraphicsText.wrapText(fittedStatus(quest, tab, width), 3,
					textW, 3).length;
			String note = questNote(quest);
			if (note != null)
				lines += GraphicsText.wrapText(note, 3, textW, 3).length;
			heights[i] = Math.max(UiWidgets.smallButtonSize(), 2
					+ Fonts.regular.getHeight() + 2 + lines * lineH + 4);
		}
		return heights;
	}

	static void drawQuestRow(Graphics g, QuestDialog q, int tab, int x, int y, int w, int h) {
		int sz = UiWidgets.smallButtonSize() - 6;
		// Only complete rows on tab 0 get the double outline and left bar, and their status text
		// changes colour.
		boolean done = tab == 0 && isComplete(q);
		if (done) {
			g.setColor(15910222);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
			g.fillRect(x + 3, y + 3, 3, h - 6);
		}
		drawQuestItem(g, q, x + 3, y + 3, sz);
		if (PendingCounter.isPendingFor(tab, q)) {
			GraphicsText.drawPointMarker(g, x + 3 + sz - 2, y + 5);
		}

		// The counter goes on the title line at x + w - 8, and the title is ellipsized to
		// availableWidth so the two do not overlap.
		String progress = progressText(q, tab);
		int tx = x + sz + 9;
		boolean one = fitsOneLine(q, tab, w);
		Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, one ? new StringBuffer()
				.append(q.title).append(" \u00b7 ").append(questKind(q))
				.toString() : q.title, availableWidth(q, tab,
				w)), tx, y + 2, 0);
		if (progress != null)
			Fonts.regular.draw(g, progress, x + w - 8, y + 2, 1);
		int textW = listTextWidth(w);
		int lineH = GraphicsText.getLineHeight(3);
		// Status lines start below the title and note lines continue from where the status ended,
		// in the same order itemHeights measures them.
		int ty = y + 2 + Fonts.regular.getHeight() + 2;
		String[] statusLines = GraphicsText.wrapText(fittedStatus(q, tab, w), 3, textW, 3);
		for (int i = 0; i < statusLines.length; ++i) {
			GraphicsText.drawText(g, statusLines[i], tx, ty, 3, done ? 10504712 : 8017460, 0);
			ty += lineH;
		}

		String note = questNote(q);
		if (note != null) {
			String[] noteLines = GraphicsText.wrapText(note, 3, textW, 3);
			for (int i = 0; i < noteLines.length; ++i) {
				GraphicsText.drawText(g, noteLines[i], tx, ty, 3, 13120032, 0);
				ty += lineH;
			}
		}
	}

	static boolean isBoardEnabled() {
		return GameWorld.boardEnabled;
	}

	/**
	 * Counts exist only for state 2 quests with item goals (goalType 0) or monster goals (goalType
	 * 2). Each current count is capped at its required count before summing, so items 3/5 and 4/2
	 * give {5, 7}. Any exception while summing returns null, the same as having no counts.
	 */
	static int[] progressCounts(QuestDialog q) {
		try {
			if (q.state == 2 && q.goalType == 0 && q.itemRequired != null) {
				int cur = 0;
				int total = 0;
				for (int i = 0; i < q.itemRequired.length; ++i) {
					cur += Math.min(q.itemCurrent[i], q.itemRequired[i]);
					total += q.itemRequired[i];
				}

				return new int[] { cur, total };
			}

			if (q.state == 2 && q.goalType == 2 && q.monsterRequired != null) {
				int cur = 0;
				int total = 0;
				for (int i = 0; i < q.monsterRequired.length; ++i) {
					cur += Math.min(q.monsterCurrent[i], q.monsterRequired[i]);
					total += q.monsterRequired[i];
				}

				return new int[] { cur, total };
			}
		} catch (Throwable throwable) {
		}
		return null;
	}

	/**
	 * State 1 counts as complete outright. Otherwise the capped current must reach a non-zero
	 * total: {7, 7} is complete and {0, 0} is not.
	 */
	static boolean isComplete(QuestDialog q) {
		int[] p = progressCounts(q);
		return q.state == 1 || (p != null && p[1] > 0 && p[0] >= p[1]);
	}

	/**
	 * Returns the first unfinished Npc whose typeIndex matches, skipping any actor that throws.
	 * Returns null when there is no world or no match.
	 */
	static Sprite3 findNpc(int id) {
		GameWorld battle = Game.world;
		for (int i = 0; battle != null && i < battle.actors.size(); ++i) {
			Sprite3 actor = (Sprite3) battle.actors
					.elementAt(i);
			try {
				if (actor.finished || !(actor instanceof Npc) || ((Npc) actor).typeIndex != id)
					continue;
				return actor;
			} catch (Throwable throwable) {
			}
		}
		return null;
	}

	/**
	 * Relies on Game.world being non-null, as open has already checked.
	 */
	void goBack() {
		EnvironmentController.fireFx(1);
		Game.world.show();
	}

	/**
	 * Ticks the world underneath with both pointer flags cleared, so taps meant for this screen do
	 * not reach it, then restores them for this screen. Errors from the world update are swallowed
	 * so the quest screen keeps running.
	 */
	public void update() {
		boolean wi = Game.pointerPressed;
		boolean ws = Game.pointerReleased;
		Game.pointerPressed = false;
		Game.pointerReleased = false;
		try {
			Game.world.update();
		} catch (Throwable throwable) {
		}
		Game.pointerPressed = wi;
		Game.pointerReleased = ws;
		// Stops if the world update switched screens or opened a dialog.
		if (Game.currentScreen != this || Game.dialog != null)
			return;
		// Either of these keys flips the tab. Selection and scroll are reset because the other tab
		// holds a different list.
		if (Game.isKeyPressed(4) || Game.isKeyPressed(6)) {
			this.tab = 1 - this.tab;
			this.selected = null;
			this.scroller.setPos(0);
		}
		// A held key scrolls one row height plus spacing per update.
		if (Game.isKeyHeld(2)) {
			this.scroller.scrollBy(-(UiWidgets.smallButtonSize() + UiWidgets.spacing()));
		} else if (Game.isKeyHeld(8)) {
			this.scroller.scrollBy(UiWidgets.smallButtonSize() + UiWidgets.spacing());
		}
	}

	public void onShow() {
	}

	/**
	 * Only these two key codes are handled: the first press clears a selection and the next one
	 * leaves the screen. Other keys return false so they are passed on.
	 */
	public boolean handleKey(int key) {
		if (Game.dialog != null || Game.menu.visible)
			return false;
		if (key != -7 && key != 27)
			return false;
		if (this.selected != null)
			this.selected = null;
		else
			goBack();
		return true;
	}

	public void paint(Graphics g) {
		try {
			GameWorld.paintBackground(g);
		} catch (Throwable throwable) {
		}
		UiWidgets.drawFrame(g);
		// The first action sets tab 0 and clears selection and scroll. Both actions are built anew
		// each frame.
		Object[] actions = { new ResetQuestAction(this),
				new ClearSelectionAction3(this) };
		// Badge flags for the two tabs, set before layoutDialog receives the tab labels.
		UiWidgets.tabBadges = new boolean[] { PendingCounter.hasOpposite(0),
				PendingCounter.hasOpposite(1) };
		int[] dlg = UiWidgets.layoutDialog(g, "Nhi\u1ec7m v\u1ee5", 
				new String[] { "\u0110ang l\u00e0m", "C\u00f3 th\u1ec3 nh\u1eadn" },
				this.tab, actions, new BackAction3(this));
		// The rectangle returned by layoutDialog is used as x, y, w, h of the content area.
		int x = dlg[0];
		int y = dlg[1];
		int w = dlg[2];
		int h = dlg[3];
		int gap = UiWidgets.spacing();
		Vector quests = (this.tab == 0) ? activeQuests()
				: GameWorld.pendingQuests;
		// activeQuests rebuilds the list each frame and readQuests may replace it, so the
		// selection is matched again here and becomes null once it is gone.
		this.selected = findMatch(quests, this.selected);
		// At 400 px or more, the list takes 46% of the width and the detail the rest; for example,
		// w 500 gives a 230 px list. Narrow frames show either the list or, once something is
		// selected, only the detail.
		boolean wide = w >= 400;
		int listW = wide ? (w * 46 / 100) : w;
		if (!wide && this.selected != null) {
			drawDetail(g, x, y, w, h);
			return;
		}
		UiWidgets.drawPanel(g, x, y, listW, h);
		int contentH = h;
		// The board button takes one small button height plus a gap off the bottom of the list
		// area.
		if (isBoardEnabled()) {
			int bh = UiWidgets.smallButtonSize();
			contentH = h - bh - gap;
			UiWidgets.drawStatusItem(g, x + 4, y + h - 4 - bh, listW - 8,
					bh, "Nhi\u1ec7m v\u1ee5 c\u1ee7a t\u00f4i (c\u1eeda \u1ea3i, ng\u00e0y, tu\u1ea7n)", 0,
					new ExitAction(
							this),
					"nv-so-tay");
		}
		if (quests.size() == 0) {
			UiWidgets.drawTitledCard(g, 
					x, y, listW, contentH,
					(this.tab == 0) ? "Ch\u01b0a nh\u1eadn nhi\u1ec7m v\u1ee5"
							: "Ch\u01b0a c\u00f3 nhi\u1ec7m v\u1ee5 m\u1edbi",
					(this.tab == 0) ? "N\u00f3i chuy\u1ec7n v\u1edbi NPC c\u00f3 d\u1ea5u ch\u1ea5m than \u0111\u1ec3 nh\u1eadn nhi\u1ec7m v\u1ee5."
							: "L\u00ean c\u1ea5p ho\u1eb7c kh\u00e1m ph\u00e1 th\u00eam b\u1ea3n \u0111\u1ed3 \u0111\u1ec3 m\u1edf nhi\u1ec7m v\u1ee5 m\u1edbi.");
		} else {
			int tab = this.tab;
			// Width for measuring rows: 4 px margins on each side and 10 px more.
			int innerW = listW - 8 - 10;
			int[] heights = itemHeights(quests, tab, innerW);
			UiWidgets.drawVariableList(g, this.scroller, x + 4, 
					y + 4, listW - 8, contentH - 8,
					heights, new ItemRowPainter(this, quests, tab));
		}
		if (wide) {
			int dx = x + listW + gap;
			int dw = w - listW - gap;
			// The wide layout always shows a detail: with no valid selection it picks the first
			// quest, so the placeholder card appears only for an empty list.
			if ((this.selected == null || !quests.contains(this.selected))
					&& quests.size() > 0) {
				this.selected = (QuestDialog) quests
						.elementAt(0);
			}
			if (this.selected != null && quests.contains(this.selected)) {
				drawDetail(g, dx, y, dw, h);
			} else {
				UiWidgets.drawPanel(g, dx, y, dw, h);
				UiWidgets.drawTitledCard(g, 
						dx, y, dw, h,
						"Ch\u1ecdn nhi\u1ec7m v\u1ee5 \u0111\u1ec3 xem",
						null);
			}
		}
	}

	/**
	 * Top to bottom: back arrow, icon and title; the NPC line; the clipped objective or report
	 * text; goal bars; rewards; then one or two footer buttons. Rewards are measured first so the
	 * text above them can be clipped to leave room.
	 */
	private void drawDetail(Graphics g, int x, int y, int w, int h) {
		QuestDialog quest = this.selected;
		int gap = UiWidgets.spacing();
		UiWidgets.drawPanel(g, x, y, w, h);
		int sz = UiWidgets.clampToMinWidth(26);
		UiWidgets.drawArrowButton(g, x + 4, y + 4, sz,
				new ClearSelectedAction(this));
		drawQuestItem(g, quest, x + sz + 10, y + 4, sz);
		Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, quest.title,
				w - 2 * sz - 22), x + 2 * sz + 16, y + 4 + (sz - Fonts.regular
				.getHeight()) / 2, 0);
		int btnH = UiWidgets.smallButtonSize();
		int footY = y + h - 6 - btnH;
		int contentY = y + 4 + sz + gap;
		// Active quests point to the end NPC and takeable ones to the start NPC. The same npc
		// value drives the footer's travel button.
		boolean isActive = activeQuests().contains(quest);
		short npc = isActive ? quest.endNpc : quest.startNpc;
		int y0 = contentY;
		if (quest.isDone() && isActive) {
			String text = (quest.returnNpc != null && quest.returnNpc
					.length() > 0) ? new StringBuffer().append(
					isComplete(quest) ? "Xong! V\u1ec1 tr\u1ea3 "
							: "Tr\u1ea3: ")
					.append(quest.returnNpc).toString()
					: (quest.isGate() ? "Nh\u1eadn th\u01b0\u1edfng: S\u1ed5 tay \u2192 Nhi\u1ec7m v\u1ee5 c\u1ee7a t\u00f4i"
							: new StringBuffer()
									.append(
											isComplete(quest) ? "Tr\u1ea3 \u1edf: "
													: "B\u00e1o l\u1ea1i: ")
									.append(npcLabel(npc)).toString());
			y0 = UiWidgets.drawWrappedText(g, 1, text, x + 10, y0, w - 20,
					false, isComplete(quest) ? 10504712 : 3810322) + 2;
		} else {
			Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular,
					new StringBuffer().append(
							isActive ? (isComplete(quest) ? "Tr\u1ea3 \u1edf: "
									: "B\u00e1o l\u1ea1i: ")
									: "Nh\u1eadn \u1edf: ").append(
							npcLabel(npc)).toString(), w - 20),
					x + 10, contentY, 0);
			y0 = contentY + Fonts.regular.getHeight() + 3;
		}

		String rewards = quest.rewards;
		int valueX = 8 + Fonts.regular.getWidth("Ph\u1ea7n th\u01b0\u1edfng:");
		// valueX reserves room for the reward label. bottom is where text and bars must stop so
		// that the rewards and footer still fit.
		int rewH = (rewards == null) ? 0 : RewardParser.measureHeight(rewards, w - 20 - valueX);
		int bottom = (rewH > 0) ? (footY - gap - rewH - 2) : (footY - gap);
		// Clamped at 0 for the case where rewards and footer leave no room for text.
		int clipH = Math.max(0, bottom - y0);
		g.setClip(x, y0, w, clipH);
		int curY;
		if (quest.isDone()) {
			curY = UiWidgets.drawWrappedText(g, 3,
					new StringBuffer().append("M\u1ee5c ti\u00eau: ").append(
							quest.objective).toString(), x + 10, y0, w - 20,
					false, 3810322) + 2;
			if (quest.note != null && quest.note.length() > 0)
				curY = UiWidgets.drawWrappedText(g, 3, quest.note, x + 10, curY,
						w - 20, false, 13120032) + 2;
		} else {
			curY = UiWidgets.drawWrappedTextInBox(g, Fonts.small, quest.reportText,
					x + 10, y0, w - 20, false) + 2;
		}

		// The clip is reset before the bars, which are bounded by their loop test instead.
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		// A bar is drawn only while curY + 14 stays above bottom. Each bar advances by the small
		// font height plus 11, and any exception stops the bars.
		try {
			if (quest.state == 2 && quest.goalType == 0
					&& quest.itemIds != null) {
				for (int i = 0; i < quest.itemIds.length
						&& curY + 14 < bottom; ++i) {
					curY = drawProgressBar(g, x + 10, curY, w - 20,
							GameData.itemDefs[quest.itemIds[i]].name,
							quest.itemCurrent[i],
							quest.itemRequired[i]);
				}

			} else if (quest.state == 2 && quest.goalType == 2
					&& quest.monsterIds != null) {
				for (int i = 0; i < quest.monsterIds.length
						&& curY + 14 < bottom; ++i) {
					curY = drawProgressBar(g, x + 10, curY, w - 20,
							MonsterData.names[quest.monsterIds[i]],
							quest.monsterCurrent[i],
							quest.monsterRequired[i]);
				}

			}
		} catch (Throwable throwable) {
		}

		if (rewH > 0) {
			// Rewards start just below the content but never lower than bottom + 2, the space
			// reserved for them.
			int rewY = Math.min(curY + 2, bottom + 2);
			Fonts.regular.draw(g, "Ph\u1ea7n th\u01b0\u1edfng:", x + 10, rewY
					+ (Math.min(rewH, RewardParser.getRewardWidth()) - Fonts.regular
							.getHeight()) / 2, 0);
			int drawn = RewardParser.drawRewards(g, x + 10 + valueX, rewY,
					w - 20 - valueX,
					rewards, (Action) null);
			// The raw reward text is added under the parsed rewards only if at least one
			// small-font line fits above the footer.
			int textY = rewY + drawn + 2;
			int maxTextY = footY - gap - Fonts.small.getHeight();
			if (textY <= maxTextY) {
				g.setClip(x, textY, w, (footY - gap) - textY);
				UiWidgets.drawWrappedTextInBox(g, Fonts.small, rewards, x + 10,
						textY, w - 20, false);
				g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			}
		} else if (rewards != null && rewards.length() > 0
				&& curY + 14 < footY - gap) {
			Fonts.regular.draw(g, "Ph\u1ea7n th\u01b0\u1edfng:", x + 10, curY + 2, 0);
			UiWidgets.drawWrappedTextInBox(g, Fonts.small, rewards, x + 10,
					curY + 4 + Fonts.regular.getHeight(), w - 20,
					false);
		}

		Sprite3 npcActor = findNpc(npc);
		String npcName = npcName(npc);
		// Abandon is offered for active, unfinished, non-gate quests. When it is shown, the
		// buttons split the width; for example, w 300 and gap 6 give (300 - 12 - 6) / 2 = 141
		// each.
		boolean canAbandon = isActive && quest.state != 3
				&& !quest.isGate();
		// The board button replaces the travel button for gate quests, or for done quests with no
		// returnNpc whose NPC is not on the current map.
		boolean canOpenBoard = GameWorld.boardEnabled
				&& isActive
				&& (quest.isGate() || (quest.isDone()
						&& (quest.returnNpc == null || quest.returnNpc
								.length() == 0) && npcActor == null));
		int btnW = canAbandon ? ((w - 12 - gap) / 2) : (w - 12);
		if (canAbandon) {
			UiWidgets.drawStatusItem(g, x + 6, footY, btnW, btnH, "Hu\u1ef7 nhi\u1ec7m v\u1ee5", 4,
					new AbandonTaskAction(
							this, quest),
					"huy-nv");
		}
		if (canOpenBoard) {
			UiWidgets.drawStatusItem(g, x + w - 6 - btnW, footY, btnW, btnH,
					"M\u1edf Nhi\u1ec7m v\u1ee5 c\u1ee7a t\u00f4i", 2,
					new ExitGameAction(this), "di-toi");
		} else {
			// Style 2 is used when the NPC is on this map and 3 otherwise. The action receives the
			// actor, which may be null.
			UiWidgets.drawStatusItem(g, x + w - 6 - btnW, footY, btnW, btnH, (npcActor != null)
					? ("\u0110i t\u1edbi "
							+ ((npcName != null) ? npcName : "NPC"))
					: (npcName != null ? (npcName + " \u1edf b\u1ea3n \u0111\u1ed3 kh\u00e1c")
							: "NPC \u1edf b\u1ea3n \u0111\u1ed3 kh\u00e1c"),
					(npcActor != null) ? 2 : 3, new ResumeSessionAction(
							this, npcActor),
					"di-toi");
		}
	}

	static void markDone(QuestDialog quest) {
		// State 3 drops the quest from activeQuests at once, before the server confirms through a
		// new packet.
		quest.state = 3;
		GameClient.getInstance().sendEvent(2, quest.id, quest.track);
	}

	/**
	 * Keeps the same object if it is still listed; otherwise it finds the entry with the same id
	 * and track, since readQuests builds new objects for each packet. Returns null when the quest
	 * is absent.
	 */
	static QuestDialog findMatch(Vector quests, QuestDialog quest) {
		if (quest == null || quests.contains(quest))
			return quest;
		for (int i = 0; i < quests.size(); ++i) {
			QuestDialog q = (QuestDialog) quests.elementAt(i);
			if (q.id == quest.id && q.track == quest.track)
				return q;
		}

		return null;
	}

	/**
	 * Draws the name and a capped "current/total", then a 7 px bar whose total is raised to at
	 * least 1. Returns y plus the small font height plus 11, the top for the next bar.
	 */
	static int drawProgressBar(Graphics g, int x, int y, int w, String text, int current, int total) {
		Fonts.small.draw(g, PanelRenderer.ellipsize(Fonts.small, text, w - 60), x, y,
				0);
		Fonts.regular.draw(g, new StringBuffer().append(Math.min(current, total)).append("/")
				.append(total).toString(), x + w, y, 1);
		y += Fonts.small.getHeight() + 1;
		PanelRenderer.drawProgressBar(g, x, y, w, 7, Math.min(current, total),
				Math.max(1, total), 2);
		return y + 10;
	}
}
