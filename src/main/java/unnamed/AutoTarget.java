package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Handles tap targeting and automatic actions on the battle screen. target is the actor chosen
 * here. moveTarget is an actor the player is walking to before acting.
 */
public final class AutoTarget {
    private static BattleActor target;
    private static BattleActor moveTarget;
    private static long targetTime;
    private static int markerX;
    private static int markerY;
    private static int markerTick = -100;
    private static final String[] messages = new String[3];
    private static final long[] messageTimes = new long[3];
    public static int toScreenX(int worldX) {
        return BattleScreen.offsetX + worldX;
    }

    public static int toScreenY(int worldY) {
        return BattleScreen.offsetY + worldY;
    }

    /**
     * Returns null unless the battle screen is the current screen and has a player.
     */
    private static BattleScreen activeScreen() {
        BattleScreen screen = Game.battleScreen;
        return screen != null && screen.player != null && Game.currentScreen == screen ? screen : null;
    }
    public static void triggerPrimaryAction() {
        BattleScreen screen = activeScreen();
        if (screen == null) {
            return;
        }
        if (Game.currentDialog == null) {
            PokemonMenu.open(0);
        }
    }
    public static void triggerSecondaryAction() {
        BattleScreen screen = activeScreen();
        if (screen == null) {
            return;
        }
        if (Game.currentDialog == null) {
            QuickMenu.open();
        }
    }
    public static void triggerTouchAction() {
        BattleScreen screen = activeScreen();
        if (screen == null) {
            return;
        }
        if (screen.hud != null && screen.hud.actionButton != null) {
            Game.menu.visible = false;
            screen.hud.actionButton.press();
        }
    }
    public static void triggerItemUse(int cardId) {
        BattleScreen screen = activeScreen();
        if (screen == null) {
            return;
        }
        if (Game.currentDialog == null) {
            Game.menu.visible = false;
            ShopUi.getInstance().open(cardId);
            ScreenManager.show(3);
        }
    }
    public static void triggerAutoAction() {
        if (SkillData.active) {
            TrainingScreen.resetAll();
            return;
        }
        if (FishingMode.isActive()) {
            AutoFarm.start();
            return;
        }
        triggerItemUse(2);
    }
    public static void openGiftcodeInput() {
        BattleScreen screen = activeScreen();
        if (screen == null || screen.player == null) {
            return;
        }
        if (Game.currentScreen != screen) {
            screen.activate();
        }
        screen.openInput(screen.player.id, (byte) 7, "Nhập giftcode", 0);
    }
    public static void openMenuPanel() {
        if (activeScreen() == null) {
            return;
        }
        ShopUi.openPanel();
    }
    public static void openHistory() {
        if (activeScreen() == null) {
            return;
        }
        NetworkHub.getInstance().sendCommand("hst");
    }
    /**
     * Returns true whenever the battle screen is active, even when nothing is sent. The reel
     * command is sent only while a bite is on.
     */
    public static boolean fishAction() {
        if (activeScreen() == null) {
            return false;
        }
        if (FishingState.isFishing()) {
            if (FishingState.isBiting()) {
                NetworkHub.getInstance().sendCommand("keocan");
                return true;
            }
            return true;
        }
        if (!FishingState.canCast()) {
            return true;
        }
        NetworkHub.getInstance().sendCommand("cauca2");
        return true;
    }
    public static boolean canStartFishing() {
        BattleScreen screen = Game.battleScreen;
        if (screen == null || screen.player == null) {
            return false;
        }
        if (FishingState.isFishing()) {
            return true;
        }
        return screen.selected == null && FishingState.isNearWater();
    }
    /**
     * Hit box around the actor's feet. Width is at least 22. Height is at least 26, or 40 minus a
     * group's height offset if that is larger, and is capped at 90. The box is widened 3 px to
     * each side, 2 px above and 8 px below. For example, width 10 and height 20 at (100, 200)
     * gives x 86..114 and y 172..208.
     */
    static boolean isInTargetRange(BattleActor actor, int worldX, int worldY) {
        int range = actor.width;
        if (range < 22) {
            range = 22;
        }
        int shift = actor.height;
        if (shift < 26) {
            shift = 26;
        }
        if (actor instanceof GroupState) {
            int raised = 40 - ((GroupState) actor).getHeightOffset();
            if (raised > shift) {
                shift = raised;
            }
        }

        if (shift > 90) {
            shift = 90;
        }
        return worldX >= actor.x - range / 2 - 3 && worldX <= actor.x + range / 2 + 3
                && worldY >= actor.y - shift - 2 && worldY <= actor.y + 8;
    }
    /**
     * Excludes the player, a type-0 actor sharing the player's id, the listed types, hidden actors
     * and monsters at 0 hp. NPCs and items also pass, so callers filter further.
     */
    static boolean isAttackable(BattleScreen screen, BattleActor actor) {
        if (actor != null && actor != screen.player
                && (actor.id != screen.player.id || actor.type != 0)) {
            if (actor.type != 10 && actor.type != 11
                    && actor.type != 12 && actor.type != 13
                    && actor.type != 100 && actor.type != 126) {
                if (actor.isMonster()) {
                    return ((BattleSprite) actor).hp > 0 && !actor.hidden;
                }
                return !actor.hidden;
            }
            return false;
        }
        return false;
    }
    /**
     * Scores by squared distance from the point to the actor's mid-height. Items get 200 taken off
     * so they win near ties. On an exact tie the earlier actor in the list wins.
     */
    public static BattleActor findNearestTarget(int worldX, int worldY) {
        BattleScreen screen = Game.battleScreen;
        if (screen == null) {
            return null;
        }
        BattleActor nearest = null;
        int best = 1073741824;
        int size = screen.actors.size();
        for (int i = 0; i < size; i++) {
            BattleActor actor = (BattleActor) screen.actors.elementAt(i);
            if (isAttackable(screen, actor) && isInTargetRange(actor, worldX, worldY)) {
                short height = actor.height < 26 ? (short) 26 : actor.height;
                int dx = actor.x - worldX;
                int dy = actor.y - height / 2 - worldY;
                int score = dx * dx + dy * dy;
                if (actor.isItem()) {
                    score -= 200;
                }
                if (score < best) {
                    best = score;
                    nearest = actor;
                }
            }
        }
        return nearest;
    }
    public static boolean stillHasTarget(BattleScreen screen) {
        BattleActor current = target;
        if (current == null) {
            return false;
        }
        // Keeps the target only while it is still selected, visible, in the actor list, alive if a
        // monster, and within 290 px of the player (84100 = 290²). Otherwise the target is
        // cleared.
        boolean ok = screen.selected == current && !current.hidden && screen.actors.contains(current);
        if (ok && current.isMonster()) {
            ok = ((BattleSprite) current).hp > 0;
        }
        if (ok) {
            int dx = current.x - screen.player.x;
            int dy = current.y - screen.player.y;
            ok = dx * dx + dy * dy < 84100;
        }
        if (!ok) {
            target = null;
        }
        return ok;
    }
    public static void clearTargets() {
        target = null;
        moveTarget = null;
    }
    /**
     * Returns true whenever an actor is under the point, even when the tap is refused. Returns
     * false only when nothing was hit, which also cancels any walk.
     */
    public static boolean selectTargetAt(BattleScreen screen, int worldX, int worldY) {
        BattleActor best = findNearestTarget(worldX, worldY);
        if (best == null) {
            moveTarget = null;
            return false;
        }
        Game.dragging = false;
        CommandMenu.clearPendingText();
        boolean same = screen.selected == best;
        // A non-NPC type-0 actor that the combat mode does not allow is not selected, but the tap
        // still counts as handled.
        if (best.type == 0 && !best.isNpc()
                && !same && BattleScreen.combatMode != 0
                && !matchesMode(screen, best)) {
            return true;
        }
        screen.selected = best;
        target = best;
        // Items act at once. Most other actors act only on a second tap of the already selected
        // actor, through key slot 5.
        if (best.isItem()) {
            Game.keyPressed[5] = true;
            return true;
        }
        if (best.isNpc() || best.type == 2) {
            moveToTarget(screen, best);
            return true;
        }
        if (best.type == 0 && best instanceof GroupState) {
            if (((GroupState) best).shopId != -1) {
                if (same) {
                    Game.keyPressed[5] = true;
                }
                return true;
            }
            // When the player has a faction, outside maps whose id divided by 100 is 3, a
            // protected player is not offered the player menu.
            if (screen.player.factionId > 0 && screen.mapId / 100 != 3 && isProtected(screen, best)) {
                if (same) {
                    Game.keyPressed[5] = true;
                }
                return true;
            }
            screen.openPlayerMenu();
            return true;
        }
        if (same) {
            Game.keyPressed[5] = true;
        }
        return true;
    }
    /**
     * Mode 2 and any unknown mode allow every actor.
     */
    private static boolean matchesMode(BattleScreen screen, BattleActor actor) {
        switch (BattleScreen.combatMode) {
            case 1:
                return actor.pkFlag && !actor.isNpc();
            case 2:
                return true;
            case 3:
                return actor.teamId != screen.player.teamId;
            case 4:
                return actor.clanId != screen.player.clanId;
            default:
                return true;
        }
    }
    private static boolean isProtected(BattleScreen screen, BattleActor actor) {
        return actor.pkFlag || screen.player.pkFlag
                || actor.factionId > 0 && screen.player.factionId > 0 && actor.factionId != screen.player.factionId;
    }
    /**
     * Within 44 px (1936 = 44²) the action fires at once. Otherwise the player walks to 18 px
     * below the actor, or 4 px above if that spot is blocked, and the timeout clock starts.
     */
    static void moveToTarget(BattleScreen screen, BattleActor actor) {
        int dx = actor.x - screen.player.x;
        int dy = actor.y - screen.player.y;
        if (dx * dx + dy * dy <= 1936) {
            moveTarget = null;
            Game.keyPressed[5] = true;
            return;
        }
        moveTarget = actor;
        targetTime = System.currentTimeMillis();
        int walkY = actor.y + 18;
        if (Global.isBlocked(actor.x, walkY, 2)) {
            walkY = actor.y - 4;
        }
        screen.walkTo(actor.x, walkY);
        setMarker(actor.x, walkY);
    }
    /**
     * Cancels without acting if the selection changed, the actor hid, or a dialog or menu opened.
     * Otherwise it acts when within 40 px (1600 = 40²), when no path remains after 500 ms, or
     * after 7 s.
     */
    public static void updateMoveTarget(BattleScreen screen) {
        BattleActor current = moveTarget;
        if (current == null) {
            return;
        }
        if (screen.selected != current || current.hidden || Game.currentDialog != null || Game.menu.visible) {
            moveTarget = null;
            return;
        }
        int dx = current.x - screen.player.x;
        int dy = current.y - screen.player.y;
        long elapsed = System.currentTimeMillis() - targetTime;
        boolean blocked = screen.player.path == null && elapsed > 500L;
        if (dx * dx + dy * dy <= 1600 || blocked || elapsed > 7000L) {
            moveTarget = null;
            screen.player.path = null;
            Game.keyPressed[5] = true;
        }
    }
    /**
     * Follows the same branch order as autoFishStep.
     */
    public static int getFishingState() {
        BattleScreen screen = Game.battleScreen;
        if (screen == null || screen.player == null) {
            return 0;
        }
        if (FishingState.isFishing()) {
            return 3;
        }
        BattleActor selected = screen.selected;
        if (selected != null && (selected.isNpc() || selected.type == 2)) {
            return 1;
        }
        if (selected != null && selected.isItem()) {
            return 2;
        }
        if (selected != null && (selected == target || !selected.isMonster())
                || !FishingState.isNearWater()) {
            return 0;
        }
        return 3;
    }
    /**
     * Priority order: continue fishing, then walk to a selected NPC, then stop on a selection it
     * should not touch. After that it tries an NPC within 72, an item within 64, fishing when near
     * water, and a monster within 120. Selecting an item or a monster returns false without
     * acting.
     */
    public static boolean autoFishStep() {
        BattleScreen screen = activeScreen();
        if (screen == null || Game.currentDialog != null || Game.menu.visible
                || screen.busy || Blocker.isBlocking()) {
            return false;
        }
        if (FishingState.isFishing()) {
            return fishAction();
        }
        BattleActor selected = screen.selected;
        if (selected != null && (selected.isNpc() || selected.type == 2)) {
            moveToTarget(screen, selected);
            return true;
        }
        if (selected != null && (selected == target
                || !selected.isMonster() || !FishingState.isNearWater())) {
            return false;
        }
        if (selected != null) {
            return fishAction();
        }
        BattleActor near = findClosestMatch(screen, 1, 72);
        if (near != null) {
            screen.selected = near;
            target = near;
            moveToTarget(screen, near);
            return true;
        }
        BattleActor attackable = findClosestMatch(screen, 2, 64);
        if (attackable != null) {
            screen.selected = attackable;
            target = attackable;
            return false;
        }
        if (FishingState.isNearWater()) {
            return fishAction();
        }
        BattleActor far = findClosestMatch(screen, 3, 120);
        if (far != null) {
            screen.selected = far;
            target = far;
            return false;
        }
        return false;
    }
    public static boolean isSpecialMode() {
        return GameHud.isTouchHudEnabled();
    }
    public static void resetOnEvent(BattleScreen screen, LineupSlot event) {
        BattleActor selected = screen.selected;
        if (selected != null
                && (selected.isNpc() || selected.isQuestTarget() || selected.type == 2)) {
            // Events of kind 2 leave the selection as it is.
            if (event != null && event.kind == 2) {
                return;
            }
            clearTargets();
            screen.selected = null;
            // Falls back to the nearest monster within 160 px.
            selectFarTarget(screen);
        }
    }
    public static void selectFarTarget(BattleScreen screen) {
        BattleActor far = findClosestMatch(screen, 3, 160);
        if (far != null) {
            screen.selected = far;
            target = far;
        }
    }
    /**
     * Kind 1 matches NPCs or type 2, skipping group shops unless they are quest targets. Kind 2
     * matches items, and any other kind matches monsters. Distance is measured from the player and
     * must be strictly under maxDistance.
     */
    static BattleActor findClosestMatch(BattleScreen screen, int kind, int maxDistance) {
        BattleActor found = null;
        int best = maxDistance * maxDistance;
        int size = screen.actors.size();
        for (int i = 0; i < size; i++) {
            BattleActor actor = (BattleActor) screen.actors.elementAt(i);
            if (isAttackable(screen, actor)) {
                boolean match;
                if (kind == 1) {
                    match = (actor.isNpc() || actor.type == 2)
                            && (!(actor instanceof GroupState)
                                    || ((GroupState) actor).shopId == -1
                                    || actor.isQuestTarget());
                } else if (kind == 2) {
                    match = actor.isItem();
                } else {
                    match = actor.isMonster();
                }
                if (match) {
                    int dx = actor.x - screen.player.x;
                    int dy = actor.y - screen.player.y;
                    int distance = dx * dx + dy * dy;
                    if (distance < best) {
                        best = distance;
                        found = actor;
                    }
                }
            }
        }
        return found;
    }
    public static void setMarker(int worldX, int worldY) {
        markerX = worldX;
        markerY = worldY;
        markerTick = Game.tick;
    }
    /**
     * Shown for 15 ticks after setMarker. An ellipse grows from radius 4 to 18, its colour changes
     * after 7 ticks, and an inner ring is drawn for the first 9 ticks.
     */
    public static void drawMarker(Graphics g) {
        int age = Game.tick - markerTick;
        // the tick counter wraps around
        if (age < 0) {
            age += 10001;
        }
        if (age > 14) {
            return;
        }
        int radius = 4 + age;
        g.setColor(age < 7 ? 16777215 : 11065599);
        g.drawArc(markerX - radius, markerY - radius / 2, radius * 2, radius, 0, 360);
        if (age < 9) {
            int inner = radius / 2 + 1;
            g.setColor(16762916);
            g.drawArc(markerX - inner, markerY - inner / 2, inner * 2, inner, 0, 360);
        }
    }
    /**
     * The newest message goes to slot 0, and the oldest of the three is dropped.
     */
    public static void addMessage(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (int i = messages.length - 1; i > 0; i--) {
            messages[i] = messages[i - 1];
            messageTimes[i] = messageTimes[i - 1];
        }
        messages[0] = text;
        messageTimes[0] = System.currentTimeMillis();
    }
    public static void drawMessages(Graphics g, int startY) {
        long now = System.currentTimeMillis();
        FontInfo font = FontInfo.defaultFont;
        for (int i = 0; i < messages.length; i++) {
            String text = messages[i];
            if (text != null) {
                long age = now - messageTimes[i];
                // Messages expire 2600 ms after being added.
                if (age > 2600L) {
                    messages[i] = null;
                } else {
                    // Text is cut to fit the screen with 16 px margins on each side. The box adds
                    // 16 px of padding.
                    String textShown = PanelRenderer.fitText(font, text, Game.screenWidth - 16 - 16);
                    int width = font.stringWidth(textShown) + 16;
                    int x = Game.centerX - width / 2;
                    // For the first 160 ms a message sits up to 8 px higher and slides down into
                    // place: age 0 gives 8 px, age 100 gives 3 px. When the box starts left of x
                    // 176, the first row is placed no higher than y 64.
                    int y = (x < 176 ? Math.max(startY, 64) : startY) + i * 18 - (int) (age < 160L ? (160L - age) / 20L : 0L);
                    g.setColor(3577390);
                    g.fillRect(x - 1, y - 1, width + 2, 18);
                    // Falls back to a plain rounded box when the skin cannot be drawn.
                    if (!UiDraw.drawSkin(g, 8, x, y, width, 16)) {
                        PanelRenderer.fillRoundRect(g, x, y, width, 16, 2, 2824720);
                    }
                    font.drawString(g, textShown, Game.centerX, y + 1, 2);
                }
            }
        }
    }
}
