/*
 * Runs an auto-fight session that the client negotiates with the server through packets of type
 * -100. requestStart sends the saved settings and sets pendingStart. handleMessage turns the
 * server's status reply into a session through beginSession, or ends it, and update, called each
 * tick, drives the running session. While running, update either carries out server-issued actions
 * through runAction when options bit 16 is set, or picks targets itself: it uses items, rests,
 * collects drops and fires skills. Movement works by setting Game.keyHeld direction flags, which
 * clearDirection releases; dirForced marks those flags as this code's own so real key presses can
 * be told apart.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class AutoBattle {
    /**
     * Slot indices into player.itemCounts, tried in this order by findItemIndex when HP is low;
     * the first slot with a positive count is used.
     */
    private static final int[] hpItemIds = {94, 93, 22, 21, 3, 2, 1};
    /**
     * Slot indices tried in order for PP recovery, the same way as hpItemIds.
     */
    private static final int[] ppItemIds = {96, 95, 24, 23, 6, 5, 4};
    /**
     * Rows are chosen by player.tier, clamped to 0..4; the skill indices in a row are left out of
     * getDefaultSkills, so tier 2 drops skills 4, 5, 6 and 7.
     */
    private static final byte[][] ballIdsByTier = {
        {4, 5},
        {4, 5},
        {4, 5, 6, 7},
        {4, 5},
        {4, 5}
    };
    /**
     * Set once any -100 packet has been parsed; until then remainingSeconds returns 0 and
     * requestStart skips the options bit 1 check.
     */
    static boolean hasStatus;
    static boolean serverAutoFight;
    /**
     * Seconds left as of statusTime; remainingSeconds counts it down locally between status
     * packets.
     */
    static int remainingTime;
    static int maxTime;
    /**
     * Pixel cap from the server on the range that calcRange sends; zero or less means no cap.
     */
    static int maxRange = 240;
    /**
     * Server bit flags: 1 allows a start, 2 enables item use and sending thresholds, 16 hands
     * movement to runAction, 32 ends the session when the user moves.
     */
    static int options = 15;
    static long statusTime;
    static String statusMessage = "";
    static long lastSentTime;
    /**
     * -1 means no server action is pending; runAction knows types 1 to 4 and treats any other
     * value as a stop.
     */
    private static int actionType = -1;
    private static int targetId;
    private static int actionArg;
    /**
     * Pixel coordinates from the server: a fallback spot for type 1 and the destination for type
     * 4.
     */
    private static int spotX;
    private static int spotY;
    /**
     * Server actions older than 3000 ms from this time are ignored by runAction.
     */
    private static long actionStartTime;
    private static long lastWalkTime;
    public static boolean running;
    /**
     * True between sending command 1 and the server's status reply; update drops it after 6000 ms
     * without an answer.
     */
    static boolean pendingStart;
    static long pendingSince;
    /**
     * Player position when the session began; attack range is measured from here, and resting and
     * idling walk back here.
     */
    private static int homeX;
    private static int homeY;
    /**
     * Map the session began on; update stops the session once the world reports another map id.
     */
    private static int trainingMap = -1;
    private static Sprite3 currentTarget;
    /**
     * A drop being walked to by chaseTarget, kept apart from the enemy in currentTarget.
     */
    private static Sprite3 backupTarget;
    private static long nextAttackTime;
    private static long nextSkillTime;
    private static long nextRefreshTime;
    /**
     * Time until which automation waits after user input; each tick with input pushes it 3000 ms
     * ahead.
     */
    private static long waitUntil;
    /**
     * Time the player was last seen at stuckX/stuckY; zero forces checkStuck to take a fresh
     * sample.
     */
    private static long stuckSince;
    private static long lastTargetPickTime;
    private static int stuckX;
    private static int stuckY;
    private static int stuckCount;
    /**
     * True only while this code holds a direction key, so clearDirection never releases keys the
     * user pressed.
     */
    private static boolean dirForced;
    /**
     * Resting state with hysteresis: it begins below the HP threshold and ends at 80 percent.
     */
    private static boolean healing;
    static String statusLabel = "";
    /**
     * Counts targets lost to death or states 8 and 5, and server targets found unusable;
     * beginSession resets it to zero.
     */
    static int failCount;
    /**
     * Skill order for pickBall; -1 marks an empty slot, and loadConfig and saveConfig store each
     * slot as a letter.
     */
    static final byte[] slotOrder = {-1, -1, -1, -1};
    /**
     * Percentages; saveConfig stores them in tens, so 55 comes back as 50 after a reload.
     */
    static int hpThreshold = 50;
    static int ppThreshold = 30;
    /**
     * 0 turns off collecting; 1 allows type 4 drops, 2 adds other drops except type 3, and 3 adds
     * type 3 when the player is not on water.
     */
    static int catchLevel = 1;
    static final String[] pickupModeLabels = {"Không nhặt", "Thuốc + xu", "Thuốc, xu, đá", "Tất cả"};
    static boolean healEnabled = true;
    /**
     * Tile count times 16 gives pixels in calcRange; a value not in rangeOptions is saved as index
     * 0.
     */
    static int rangeTiles = 15;
    static final int[] rangeOptions = {4, 7, 10, 15, 20};
    static boolean autoRevive;
    static boolean pickupEnabled;
    /**
     * Time HP first reached zero; reset to 0 on any tick with HP above zero.
     */
    private static long deathTime;
    private static boolean configLoaded;
    /**
     * Last key walkTo held; it is kept while its axis still has more than 8 px to go, which stops
     * zig-zagging.
     */
    private static int lastDirection;

    /**
     * Sends command 0, which carries one extra byte of 2.
     */
    public static void start() {
        lastSentTime = System.currentTimeMillis();
        sendCommand(0, 0);
    }

    /**
     * Returns false only for a packet that is not type -100, so other handlers can take it. Any
     * -100 packet returns true, even when reading fails, because the exception is swallowed.
     */
    public static boolean handleMessage(CacheEntry2 packet) {
        if (packet == null || packet.type != -100) {
            return false;
        }
        try {
            DataInputStream in = packet.getInput();
            // sub-type 1 carries a server-directed action, anything else a status update
            if (in.readByte() == 1) {
                // Action layout: type byte, then shorts for target uid, argument, spot x and spot
                // y, then a UTF hint.
                actionType = in.readByte();
                targetId = in.readShort();
                actionArg = in.readShort();
                spotX = in.readShort();
                spotY = in.readShort();
                String hint = in.readUTF();
                actionStartTime = System.currentTimeMillis();
                hasStatus = true;
                // The hint replaces the HUD label only during a session, so a stale hint cannot
                // show before beginSession.
                if (running && hint != null && hint.length() > 0) {
                    statusLabel = hint;
                }
                return true;
            }
            // Status layout: on flag byte, int seconds remaining, int max time, short max range,
            // options byte, then a UTF message.
            boolean newState = in.readByte() != 0;
            remainingTime = in.readInt();
            maxTime = in.readInt();
            maxRange = in.readShort();
            options = in.readByte();
            String text = in.readUTF();
            hasStatus = true;
            serverAutoFight = newState;
            statusTime = System.currentTimeMillis();
            if (text != null && text.length() > 0) {
                statusMessage = text;
            }
            // The server confirmed the pending start, so the session begins at the player's
            // current spot.
            if (newState && pendingStart) {
                pendingStart = false;
                beginSession();
            } else if (!newState) {
                boolean wasActive = running || pendingStart;
                pendingStart = false;
                if (running) {
                    reset();
                }
                if (wasActive && text != null && text.length() > 0) {
                    NoticeHud.showNotice(text, 2);
                }
            }
        } catch (Throwable t) {
        }
        return true;
    }

    /**
     * Example: remainingTime 600 with the status received 90.7 s ago gives 600 - 90 = 510; the
     * result never goes below 0 and only counts down while running.
     */
    static int remainingSeconds() {
        if (!hasStatus) {
            return 0;
        }
        int result = remainingTime;
        if (running) {
            result -= (int) ((System.currentTimeMillis() - statusTime) / 1000L);
        }
        return result < 0 ? 0 : result;
    }

    /**
     * Seconds are dropped: 3725 gives 1 hour and 2 minutes, shown as "1 giờ 02 phút", and 125
     * gives "2 phút".
     */
    static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return new StringBuffer().append(hours).append(" giờ ").append(minutes < 10 ? "0" : "").append(minutes).append(" phút").toString();
        }
        return new StringBuffer().append(minutes).append(" phút").toString();
    }

    static boolean hasHealFlag() {
        return (options & 2) != 0;
    }

    /**
     * Either cancels a running or pending session and tells the server, or asks for a new one.
     */
    public static void toggle() {
        if (running || pendingStart) {
            stop(true);
        } else {
            requestStart();
        }
    }

    /**
     * Loads the saved settings first, so the range and thresholds in command 1 are the user's. It
     * refuses while the Pokémon is down, on a map flagged no-AUTO, or when a received status has
     * options bit 1 clear. The session starts later in handleMessage.
     */
    static void requestStart() {
        loadConfig();
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return;
        }
        if (world.player.hp <= 0) {
            statusMessage = "Pokémon đang gục, hồi sinh rồi bật lại.";
            NoticeHud.showNotice(statusMessage, 2);
            return;
        }
        // A map flagged no-AUTO (-108) refuses with its reason.
        if (MapInfo.showNoAuto(world.mapId)) {
            // MapInfo.showNoAuto shows its own notice, so nothing more is set here.
            return;
        }
        if (hasStatus && (options & 1) == 0) {
            statusMessage = "Tự động đánh đang tạm khoá trên máy chủ.";
            NoticeHud.showNotice(statusMessage, 2);
            return;
        }
        statusMessage = "";
        pendingStart = true;
        pendingSince = System.currentTimeMillis();
        sendCommand(1, calcRange());
    }

    /**
     * Example: 15 tiles give 240 px, which fits a max of 240; 20 tiles give 320 px, which is
     * capped to 240.
     */
    static int calcRange() {
        int tiles = rangeTiles * 16;
        return maxRange > 0 && tiles > maxRange ? maxRange : tiles;
    }

    /**
     * If the world or player is missing, pendingStart is already cleared by the caller and no
     * session begins. The first status refresh is due 20 s later, and the GameWorld auto flags are
     * cleared so nothing from an earlier session stays blocked.
     */
    private static void beginSession() {
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return;
        }
        running = true;
        trainingMap = world.mapId;
        homeX = world.player.x;
        homeY = world.player.y;
        currentTarget = null;
        backupTarget = null;
        healing = false;
        failCount = 0;
        actionType = -1;
        actionStartTime = 0L;
        lastWalkTime = 0L;
        nextRefreshTime = System.currentTimeMillis() + 20000L;
        statusLabel = "bắt đầu";
        GameWorld.autoPaused = false;
        GameWorld.autoMoveBlocked = false;
        GameWorld.autoInputBlocked = false;
    }

    /**
     * Sends command 2 with no reason byte, since range 0 skips it; the server is told only if
     * something was active.
     */
    public static void stop(boolean notify) {
        boolean wasActive = running || pendingStart;
        pendingStart = false;
        reset();
        if (wasActive && notify) {
            sendCommand(2, 0);
        }
    }

    /**
     * Clears per-session state but leaves home, trainingMap and failCount as they were.
     */
    private static void reset() {
        running = false;
        actionType = -1;
        clearDirection();
        currentTarget = null;
        backupTarget = null;
        healing = false;
        statusLabel = "";
    }

    /**
     * The pending timeout is checked before the running test, so a request the server never
     * answers still expires. Each later check ends the tick early, so dying, leaving the map,
     * pauses and user input all take priority over fighting.
     */
    public static void update() {
        AutoFarm.update();
        long now = System.currentTimeMillis();
        if (pendingStart && now - pendingSince > 6000L) {
            pendingStart = false;
            statusMessage = hasStatus ? "Máy chủ không phản hồi Tự động đánh, thử lại sau ít giây." : "Máy chủ chưa hỗ trợ Tự động đánh.";
            NoticeHud.showNotice(statusMessage, 2);
        }
        if (!running) {
            return;
        }
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return;
        }
        PlayerState player = world.player;
        // Command 3 asks the server for a status refresh every 20 s, and the reply updates
        // remainingTime.
        if (now >= nextRefreshTime) {
            nextRefreshTime = now + 20000L;
            sendCommand(3, 0);
        }
        // With autoRevive on, the session waits up to 35 s for a revive before stopping; without
        // it, it stops at once.
        if (player.hp <= 0) {
            if (autoRevive) {
                if (deathTime == 0L) {
                    deathTime = now;
                }
                if (now - deathTime < 35000L) {
                    clearDirection();
                    currentTarget = null;
                    statusLabel = "chờ hồi sinh";
                    return;
                }
            }
            statusMessage = "Pokémon đã gục - Tự động đánh dừng. Hồi sinh rồi bật lại.";
            stop(true);
            return;
        }
        deathTime = 0L;
        if (world.mapId != trainingMap) {
            statusMessage = "Đã rời bãi luyện tập - Tự động đánh dừng.";
            stop(true);
            return;
        }
        // Dialogs, pauses and busy states hold automation and release keys, but the session keeps
        // running.
        if (Game.world != world || Game.dialog != null || Game.world.paused || world.busy) {
            clearDirection();
            statusLabel = "tạm dừng";
            return;
        }
        if (isUserBusy()) {
            // Under options bit 32, moving by hand ends the session and sends command 2 with
            // reason byte 13. Otherwise any user input just pauses for 3 s.
            if ((options & 32) != 0 && isMoving()) {
                statusMessage = "Tự động đánh dừng vì bạn tự di chuyển.";
                pendingStart = false;
                reset();
                sendCommand(2, 13);
                return;
            }
            waitUntil = now + 3000L;
            clearDirection();
        }
        if (now < waitUntil) {
            statusLabel = "chờ bạn";
            return;
        }
        if ((options & 16) != 0) {
            // Server-directed mode skips all local targeting, resting and item logic.
            runAction(world, player, now);
            return;
        }
        // Item use never ends the tick. Resting comes before collecting, and collecting comes
        // before attacking, because each of those returns true once it has taken the tick.
        useItemIfLow(world, player, now);
        if (handleHealing(world, player, now)) {
            return;
        }
        if (chaseTarget(world, player, now)) {
            return;
        }
        attackTarget(world, player, now);
    }

    /**
     * Polls the server with command 4 every 600 ms, or every 300 ms while no action is pending.
     * Setting lastWalkTime to 0 after an action finishes forces a poll on the next tick.
     */
    private static void runAction(GameWorld world, PlayerState player, long now) {
        if (now - lastWalkTime >= 600L || actionType < 0 && now - lastWalkTime >= 300L) {
            lastWalkTime = now;
            sendCommand(4, 0);
        }
        if (actionType < 0 || now - actionStartTime > 3000L) {
            clearDirection();
            statusLabel = "chờ máy chủ";
            return;
        }
        switch (actionType) {
            case 1:
                // Type 1 attacks actor uid targetId. If the actor is absent the player walks to
                // the spot; if it is present but unusable it counts as a failure and the action is
                // dropped.
                Sprite3 found = findEntity(world, 1, targetId);
                if (found == null || !isValidTarget(world, found)) {
                    if (found != null) {
                        failCount++;
                        actionType = -1;
                        lastWalkTime = 0L;
                        clearDirection();
                        return;
                    }
                    walkTo(player, spotX, spotY, now);
                    return;
                }
                currentTarget = found;
                world.selected = found;
                // A negative argument means only approach to within 48 px; otherwise the argument
                // is the skill to fire, at most once every 450 ms.
                if (actionArg < 0) {
                    if (MathUtil.distance(player.x, player.y, found.x, found.y) > 48) {
                        walkTo(player, found.x, found.y, now);
                    } else {
                        clearDirection();
                    }
                    return;
                }
                clearDirection();
                if (now >= nextAttackTime && !player.busy && player.state != 2) {
                    world.useSkill((byte) actionArg);
                    nextAttackTime = now + 450L;
                }
                return;
            case 2:
                clearDirection();
                // Type 2 uses slot actionArg at most once per 1500 ms, which it shares with
                // useItemIfLow. The action is used up even if the slot was empty or still cooling
                // down.
                if (now >= nextSkillTime && actionArg >= 0 && actionArg < player.itemCounts.length && player.itemCounts[actionArg] > 0) {
                    world.useSlot(actionArg);
                    nextSkillTime = now + 1500L;
                }
                actionType = -1;
                lastWalkTime = 0L;
                return;
            case 3:
                Sprite3 item = findEntity(world, actionArg, targetId);
                // Type 3 finds the entity by type actionArg; a visible MovingSprite is already
                // claimed, so the action ends.
                if (item == null || !(item instanceof MovingSprite) || ((MovingSprite) item).visible) {
                    actionType = -1;
                    lastWalkTime = 0L;
                    clearDirection();
                    return;
                }
                if (MathUtil.distance(player.x, player.y, item.x, item.y) <= 30) {
                    clearDirection();
                    // Setting visible marks the drop as claimed, so neither this nor chaseTarget
                    // sends a second pickup.
                    GameClient.getInstance().sendPickup(item.type, item.uid);
                    ((MovingSprite) item).visible = true;
                    actionType = -1;
                    lastWalkTime = 0L;
                    return;
                }
                walkTo(player, item.x, item.y, now);
                return;
            case 4:
                world.selected = null;
                // Type 4 walks to the spot, then stops and cancels any attack once within 20 px.
                if (MathUtil.distance(player.x, player.y, spotX, spotY) > 20) {
                    walkTo(player, spotX, spotY, now);
                } else {
                    clearDirection();
                    world.cancelAttack();
                }
                return;
            default:
                clearDirection();
                world.cancelAttack();
                world.selected = null;
                return;
        }
    }

    /**
     * Linear scan that returns the first actor matching both type and uid, skipping null entries.
     */
    private static Sprite3 findEntity(GameWorld world, int type, int uid) {
        for (int i = 0; i < world.actors.size(); i++) {
            Sprite3 a = (Sprite3) world.actors.elementAt(i);
            if (a == null) {
            } else if (a.type == type && a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    /**
     * Keys 2, 4, 6 and 8 are the four directions; a key this code holds does not count.
     */
    private static boolean isMoving() {
        return isUserKey(2) || isUserKey(4) || isUserKey(6) || isUserKey(8);
    }

    /** A direction key held by the player, not the one walkTo holds. */
    private static boolean isUserKey(int direction) {
        // Example: while walkTo holds key 6, keyHeld[6] reads as not pressed, but a held key 2
        // still counts as the user moving.
        return Game.keyHeld[direction] && !(dirForced && direction == lastDirection);
    }

    /**
     * Follow mode counts as user input only while Game.tileX/tileY is a walkable tile.
     */
    private static boolean isUserBusy() {
        if (isMoving()) {
            return true;
        }
        return Game.followMode && !isBlockedTile(Game.tileX, Game.tileY);
    }

    /**
     * Compares by cross-multiplying instead of dividing: HP 40 of 100 with threshold 50 gives 4000
     * < 5000, so an item is used. PP is tried only when no HP item was used, and only a used item
     * starts the 1500 ms cooldown.
     */
    private static void useItemIfLow(GameWorld world, PlayerState player, long now) {
        if (now < nextSkillTime || !hasHealFlag()) {
            return;
        }
        if (hpThreshold > 0 && player.energy > 0 && player.hp * 100L < (long) player.energy * hpThreshold && tryUseItem(world, player, hpItemIds, now)) {
            nextSkillTime = now + 1500L;
            return;
        }
        if (ppThreshold > 0 && player.maxPp > 0 && player.pp * 100L < (long) player.maxPp * ppThreshold && tryUseItem(world, player, ppItemIds, now)) {
            nextSkillTime = now + 1500L;
        }
    }

    /**
     * Slot indices beyond itemCounts are skipped, and -1 means no slot has a positive count.
     */
    private static int findItemIndex(PlayerState player, int[] slots) {
        for (int i = 0; i < slots.length; i++) {
            int index = slots[i];
            if (index < player.itemCounts.length && player.itemCounts[index] > 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Refuses while the item's duration has not passed since player.itemUseTimes, so the caller
     * does not start a cooldown for a use that did not happen.
     */
    private static boolean tryUseItem(GameWorld world, PlayerState player, int[] slots, long now) {
        int index = findItemIndex(player, slots);
        if (index < 0) {
            return false;
        }
        if (GameData.itemDefs != null && index < GameData.itemDefs.length && GameData.itemDefs[index] != null && now - player.itemUseTimes[index] < GameData.itemDefs[index].duration) {
            return false;
        }
        world.useSlot(index);
        return true;
    }

    /**
     * player.energy serves as max HP. Example: threshold 50, HP 45 of 100 and no usable HP item
     * starts resting, which then lasts until 80 percent. With a usable item resting does not
     * start, and a threshold of 0 falls back to resting below 40.
     */
    private static boolean handleHealing(GameWorld world, PlayerState player, long now) {
        if (!healEnabled || player.energy <= 0) {
            healing = false;
            return false;
        }
        int hpPercent = (int) (player.hp * 100L / player.energy);
        int rest = hpThreshold > 0 ? hpThreshold : 40;
        boolean hasItem = hasHealFlag() && hpThreshold > 0 && findItemIndex(player, hpItemIds) >= 0;
        if (!healing && hpPercent < rest && !hasItem) {
            healing = true;
            currentTarget = null;
            world.selected = null;
        }
        if (healing && hpPercent >= 80) {
            healing = false;
        }
        if (!healing) {
            return false;
        }
        // Resting means walking back within 20 px of home and then standing still.
        if (MathUtil.distance(player.x, player.y, homeX, homeY) > 20) {
            walkTo(player, homeX, homeY, now);
            statusLabel = "về hồi phục";
        } else {
            clearDirection();
            statusLabel = new StringBuffer().append("nghỉ hồi phục ").append(hpPercent).append("%").toString();
        }
        return true;
    }

    static int getRange() {
        return calcRange();
    }

    /**
     * Only type 1 actors qualify, and only while alive, not in states 8 or 5, with HP above 0 and
     * still listed in world.actors.
     */
    private static boolean isValidTarget(GameWorld world, Sprite3 actor) {
        return actor != null && actor.type == 1 && !actor.dead && actor.state != 8 && actor.state != 5 && ((Actor) actor).hp > 0 && world.actors.contains(actor);
    }

    /**
     * Range is measured from home, not from the player, so the session stays near where it began.
     */
    private static boolean isInRange(Sprite3 actor) {
        return MathUtil.distance(homeX, homeY, actor.x, actor.y) <= getRange();
    }

    /**
     * Picks the in-range target nearest the player; on a tie the earlier one in world.actors is
     * kept.
     */
    private static Sprite3 findNearestTarget(GameWorld world, PlayerState player) {
        Sprite3 best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < world.actors.size(); i++) {
            Sprite3 candidate = (Sprite3) world.actors.elementAt(i);
            if (!isValidTarget(world, candidate)) {
            } else if (isInRange(candidate)) {
                int distance = MathUtil.distance(player.x, player.y, candidate.x, candidate.y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    private static void attackTarget(GameWorld world, PlayerState player, long now) {
        // A failure counts only when the target died or entered state 8 or 5; an actor that merely
        // left the list is dropped without counting.
        if (currentTarget != null && !isValidTarget(world, currentTarget)) {
            if (((Actor) currentTarget).hp <= 0 || currentTarget.state == 8 || currentTarget.state == 5) {
                failCount++;
            }
            currentTarget = null;
        }
        if (currentTarget != null && !isInRange(currentTarget)) {
            currentTarget = null;
        }
        // After 4 s on one target, a target more than 60 px away is let go so the search can find
        // a closer one.
        if (currentTarget != null && now - lastTargetPickTime > 4000L && MathUtil.distance(player.x, player.y, currentTarget.x, currentTarget.y) > 60) {
            currentTarget = null;
        }
        if (currentTarget == null) {
            currentTarget = findNearestTarget(world, player);
            lastTargetPickTime = now;
        }
        if (currentTarget == null) {
            world.selected = null;
            // With nothing to fight, the player walks back once more than 24 px from home, and
            // otherwise waits there.
            if (MathUtil.distance(player.x, player.y, homeX, homeY) > 24) {
                walkTo(player, homeX, homeY, now);
                statusLabel = "về chỗ cũ";
            } else {
                clearDirection();
                statusLabel = "chờ Pokémon hoang dã";
            }
            return;
        }
        clearDirection();
        world.selected = currentTarget;
        statusLabel = "đang đánh";
        if (now >= nextAttackTime && !player.busy && player.state != 2) {
            byte ball = pickBall(player, now);
            // A negative result means no skill is ready or affordable, so the tick ends without
            // attacking.
            if (ball < 0) {
                return;
            }
            world.useSkill(ball);
            nextAttackTime = now + 450L;
        }
    }

    /**
     * Returns the first skill in order that is learned (level above 0, or skill 0), off cooldown
     * and affordable in PP, or -1 if none is.
     */
    static byte pickBall(PlayerState player, long now) {
        byte[] skills = getSkillOrder(player);
        for (int i = 0; i < skills.length; i++) {
            byte skill = skills[i];
            if (skill >= 0 && skill < GroupState.skillLevels.length && (GroupState.skillLevels[skill] > 0 || skill == 0) && now - player.cooldownStart[skill] > player.cooldownDuration[skill]
                    && ShotCalc.getPpCost(skill, GroupState.skillLevels[skill], player.classId) <= player.pp) {
                return skill;
            }
        }
        return -1;
    }

    // the configured slot order wins; without one the default skill list is used
    static byte[] getSkillOrder(PlayerState player) {
        // Example: slotOrder {2, -1, 0, -1} gives {2, 0}, keeping the configured order and
        // dropping empty slots.
        int count = 0;
        for (int i = 0; i < slotOrder.length; i++) {
            if (slotOrder[i] >= 0) {
                count++;
            }
        }
        if (count > 0) {
            byte[] skills = new byte[count];
            int index = 0;
            for (int i = 0; i < slotOrder.length; i++) {
                if (slotOrder[i] >= 0) {
                    skills[index++] = slotOrder[i];
                }
            }
            return skills;
        }
        return getDefaultSkills(player);
    }

    /**
     * Scans from the highest index down, so later skills come first. Example: six skills, tier 0,
     * skills 0, 1 and 3 learned gives {3, 1, 0}, since 4 and 5 are excluded. A null player gives
     * an empty array.
     */
    public static byte[] getDefaultSkills(PlayerState player) {
        byte count = player == null ? (byte) 0 : player.skillCount();
        byte[] buffer = new byte[count];
        int found = 0;
        for (int i = count - 1; i >= 0; i--) {
            if (!isExcludedSkill(player, i) && i < GroupState.skillLevels.length && (GroupState.skillLevels[i] > 0 || i == 0)) {
                buffer[found++] = (byte) i;
            }
        }
        byte[] skills = new byte[found];
        System.arraycopy(buffer, 0, skills, 0, found);
        return skills;
    }

    private static boolean isExcludedSkill(PlayerState player, int skill) {
        // Out-of-range tiers are clamped: tier 9 uses the last row and a negative tier uses the
        // first.
        byte[] excluded = ballIdsByTier[Math.min(Math.max(0, player.tier), ballIdsByTier.length - 1)];
        for (int i = 0; i < excluded.length; i++) {
            if (excluded[i] == skill) {
                return true;
            }
        }
        return false;
    }

    /**
     * A drop more than 40 px away is ignored while a valid enemy is engaged, but a close one is
     * collected first. It returns true whenever it used the tick, so attackTarget does not run.
     */
    private static boolean chaseTarget(GameWorld world, PlayerState player, long now) {
        if (catchLevel <= 0) {
            return false;
        }
        // A drop that left the list or was already claimed is dropped so a fresh search can run.
        if (backupTarget != null && (!world.actors.contains(backupTarget) || ((MovingSprite) backupTarget).visible)) {
            backupTarget = null;
        }
        if (backupTarget == null) {
            backupTarget = findCatchable(world, player);
        }
        if (backupTarget == null) {
            return false;
        }
        if (currentTarget != null && isValidTarget(world, currentTarget) && MathUtil.distance(player.x, player.y, backupTarget.x, backupTarget.y) > 40) {
            return false;
        }
        if (MathUtil.distance(player.x, player.y, backupTarget.x, backupTarget.y) <= 30) {
            clearDirection();
            MovingSprite ms = (MovingSprite) backupTarget;
            GameClient.getInstance().sendPickup(ms.type, ms.uid);
            ms.visible = true;
            backupTarget = null;
            statusLabel = "nhặt đồ";
            return true;
        }
        walkTo(player, backupTarget.x, backupTarget.y, now);
        statusLabel = "đi nhặt";
        return true;
    }

    /**
     * Searches live, unclaimed MovingSprites in range of home and returns the one nearest the
     * player, allowed by catchLevel.
     */
    private static Sprite3 findCatchable(GameWorld world, PlayerState player) {
        Sprite3 best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < world.actors.size(); i++) {
            Sprite3 candidate = (Sprite3) world.actors.elementAt(i);
            if (candidate instanceof MovingSprite) {
                if (!candidate.isAlive() || ((MovingSprite) candidate).visible) {
                    continue;
                }
                byte type = candidate.type;
                // Example: catchLevel 2 allows type 4 and types other than 3, but type 3 only at
                // level 3 and only while not on water.
                boolean eligible = type == 4 ? catchLevel >= 1 : type == 3 ? catchLevel >= 3 && !player.isOnWater() : catchLevel >= 2;
                if (eligible && isInRange(candidate)) {
                    int distance = MathUtil.distance(player.x, player.y, candidate.x, candidate.y);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    /**
     * When tiles block the straight line, routing is handed to world.moveTo and the keys are
     * released. Otherwise any attack is cancelled and one direction key is held toward the goal.
     */
    private static void walkTo(PlayerState player, int x, int y, long now) {
        boolean clearLine;
        GameWorld world = Game.world;
        if (world != null && TileMap.tileFlags != null) {
            clearLine = PathFinder.hasClearLine(TileMap.tileFlags, TileMap.mapWidth, TileMap.mapHeight, player.x, player.y, x, y);
        } else {
            clearLine = true;
        }
        if (!clearLine) {
            clearDirection();
            world.moveTo(x, y);
            checkStuck(player, now);
            return;
        }
        if (world != null) {
            world.cancelAttack();
        }
        // direction keys: 2 up, 4 left, 6 right, 8 down
        int tx = x - player.x;
        // Example: tx 30 and ty -10 choose 6 by the larger distance; had the last key been 2, it
        // is kept because |ty| is still over 8, unless that tile is blocked.
        int ty = y - player.y;
        int horizontal = tx < 0 ? 4 : 6;
        int vertical = ty < 0 ? 2 : 8;
        int direction = Math.abs(tx) >= Math.abs(ty) ? horizontal : vertical;
        if (lastDirection == horizontal && Math.abs(tx) > 8 || lastDirection == vertical && Math.abs(ty) > 8) {
            if (!isBlockedDir(player, lastDirection)) {
                direction = lastDirection;
            }
        }
        int alternative = direction == horizontal ? vertical : horizontal;
        // Switches to the other axis only when the chosen direction is blocked and the other is
        // open; if both are blocked the chosen key is held anyway.
        if (isBlockedDir(player, direction) && !isBlockedDir(player, alternative)) {
            direction = alternative;
        }
        lastDirection = direction;
        // Releases the previous key first so at most one direction is held at a time.
        clearDirection();
        Game.keyHeld[direction] = true;
        dirForced = true;
        checkStuck(player, now);
    }

    /**
     * Any change of position restarts the sample and the counter. Each 1500 ms without movement
     * releases the keys, and a second such stall in a row also drops both targets so new ones are
     * chosen.
     */
    private static void checkStuck(PlayerState player, long now) {
        if (stuckSince == 0L || player.x != stuckX || player.y != stuckY) {
            stuckSince = now;
            stuckX = player.x;
            stuckY = player.y;
            stuckCount = 0;
            return;
        }
        if (now - stuckSince > 1500L) {
            stuckSince = now;
            clearDirection();
            stuckCount++;
            if (stuckCount >= 2) {
                currentTarget = null;
                backupTarget = null;
            }
        }
    }

    /**
     * Checks the tile next to the player's current 16 px tile in the given direction.
     */
    private static boolean isBlockedDir(PlayerState player, int direction) {
        int tx = player.x / 16 + (direction == 4 ? -1 : direction == 6 ? 1 : 0);
        int ty = player.y / 16 + (direction == 2 ? -1 : direction == 8 ? 1 : 0);
        return isBlockedTile(tx, ty);
    }

    // tiles outside the map or without flags count as blocked
    static boolean isBlockedTile(int tileX, int tileY) {
        // Tiles are stored row by row: width 50 puts (3, 2) at index 103. A flag of 2000000000 or
        // more, or one with bit 2 set, is blocked.
        if (TileMap.tileFlags == null || tileX < 0 || tileY < 0 || tileX >= TileMap.mapWidth || tileY >= TileMap.mapHeight) {
            return true;
        }
        int index = tileY * TileMap.mapWidth + tileX;
        if (index >= TileMap.tileFlags.length) {
            return true;
        }
        int flag = TileMap.tileFlags[index];
        return flag >= 2000000000 || (flag & 2) == 2;
    }

    private static void clearDirection() {
        // Does nothing unless this code holds the keys, so direction keys the user holds are left
        // alone.
        if (!dirForced) {
            return;
        }
        dirForced = false;
        Game.keyHeld[2] = false;
        Game.keyHeld[4] = false;
        Game.keyHeld[6] = false;
        Game.keyHeld[8] = false;
    }

    /**
     * drawStatus runs even with a null timer, and the running flag is passed along.
     */
    static void render(Graphics g, int barWidth) {
        String timer = null;
        // No timer is drawn while AutoFightPanel.autoFighting is set; a pending request shows -1.
        if (!AutoFightPanel.autoFighting) {
            if (pendingStart) {
                timer = AutoHud.formatTimer(-1, null);
            } else if (running) {
                timer = AutoHud.formatTimer(remainingSeconds(), statusLabel);
            }
        }
        AutoHud.drawStatus(g, timer, running, barWidth);
    }

    // format: '1', four slot letters, hp and pp thresholds, pickup level, heal flag, range index, revive and pickup flags
    static void loadConfig() {
        // Runs once per run, even when the read fails or the data is rejected. Example:
        // "1ca--fd210" gives slots {2, 0, -1, -1}, HP 50, PP 30, catch level 2, healing on and
        // range index 0, which is 4 tiles. Shorter data keeps the defaults for the missing
        // trailing fields.
        if (configLoaded) {
            return;
        }
        configLoaded = true;
        try {
            String data = SaveStorage.readString("htbbtd");
            if (data == null || data.length() < 9 || data.charAt(0) != '1') {
                return;
            }
            for (int i = 0; i < slotOrder.length; i++) {
                char c = data.charAt(1 + i);
                slotOrder[i] = c == '-' ? -1 : (byte) (c - 97);
            }
            hpThreshold = (data.charAt(5) - 97) * 10;
            ppThreshold = (data.charAt(6) - 97) * 10;
            catchLevel = data.charAt(7) - 48;
            healEnabled = data.charAt(8) == '1';
            if (data.length() >= 10) {
                // The range digit is clamped to the list, so '9' picks 20 tiles.
                rangeTiles = rangeOptions[Math.min(rangeOptions.length - 1, Math.max(0, data.charAt(9) - 48))];
            }
            if (data.length() >= 11) {
                autoRevive = data.charAt(10) == '1';
            }
            if (data.length() >= 12) {
                pickupEnabled = data.charAt(11) == '1';
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Writes the layout loadConfig reads. Thresholds are stored in tens, and a rangeTiles value
     * not in rangeOptions saves as index 0. Failures are swallowed.
     */
    static void saveConfig() {
        try {
            StringBuffer sb = new StringBuffer("1");
            for (int i = 0; i < slotOrder.length; i++) {
                sb.append(slotOrder[i] < 0 ? '-' : (char) (97 + slotOrder[i]));
            }
            sb.append((char) (97 + hpThreshold / 10)).append((char) (97 + ppThreshold / 10)).append((char) (48 + catchLevel)).append(healEnabled ? '1' : '0');
            int rangeIndex = 0;
            for (int i = 0; i < rangeOptions.length; i++) {
                if (rangeOptions[i] == rangeTiles) {
                    rangeIndex = i;
                }
            }
            sb.append((char) (48 + rangeIndex)).append(autoRevive ? '1' : '0').append(pickupEnabled ? '1' : '0');
            SaveStorage.writeString("htbbtd", sb.toString());
        } catch (Throwable t) {
        }
    }

    /**
     * Every command starts with the action byte. Command 0 adds a byte of 2, command 1 adds the
     * range and settings, command 2 adds a reason byte only when it is positive, and commands 3
     * and 4 send nothing more. Send failures are swallowed.
     */
    private static void sendCommand(int action, int range) {
        try {
            CacheEntry2 packet = new CacheEntry2((byte) -100);
            packet.getOutput().writeByte(action);
            if (action == 0) {
                packet.getOutput().writeByte(2);
            } else if (action == 1) {
                packet.getOutput().writeShort(range);
                packet.getOutput().writeByte(autoRevive ? 1 : 0);
                packet.getOutput().writeByte(2);
                // Thresholds are sent as 0 unless options bit 2 allows item use.
                packet.getOutput().writeByte(hasHealFlag() ? hpThreshold : 0);
                packet.getOutput().writeByte(hasHealFlag() ? ppThreshold : 0);
                packet.getOutput().writeByte(catchLevel);
                packet.getOutput().writeByte(healEnabled ? 1 : 0);
                // The pickup flag is sent only when autoRevive is also on.
                packet.getOutput().writeByte(autoRevive && pickupEnabled ? 1 : 0);
            } else if (action == 2 && range > 0) {
                packet.getOutput().writeByte(range);
            }
            GameClient.getInstance().connection.offer(packet);
            packet.close();
        } catch (Throwable t) {
        }
    }

}
