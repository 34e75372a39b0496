/*
 * Runs aimed skill shots in player-versus-player fights and syncs them through packets of type
 * 0x8F, whose first byte picks a status update (1), a per-slot skill table (2) or an opponent's
 * shot (0). handleNetMessage fills the shared static state. handleAimInput, update and tryAutoShot
 * move aimState between off, drag aiming, touch aiming and waiting on a slot. releaseShot leaves a
 * pending direction that tryAutoShot later passes to fireShot, which checks level, PP and
 * cooldown, plays the skill at a dummy target, sends it and records a trail that render draws
 * beside the live aim guide.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Ngắm và bắn chiêu trong trận giữa người chơi: đồng bộ phát bắn qua gói -113,
 * vẽ đường ngắm và vệt đạn.
 */
public final class PvpShotController {

    /**
     * Set by any 0x8F packet, and nothing in this class clears it.
     */
    public static boolean online;
    /**
     * Comes from kind-1 status packets. Together with online it turns aim handling on, and assist
     * mode can do the same.
     */
    public static boolean opponentAiming;
    public static String opponentMessage = "";
    /**
     * Counts only shot packets that were built and queued without an exception.
     */
    public static int shotsSent;

    /**
     * Storage key for the assist setting, kept as one byte where 1 means on.
     */
    private static final String ASSIST_KEY = "htbbNgamTay";
    static boolean assistLoaded;
    static boolean assistEnabled;

    // Cấu hình chiêu do server gửi; khi chưa có thì dùng bảng dự phòng
    // trong getSlotParams.
    static final byte[] slotType = new byte[16];
    /**
     * Range per slot id. getSlotParams uses a server entry only when this is positive.
     */
    static final short[] slotDx = new short[16];
    static final short[] slotDy = new short[16];
    static final short[] slotPower = new short[16];
    /**
     * Already multiplied by 3 when stored from the received byte.
     */
    static final short[] slotDuration = new short[16];
    static boolean hasSlots;
    /**
     * Class id at the time the table arrived. getSlotParams ignores the table for any other class.
     */
    static int slotOwner = -1;

    static int aimState; // 0 tắt, 1 kéo ngắm, 2 chờ nút chiêu nhả rồi bắn, 3 ngắm theo điểm chạm
    // Các chiêu theo nhân vật không ngắm bằng kéo.
    static final int[][] AIM_TYPES = {
            {4, 5},
            {4, 5},
            {4, 5, 6, 7},
            {4, 5},
            {4, 5}
    };
    /**
     * Id of the slot being aimed, or -1 when no aim is in progress.
     */
    static int aimSlot = -1;
    static int originX;
    static int originY;
    /**
     * Never below 8. Dragging past this radius arms the cancel zone.
     */
    static int aimRadius;
    static int aimX;
    static int aimY;
    /**
     * Once set, it stays true until beginAim. It separates a drag from a quick tap, and it lets a
     * return inside the radius count as a cancel.
     */
    static boolean dragLeftRadius;
    /**
     * Direction scaled to length about 1000. The pair (0,0) means no direction yet, which later
     * falls back to the player's facing.
     */
    static int aimDirX;
    static int aimDirY;
    /**
     * Set by releaseShot and used up by tryAutoShot or cancelAim.
     */
    static boolean shotPending;
    static int pendingDirX;
    static int pendingDirY;
    /**
     * Makes beginAim use touch aiming (state 3) instead of drag aiming, and lets tryAutoShot enter
     * the waiting state 2.
     */
    public static boolean touchAimAllowed;
    /**
     * -1 means no stored touch point. When set, moveAim aims at it in the waiting state.
     */
    static int pendingAimX = -1;
    static int pendingAimY = -1;
    /**
     * While true, handleAimInput ignores all input.
     */
    public static boolean locked;
    // Kết quả lần thả tay gần nhất: 0 hủy, 1 bắn theo hướng kéo, 2 bắn theo hướng đang đứng.
    public static int releaseMode;
    /**
     * Holds {slot, dirX, dirY} of the last shot fireShot sent.
     */
    public static int[] lastShot;

    /**
     * Reads storage only on the first call. A read failure counts as off and is not retried.
     */
    public static boolean isAssistEnabled() {
        if (!assistLoaded) {
            assistLoaded = true;
            try {
                assistEnabled = SaveStorage.readFirstByte(ASSIST_KEY) == 1;
            } catch (Throwable ignored) {
                assistEnabled = false;
            }
        }
        return assistEnabled;
    }

