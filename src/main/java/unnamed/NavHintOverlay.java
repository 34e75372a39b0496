package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Quest hint overlay: draws a small panel with the active quest's objective
 * and a button that walks the player to the quest NPC, plus a direction
 * arrow around the player when that NPC is outside the viewport.
 */
public final class NavHintOverlay {

    /** Bounds {x, y, width, height} of the last drawn panel, or null. */
    public static int[] panelBounds;
    /** Bounds {x, y, width, height} of the last drawn button, or null. */
    public static int[] buttonBounds;
    /** {cx, cy, radius, dirX, dirY} of the last drawn arrow, or null. */
    public static int[] arrowBounds;
    /** Set when the arrow was skipped because it overlapped the panel or the touch HUD. */
    public static boolean arrowVisible;
    /** {title, objective, buttonLabel} of the last drawn panel, or null. */
    public static String[] hintTexts;

    /** The active quest if it is not done, else the first open NPC quest; null if none. */
    static QuestDialog findActiveQuest() {
        // A non-null active quest wins unless its state is 3; otherwise the first listed quest
        // with phase 0 and state other than 3 is used.
        QuestDialog active = GameWorld.activeQuest;
        if (active != null && active.state != 3) return active;
        Vector quests = GameWorld.quests;
        // Checking quests for null inside the loop condition makes a null list behave like an
        // empty one.
        for (int i = 0; quests != null && i < quests.size(); i++) {
            QuestDialog quest = (QuestDialog) quests.elementAt(i);
            if (quest.phase == 0 && quest.state != 3) return quest;
        }
        return null;
    }

    static boolean isCurrentQuest(QuestDialog quest) {
        return quest == GameWorld.activeQuest;
    }

    /** Map id of the NPC that gives or takes back the quest. */
    static int questMapId(QuestDialog quest) {
        // The active quest uses activeMapId and every other quest uses mapId, so one quest can
        // point at two different NPCs.
        return isCurrentQuest(quest) ? (int) quest.activeMapId : (int) quest.mapId;
    }

    /** Short progress/objective line for the panel. */
    static String describeQuest(QuestDialog quest) {
        int map = questMapId(quest);
        String npc = QuestScreen.npcName(map);
        if (npc == null) npc = "NPC";
        if (!isCurrentQuest(quest)) return "Nhận ở " + npc;
        if (QuestScreen.isComplete(quest)) return "Xong! Trả ở " + npc;
        try {
            if (quest.goalType == 0 && quest.itemIds != null && quest.itemIds.length > 0) {
                // Clamped so the count never exceeds the target: having 7 of 5 shows "5/5".
                int have = Math.min(quest.itemCurrent[0], quest.itemRequired[0]);
                return GameData.itemDefs[quest.itemIds[0]].name + " " + have + "/" + quest.itemRequired[0];
            }
            if (quest.goalType == 2 && quest.monsterIds != null && quest.monsterIds.length > 0) {
                String name = MonsterData.names[quest.monsterIds[0]];
                int kill = Math.min(quest.monsterCurrent[0], quest.monsterRequired[0]);
                return name + " " + kill + "/" + quest.monsterRequired[0];
            }
        } catch (Throwable ignored) { /* fall back to note */ }
        return quest.note != null && quest.note.length() > 0 ? quest.note : "Trả ở " + npc;
    }

    /** True only while a quest hint should be visible. */
    public static boolean canShowHud(GameWorld battle) {
        if (battle == null || battle.player == null) return false;
        if (!(GameHud.isTouchHudEnabled())) return false;
        if (Game.currentScreen != battle) return false;
        if ((GameHud.isMenuOpen())) return false;
        if ((DialogScreen2.isOpen())) return false;
        if (battle.state == 2) return false;
        if (Game.dialog != null) return false;
        if (Game.inputState.blocked) return false;
        if (battle.busy) return false;
        if ((battle.isWaiting())) return false;
        int level = battle.player.level;
        // The hint is shown only to players of level 1 to 15.
        if (level <= 0 || level > 15) return false;
        return findActiveQuest() != null;
    }

    /** Draws the hint panel and, if the NPC is on this map, the direction arrow. */
    public static void drawHud(Graphics graphics, GameWorld battle) {
        // Every bound is cleared first, so callers never see a rectangle from an earlier frame
        // when nothing is drawn now.
        panelBounds = null;
        buttonBounds = null;
        arrowBounds = null;
        arrowVisible = false;
        hintTexts = null;
        if (!(canShowHud(battle))) return;
        try {
            Game.resetGraphics(graphics);
            QuestDialog quest = findActiveQuest();
            Sprite3 npc = QuestScreen.findNpc(questMapId(quest));
            // The panel must be drawn before the arrow, because drawArrow tests overlap against
            // the panelBounds set here.
            drawHintPanel(graphics, quest, npc);
            if (npc != null) drawArrow(graphics, npc);
        } catch (Throwable ignored) {
            // Drawing errors are ignored.
        }
    }

