/*
 * Turns taps and HUD buttons into actions on the world screen and chooses which actor the player
 * acts on. The trigger and open methods act only when activeScreen finds the world, with a player,
 * in front; they then open panels or send commands. A tap goes through findNearestTarget and then
 * selectTargetAt. That either presses key slot 5, opens the player menu, or starts a walk through
 * moveToTarget, which updateMoveTarget later ends by pressing slot 5. autoFishStep and the reset
 * methods pick actors by kind with findClosestMatch, and all of these share the static target,
 * moveTarget, tap marker and three-slot message list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AutoTarget {
    /**
     * Actor last chosen by a tap or by automatic selection; stillHasTarget drops it once it is no
     * longer selected, alive, present or within reach.
     */
    private static Sprite3 target;
    /**
     * Actor the player is walking toward. moveToTarget sets it together with targetTime, and
     * updateMoveTarget clears it when the walk ends or is interrupted.
     */
    private static Sprite3 moveTarget;
    private static long targetTime;
    private static int markerX;
    private static int markerY;
    /**
     * Starts far in the past so that, for a non-negative tick, drawMarker sees an age above 14 and
     * draws nothing until setMarker runs.
     */
    private static int markerTick = -100;
    /**
     * The newest message sits at index 0; messageTimes holds each slot's arrival time in
     * milliseconds.
     */
    private static final String[] messages = new String[3];
    private static final long[] messageTimes = new long[3];
    /**
     * Adds GameWorld's static offset; toScreenY does the same for y.
     */
    public static int toScreenX(int worldX) {
        return GameWorld.offsetX + worldX;
    }

    public static int toScreenY(int worldY) {
        return GameWorld.offsetY + worldY;
    }

    /**
     * Null unless the world exists, has a player and is the current screen, so the callers do
     * nothing while another screen is in front.
     */
    private static GameWorld activeScreen() {
        GameWorld screen = Game.world;
        return screen != null && screen.player != null && Game.currentScreen == screen ? screen : null;
    }
    public static void triggerPrimaryAction() {
        GameWorld screen = activeScreen();
        if (screen == null) {
            return;
        }
        // Ignored while a dialog is showing.
        if (Game.dialog == null) {
            MenuPanel.open(0);
        }
    }
    public static void triggerSecondaryAction() {
        GameWorld screen = activeScreen();
        if (screen == null) {
            return;
        }
        // Ignored while a dialog is showing.
        if (Game.dialog == null) {
            QuickMenu.open();
        }
    }
    public static void triggerTouchAction() {
        GameWorld screen = activeScreen();
        if (screen == null) {
            return;
        }
        // In mode 2 the tap does nothing. Otherwise the menu is hidden first and the tap is
        // forwarded as HUD button 33, at the action button's x and the centre button's y.
        if (screen.mode != 2) {
            Game.menu.visible = false;
            GameHud.actOnHudButton(screen, 33, GameHud.actionButtonX(), GameHud.centerButtonY());
        }
    }
    public static void triggerItemUse(int cardId) {
        // The world's player, also while its profile screen is in front (the profile's button).
        GameWorld screen = Game.world;
        if (screen == null || screen.player == null) {
            return;
        }
        // Ignored while a dialog is showing; the menu is hidden before the shop opens on cardId
        // and effect 3 fires.
        if (Game.dialog == null) {
            Game.menu.visible = false;
            ShopUi.getInstance().open(cardId);
            EnvironmentController.fireFx(3);
        }
    }
    /**
     * The profile's "Tiềm năng/Huấn luyện" button: the training screen while training is on, auto
     * fishing while a line is out, otherwise card 2.
     */
    public static void triggerAutoAction() {
        if (SkillData.enabled) {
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
        GameWorld screen = Game.world;
        if (screen == null || screen.player == null) {
            return;
        }
        // Unlike activeScreen, this works while another screen is in front: it first shows the
        // world so that the input box opens over it.
        if (Game.currentScreen != screen) {
            screen.show();
        }
        screen.showInput(screen.player.id, (byte) 7, "Nhập giftcode", 0);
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
        GameClient.getInstance().sendCommand("hst");
    }
    /**
     * Returns true whenever the battle screen is active, even when nothing is sent. The reel
     * command is sent once per bite; away from water the cast is refused with a notice.
     */
    public static boolean fishAction() {
        if (activeScreen() == null) {
            return false;
        }
        if (FishingEffects.isFishing()) {
            if (FishingEffects.isBiting() && FishingEffects.tryHook()) {
                GameClient.getInstance().sendCommand("keocan");
            }
            return true;
        }
        // castLine returning false means the cast was refused; the cast command is sent only after
        // a successful castLine.
        if (!FishingEffects.castLine()) {
            return true;
        }
        GameClient.getInstance().sendCommand("cauca2");
        return true;
    }
    public static boolean canStartFishing() {
        GameWorld screen = Game.world;
        if (screen == null || screen.player == null) {
            return false;
        }
        // A line already out always counts. Otherwise fishing may start only with nothing selected
        // and fish nearby.
        if (FishingEffects.isFishing()) {
            return true;
        }
        return screen.selected == null && FishingEffects.hasFishNearby();
    }
    /**
     * The hit box uses a width of at least 22 and a height of at least 26. For a GroupState the
     * height is at least 40 minus its height offset, and the height is capped at 90. The box spans
     * actor.x ± range/2 + 3 and runs from actor.y - shift - 2 down to actor.y + 8, so it lies
     * mostly above actor.y. Example: width 10 and height 30 at (100, 200) give x 86..114 and y
     * 168..208.
     */
    static boolean isInTargetRange(Sprite3 actor, int worldX, int worldY) {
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
     * Accepts a live actor that is not the player, not a type 0 actor sharing the player's id, and
     * not of type 10, 11, 12, 13, 100 or 126. Monsters also need hp above 0. Items and NPCs pass
     * as well, so callers filter by kind.
     */
    static boolean isAttackable(GameWorld screen, Sprite3 actor) {
        if (actor != null && actor != screen.player
                && (actor.id != screen.player.id || actor.type != 0)) {
            if (actor.type != 10 && actor.type != 11
                    && actor.type != 12 && actor.type != 13
                    && actor.type != 100 && actor.type != 126) {
                if (actor.isMonster()) {
                    return actor.hp > 0 && !actor.dead;
                }
                return !actor.dead;
            }
            return false;
        }
        return false;
    }
    /**
     * Only actors whose hit box holds the point are scored, by squared distance from the point to
     * the actor's middle (y minus half its height, with height at least 26). Items get 200 off, so
     * they win close calls. Example: an item at offset (10, 10) scores 0 and beats a monster at
     * (5, 5), which scores 50. Equal scores keep the earlier actor, and the result is null when
     * there is no world or no hit.
     */
    public static Sprite3 findNearestTarget(int worldX, int worldY) {
        GameWorld screen = Game.world;
        if (screen == null) {
            return null;
        }
        Sprite3 nearest = null;
        // 2^30 lies above any score a nearby actor can reach.
        int best = 1073741824;
        int size = screen.actors.size();
        for (int i = 0; i < size; i++) {
            Sprite3 actor = (Sprite3) screen.actors.elementAt(i);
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
    /**
     * The target stays valid only while it is still the selection, not dead, still in the actor
     * list, has hp above 0 if it is a monster, and is under 290 pixels from the player (84100 is
     * 290 squared). A failed check clears target as a side effect; moveTarget is left alone.
     */
    public static boolean stillHasTarget(GameWorld screen) {
        Sprite3 current = target;
        if (current == null) {
            return false;
        }
        boolean ok = screen.selected == current && !current.dead && screen.actors.contains(current);
        if (ok && current.isMonster()) {
            ok = current.hp > 0;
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
     * Returns false only when the tap hits nothing, which also cancels any walk; every hit returns
     * true, so the tap is consumed.
     */
    public static boolean selectTargetAt(GameWorld screen, int worldX, int worldY) {
        Sprite3 best = findNearestTarget(worldX, worldY);
        if (best == null) {
            moveTarget = null;
            return false;
        }
        Game.pointerDragged = false;
        CommandMenu.clearPendingText();
        boolean same = screen.selected == best;
        // Another player who is not yet selected and does not fit the current combat mode is
        // ignored, yet the tap is still consumed.
        if (best.type == 0 && !best.isNpc()
                && !same && GameWorld.combatMode != 0
                && !matchesMode(screen, best)) {
            return true;
        }
        screen.selected = best;
        target = best;
        // Items are acted on at once through key slot 5, while NPCs and type 2 actors are walked
        // to first.
        if (best.isItem()) {
            Game.keyPressed[5] = true;
            return true;
        }
        if (best.isNpc() || best.type == 2) {
            moveToTarget(screen, best);
            return true;
        }
        // A GroupState player with a shop, or one that isProtected while the player has a faction
        // on a map whose id/100 is not 3, is acted on only by a second tap on the same actor. Any
        // other player opens the player menu.
        if (best.type == 0 && best instanceof GroupState) {
            if (((GroupState) best).shopId != -1) {
                if (same) {
                    Game.keyPressed[5] = true;
                }
                return true;
            }
            if (screen.player.factionId > 0 && screen.mapId / 100 != 3 && isProtected(screen, best)) {
                if (same) {
                    Game.keyPressed[5] = true;
                }
                return true;
            }
            screen.openPlayerMenu();
            return true;
        }
        // Remaining actors are selected by the first tap and acted on by the second.
        if (same) {
            Game.keyPressed[5] = true;
        }
        return true;
    }
    /**
     * Mode 1 admits only flagged non-NPCs, mode 3 only a different team and mode 4 only a
     * different clan; mode 2 and any other value admit everyone.
     */
    private static boolean matchesMode(GameWorld screen, Sprite3 actor) {
        switch (GameWorld.combatMode) {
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
    /**
     * True when either side has pkFlag set, or when both have nonzero factions that differ.
     */
    private static boolean isProtected(GameWorld screen, Sprite3 actor) {
        return actor.pkFlag || screen.player.pkFlag
                || actor.factionId > 0 && screen.player.factionId > 0 && actor.factionId != screen.player.factionId;
    }
    /**
     * Within 44 pixels (1936 is 44 squared) the actor is acted on at once through key slot 5, with
     * no walk. Otherwise the walk aims 18 pixels below the actor, or 4 above it when tile flag 2
     * is set at that spot, and marks the destination.
     */
    static void moveToTarget(GameWorld screen, Sprite3 actor) {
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
        if (TileMap.hasFlag(actor.x, walkY, 2)) {
            walkY = actor.y - 4;
        }
        screen.moveTo(actor.x, walkY);
        setMarker(actor.x, walkY);
    }
    public static void updateMoveTarget(GameWorld screen) {
        Sprite3 current = moveTarget;
        if (current == null) {
            return;
        }
        // Any change of selection, a dead actor, a dialog or an open menu cancels the walk without
        // acting.
        if (screen.selected != current || current.dead || Game.dialog != null || Game.menu.visible) {
            moveTarget = null;
            return;
        }
        int dx = current.x - screen.player.x;
        int dy = current.y - screen.player.y;
        long elapsed = System.currentTimeMillis() - targetTime;
        // A null path more than 500 ms into the walk means the walk has ended short of the actor.
        boolean blocked = screen.player.path == null && elapsed > 500L;
        // Arrival within 40 pixels, a stopped walk or 7 seconds ends the walk, clears the path and
        // presses key slot 5, so the action is tried even after a timeout.
        if (dx * dx + dy * dy <= 1600 || blocked || elapsed > 7000L) {
            moveTarget = null;
            screen.player.path = null;
            Game.keyPressed[5] = true;
        }
    }
    /**
     * Checked in this order: no world gives 0, a line out gives 3, a selected NPC or type 2 actor
     * gives 1, and a selected item gives 2. After that the result is 3 only with fish nearby and
     * either no selection or a selected monster other than target; otherwise it is 0.
     */
    public static int getFishingState() {
        GameWorld screen = Game.world;
        if (screen == null || screen.player == null) {
            return 0;
        }
        if (FishingEffects.isFishing()) {
            return 3;
        }
        Sprite3 selected = screen.selected;
        if (selected != null && (selected.isNpc() || selected.type == 2)) {
            return 1;
        }
        if (selected != null && selected.isItem()) {
            return 2;
        }
        if (selected != null && (selected == target || !selected.isMonster())
                || !FishingEffects.hasFishNearby()) {
            return 0;
        }
        return 3;
    }
    public static boolean autoFishStep() {
        GameWorld screen = activeScreen();
        // Returns false when a dialog, the menu, a busy world or the loading overlay is in the
        // way, and also in the branches that only select an actor.
        if (screen == null || Game.dialog != null || Game.menu.visible
                || screen.busy || LoadingOverlay.loading) {
            return false;
        }
        if (FishingEffects.isFishing()) {
            return fishAction();
        }
        // A line already out goes to fishAction, a selected NPC or type 2 actor is walked to, and
        // a selected monster other than target with fish nearby leads to fishAction. Any other
        // selection stops here.
        Sprite3 selected = screen.selected;
        if (selected != null && (selected.isNpc() || selected.type == 2)) {
            moveToTarget(screen, selected);
            return true;
        }
        if (selected != null && (selected == target
                || !selected.isMonster() || !FishingEffects.hasFishNearby())) {
            return false;
        }
        if (selected != null) {
            return fishAction();
        }
        // With nothing selected, candidates are tried in turn: an NPC or type 2 actor within 72,
        // which is walked to; an item within 64, which is only selected; fish nearby; then a
        // monster within 120, which is only selected.
        Sprite3 near = findClosestMatch(screen, 1, 72);
        if (near != null) {
            screen.selected = near;
            target = near;
            moveToTarget(screen, near);
            return true;
        }
        Sprite3 attackable = findClosestMatch(screen, 2, 64);
        if (attackable != null) {
            screen.selected = attackable;
            target = attackable;
            return false;
        }
        if (FishingEffects.hasFishNearby()) {
            return fishAction();
        }
        Sprite3 far = findClosestMatch(screen, 3, 120);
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
    /**
     * Only a selected NPC, quest target or type 2 actor is dropped, and not for an event of type
     * 2. The nearest monster within 160, if there is one, then takes its place.
     */
    public static void resetOnEvent(GameWorld screen, LineupSlot event) {
        Sprite3 selected = screen.selected;
        if (selected != null
                && (selected.isNpc() || selected.isQuestTarget() || selected.type == 2)) {
            if (event != null && event.type == 2) {
                return;
            }
            clearTargets();
            screen.selected = null;
            selectFarTarget(screen);
        }
    }
    public static void selectFarTarget(GameWorld screen) {
        Sprite3 far = findClosestMatch(screen, 3, 160);
        if (far != null) {
            screen.selected = far;
            target = far;
        }
    }
    /**
     * Kind 1 looks for NPCs and type 2 actors, skipping GroupStates that have a shop unless they
     * are quest targets. Kind 2 looks for items, and any other kind for monsters. The squared
     * distance from the player must be strictly under maxDistance squared: with 72 the bound is
     * 5184, so an actor at offset (60, 40), scoring 5200, is left out. Ties keep the earlier
     * actor.
     */
    static Sprite3 findClosestMatch(GameWorld screen, int kind, int maxDistance) {
        Sprite3 found = null;
        int best = maxDistance * maxDistance;
        int size = screen.actors.size();
        for (int i = 0; i < size; i++) {
            Sprite3 actor = (Sprite3) screen.actors.elementAt(i);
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
    /**
     * Stamps the current tick, so drawMarker shows the rings for ages 0 to 14.
     */
    public static void setMarker(int worldX, int worldY) {
        markerX = worldX;
        markerY = worldY;
        markerTick = Game.tick;
    }
    /**
     * Draws a flattened ring whose half-width is 4 plus the age and whose height is half its
     * width; the colour changes at age 7. While the age is under 9, an inner ring of about half
     * that size is drawn too. Example: age 6 gives a 20 by 10 outer ring and a 12 by 6 inner one.
     */
    public static void drawMarker(Graphics g) {
        int age = Game.tick - markerTick;
        // the tick counter wraps around
        if (age < 0) {
            // Undoes a wrap of a tick counter that cycles through 10001 values.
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
    public static void addMessage(String text) {
        // Null and empty text are ignored. Each new message pushes the others down one slot, and
        // the one in the last slot is lost.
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
        Fonts font = Fonts.light;
        // Slots keep their rows, so a cleared slot leaves a gap instead of moving later messages
        // up.
        for (int i = 0; i < messages.length; i++) {
            String text = messages[i];
            if (text != null) {
                long age = now - messageTimes[i];
                // Messages older than 2600 ms are removed here, during drawing, not when new ones
                // are added.
                if (age > 2600L) {
                    messages[i] = null;
                } else {
                    // The text is cut to the screen width less 32 pixels, and the box is 16 pixels
                    // wider than the cut text.
                    String textShown = PanelRenderer.ellipsize(font, text, Game.screenWidth - 16 - 16);
                    int width = font.stringWidth(textShown) + 16;
                    int x = Game.centerX - width / 2;
                    // Rows are 18 pixels apart from startY, and they start at least at 64 when the
                    // box begins left of x 176. During its first 160 ms a message sits up to 8
                    // pixels higher and slides into place; at age 40 it is 6 pixels up.
                    int y = (x < 176 ? Math.max(startY, 64) : startY) + i * 18 - (int) (age < 160L ? (160L - age) / 20L : 0L);
                    g.setColor(3577390);
                    g.fillRect(x - 1, y - 1, width + 2, 18);
                    // When drawPanel reports failure, a plain rounded rectangle is drawn instead.
                    if (!UiDraw.drawPanel(g, 8, x, y, width, 16)) {
                        PanelRenderer.fillRoundRect(g, x, y, width, 16, 2, 2824720);
                    }
                    font.drawString(g, textShown, Game.centerX, y + 1, 2);
                }
            }
        }
    }
}
