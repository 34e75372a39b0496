package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Trợ chiến cho điều khiển chạm: chọn và khóa mục tiêu gần nhất, dẫn đường
 * tới mục tiêu, vạch đích khi chạm và các thông báo ngắn trên HUD.
 */
public final class TargetAssist {

    // ----- Lối tắt -----

    /** Trả về GameWorld đang hoạt động, hoặc null nếu không. */
    private static GameWorld getActiveScreen() {
        GameWorld world = Game.world;
        // Returns null when the world is missing, has no player, or is not the active screen.
        // Every shortcut below relies on this gate.
        if (world == null || world.player == null || Game.activeScreen != world) {
            return null;
        }
        return world;
    }

    /** Mở ItemBagScreen (0). */
    public static void activateFirstSkill() {
        if (getActiveScreen() == null || Game.dialog != null) {
            return;
        }
        ItemBagScreen.open(0);
    }

    /** Mở HomeMenu. */
    public static void triggerPrimaryAction() {
        if (getActiveScreen() == null || Game.dialog != null) {
            return;
        }
        HomeMenu.open();
    }

    /** Tắt menu và kích hoạt toolbar của HUD. */
    public static void activateTool() {
        GameWorld world = getActiveScreen();
        if (world == null || world.hud == null || world.hud.toolbar == null) {
            return;
        }
        Game.menu.visible = false;
        world.hud.toolbar.activate();
    }

    /** Tắt menu, chọn mục trong TeamScreen và kích hoạt hiệu ứng 3. */
    public static void useItemSlot(int selectIndex) {
        if (getActiveScreen() == null || Game.dialog != null) {
            return;
        }
        Game.menu.visible = false;
        TeamScreen.getInstance().selectIndex(selectIndex);
        EnvironmentController.triggerEffect(3);
    }

    /** Mở PotentialPanel khi layout sẵn sàng, nếu không thì dùng mục 2. */
    public static void handleActionButton() {
        if (LayoutHelper.isLayoutReady()) {
            PotentialPanel.open();
        } else {
            useItemSlot(2);
        }
    }