    static void drawHintPanel(Graphics graphics, QuestDialog quest, Sprite3 npc) {
        int pad = UiWidgets.spacing();
        int x = UiWidgets.getContentLeft();
        // Below the top-left info panel, and never above GameWorld.topBound.
        int y = Math.max(Math.max(UiWidgets.getContentTop(), 0) + GameHud.defaultPanelHeight(), GameWorld.topBound + 1) + pad;
        // The panel is at most a third of the screen wide; on a 240-pixel screen it is capped at
        // 80.
        int panelW = Math.min(GameHud.defaultPanelWidth(), Game.screenWidth / 3);
        int titleH = GraphicsText.getLineHeight(1);
        int bodyH = GraphicsText.getLineHeight(3);
        int buttonH = UiWidgets.clampToMinWidth(24);
        int iconSize = Math.max(14, titleH + 2);
        // Height of the icon/title row plus the objective line.
        int textH = Math.max(iconSize, titleH) + 2 + bodyH;
        int innerPad = 4;
        int innerH = UiWidgets.clampToMinWidth(textH + innerPad * 2);
        // Total height is the text block plus spacing, the button and a 6-pixel bottom margin;
        // buttonY below depends on that 6.
        int panelH = innerH + pad + buttonH + 6;
        UiWidgets.drawPanel(graphics, x, y, panelW, panelH);
        // Quest item icon on the left.
        int textX = x + 6;
        int textY = y + (innerH - textH) / 2;
        QuestScreen.drawQuestItem(graphics, quest, textX, textY, iconSize);
        int iconGap = iconSize + 6;
        String title = GraphicsText.truncateText(quest.title, 1, panelW - iconGap - 12);
        GraphicsText.drawText(graphics, title, textX + iconGap, textY + (iconSize - titleH) / 2, 1, 0x3A2412, 0);
        String objective = GraphicsText.truncateText(describeQuest(quest), 3, panelW - 12);
        // Place body text under the taller of icon/title row
        int bodyY = textY + Math.max(iconSize, titleH) + 2;
        int color = QuestScreen.isComplete(quest) && isCurrentQuest(quest) ? 0xA04A08 : 0x7A5634;
        GraphicsText.drawText(graphics, objective, textX, bodyY, 3, color, 0);
        // Taps on the text area of the panel run TipCloseAction.
        HitRegions.addRegionTranslated(graphics, x, y, panelW, innerH, new TipCloseAction(), "nv-the");
        // Button that walks to the quest NPC; disabled when the NPC is on another map.
        String npcName = QuestScreen.npcName(questMapId(quest));
        if (npcName == null) npcName = "NPC";
        String label = npc != null ? "Đi tới " + npcName : npcName + " ở bản đồ khác";
        int buttonY = y + panelH - 6 - buttonH;
        UiWidgets.drawStatusItem(graphics, textX, buttonY, panelW - 12, buttonH, label, npc != null ? 2 : 3, npc == null ? null : new NavigateToAction(npc), "nv-di-toi");
        // Bounds and texts are stored only after everything has drawn, so an exception above
        // leaves them null.
        panelBounds = new int[]{x, y, panelW, panelH};
        buttonBounds = new int[]{textX, buttonY, panelW - 12, buttonH};
        hintTexts = new String[]{title, objective, label};
    }

    /** Draws an arrow near the player pointing at an off-screen NPC. */
    static void drawArrow(Graphics graphics, Sprite3 npc) {
        GameWorld world = Game.world;
        int sx = npc.x - GameWorld.cameraX;
        int sy = npc.y - GameWorld.cameraY;
        // When the NPC is already on screen, no arrow is drawn and arrowBounds stays null.
        if (sx >= 0 && sx < Game.screenWidth && sy >= 0 && sy < Game.screenHeight) return;
        // Anchor just above the player and place the arrow at a fixed
        // distance in the NPC's direction.
        int anchorX = world.player.x - GameWorld.cameraX;
        int anchorY = world.player.y - GameWorld.cameraY - 14;
        int rawDx = npc.x - world.player.x;
        int rawDy = npc.y - world.player.y;
        // The squares are taken in double so large distances do not overflow int; the floor of 1
        // avoids dividing by zero when the NPC stands on the player.
        int len = Math.max(1, (int) Math.sqrt((double) rawDx * rawDx + (double) rawDy * rawDy));
        int radius = 40;
        // The direction is scaled to 40 pixels: a delta of (300, 400) has len 500 and gives an
        // offset of (24, 32).
        int cx = anchorX + rawDx * radius / len;
        int cy = anchorY + rawDy * radius / len;
        int half = 8;
        // Skip the arrow when it would overlap the hint panel.
        if (panelBounds != null && cx + half > panelBounds[0] && cx - half < panelBounds[0] + panelBounds[2] && cy + half > panelBounds[1] && cy - half < panelBounds[1] + panelBounds[3]) {
            arrowVisible = true;
            return;
        }
        // Skip the arrow when it would overlap a touch HUD element.
        if ((GameHud.isTouchHudEnabled())) {
            Object[][] hud = GameHud.buildHudLayout(world);
            for (int i = 0; hud != null && i < hud.length; i++) {
                // Element 1 of each HUD entry is read as an {x, y, w, h} rectangle.
                int[] rect = (int[]) hud[i][1];
                if (cx + half > rect[0] && cx - half < rect[0] + rect[2] && cy + half > rect[1] && cy - half < rect[1] + rect[3]) {
                    arrowVisible = true;
                    return;
                }
            }
        }
        // Dark ring behind an orange disc, plus a white arrowhead on top.
        PanelRenderer.fillRoundRect(graphics, cx - half - 1, cy - half - 1, half * 2 + 2, half * 2 + 2, half + 1, 0x26323C);
        PanelRenderer.fillRoundRect(graphics, cx - half, cy - half, half * 2, half * 2, half, 0xE8861E);
        // The tip lies 6 pixels along the direction and the base is 4 pixels across it: (300, 400)
        // gives tip (3, 4) and base (-3, 2), with integer division.
        int tipX = rawDx * 6 / len;
        int tipY = rawDy * 6 / len;
        int baseX = -rawDy * 4 / len;
        int baseY = rawDx * 4 / len;
        graphics.setColor(0xFFFFFF);
        graphics.fillTriangle(cx + tipX, cy + tipY, cx - tipX / 2 + baseX, cy - tipY / 2 + baseY, cx - tipX / 2 - baseX, cy - tipY / 2 - baseY);
        arrowBounds = new int[]{cx, cy, half, rawDx, rawDy};
    }
}