    /**
     * Stores the setting, and when online also sends a 0x8F packet with first byte 1 followed by
     * the flag.
     */
    public static void setAssistEnabled(boolean enabled) {
        assistEnabled = enabled;
        assistLoaded = true;
        try {
            SaveStorage.writeByte(ASSIST_KEY, enabled ? 1 : 0);
        } catch (Throwable ignored) {
        }
        if (online) {
            try {
                CacheEntry2 pkt = new CacheEntry2((byte) 0x8F);
                pkt.getOutput().writeByte(1);
                pkt.getOutput().writeByte(enabled ? 1 : 0);
                GameClient.getInstance().connection.offer(pkt);
                pkt.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Aiming is handled only while online and while either the opponent is aiming or assist is on.
     */
    public static boolean isRemoteControlActive() {
        return online && (opponentAiming || isAssistEnabled());
    }

    /**
     * Returns false only for null or other packet types. Any 0x8F packet returns true, even if
     * parsing fails partway, because read errors are swallowed.
     */
    public static boolean handleNetMessage(CacheEntry2 pkt) {
        if (pkt == null || pkt.type != (byte) 0x8F) {
            return false;
        }
        online = true;
        try {
            DataInputStream in = pkt.getInput();
            byte kind = in.readByte();
            if (kind == 1) { // trạng thái trận giữa người chơi
                // The previous value detects transitions. Starting to aim resets the turn, showing
                // the hint only on a false-to-true change, and stopping cancels the aim and shows
                // a notice.
                boolean prev = opponentAiming;
                opponentAiming = in.readByte() == 1;
                String message = in.readUTF();
                opponentMessage = message == null ? "" : message;
                if (opponentAiming) {
                    resetTurnState(!prev);
                } else if (prev) {
                    cancelAim();
                    try {
                        NoticeClassifier.showNotice("Rời trận giữa người chơi: đánh như thường.", 2, 0, 0);
                    } catch (Throwable ignored) {
                    }
                }
            } else if (kind == 2) { // cấu hình chiêu của server
                // The count is a signed byte, so a negative count reads no entries but still marks
                // the table as received.
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    int slot = in.readByte();
                    int type = in.readByte();
                    int dx = in.readShort();
                    int dy = in.readShort();
                    int power = in.readShort();
                    // The unsigned byte is multiplied by 3, so 40 becomes 120.
                    int duration = (in.readByte() & 0xFF) * 3;
                    in.readByte(); // byte không dùng
                    // Entries with an out-of-range slot are still read in full, so the stream
                    // stays aligned. They are just not stored.
                    if (slot >= 0 && slot < slotType.length) {
                        slotType[slot] = (byte) type;
                        slotDx[slot] = (short) dx;
                        slotDy[slot] = (short) dy;
                        slotPower[slot] = (short) power;
                        slotDuration[slot] = (short) duration;
                    }
                }
                hasSlots = true;
                slotOwner = currentTeam();
            } else if (kind == 0) { // đối thủ vừa bắn
                applyRemoteShot(in);
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Returns 0 when the world or player cannot be reached.
     */
    static int currentTeam() {
        try {
            return Game.world.player.classId;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Stops auto battle and clears dialog, pause and any queued action, so nothing left from before blocks the
     * aiming turn.
     */
    static void resetTurnState(boolean showHint) {
        // Each guarded step fails on its own, so the flags below are still cleared.
        try {
            if (AutoBattle.running) {
                AutoBattle.stop(true);
            }
        } catch (Throwable ignored) {
        }
        GameWorld.dialogOpen = false;
        GameWorld.paused = false;
        try {
            GameWorld battle = Game.world;
            if (battle != null) {
                battle.pendingAction = null;
            }
        } catch (Throwable ignored) {
        }
        if (showHint) {
            try {
                // A non-empty server message replaces the default hint.
                NoticeClassifier.showNotice(opponentMessage.length() > 0 ? opponentMessage
                        : "Trận giữa người chơi: kéo chiêu để ngắm, thả tay để bắn.",
                        2, 0, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The packet holds kind 0, a slot byte and four shorts. writeShort keeps only the low 16 bits
     * of each value.
     */
    static void sendShot(int slotId, int originX, int originY, int dx, int dy) {
        try {
            CacheEntry2 pkt = new CacheEntry2((byte) 0x8F);
            pkt.getOutput().writeByte(0);
            pkt.getOutput().writeByte(slotId);
            pkt.getOutput().writeShort(originX);
            pkt.getOutput().writeShort(originY);
            pkt.getOutput().writeShort(dx);
            pkt.getOutput().writeShort(dy);
            GameClient.getInstance().connection.offer(pkt);
            pkt.close();
            shotsSent++;
        } catch (Throwable ignored) {
        }
    }

    /**
     * True when the slot is in the team's list of slots that are not drag-aimed. A team outside
     * 0..4 gives false.
     */
    static boolean isValidAimType(int team, int slot) {
        if (team < 0 || team >= AIM_TYPES.length) {
            return false;
        }
        for (int i = 0; i < AIM_TYPES[team].length; i++) {
            if (AIM_TYPES[team][i] == slot) {
                return true;
            }
        }
        return false;
    }

    /** @return {kiểu, tầm, độ rộng, tốc độ, góc/thời lượng}. */
    public static int[] getSlotParams(int team, int slotId) {
        // The server table is used only once received, for the same class, for an in-range slot
        // with positive range.
        if (hasSlots && slotOwner == team && slotId >= 0 && slotId < slotType.length
                && slotDx[slotId] > 0) {
            return new int[]{slotType[slotId], slotDx[slotId], slotDy[slotId],
                    slotPower[slotId], slotDuration[slotId]};
        }
        // Falls back to 64 if ShotCalc throws, and never goes below 24. A computed range of 10
        // becomes 24.
        int range = 64;
        try {
            range = ShotCalc.getRange((byte) slotId, (byte) team);
        } catch (Throwable ignored) {
        }
        if (range < 24) {
            range = 24;
        }
        // Listed slots become full-circle type 4 shots.
        if (isValidAimType(team, slotId)) {
            return new int[]{4, range, 32, 0, 360};
        }
        // Dự phòng khi server chưa gửi cấu hình chiêu.
        switch (slotId) {
            case 0:
                if (team == 2 || team == 4) return new int[]{0, range, 16, 420, 30};
                return new int[]{2, range, 24, 0, 100};
            case 1: return new int[]{0, range, 20, 480, 30};
            case 2:
                return new int[]{1, range, 24, 0, 30};
            case 3: return new int[]{2, range, 32, 0, 70};
            default: return new int[]{3, range, 64, 0, 360};
        }
    }

    public static boolean isAiming() {
        return aimState != 0;
    }

    /**
     * Returns true when it has consumed the pointer this call.
     */
    public static boolean handleAimInput(GameWorld battle) {
        if (locked || battle == null) {
            return false;
        }
        if (!isRemoteControlActive()) {
            // Only states 1 and 3 are dropped here. Cancelling state 2 is left to update.
            if (aimState == 1 || aimState == 3) {
                cancelAim();
            }
            return false;
        }
        if (aimState == 1 || aimState == 3) {
            // Either the release flag or a pointer that is no longer held ends the drag.
            if (Game.pointerReleased || !Game.pointerHeld) {
                releaseShot(Game.pointerX, Game.pointerY);
                Game.pointerReleased = false;
                Game.pointerHeld = false;
                try {
                    GameHud.resetSelection();
                } catch (Throwable ignored) {
                }
            } else {
                moveAim(Game.pointerX, Game.pointerY);
            }
            return true;
        }
        // A new aim starts only from a press that lands on a HUD target laid out as {slot,
        // originX, originY, radius}.
        if (aimState == 0 && Game.pointerHeld && !Game.pointerReleased) {
            int[] target = GameHud.hudTargetAt(battle, Game.pressX, Game.pressY);
            if (target != null) {
                int slot = findSlotIndex(battle, target[0]);
                // findSlotIndex turns the action slot into a skill id. Type 4 skills and listed
                // slots are not drag-aimed.
                if (slot >= 0 && getSlotParams(battle.player.classId, slot)[0] != 4
                        && !isValidAimType(battle.player.classId, slot)) {
                    beginAim(target[0], target[1], target[2], target[3]);
                    moveAim(Game.pointerX, Game.pointerY);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The direction is zeroed, so releasing before any move fires along the facing direction.
     */
    public static void beginAim(int slotId, int originX, int originY, int radius) {
        aimSlot = slotId;
        aimState = touchAimAllowed ? 3 : 1;
        PvpShotController.originX = originX;
        PvpShotController.originY = originY;
        aimRadius = Math.max(8, radius);
        aimX = originX;
        aimY = originY;
        dragLeftRadius = false;
        aimDirX = 0;
        aimDirY = 0;
    }

    /**
     * State 1 uses the drag vector from the origin. States 2 and 3 turn the touch point into a
     * direction from the character.
     */
    public static void moveAim(int x, int y) {
        if (aimState == 0) {
            return;
        }
        aimX = x;
        aimY = y;
        int dx = x - originX;
        int dy = y - originY;
        if ((aimState == 1 || aimState == 3) && dx * dx + dy * dy > aimRadius * aimRadius) {
            dragLeftRadius = true;
        }
        // A null result, from movement under 3 px or a failed conversion, keeps the previous
        // direction.
        int[] dir = aimState == 1 ? normalizeVector(dx, dy) : screenToAimVector(x, y);
        if (dir != null) {
            aimDirX = dir[0];
            aimDirY = dir[1];
        }
    }

    /**
     * Chuyển một điểm chạm trên màn hình sang vector hướng tính từ nhân vật.
     */
    static int[] screenToAimVector(int touchX, int touchY) {
        // The vector is measured from 12 px above the player, the same start point as the aim line
        // and trails. Any failure returns null.
        try {
            PlayerState me = Game.world.player;
            int targetX = AutoTarget.toScreenX(touchX);
            int targetY = AutoTarget.toScreenY(touchY);
            int mouthY = me.y - 12;
            int[] raw = normalizeVector(targetX - me.x, targetY - mouthY);
            return raw;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scales the vector to length about 1000 with truncating division. (3,4) has length 5 and
     * gives (600,800), while (1,2) has squared length 5, which is under 9, and gives null.
     */
    public static int[] normalizeVector(int dx, int dy) {
        long len2 = (long) dx * dx + (long) dy * dy;
        if (len2 < 9) {
            return null;
        }
        // isqrt returns at least 1 here, so the division cannot be by zero.
        int len = isqrt(len2);
        return new int[]{dx * 1000 / len, dy * 1000 / len};
    }

    /**
     * The double estimate is corrected both ways to the exact floor root. For example, n=8 gives
     * 2, and n of 0 or less gives 0.
     */
    static int isqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long x = (long) Math.sqrt((double) n);
        while (x * x > n) {
            x--;
        }
        while ((x + 1L) * (x + 1L) <= n) {
            x++;
        }
        return (int) Math.max(1L, x);
    }

    /**
     * True only after the drag has left the radius and come back inside it.
     */
    public static boolean isInCancelZone() {
        if (aimState != 1 && aimState != 3) {
            return false;
        }
        int dx = aimX - originX;
        int dy = aimY - originY;
        return dragLeftRadius && dx * dx + dy * dy <= aimRadius * aimRadius;
    }

    public static boolean releaseShot(int x, int y) {
        if (aimState == 0) {
            return false;
        }
        // The final point is applied before the cancel and direction are read. The aim state is
        // cleared even when the shot is cancelled.
        moveAim(x, y);
        int slot = aimSlot;
        boolean cancel = isInCancelZone();
        // A quick tap is a drag or touch aim that never left the radius. In state 2 it is never a
        // quick tap.
        boolean quickTap = (aimState == 1 || aimState == 3) && !dragLeftRadius;
        int dx = aimDirX;
        int dy = aimDirY;
        aimState = 0;
        aimSlot = -1;
        if (cancel) {
            releaseMode = 0;
            return false;
        }
        shotPending = true;
        if (!quickTap && (dx != 0 || dy != 0)) {
            releaseMode = 1;
            pendingDirX = dx;
            pendingDirY = dy;
        } else {
            // Chạm nhanh hoặc chưa có hướng: bắn theo hướng nhân vật đang đứng.
            releaseMode = 2;
            pendingDirX = 0;
            pendingDirY = 0;
        }
        // Marks the slot as used only when it falls within Game.slotUsed.
        if (slot >= 0 && slot < Game.slotUsed.length) {
            Game.slotUsed[slot] = true;
        }
        return true;
    }

    /**
     * Also drops a pending shot. releaseMode resets only if an aim was active, which is what the
     * method returns.
     */
    public static boolean cancelAim() {
        boolean had = aimState != 0;
        aimState = 0;
        aimSlot = -1;
        shotPending = false;
        if (had) {
            releaseMode = 0;
        }
        return had;
    }

    public static void update() {
        // A dialog that opens while the opponent is aiming is closed again, without the hint.
        if (opponentAiming && online && GameWorld.dialogOpen) {
            resetTurnState(false);
        }
        if (aimState == 2) {
            if (!isRemoteControlActive()) {
                cancelAim();
                return;
            }
            // In state 2, the shot is released once the aim slot's slotReady entry turns false.
            if (aimSlot >= 0 && aimSlot < Game.slotReady.length && !Game.slotReady[aimSlot]) {
                if (pendingAimX >= 0) {
                    moveAim(pendingAimX, pendingAimY);
                }
                releaseShot(aimX, aimY);
            }
        } else if (aimState != 0 && !isRemoteControlActive()) {
            cancelAim();
        }
    }

    /**
     * slotId indexes Game.slotReady and becomes the aim slot, while absoluteSlot picks the
     * parameters and the fired skill. It returns false only when it leaves the slot to the caller.
     */
    public static boolean tryAutoShot(GameWorld battle, int slotId, int absoluteSlot,
            boolean aimStable, boolean touchThisSlot) {
        if (!isRemoteControlActive() || !aimStable || touchThisSlot || battle == null
                || battle.player == null) {
            return false;
        }
        int team = battle.player.classId;
        if (isValidAimType(team, absoluteSlot) || getSlotParams(team, absoluteSlot)[0] == 4) {
            return false;
        }
        // A shot queued by releaseShot always wins. Otherwise a ready slot with touch aim enters
        // the waiting state, and anything else fires along the facing direction.
        if (shotPending) {
            shotPending = false;
            fireShot(battle, absoluteSlot, pendingDirX, pendingDirY);
            return true;
        } else if (touchAimAllowed && aimState == 0 && Game.slotReady != null
                && slotId >= 0 && slotId < Game.slotReady.length && Game.slotReady[slotId]) {
            aimSlot = slotId;
            aimState = 2;
            dragLeftRadius = true;
            aimDirX = 0;
            aimDirY = 0;
            if (pendingAimX >= 0) {
                moveAim(pendingAimX, pendingAimY);
            }
            return true;
        }
        fireShot(battle, absoluteSlot, 0, 0);
        return true;
    }

    /**
     * Gives length-1000 vectors that reverse quadrantOf: 1 is (0,-1000), 2 is (-1000,0), 3 is
     * (1000,0) and any other value is (0,1000).
     */
    public static int[] directionOffset(int facing) {
        int large = 1000;
        switch (facing) {
            case 1:
                return new int[]{0, -large};
            case 2:
                return new int[]{-large, 0};
            case 3:
                return new int[]{large, 0};
            default:
                return new int[]{0, large};
        }
    }

    /**
     * Ties go to the horizontal codes, so (0,0) gives 3. For example, (500,-800) gives 1.
     */
    public static short quadrantOf(int dx, int dy) {
        if (Math.abs(dx) < Math.abs(dy)) {
            return (short) (dy > 0 ? 0 : 1);
        }
        return (short) (dx < 0 ? 2 : 3);
    }

    /**
     * Bước 4px theo hướng bắn đến khi gặp điểm bị chặn; trả về khoảng trống
     * cuối cùng, hoặc maxDistance nếu không bị chặn.
     */
    static int findClearDistance(int fromX, int fromY, int dx, int dy, int maxDistance) {
        // Tests every 4 px along the direction. A block at 12 returns 8, a block at 4 returns 0,
        // and a maxDistance under 4 is returned without any test.
        for (int distance = 4; distance <= maxDistance; distance += 4) {
            int testX = fromX + dx * distance / 1000;
            int testY = fromY + dy * distance / 1000;
            boolean blocked;
            try {
                blocked = TileMap.hasFlag(testX, testY, 2);
            } catch (Throwable ignored) {
                blocked = false;
            }
            if (blocked) {
                return Math.max(0, distance - 4);
            }
        }
        return maxDistance;
    }

    /**
     * All checks run before any state changes: dead state 3 or stunned, level, PP, then cooldown.
     */
    public static boolean fireShot(GameWorld battle, int slot, int dirX, int dirY) {
        PlayerState me = battle.player;
        if (me.state == 3 || me.stunned) {
            return false;
        }
        int[] dir = dirX == 0 && dirY == 0 ? directionOffset(me.facing)
                : new int[]{dirX, dirY};

        byte level;
        try {
            level = GroupState.skillLevels[slot];
        } catch (Throwable ignored) {
            level = 1;
        }
        // Slot 0 may fire at level 0 and is played as level 1.
        if (level <= 0 && slot != 0) {
            return false;
        }

        int cost;
        try {
            cost = ShotCalc.getPpCost(slot, level, me.classId);
        } catch (Throwable ignored) {
            cost = 0;
        }
        if (cost > me.pp) {
            try {
                NoticeClassifier.showNotice("Không đủ PP", 1, 0, 0);
            } catch (Throwable ignored) {
            }
            return false;
        }
        long now = System.currentTimeMillis();
        // Cooldown is checked only for slots inside cooldownStart.
        if (slot < me.cooldownStart.length && now - me.cooldownStart[slot] <= me.cooldownDuration[slot]) {
            return false;
        }

        if (me.state == 1) {
            battle.moveTo(me.x, me.y);
            me.needsRefresh = true;
        }
        me.facing = quadrantOf(dir[0], dir[1]);
        int[] params = getSlotParams(me.classId, slot);
        int clearDistance = findClearDistance(me.x, me.y, dir[0], dir[1], params[1]);
        // Type 2 flies only two thirds of the clear distance, so 90 becomes 60. The trail still
        // uses the full clear distance.
        int flightRange = params[0] == 2 ? clearDistance * 2 / 3 : clearDistance;

        Sprite3 dummy = createProjectile(me.x + dir[0] * flightRange / 1000,
                me.y + dir[1] * flightRange / 1000);
        CombatResult localResult = new CombatResult();
        localResult.power = 2000000;
        // PP is taken before performAction, so it stays spent even if that call throws. The
        // cooldown is stored only when the call returns.
        me.pp -= cost;
        try {
            me.performAction(dummy, localResult, (byte) slot, level <= 0 ? (byte) 1 : level);
            me.cooldownStart[slot] = now;
            me.cooldownDuration[slot] = ShotCalc.getCooldown((byte) slot, me.classId,
                    level <= 0 ? 1 : (int) level);
        } catch (Throwable ignored) {
        }
        // The queued action is cleared so it does not run after the shot.
        battle.pendingAction = null;
        sendShot(slot, me.x, me.y, dir[0], dir[1]);
        try {
            me.finishAction();
        } catch (Throwable ignored) {
        }
        recordTrajectory(me.x, me.y, dir[0], dir[1], clearDistance, params);
        lastShot = new int[]{slot, dir[0], dir[1]};
        return true;
    }

    /**
     * A NoOpSprite with id -32000 on team 1 serves as the target at the end of the shot path.
     */
    static Sprite3 createProjectile(int x, int y) {
        // Mục tiêu giả đặt tại điểm cuối đường bắn.
        Sprite3 dummy = new NoOpSprite();
        dummy.x = (short) x;
        dummy.y = (short) y;
        dummy.size = 16;
        dummy.teamId = 1;
        dummy.layer = 1;
        dummy.id = -32000;
        return dummy;
    }

    /**
     * The whole record is read before any check, so the stream is consumed either way. An echo of
     * the player's own shot is ignored.
     */
    static void applyRemoteShot(DataInputStream in) throws IOException {
        short owner = in.readShort();
        int slot = in.readByte();
        int x = in.readShort();
        int y = in.readShort();
        int dx = in.readShort();
        int dy = in.readShort();
        int range = in.readShort();
        int type = in.readByte();
        int width = in.readShort();
        int speed = in.readShort();
        int duration = (in.readByte() & 0xFF) * 3;
        GameWorld battle = Game.world;
        if (battle == null || battle.player == null || owner == battle.player.id) {
            return;
        }
        Sprite3 actor = battle.findObject(owner);
        // Only GroupState actors play the skill, but a trail is recorded for any other owner, even
        // one not found.
        if (actor instanceof GroupState) {
            GroupState enemy = (GroupState) actor;
            enemy.facing = quadrantOf(dx, dy);
            int flightRange = type == 2 ? range * 2 / 3 : range;
            CombatResult localResult = new CombatResult();
            localResult.power = 2000000;
            try {
                enemy.performAction(createProjectile(x + dx * flightRange / 1000,
                        y + dy * flightRange / 1000), localResult, (byte) slot, (byte) 1);
            } catch (Throwable ignored) {
            }
        }
        recordTrajectory(x, y, dx, dy, range,
                new int[]{type, range, width, speed, duration});
    }

    /**
     * Holds at most 13 trails, because the oldest is dropped only once there are more than 12.
     */
    static final Vector trajectories = new Vector();

    static void recordTrajectory(int x, int y, int dx, int dy, int range, int[] params) {
        if (trajectories.size() > 12) {
            trajectories.removeElementAt(0);
        }
        // Layout is x, y−12, dx, dy, range, type, width, speed, duration and a 31-bit millisecond
        // stamp that stays non-negative.
        trajectories.addElement(new int[]{x, y - 12, dx, dy, range, params[0], params[2],
                params[3], params[4], (int) (System.currentTimeMillis() & 0x7fffffff)});
    }

    public static void render(Graphics g, GameWorld battle) {
        try {
            renderTrajectories(g);
            if (aimState != 0 && battle != null && battle.player != null) {
                renderAim(g, battle);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Goes backwards so that removing an entry does not skip the next one.
     */
    static void renderTrajectories(Graphics g) {
        int now = (int) (System.currentTimeMillis() & 0x7fffffff);
        for (int i = trajectories.size() - 1; i >= 0; i--) {
            int[] trail = (int[]) trajectories.elementAt(i);
            int speed = trail[7];
            // Only types 0 and 1 with a speed travel. Range 120 at speed 480 takes 250 ms and is
            // kept until 500 ms. Other types show at full range for 250 ms.
            int travelTime = speed > 0 && (trail[5] == 0 || trail[5] == 1)
                    ? trail[4] * 1000 / speed : 0;
            int elapsed = now - trail[9];
            // A negative elapsed time, after the stamp wraps, drops the trail.
            if (elapsed < 0 || elapsed > travelTime + 250) {
                trajectories.removeElementAt(i);
                continue;
            }
            int traveled = travelTime <= 0 ? trail[4]
                    : Math.min(trail[4], speed * elapsed / 1000);
            int bx = trail[0] + trail[2] * traveled / 1000;
            int by = trail[1] + trail[3] * traveled / 1000;
            g.setColor(0xF2C54E);
            if (trail[5] == 3) { // vòng tròn quanh điểm đạn
                int r = trail[6] / 2;
                g.drawArc(bx - r, by - r, 2 * r, 2 * r, 0, 360);
                continue;
            }
            // Line width is the skill width divided by 10, kept within 1..3, and the tail starts
            // 24 px behind the head.
            int width = Math.max(1, Math.min(3, trail[6] / 10));
            int backDistance = Math.max(0, traveled - 24);
            int tx = trail[0] + trail[2] * backDistance / 1000;
            int ty = trail[1] + trail[3] * backDistance / 1000;
            for (int side = -width / 2; side <= width / 2; side++) {
                g.drawLine(tx + side, ty, bx + side, by);
                g.drawLine(tx, ty + side, bx, by + side);
            }
            g.fillArc(bx - 3, by - 3, 6, 6, 0, 360);
        }
    }

    static void renderAim(Graphics g, GameWorld battle) {
        PlayerState me = battle.player;
        // aimSlot is mapped to its skill id before the parameters are looked up. An unknown slot
        // draws nothing.
        int index = findSlotIndex(battle, aimSlot);
        if (index < 0) {
            return;
        }
        int[] params = getSlotParams(me.classId, index);
        int[] dir = aimDirX == 0 && aimDirY == 0 ? directionOffset(me.facing)
                : new int[]{aimDirX, aimDirY};
        int ox = me.x;
        int oy = me.y - 12;
        // The clear distance is probed from the player's feet, while the line is drawn from 12 px
        // above.
        int dist = findClearDistance(me.x, me.y, dir[0], dir[1], params[1]);
        int color = isInCancelZone() ? 0xC83220 : 0xF8AE44;
        int ex = ox + dir[0] * dist / 1000;
        int ey = oy + dir[1] * dist / 1000;
        // (px, py) is the direction turned 90 degrees, still about 1000 long, and is used for the
        // side offsets.
        int px = -dir[1], py = dir[0];
        g.setColor(0x1B0E06); // bóng của đường ngắm
        g.drawLine(ox + 1, oy + 1, ex + 1, ey + 1);
        g.setColor(color);
        switch (params[0]) {
            // Draws a cone: two edge rays turned by plus and minus half the angle, and an arc.
            // dir[1] is negated because drawArc counts angles counterclockwise while screen y
            // grows downward. With dir (1000,0) and angle 70, the arc starts at −35 and spans 70.
            case 2: {
                double rad = Math.toRadians(params[4] / 2.0);
                for (int side = -1; side <= 1; side += 2) {
                    double ca = Math.cos(rad * side), sa = Math.sin(rad * side);
                    int rx = (int) (dir[0] * ca - dir[1] * sa);
                    int ry = (int) (dir[0] * sa + dir[1] * ca);
                    g.drawLine(ox, oy, ox + rx * dist / 1000, oy + ry * dist / 1000);
                }
                int half = params[4] / 2;
                g.drawArc(ox - dist, oy - dist, dist * 2, dist * 2,
                        angleDegrees(dir[0], -dir[1]) - half, params[4]);
                break;
            }
            case 3: {
                // Draws an area circle of half the skill width at the end point, stroked twice.
                int radius = params[2] / 2;
                drawDashedLine(g, ox, oy, ex, ey);
                g.drawArc(ex - radius, ey - radius, radius * 2, radius * 2, 0, 360);
                g.drawArc(ex - radius + 1, ey - radius + 1, radius * 2 - 2,
                        radius * 2 - 2, 0, 360);
                break;
            }
            default: {
                // Khung chữ nhật theo độ rộng chiêu, đường tâm nét đứt và mũi tên ở đầu.
                int radius = params[2] / 2;
                int ux = px * radius / 1000, uy = py * radius / 1000;
                g.drawLine(ox + ux, oy + uy, ex + ux, ey + uy);
                g.drawLine(ox - ux, oy - uy, ex - ux, ey - uy);
                g.drawLine(ex + ux, ey + uy, ex - ux, ey - uy);
                drawDashedLine(g, ox, oy, ex, ey);
                int head = 10;
                int bx = ex - dir[0] * head / 1000, by = ey - dir[1] * head / 1000;
                g.fillTriangle(ex, ey, bx + px * 6 / 1000, by + py * 6 / 1000,
                        bx - px * 6 / 1000, by - py * 6 / 1000);
                break;
            }
        }
    }

    /**
     * Approximates atan for the ratio q in [0,1], then folds the result into the right octant.
     * (1000,0) gives 0, (1000,1000) gives 45, (0,1000) gives 90 and (−1,0) gives 180.
     */
    public static int angleDegrees(int x, int y) {
        if (x == 0 && y == 0) {
            return 0;
        }
        int ax = Math.abs(x), ay = Math.abs(y);
        double q = ax >= ay ? ay / (double) ax : ax / (double) ay;
        double a = q * (45 - (q - 1) * (14 + 3.83 * q));
        if (ay > ax) {
            a = 90 - a;
        }
        if (x < 0) {
            a = 180 - a;
        }
        if (y < 0) {
            a = 360 - a;
        }
        int deg = (int) (a + 0.5);
        return deg >= 360 ? deg - 360 : deg;
    }

    static void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2) {
        int dx = x2 - x1, dy = y2 - y1;
        int length = isqrt((long) dx * dx + (long) dy * dy);
        if (length <= 0) {
            return;
        }
        // Draws 5 px dashes with 5 px gaps from the start. A zero length draws nothing.
        for (int pos = 0; pos < length; pos += 10) {
            int end = Math.min(length, pos + 5);
            g.drawLine(x1 + dx * pos / length, y1 + dy * pos / length,
                    x1 + dx * end / length, y1 + dy * end / length);
        }
    }

    /**
     * Maps the action slot through battle.slotIds to the active team's quick slot. It returns a
     * skill id only for type-1 entries, and -1 on any failure.
     */
    public static int findSlotIndex(GameWorld battle, int actionSlot) {
        try {
            LineupSlot slot = PlayerState.quickSlots[GameWorld.activeTeam][battle.slotIds[actionSlot]];
            if (slot == null || slot.type != 1) {
                return -1;
            }
            return slot.getSkillId();
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