    /** Mở ô nhập giftcode. */
    public static void openGiftcodeInput() {
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return;
        }
        if (Game.activeScreen != world) {
            world.enter();
        }
        world.showInput(world.player.mapId, CMD_GIFTCODE, "Nhập giftcode", 0);
    }

    /** Làm mới TeamScreen. */
    public static void openInventory() {
        if (getActiveScreen() == null) {
            return;
        }
        TeamScreen.refresh();
    }

    /** Gửi lệnh "hst". */
    public static void openHistory() {
        if (getActiveScreen() == null) {
            return;
        }
        GameClient.getInstance().sendCommand("hst");
    }

    /**
     * Câu cá: đang câu thì thử kéo cần, nếu không thì thả câu.
     * Trả true khi đang ở GameWorld.
     */
    public static boolean tryFishing() {
        if (getActiveScreen() == null) {
            return false;
        }
        if (FishingEffects.isFishing()) {
            if (FishingEffects.tryHook()) {
                GameClient.getInstance().sendCommand("keocan");
            }
            return true;
        }
        if (!FishingEffects.castLine()) {
            return true;
        }
        GameClient.getInstance().sendCommand("cauca2");
        return true;
    }

    // ----- Trạng thái trợ chiến -----

    /** Có thể dùng hành động tự động: đang câu, hoặc chưa có mục tiêu và thả câu được. */
    public static boolean canUseAutoAction() {
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return false;
        }
        if (FishingEffects.isFishing()) {
            return true;
        }
        return world.target == null && FishingEffects.canCast();
    }

    // ----- Chọn mục tiêu -----

    static boolean isTargetInRange(Sprite3 target, int baseX, int baseY) {
        // The hit box is at least 22 wide and 26 tall. It extends from target.y upward by h.
        int w = target.width < 22 ? 22 : target.width;
        int h = target.height < 26 ? 26 : target.height;
        if (target instanceof Friend) {
            // For a Friend, a small body height can enlarge the box. For example, body height 0
            // gives 40.
            int btHeight = 40 - ((Friend) target).getBodyHeight();
            if (btHeight > h) {
                h = btHeight;
            }
        }
        // Height is capped at 90 so tall sprites do not catch taps far above them.
        if (h > 90) {
            h = 90;
        }
        // With width 10 (raised to 22) the x range is target.x ± 14. The y range runs from
        // target.y − h − 2 to target.y + 8.
        return baseX >= target.x - w / 2 - TARGET_X_MARGIN
                && baseX <= target.x + w / 2 + TARGET_X_MARGIN
                && baseY >= target.y - h - TARGET_Y_ABOVE_MARGIN
                && baseY <= target.y + TARGET_Y_BELOW_MARGIN;
    }

    static boolean isValidTarget(GameWorld world, Sprite3 target) {
        if (target == null || target == world.player) {
            return false;
        }
        // kind 0 objects on the player's own map are never targets.
        if (target.mapId == world.player.mapId && target.kind == 0) {
            return false;
        }
        if (target.kind == 10 || target.kind == 11
                || target.kind == 12 || target.kind == 13
                || target.kind == 100 || target.kind == 126) {
            return false;
        }
        if (target.isActor()) {
            // Actors also need hp above 0, not only a clear dead flag.
            return ((Actor) target).hp > 0 && !target.dead;
        }
        return !target.dead;
    }

    /**
     * Tìm mục tiêu hợp lệ gần điểm chạm nhất trong số các đối tượng mà
     * điểm chạm nằm trên; vật nhặt được được ưu tiên.
     */
    public static Sprite3 findNearestTarget(int baseX, int baseY) {
        GameWorld world = Game.world;
        if (world == null) {
            return null;
        }
        Sprite3 best = null;
        // 2^30 works as "no candidate yet". Squared on-screen distances stay far below it.
        int bestDistance = 1073741824;
        int count = world.objects.size();
        for (int i = 0; i < count; i++) {
            Sprite3 sprite = (Sprite3) world.objects.elementAt(i);
            if (!isValidTarget(world, sprite)
                    || !isTargetInRange(sprite, baseX, baseY)) {
                continue;
            }
            int sh = sprite.height < 26 ? 26 : sprite.height;
            int dx = sprite.x - baseX;
            // Distance is measured to the sprite's vertical middle. With the 26 minimum height,
            // that is 13 above y.
            int dy = (sprite.y - sh / 2) - baseY;
            int distance = dx * dx + dy * dy;
            // Ưu tiên vật nhặt được.
            if (sprite.isLootable()) {
                // The bonus is subtracted from a squared distance. Loot 15 away (225 → 25)
                // therefore beats a non-loot object 10 away (100).
                distance -= TARGET_LOOT_BONUS;
            }
            // Strict "<" keeps the earlier object in the list on ties.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = sprite;
            }
        }
        return best;
    }

    /**
     * Giữ khóa mục tiêu khi nó vẫn là mục tiêu hiện tại, còn sống, còn trong
     * danh sách và còn trong tầm; nếu không thì bỏ khóa.
     */
    public static boolean keepTargetLocked(GameWorld world) {
        Sprite3 target = lastTarget;
        if (target == null) {
            return false;
        }
        boolean keep = world.target == target && !target.dead
                && world.objects.contains(target);
        if (keep && target.isActor()) {
            keep = ((Actor) target).hp > 0;
        }
        if (keep) {
            int dx = target.x - world.player.x;
            int dy = target.y - world.player.y;
            // 84100 = 290², so the lock drops once the target is 290 or more away. Only lastTarget
            // is cleared; world.target is left as it is.
            keep = dx * dx + dy * dy < 84100;
        }
        if (!keep) {
            lastTarget = null;
        }
        return keep;
    }

    /** Xóa mục tiêu đang khóa và mục tiêu dẫn đường. */
    public static void clearTargets() {
        lastTarget = null;
        moveTarget = null;
    }

    /**
     * Chọn mục tiêu tại điểm chạm. Trả false khi không có mục tiêu ở đó,
     * true khi đã xử lý.
     */
    public static boolean selectTargetAt(GameWorld world, int baseX, int baseY) {
        Sprite3 found = findNearestTarget(baseX, baseY);
        if (found == null) {
            moveTarget = null;
            return false;
        }
        // Resetting touchHandled here happens even when the mode filter rejects the target below.
        Game.touchHandled = false;
        // Must be read before world.target is overwritten below; it detects a second tap on the
        // same object.
        boolean sameTarget = world.target == found;
        // Khi attackMode khác 0, đối tượng kind 0 chỉ được chọn nếu qua lọc chế độ.
        if (found.kind == 0
                && !found.isNpc() && !sameTarget && GameWorld.attackMode != 0) {
            if (!passesTargetMode(world, found)) {
                // A rejected target still returns true. The tap is consumed and the current target
                // stays.
                return true;
            }
        }
        world.target = found;
        lastTarget = found;
        if (found.isLootable()) {
            // Loot acts on the first tap. Other targets act only on a repeated tap.
            Game.actionFlags[5] = true;
            return true;
        }
        if (found.isNpc() || found.kind == 2) {
            // NPC hoặc kind 2: đi tới rồi tương tác.
            moveToTarget(world, found);
            return true;
        }
        if (found.kind == 0 && found instanceof Friend) {
            // A Friend whose dir is not -1 is selected only. Acting needs a second tap.
            if (((Friend) found).dir != -1) {
                if (sameTarget) {
                    Game.actionFlags[5] = true;
                }
                return true;
            }
            // In a party, outside phase 3xx, a contested Friend is treated like an attack target.
            // Otherwise the pending action is cleared.
            if (world.player.partyId > 0
                    && world.phase / 100 != 3
                    && isTargetContested(world, found)) {
                if (sameTarget) {
                    Game.actionFlags[5] = true;
                }
                return true;
            }
            world.clearAction();
            return true;
        }
        // Chạm lần hai vào cùng mục tiêu thì hành động.
        if (sameTarget) {
            Game.actionFlags[5] = true;
        }
        return true;
    }

    /** Lọc mục tiêu theo GameWorld.attackMode. */
    private static boolean passesTargetMode(GameWorld world, Sprite3 target) {
        // Modes: 1 hostile non-NPCs, 3 other faction, 4 other race. Mode 2 and unknown modes
        // accept everything.
        switch (GameWorld.attackMode) {
            case 1: return target.hostile && !target.isNpc();
            case 2: return true;
            case 3: return target.faction != world.player.faction;
            case 4: return target.race != world.player.race;
            default: return true;
        }
    }

    /** Mục tiêu thù địch, hoặc người chơi thù địch, hoặc khác nhóm. */
    private static boolean isTargetContested(GameWorld world, Sprite3 target) {
        return target.hostile || world.player.hostile
                || (target.partyId > 0 && world.player.partyId > 0
                && target.partyId != world.player.partyId);
    }

    /** Đã đủ gần thì hành động ngay, nếu không thì đi tới cạnh mục tiêu. */
    static void moveToTarget(GameWorld world, Sprite3 target) {
        int dx = target.x - world.player.x;
        int dy = target.y - world.player.y;
        int gate = 44;
        // Within 44 (44² = 1936 squared) the player acts at once and does not walk.
        if (dx * dx + dy * dy <= gate * gate) {
            moveTarget = null;
            Game.actionFlags[5] = true;
            return;
        }
        moveTarget = target;
        moveStartTime = System.currentTimeMillis();
        // Đứng bên dưới mục tiêu; nếu ô đó bị chặn thì đứng bên trên.
        int goalY = target.y + TARGET_APPROACH_OFFSET;
        // The goal spot is 18 below the target. If that tile carries flag 2, it moves to 4 above
        // instead.
        if (TileMap.hasFlag(target.x, goalY, 2)) {
            goalY = target.y - TARGET_APPROACH_ABOVE_OFFSET;
        }
        world.walkTo(target.x, goalY);
        // The marker is drawn at the walk goal, not on the target itself.
        setMarker(target.x, goalY);
    }

    /**
     * Mỗi vòng: khi đã tới gần mục tiêu dẫn đường, nhân vật đã dừng hoặc
     * quá thời gian thì dừng dẫn đường và hành động.
     */
    public static void updateMoveTarget(GameWorld world) {
        Sprite3 destination = moveTarget;
        if (destination == null) {
            return;
        }
        // Mục tiêu đổi, đã chết hoặc có hộp thoại/menu -> bỏ dẫn đường.
        if (world.target != destination || destination.dead
                || Game.dialog != null || Game.menu.visible) {
            moveTarget = null;
            return;
        }
        int dx = destination.x - world.player.x;
        int dy = destination.y - world.player.y;
        long elapsed = System.currentTimeMillis() - moveStartTime;
        boolean stuck = world.player.pendingAction == null
                && elapsed > TARGET_MOVE_STUCK_MS;
        // Guidance stops on any of three conditions: within 40 of the target (1600 squared), no
        // pendingAction after 500 ms, or 7000 ms elapsed. In every case the player acts.
        if (dx * dx + dy * dy <= 40 * 40 || stuck || elapsed > TARGET_MOVE_MAX_MS) {
            moveTarget = null;
            // The pending walk is cleared so the player does not keep moving after acting.
            world.player.pendingAction = null;
            Game.actionFlags[5] = true;
        }
    }

    /**
     * Kiểu nút hành động cho mục tiêu hiện tại: 0 không có, 1 NPC/kind 2,
     * 2 vật nhặt được, 3 tấn công hoặc câu cá.
     */
    public static int getActionMode() {
        GameWorld world = Game.world;
        if (world == null || world.player == null) {
            return 0;
        }
        if (FishingEffects.isFishing()) {
            return 3;
        }
        Sprite3 target = world.target;
        if (target != null && (target.isNpc() || target.kind == 2)) {
            return 1;
        }
        if (target != null && target.isLootable()) {
            return 2;
        }
        // By precedence this reads (target set and (locked or non-actor)) OR no cast possible. So
        // when casting is impossible, 0 is returned whatever the target.
        if (target != null && (target == lastTarget || !target.isActor())
                || !FishingEffects.canCast()) {
            return 0;
        }
        return 3;
    }

    /**
     * Hành động tự động của nút chính: câu cá, đi tới NPC, hoặc tự chọn
     * mục tiêu gần nhất. Trả true khi đã xử lý.
     */
    public static boolean performAutoAction() {
        GameWorld world = getActiveScreen();
        if (world == null || Game.dialog != null || Game.menu.visible
                || world.inputLocked || HintBubble.isActive()) {
            return false;
        }
        if (FishingEffects.isFishing()) {
            return tryFishing();
        }
        Sprite3 target = world.target;
        if (target != null && (target.isNpc() || target.kind == 2)) {
            moveToTarget(world, target);
            return true;
        }
        // Gives up when the current target is already locked, is not an actor, or casting is
        // impossible.
        if (target != null && (target == lastTarget || !target.isActor()
                || !FishingEffects.canCast())) {
            return false;
        }
        if (target != null) {
            return tryFishing();
        }
        // Search order: NPC within 72, loot within 64, casting, then an actor within 120. Loot and
        // actor are only selected, and the method returns false.
        Sprite3 npc = findTargetOfKind(world, 1, 72);
        if (npc != null) {
            world.target = npc;
            lastTarget = npc;
            moveToTarget(world, npc);
            return true;
        }
        Sprite3 lootable = findTargetOfKind(world, 2, 64);
        if (lootable != null) {
            world.target = lootable;
            lastTarget = lootable;
            return false;
        }
        if (FishingEffects.canCast()) {
            return tryFishing();
        }
        Sprite3 actor = findTargetOfKind(world, 3, 120);
        if (actor != null) {
            world.target = actor;
            lastTarget = actor;
            return false;
        }
        return false;
    }

    /**
     * Khi mục tiêu là NPC, đối tượng idle hoặc kind 2: bỏ nó và chọn mục tiêu
     * dự phòng, trừ khi ô nhanh có type 2.
     */
    public static void cancelOnInteract(GameWorld world, QuickSlot slot) {
        Sprite3 target = world.target;
        if (target == null || !(target.isNpc() || target.isIdle()
                || target.kind == 2)) {
            return;
        }
        // A quick slot of type 2 keeps the current target.
        if (slot != null && slot.type == 2) {
            return;
        }
        clearTargets();
        world.target = null;
        selectFallbackTarget(world);
    }

    /** Chọn actor hợp lệ gần nhất trong bán kính 160. */
    public static void selectFallbackTarget(GameWorld world) {
        Sprite3 actor = findTargetOfKind(world, 3, 160);
        if (actor != null) {
            world.target = actor;
            lastTarget = actor;
        }
    }

    /**
     * Tìm mục tiêu hợp lệ gần người chơi nhất trong bán kính range:
     * kind 1 = NPC/kind 2, kind 2 = vật nhặt được, còn lại = actor.
     */
    static Sprite3 findTargetOfKind(GameWorld world, int kind, int range) {
        Sprite3 best = null;
        // Candidates must be strictly closer than range. For example, range 72 allows squared
        // distances below 5184.
        int bestDistance = range * range;
        int count = world.objects.size();
        for (int i = 0; i < count; i++) {
            Sprite3 sprite = (Sprite3) world.objects.elementAt(i);
            if (!isValidTarget(world, sprite)) {
                continue;
            }
            boolean accepts;
            if (kind == 1) {
                // A Friend counts as kind 1 only when its dir is -1 or it is idle.
                accepts = (sprite.isNpc() || sprite.kind == 2)
                        && (!(sprite instanceof Friend)
                        || ((Friend) sprite).dir == -1 || sprite.isIdle());
            } else if (kind == 2) {
                accepts = sprite.isLootable();
            } else {
                accepts = sprite.isActor();
            }
            if (!accepts) {
                continue;
            }
            int dx = sprite.x - world.player.x;
            int dy = sprite.y - world.player.y;
            int distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = sprite;
            }
        }
        return best;
    }

    // ----- Điều khiển & hiển thị -----

    /** HUD cảm ứng có đang bật không. */
    public static boolean isTouchHudEnabled() {
        return HudRenderer.isTouchHudEnabled();
    }

    // ----- Vạch đích + thông báo ngắn -----

    public static void setMarker(int x, int y) {
        markerX = x;
        markerY = y;
        markerTick = Game.tick;
    }

    public static void drawMarker(Graphics g) {
        int age = Game.tick - markerTick;
        if (age < 0) {
            // A tick smaller than markerTick is read as a wrapped counter and shifted by 10001.
            age += 10001;
        }
        if (age > MARKER_DURATION) {
            return;
        }
        // The radius grows from 4 to 18 over 14 ticks. The colour changes at age 7, and the inner
        // spark shows until age 8.
        int radius = MARKER_START_RADIUS + age;
        g.setColor(age < MARKER_SHRINK_AT ? 0xFFFFFF : 0xA8D8FF);
        // Height is half the width, so the ring is drawn as a flat ellipse on the ground.
        g.drawArc(markerX - radius, markerY - radius / 2, radius * 2, radius, 0, 360);
        if (age < 9) {
            int spark = radius / 2 + 1;
            g.setColor(0xFFC824);
            g.drawArc(markerX - spark, markerY - spark / 2, spark * 2, spark, 0, 360);
        }
    }

    public static void pushMessage(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        // The newest message goes to slot 0 and the rest shift down, so slot 2 holds the oldest.
        for (int i = MESSAGE_SLOTS - 1; i > 0; i--) {
            messages[i] = messages[i - 1];
            messageTimes[i] = messageTimes[i - 1];
        }
        messages[0] = message;
        messageTimes[0] = System.currentTimeMillis();
    }

    /** Vẽ các thông báo ngắn, trượt nhẹ xuống khi mới xuất hiện. */
    public static void drawMessages(Graphics g, int top) {
        long now = System.currentTimeMillis();
        Fonts font = Fonts.font;
        for (int i = 0; i < MESSAGE_SLOTS; i++) {
            String text = messages[i];
            if (text == null) {
                continue;
            }
            long age = now - messageTimes[i];
            // Expired slots are cleared only while drawing, not when they time out.
            if (age > MESSAGE_LIFETIME_MS) {
                messages[i] = null;
                continue;
            }
            int width = font.stringWidth(text) + 14;
            int x = Game.centerX - width / 2;
            // Rows are 17 apart. A new message starts 8 px higher and slides down at 1 px per 20
            // ms, settling at 160 ms.
            int y = top + i * 17 - (int) (age < 160 ? (160 - age) / 20 : 0);
            UiDrawing.fillRoundRect(g, x, y, width, 15, 7, 0x26323C);
            UiDrawing.fillGradientRoundRect(g, x + 1, y + 1, width - 2, 13, 6,
                    0x2E8A3A, 0x1E5E28);
            font.drawString(g, text, Game.centerX, y + 1, 2);
        }
    }

    /** Mục tiêu đang khóa. */
    private static Sprite3 lastTarget;

    /** Mục tiêu đang được dẫn đường tới (null = không có). */
    private static Sprite3 moveTarget;

    /** Thời điểm bắt đầu dẫn đường. */
    private static long moveStartTime;

    /** Số tick vạch đích còn hiện. */
    private static final int MARKER_DURATION = 14;

    private static int markerX;

    private static int markerY;

    /**
     * -100 keeps the marker hidden until setMarker runs, as long as ticks start at 0 or above.
     */
    private static int markerTick = -100;

    private static final int MARKER_START_RADIUS = 4;

    private static final int MARKER_SHRINK_AT = 7;

    /** Số dòng thông báo ngắn. */
    private static final int MESSAGE_SLOTS = 3;

    private static final String[] messages = new String[MESSAGE_SLOTS];

    private static final long[] messageTimes = new long[MESSAGE_SLOTS];

    private static final long MESSAGE_LIFETIME_MS = 2600;

    // ----- Hằng số -----

    /** Kiểu ô nhập giftcode truyền cho showInput. */
    private static final byte CMD_GIFTCODE = 7;

    private static final int TARGET_X_MARGIN = 3;

    private static final int TARGET_Y_ABOVE_MARGIN = 2;

    private static final int TARGET_Y_BELOW_MARGIN = 8;

    private static final int TARGET_APPROACH_OFFSET = 18;

    private static final int TARGET_APPROACH_ABOVE_OFFSET = 4;

    /** Phần trừ vào khoảng cách để ưu tiên vật nhặt được. */
    private static final int TARGET_LOOT_BONUS = 200;

    /** Thời gian dẫn đường tối đa. */
    private static final long TARGET_MOVE_MAX_MS = 7000;

    /** Sau thời gian này mà nhân vật không còn pendingAction thì coi như đã dừng. */
    private static final long TARGET_MOVE_STUCK_MS = 500;

}
