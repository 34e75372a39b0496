/*
 * Draws the touch overlay over the gameplay screen and turns pointer releases on it into game
 * actions. The overlay has top buttons, a wheel of four skill buttons around an attack button, HP
 * and PP item buttons, an AUTO toggle, a chat button with recent messages, a recent-skill label, a
 * tooltip and a full-screen minimap popup. Each frame, drawHud paints the overlay and then
 * drawTouchItems registers touch regions built by buildTouchItems. On a release, handleTouch asks
 * hitTestHud, which rebuilds the same item list, for an action id and passes it to
 * handleHudAction. Most positions come from the small layout helpers, which drawing, hit testing
 * and buildLayoutTable all share. Static state links the frames: radialMenuOpen switches between
 * the popup and the normal overlay, holdStartTime times the AUTO long press, and selectedSlot,
 * selectTime and infoShown drive the tooltip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Touch HUD drawn over the game screen on large pointer-capable devices. */
public final class HudRenderer {
  /** Time the AUTO button press started; a long press opens the auto settings. */
  static long holdStartTime;

  // -- HUD state ---------------------------------------------------------

  /** Runtime switch for the whole mobile overlay. */
  public static boolean touchDisabled;

  // -- icon registries ----------------------------------------------------

  /** Icon colours of the four top buttons. */
  static final int[] iconColors = {15964715, 15905815, 2078120, 15221036};

  /** Icon ids of the four top buttons. */
  static final int[] iconIndex = {1, 2, 3, 0};

  /** Labels of the four top buttons. */
  static final String[] menuLabels =
      {"H\u00e0nh trang", "Nhi\u1ec7m v\u1ee5", "B\u1ea3n \u0111\u1ed3", "Menu"};

  /** Quick-slot indices behind the four skill buttons. */
  static final int[] slotItemIndex = {1, 3, 7, 9};

  /**
   * Sprite names of the four skill-wheel buttons, passed as tags for touch items 20 to 23 in
   * buildTouchItems.
   */
  static final String[] slotSpriteNames =
      {"hud-chieu0", "hud-chieu1", "hud-chieu2", "hud-chieu3"};

  /**
   * Sprite names of the four top buttons, passed as tags for touch items 0 to 3.
   */
  static final String[] slotTopSpriteNames =
      {"hud-tren-0", "hud-tren-1", "hud-tren-2", "hud-tren-3"};

  /** Unit vectors, scaled by 1024, for the eight directions. */
  static final int[] directionX = {1024, 724, 0, -724, -1024, -724, 0, 724};

  /**
   * Y components that pair with directionX; 724/1024 is about 0.707, so each diagonal pair also
   * has a length of about 1024.
   */
  static final int[] directionY = {0, 724, 1024, 724, 0, -724, -1024, -724};

  /**
   * Angles in degrees of the four wheel buttons around the attack button. slotOffsetX and
   * slotOffsetY hold their cosine and sine scaled by 1024; for example, cos 145 is about -0.819,
   * or -839.
   */
  static final int[] slotAngles = {180, 145, 110, 75};

  /**
   * X offsets of the wheel buttons from the attack button's centre, in 1/1024 units, scaled to a
   * 64-pixel radius by slotCenterX.
   */
  static final int[] slotOffsetX = {-1024, -839, -350, 265};

  /**
   * Y offsets in 1/1024 units. slotCenterY subtracts them because screen y grows downward, so
   * positive values put buttons above the attack button.
   */
  static final int[] slotOffsetY = {0, 587, 962, 989};

  // -- menu state --------------------------------------------------------

  /** When true, the world-map panel is rendered as a touch popup. */
  static boolean radialMenuOpen;

  // -- slot tooltip state -------------------------------------------------

  /** Slot the pointer is currently hovering over, -1 if none. */
  static int selectedSlot = -1;

  /** Time at which the player started hovering {@link #selectedSlot}. */
  static long selectTime;

  /** Whether the tooltip has been shown during this hover. */
  static boolean infoShown;

  private static int cachedSkill = -1;

  private static int cachedClass = -1;

  private static String cachedLabel = "";

  /**
   * drawHud returns early unless this holds. The overlay needs the runtime switch off, a screen of
   * at least 400x240, and a canvas that reports pointer events.
   */
  public static boolean isTouchHudEnabled() {
    return !touchDisabled && Game.screenWidth >= 400 && Game.screenHeight >= 240
        && Game.canvas != null && Game.canvas.hasPointerEvents();
  }

  static int slotX(int index) {
    // Buttons 0 to 2 sit in a row at the top right, 30 pixels apart. On a 480-wide screen, index 2
    // is at 464, index 1 at 434 and index 0 at 404. Button 3 is centred at the bottom of the
    // screen.
    return index == 3 ? Game.centerX : Game.screenWidth - 12 - 4 - (2 - index) * 30;
  }

  static int slotY(int index) {
    // Button 3 sits its radius plus 5 above the bottom edge; the top row sits at y 15.
    return index == 3 ? Game.screenHeight - 17 - 5 : 12 + 3;
  }

  /**
   * The bottom button is larger (17) than the three top buttons (12). Hit circles add 2 to these
   * radii.
   */
  static int slotRadius(int index) {
    return index == 3 ? 17 : 12;
  }

  /**
   * Fixed rectangle at the top left, registered as touch item 10 and as layout entry "the".
   */
  static int topBarWidth() {
    return 170;
  }

  static int topBarHeight() {
    return 50;
  }

  /**
   * Centre of the attack button, 40 pixels in from the right and bottom. The wheel, potion,
   * fishing, tab-switch and AUTO positions all derive from it.
   */
  static int centerX() {
    return Game.screenWidth - 40;
  }

  static int centerY() {
    return Game.screenHeight - 40;
  }

  static int slotCenterX(int index) {
    // Places a wheel button on a 64-pixel arc. For index 1, -839*64/1024 truncates to -52, and
    // slotCenterY gives 587*64/1024 = 36, so the button is at (centerX-52, centerY-36).
    return centerX() + slotOffsetX[index] * 64 / 1024;
  }

  static int slotCenterY(int index) {
    return centerY() - slotOffsetY[index] * 64 / 1024;
  }

  /**
   * The HP and PP buttons share this x, 100 left of the attack button. HP sits 12 below its centre
   * and PP 18 above.
   */
  static int statusX() {
    return centerX() - 100;
  }

  static int potionY(boolean hp) {
    return hp ? centerY() + 12 : centerY() - 18;
  }

  static int meditateX() {
    return centerX() - 84;
  }

  static int meditateY() {
    return centerY() - 76;
  }

  static int doiBoX() {
    return centerX() - 40;
  }

  static int doiBoY() {
    return centerY() + 26;
  }

  static int autoX() {
    return Game.screenWidth - 46 - 4;
  }

  static int autoY() {
    // Puts the 18-high AUTO pill above wheel button 3: 16 for that button's radius, 18 for the
    // pill and 6 more. This leaves a 6-pixel gap between the pill's bottom and the button's top.
    return slotCenterY(3) - 16 - 18 - 6;
  }

  static int autoSettingsX() {
    // The settings circle is centred 17 left of the pill's left edge (its radius 9 plus 8) and at
    // the pill's vertical middle (18/2).
    return autoX() - 9 - 8;
  }

  static int autoSettingsY() {
    return autoY() + 9;
  }

  static int chatX() {
    return 16;
  }

  static int chatY() {
    return Game.screenHeight - 16;
  }

  /**
   * The recent-skill label sits 41 above the bottom button's centre: its radius 17 plus 24.
   */
  static int targetLabelY() {
    return slotY(3) - 17 - 24;
  }

  /**
   * Gates the bottom button, the wheel, the chat bubbles and their touch items together, so drawn
   * and tappable elements stay matched. The world must be open, no dialog may be active or open,
   * no hint bubble may show, and the mode must not be 2.
   */
  static boolean canShowSlots(GameWorld world) {
    return !world.closed && Game.activeDialogs == null && !Game.dialogs.open
        && !HintBubble.isActive() && world.mode != 2;
  }

  /**
   * Clamps the box to between 40 and 132 wide and between 30 and 82 high, anchored 4 pixels from
   * the right edge at y 45. Input of 200x20 gives 132x30 at x = screenWidth - 136.
   */
  static int[] chatBoxBounds(int width, int height) {
    int w = width < 132 ? width : 132;
    int h = height < 82 ? height : 82;
    if (w < 40) {
      w = 40;
    }

    if (h < 30) {
      h = 30;
    }

    return new int[] {Game.screenWidth - w - 4, 45, w, h};
  }

  /**
   * Lazily filled strings for 0 to 199, so per-frame countdown and PP text do not build a new
   * String each frame.
   */
  private static final String[] numberStringCache = new String[200];

  /** Cached String.valueOf for small non-negative numbers. */
  static String numberString(int value) {
    // Values outside 0 to 199, negatives included, skip the cache and allocate each time.
    if (value >= 0 && value < numberStringCache.length) {
      String text = numberStringCache[value];
      if (text == null) {
        text = String.valueOf(value);
        numberStringCache[value] = text;
      }

      return text;
    } else {
      return String.valueOf(value);
    }
  }

  /** Draws the full touch HUD around an active gameplay layer. */
  public static void drawHud(Graphics g, GameWorld world) {
    if (!isTouchHudEnabled() || world.player == null) {
      return;
    }

    // The clip is restored before the overlay is drawn and again before the touch regions are
    // registered.
    Game.restoreClip(g);
    // In mode 2 the top buttons are not drawn; buildTouchItems leaves them out in the same mode.
    if (world.mode != 2) {
      drawSlots(g);
    }

    TargetAssist.drawTargetPanel(g, 40);
    if (canShowSlots(world)) {
      drawChatBubbles(g, world);

      // Any error in the wheel drawing is swallowed, so the minimap popup and the touch regions
      // still run this frame.
      try {
        drawSkillSlots(g, world);
      } catch (Throwable e) {
      }
    }

    if (radialMenuOpen) {
      drawMinimapPopup(g, world);
    }

    Game.restoreClip(g);
    // While the popup is open, no regions are registered, because hitTestHud resolves popup
    // touches from the popup layout alone.
    if (!radialMenuOpen) {
      drawTouchItems(world);
    }
  }

  /**
   * Registers one region per item that buildTouchItems produced. This is skipped when the world is
   * not the current one or an auto fight is running. It uses the drawItems list, separate from
   * hitItems, so the two paths never fill the same list.
   */
  static void drawTouchItems(GameWorld world) {
    Object lock = TouchRegions.sharedLock;
    if (Game.currentWorld == world && !AutoFightPanel.autoFighting) {
      TouchItemList items = drawItems;
      buildTouchItems(world, items);

      for (int i = 0; i < items.count; ++i) {
        // Items with a positive hit radius become circles; the rest become rectangles of the drawn
        // width and height, without their padding.
        if (items.hitRadii[i] > 0) {
          TouchRegions.addCircle(items.xs[i], items.ys[i], items.radii[i], lock, items.tags[i]);
        } else {
          TouchRegions.addRect(items.xs[i], items.ys[i], items.widths[i], items.heights[i], lock,
              items.tags[i]);
        }
      }
    }
  }

  /**
   * Single source of the tappable set. count is reset, so the list is rebuilt each call. Order
   * matters because hitTestHud returns the first match: top buttons, the top-left bar (10), wheel
   * buttons (20 to 23), attack (24), tab switch (25), HP and PP (26, 27), fishing (28), AUTO (29),
   * settings (31), chat (30).
   */
  static void buildTouchItems(GameWorld world, TouchItemList items) {
    items.count = 0;
    int i;
    if (world.mode != 2) {
      for (i = 0; i < 4; ++i) {
        // Button 3 is tappable only when canShowSlots allows it, as in drawSlots.
        if (i != 3 || canShowSlots(world)) {
          // The hit radius is 2 larger than the drawn radius, for finger slack.
          items.addCircle(i, slotTopSpriteNames[i], slotX(i), slotY(i), slotRadius(i),
              slotRadius(i) + 2);
        }
      }

      items.addRect(10, "hud-the", 0, 0, topBarWidth(), topBarHeight(), 0);
    }

    if (canShowSlots(world)) {
      // The quick-slot bank follows GameWorld.tabIndex; it is null while the banks are not loaded.
      QuickSlot[] slots = Player2.slotBanks == null ? null : Player2.slotBanks[GameWorld.tabIndex];

      for (i = 0; i < 4; ++i) {
        // This is the same canPlace test that drawSkillSlots uses, so only drawn wheel buttons are
        // tappable.
        if (RosterSlots.canPlace(slots, world.slotItems[slotItemIndex[i]])) {
          items.addCircle(20 + i, slotSpriteNames[i], slotCenterX(i), slotCenterY(i), 16, 18);
        }
      }

      items.addCircle(24, "hud-danh", centerX(), centerY(), 27, 30);
      if (RosterSlots.hasFreeSlot()) {
        items.addCircle(25, "hud-doi-bo", doiBoX(), doiBoY(), 13, 13);
      }

      items.addCircle(26, "hud-thuoc-hp", statusX(), potionY(true), 12, 14);
      items.addCircle(27, "hud-thuoc-pp", statusX(), potionY(false), 12, 14);
      if (TargetAssist.getAutoState() == 3) {
        items.addCircle(28, "hud-ngu-canh", meditateX(), meditateY(), 14, 16);
      }

      // Padding 2 makes the AUTO hit area 50x22 from (autoX-2, autoY-2), the same area that
      // drawSkillSlots checks for the long press.
      items.addRect(29, "hud-tu-dong", autoX(), autoY(), 46, 18, 2);
      items.addCircle(31, "hud-tu-dong-cai-dat", autoSettingsX(), autoSettingsY(), 9, 11);
      items.addCircle(30, "hud-chat", chatX(), chatY(), 12, 15);
    }
  }

  /** True if the pointer is currently down inside the circle. */
  static boolean isPointInCircle(int x, int y, int radius) {
    // Only a pointer that is down counts. The draw methods use this to shrink a button by one
    // pixel while it is pressed.
    if (Game.pointerPending) {
      int dx = Game.pointerX - x;
      int dy = Game.pointerY - y;
      // Compares squared distances and avoids a square root. An offset of (3,4) with radius 5
      // gives 25 <= 25, which counts as inside.
      return dx * dx + dy * dy <= radius * radius;
    } else {
      return false;
    }
  }

  static void drawButton(Graphics g, int x, int y, int radius, int color, boolean highlight) {
    // The gradient runs from a top colour, mixed from color and 16777215 by UiDrawing.lerpColor,
    // down to color itself.
    drawRingButton(g, x, y, radius, UiDrawing.lerpColor(color, 16777215, 1, 4), color,
        highlight);
  }

  /**
   * Draws three layers: a shadow one pixel lower, a rim (the highlight colour when highlight is
   * set), then the gradient face inset by one pixel on each side.
   */
  static void drawRingButton(Graphics g, int x, int y, int radius, int topColor,
      int bottomColor, boolean highlight) {
    UiDrawing.fillRoundRect(g, x - radius - 1, y - radius, 2 * radius + 3, 2 * radius + 3,
        radius + 1, 659244);
    UiDrawing.fillRoundRect(g, x - radius - 1, y - radius - 1, 2 * radius + 3, 2 * radius + 3,
        radius + 1, highlight ? 16763196 : 16777215);
    UiDrawing.fillGradientRoundRect(g, x - radius + 1, y - radius + 1, 2 * radius - 1,
        2 * radius - 1, radius, topColor, bottomColor);
  }

  /**
   * Button 3 is a dot marker, drawn only when the hovered world passes canShowSlots. The other
   * three are rings with a vector icon at 6/5 of the radius. Badges and the auto dot follow.
   */
  static void drawSlots(Graphics g) {
    boolean autoRunning = AutoBattle.running;
    GameWorld hovered = Game.hovered;

    for (int i = 0; i < 4; ++i) {
      int x = slotX(i);
      int y = slotY(i);
      int radius = slotRadius(i);
      if (i == 3) {
        if (hovered != null && canShowSlots(hovered)) {
          // The pressed look uses the same radius+2 slack as the hit circle, so the shrink matches
          // what a release would trigger.
          int r = radius - (isPointInCircle(x, y, radius + 2) ? 1 : 0);
          UiDrawing.fillRoundRect(g, x - r - 2, y - r - 1, 2 * r + 4, 2 * r + 4,
              r + 2, 659244);
          UiDrawing.fillRoundRect(g, x - r - 2, y - r - 2, 2 * r + 4, 2 * r + 4,
              r + 2, 16777215);
          UiDrawing.drawDotMarker(g, x, y, r - 1, 0);
        }
      } else {
        int r = radius - (isPointInCircle(x, y, radius + 2) ? 1 : 0);
        drawRingButton(g, x, y, r, 16777215, 16185850, false);
        int size = r * 6 / 5;
        VectorIcons.drawIcon(g, iconIndex[i], x - size / 2, y - size / 2, size,
            iconColors[i], 16777215);
      }
    }

    // The menu badge sits at button 3's top-right and only appears when that button is drawn.
    if (HomeMenu.hasAvailableMenu() && hovered != null && canShowSlots(hovered)) {
      UiHelper.drawBadge(g, slotX(3) + 17 - 4, slotY(3) - 17 + 4);
    }

    // The pending badge sits at the top-right of button 1, at fixed y 6.
    if (PendingCounter.hasAnyPending()) {
      UiHelper.drawBadge(g, slotX(1) + 12 - 3, 6);
    }

    // A small dot left of button 0 shows while AutoBattle is running.
    if (autoRunning) {
      g.setColor(2078120);
      g.fillArc(slotX(0) - 12 - 7, 12, 6, 6, 0, 360);
    }
  }

  // -- action button styling ----------------------------------------------

  /** Draws the glyph shown on the attack button for the given icon id. */
  static void drawActionIcon(Graphics g, int icon, int x, int y, int radius) {
    // The glyph half-size scales with the button: a radius of 27 gives 12.
    int half = radius * 5 / 11;
    g.setColor(16777215);
    switch (icon) {
      // Id 21 reuses this glyph, so auto states 1 and 2 differ only when state 2 picks id 22.
      case 20:
        g.fillRoundRect(x - half - 1, y - half + 1, 2 * half + 3, 2 * half - 2, 5, 5);
        g.fillTriangle(x - half + 1, y + half - 2, x - half + 1, y + half + 3,
            x - 1, y + half - 2);
        g.setColor(1717346);
        g.fillRect(x - half + 2, y - 1, 2, 2);
        g.fillRect(x, y - 1, 2, 2);
        g.fillRect(x + half - 2, y - 1, 2, 2);
        break;
      case 21:
        drawActionIcon(g, 20, x, y, radius);
        break;
      case 22:
        g.fillRoundRect(x - half, y - 1, 2 * half + 1, half + 2, 4, 4);

        for (int i = 0; i < 4; ++i) {
          // Bar offsets are i*(2*half)/4: with half 12, bars start at x-half+1 plus 0, 6, 12 and
          // 18.
          g.fillRect(x - half + i * (2 * half) / 4 + 1, y - half, 2, half);
        }
        break;
      case 23:
        g.setColor(12615744);
        g.drawLine(x - half, y + half, x + half - 1, y - half);
        g.drawLine(x - half + 1, y + half, x + half, y - half);
        g.setColor(16777215);
        g.drawLine(x + half, y - half, x + half, y + half - 2);
        g.setColor(15216939);
        g.fillArc(x + half - 2, y + half - 3, 5, 5, 0, 360);
        // Id 23 returns directly; unknown ids draw nothing.
        return;
      default:
        return;
    }

  }

  /**
   * There are three looks. Biting, meaning a bite that is not hooked, gives a flashing rim and one
   * label. Waiting, meaning fishing without a bite, gives muted colours and another label.
   * Otherwise the button is plain with no label.
   */
  static void drawDragButton(Graphics g, int x, int y, int radius) {
    boolean biting = FishingEffects.isBiting() && !FishingEffects.isHooked();
    boolean waiting = FishingEffects.isFishing() && !biting;
    int r = radius - (isPointInCircle(x, y, radius + 2) ? 1 : 0);
    drawRingButton(g, x, y, r, waiting ? 16185850 : 16777215, waiting ? 14871022 : 16185850,
        biting && (Game.animTick & 4) == 0);
    int size = r * 6 / 5;
    VectorIcons.drawIcon(g, 53, x - size / 2, y - size / 2, size,
        waiting ? 6846599 : 2078120, 16777215);
    String label = biting ? "K\u00e9o!"
        : (waiting ? "Ch\u1edd" : null);
    if (label != null) {
      UiHelper.drawTextCentered(g, label, x, y + r - 2, 12, 5,
          biting ? 15221036 : 6846599, 2);
    }

  }

  /**
   * Loads the banks if needed and refreshes RosterSlots. It then draws the wheel, the attack
   * button, the tab switch, both potion buttons, the optional fishing button, the AUTO toggle with
   * its settings circle and the long-press arc. The recent-skill label and the tooltip come last,
   * so they paint over the rest.
   */
  static void drawSkillSlots(Graphics g, GameWorld world) {
    Player2 player = world.player;
    // Even after ensureLoaded, slotBanks may still be null, so every later use checks slots for
    // null.
    if (Player2.slotBanks == null) {
      player.ensureLoaded();
    }

    RosterSlots.refresh(player);
    QuickSlot[] slots = Player2.slotBanks == null ? null : Player2.slotBanks[GameWorld.tabIndex];
    long now = System.currentTimeMillis();

    for (int i = 0; i < 4; ++i) {
      if (RosterSlots.canPlace(slots, world.slotItems[slotItemIndex[i]])) {
        // world.slotItems maps a wheel position to an index into the current bank.
        QuickSlot slot = slots == null ? null : slots[world.slotItems[slotItemIndex[i]]];
        int x = slotCenterX(i);
        int y = slotCenterY(i);
        // Wheel buttons shrink when the pointer is within their drawn radius of 16, not the hit
        // radius of 18.
        int r = 16 - (isPointInCircle(x, y, 16) ? 1 : 0);
        drawSkillItem(g, slot, player, x, y, r, now);
      }
    }

    int cx = centerX();
    int cy = centerY();
    int radius = 27 - (isPointInCircle(cx, cy, 27) ? 2 : 0);
    int autoState = TargetAssist.getAutoState();
    // In auto states 1 and 2 the attack button becomes a highlighted icon button. Otherwise it
    // shows the skill in slotItems[5], with an extra ring when the target is friendly.
    if (autoState == 1 || autoState == 2) {
      drawButton(g, cx, cy, radius, 4436060, true);
      drawActionIcon(g, autoState == 1 ? 21 : 22, cx, cy, radius);
    } else {
      drawSkillItem(g, slots == null ? null : slots[world.slotItems[5]], player, cx, cy, radius, now);
      if (world.target != null && world.target.isFriendly()) {
        g.setColor(15216939);
        g.drawArc(cx - radius - 2, cy - radius - 2, 2 * radius + 4, 2 * radius + 4, 0, 360);
      }
    }

    if (RosterSlots.hasFreeSlot()) {
      int bx = doiBoX();
      int by = doiBoY();
      drawRingButton(g, bx, by, 9, 16777215, 14871022, false);
      // Shows which of the two banks is active: "1/2" for tab 0, "2/2" otherwise.
      UiHelper.drawTextCentered(g, GameWorld.tabIndex == 0 ? "1/2" : "2/2",
          bx, by - 9, 18, 4, 2372159, 2);
    }

    drawPetGauge(g, world.player, true, now);
    drawPetGauge(g, world.player, false, now);
    if (autoState == 3) {
      drawDragButton(g, meditateX(), meditateY(), 14);
    }

    boolean autoRunning = AutoBattle.running;
    // The pending look applies only while auto is not already running.
    boolean autoPending = !autoRunning && AutoBattle.pendingStart;
    int ax = autoX();
    int ay = autoY();
    int h = 18;
    if (autoRunning) {
      // While running, a halo 2 pixels wide surrounds the 46-wide pill.
      UiDrawing.fillRoundRect(g, ax - 2, ay - 2, 50, h + 4, h / 2 + 2, UiDrawing.lerpColor(2078120, 16777215, 1, 2));
    }

    UiDrawing.fillRoundRect(g, ax, ay + 1, 46, h, h / 2, 659244);
    UiDrawing.fillRoundRect(g, ax, ay, 46, h, h / 2, autoRunning ? 1281154 : 14673643);
    UiDrawing.fillGradientRoundRect(g, ax + 1, ay + 1, 44, h - 2, h / 2 - 1, autoRunning ? 3132862 : (autoPending ? 16774354 : 16777215), autoRunning ? 2078120 : (autoPending ? 16763196 : 16185850));
    // The knob radius is 18/2-3 = 6. Its centre sits at ax+37 when running and at ax+9 otherwise,
    // and the text shifts to the free side.
    int knob = h / 2 - 3;
    int knobX = autoRunning ? ax + 46 - 3 - knob : ax + 3 + knob;
    UiDrawing.fillRoundRect(g, knobX - knob, ay + h / 2 - knob, 2 * knob + 1, 2 * knob + 1, knob, autoRunning ? 16777215 : 10727096);
    // The text is centred at ax+17 when running ((46-12-4)/2+2) and at ax+31 otherwise
    // (12+6+(46-12-8)/2).
    UiHelper.drawTextCentered(g, "AUTO", autoRunning ? ax + (46 - 2 * knob - 4) / 2 + 2 : ax + 2 * knob + 6 + (46 - 2 * knob - 8) / 2, ay, h, autoRunning ? 4 : 5, autoRunning ? 16777215 : 6846599, 2);
    int settingsX = autoSettingsX();
    int settingsY = autoSettingsY();
    int settingsR = 9 - (isPointInCircle(settingsX, settingsY, 11) ? 1 : 0);
    drawRingButton(g, settingsX, settingsY, settingsR, 16777215, 16185850, false);
    int iconSize = settingsR * 7 / 5;
    VectorIcons.drawIcon(g, 11, settingsX - iconSize / 2, settingsY - iconSize / 2, iconSize, 6846599, 16777215);
    // holdStartTime is set on the first frame the pointer is down in the padded pill. The arc
    // fills over 450 ms; held for 225 ms, it sweeps 180 degrees. handleHudAction uses the same 450
    // ms to choose between the settings panel and a toggle.
    if (Game.pointerPending && isInRect(Game.pointerX, Game.pointerY, ax - 2, ay - 2, 50, h + 4)) {
      if (holdStartTime == 0L) {
        holdStartTime = now;
      }

      // Progress arc of the long press on the AUTO button.
      int sweep = (int)Math.min(360L, (now - holdStartTime) * 360L / 450L);
      g.setColor(2078120);
      g.drawArc(settingsX - settingsR - 2, settingsY - settingsR - 2, 2 * settingsR + 4, 2 * settingsR + 4, 90, -sweep);
    } else if (!Game.pointerReleased) {
      // The reset is skipped on the release frame, so handleHudAction case 29 can still measure
      // how long the press lasted.
      holdStartTime = 0L;
    }

    drawTargetLabel(g, world, slots, now);
    drawSkillTooltip(g, world, slots);
  }

  /**
   * Slot type 1 draws a skill with its cooldown and PP state. Type 2 draws an item with its count.
   * Anything else, including a null slot, draws an empty button with a plus.
   */
  static void drawSkillItem(Graphics g, QuickSlot slot, Player2 player, int x, int y, int radius, long now) {
    int type = slot == null ? -1 : slot.type;
    if (type == 1) {
      byte classId = player.classId;
      byte index = slot.index;
      int element = SkillData.getElement(classId, index);
      int color = ColorResolver.resolveColor(element);
      int special = LevelIndexTable.levelIndex(classId, index);
      UiDrawing.fillRoundRect(g, x - radius - 3, y - radius - 2, 2 * radius + 6, 2 * radius + 6, radius + 3, 659244);
      UiDrawing.fillRoundRect(g, x - radius - 3, y - radius - 3, 2 * radius + 6, 2 * radius + 6, radius + 3, 16777215);
      UiDrawing.fillRoundRect(g, x - radius - 1, y - radius - 1, 2 * radius + 2, 2 * radius + 2, radius + 1, color);
      // First tries a special icon chosen by LevelIndexTable. If there is none or it does not
      // draw, falls back to a ring in the element colour with a vector icon.
      boolean drawn = special >= 0 && TextBackend.instance != null && TextBackend.instance.tryDrawSpecial(g, special, true, x - radius, y - radius, 2 * radius, false);
      if (!drawn) {
        drawRingButton(g, x, y, radius, UiDrawing.lerpColor(color, 16777215, 1, 4), color, false);
        int size = radius * 9 / 10;
        VectorIcons.drawIcon(g, VectorIcons.mapIconType(element), x - size / 2, y - radius * 3 / 4, size, 16777215, color);
      }

      String label = getShortName(classId, index);
      if (label != null) {
        // The label goes lower when the special icon drew. Buttons with a radius of 24 or more use
        // font 4, and the 16-pixel wheel buttons use font 3.
        UiHelper.drawText(g, label, x, drawn ? y + radius * 2 / 5 : y + radius / 4 - 1, radius >= 24 ? 4 : 3, drawn && element == 0 ? 3813408 : 16777215, 2);
      }

      // The dark sector covers the remaining fraction, starting at 90 degrees. With duration 3000
      // and elapsed 1000, sweep is 240 and the countdown is (2000+999)/1000 = 2, rounded up.
      long elapsed = now - player.cooldownStart[index];
      long duration = player.cooldownDuration[index];
      byte level = Friend.levels != null && index < Friend.levels.length ? Friend.levels[index] : 0;
      int pp;
      // Any error from the PP lookup counts as 0, which hides the PP ring and badge.
      try {
        pp = SkillTable.remainingPp(index, level, classId);
      } catch (Throwable e) {
        pp = 0;
      }

      if (elapsed < duration && duration > 0L) {
        int sweep = (int)(360L * (duration - elapsed) / duration);
        g.setColor(4871280);
        g.fillArc(x - radius + 1, y - radius + 1, 2 * radius - 1, 2 * radius - 1, 90, sweep);
        g.setColor(16762916);
        g.drawArc(x - radius, y - radius, 2 * radius, 2 * radius, 90, sweep);
        Fonts.body.drawText(g, numberString((int)((duration - elapsed + 999L) / 1000L)), x, y - Fonts.body.getHeight() / 2, 2);
      } else if (pp > 0 && player.currentPp < pp) {
        g.setColor(4169968);
        g.drawArc(x - radius - 1, y - radius - 1, 2 * radius + 2, 2 * radius + 2, 0, 360);
      }

      // The PP badge appears only on buttons with a radius under 24, so not on the attack button.
      // Its background depends on whether currentPp reaches pp.
      if (pp > 0 && radius < 24) {
        String ppText = numberString(pp);
        int w = Fonts.small.stringWidth(ppText) + 4;
        int h = Fonts.small.getHeight();
        UiDrawing.fillRoundRect(g, x - w / 2, y + radius - h / 2 - 1, w, h, 3, player.currentPp < pp ? 13185054 : 2843832);
        Fonts.small.drawText(g, ppText, x, y + radius - h / 2 - 1, 2);
      }
    } else if (type == 2) {
      // Errors such as an item id outside skillInfos or itemCounts are swallowed, leaving just the
      // ring.
      drawRingButton(g, x, y, radius, 16777215, 14937852, false);

      try {
        Assets.drawImage(g, Player2.skillInfos[slot.itemId].name, x, y, 3);
        ColorResolver.drawCountBadge(g, x + radius, y + radius, ColorResolver.formatCount((long) player.itemCounts[slot.itemId]));
      } catch (Throwable e) {
      }
    } else {
      // Tries TextBackend's cross first and draws two plain rectangles if it is missing or
      // declines.
      drawRingButton(g, x, y, radius, 16777215, 15660022, false);
      int arm = radius / 3;
      TextBackend backend = TextBackend.instance;
      if (backend == null || !backend.tryDrawCross(g, x, y, arm, 6846599, 2)) {
        g.setColor(6846599);
        g.fillRect(x - arm, y - 1, 2 * arm + 1, 2);
        g.fillRect(x - 1, y - arm, 2, 2 * arm + 1);
      }
    }

  }

  /**
   * Cache sized for 8 class ids with 16 indices each; ids outside this range return null without a
   * lookup.
   */
  private static final String[][] nameCache = new String[8][16];

  /** Short skill label: the first word of the skill name, cut to six characters. */
  static String getShortName(int classId, int index) {
    if (classId >= 0 && classId < nameCache.length && index >= 0 && index < nameCache[classId].length) {
      String shortName = nameCache[classId][index];
      if (shortName == null) {
        String fullName = SkillData.skillName(classId, index);
        if (fullName == null) {
          return null;
        }

        // Cuts at the first space (char 32). "Fireball Strike" becomes "Fireball", then, being
        // longer than 6, "Fireb.". A space at index 0 keeps the whole name, and null names are not
        // cached, so they are looked up again on each call.
        int space = fullName.indexOf(32);
        shortName = space > 0 ? fullName.substring(0, space) : fullName;
        if (shortName.length() > 6) {
          shortName = new StringBuffer().append(shortName.substring(0, 5)).append(".").toString();
        }

        nameCache[classId][index] = shortName;
      }

      return shortName;
    } else {
      return null;
    }
  }

  /**
   * Finds which of the four wheel buttons or the attack button (index 4) the pointer is over.
   * After 450 ms on the same button it draws a panel for a skill slot and sets infoShown, so
   * handleTouch swallows the release. When circles overlap, the later index wins.
   */
  static void drawSkillTooltip(Graphics g, GameWorld world, QuickSlot[] slots) {
    int hovered = -1;
    if (Game.pointerPending) {
      for (int i = 0; i < 5; ++i) {
        int x = i < 4 ? slotCenterX(i) : centerX();
        int y = i < 4 ? slotCenterY(i) : centerY();
        int r = i < 4 ? 16 : 27;
        if (isInCircleAt(Game.pointerX, Game.pointerY, x, y, r)) {
          hovered = i;
        }
      }
    }

    long now = System.currentTimeMillis();
    // A change of hover restarts the timer. When the pointer leaves, selectedSlot becomes -1 and
    // nothing is drawn.
    if (hovered != selectedSlot) {
      selectedSlot = hovered;
      selectTime = now;
      if (hovered < 0) {
        return;
      }
    }

    if (hovered >= 0 && now - selectTime >= 450L && slots != null) {
      // Index 4 maps to slotItems[5], the attack button's skill.
      QuickSlot slot = slots[world.slotItems[hovered < 4 ? slotItemIndex[hovered] : 5]];
      if (slot != null && slot.type == 1) {
        infoShown = true;
        byte classId = world.player.classId;
        byte index = slot.index;
        String name = SkillData.skillName(classId, index);
        int element = SkillData.getElement(classId, index);
        byte level = Friend.levels != null && index < Friend.levels.length ? Friend.levels[index] : 0;
        int pp;
        try {
          pp = SkillTable.remainingPp(index, level, classId);
        } catch (Throwable e) {
          pp = 0;
        }

        long cooldown = world.player.cooldownDuration != null && index < world.player.cooldownDuration.length ? world.player.cooldownDuration[index] : 0L;
        StringBuffer info = new StringBuffer("H\u1ec7 ").append(ColorResolver.typeName(element)).append(" \u00b7 C\u1ea5p ").append(level);
        if (pp > 0) {
          info.append(" \u00b7 PP ").append(pp);
        }

        if (cooldown >= 100L) {
          // Milliseconds are shown as seconds with one decimal, truncated: 2500 and 2550 both give
          // 25/10.0 = 2.5.
          info.append(" \u00b7 h\u1ed3i ").append(cooldown / 100L / 10.0).append(" s");
        }

        // Index 0 with no PP cost gets one extra note appended.
        if (index == 0 && pp <= 0) {
          info.append(" \u00b7 \u0111\u00f2n c\u01a1 b\u1ea3n");
        }

        String infoText = info.toString();
        String description = SkillData.skillDescription(classId, index);
        int lineHeight = UiHelper.getFontHeight(3);
        // Height fits one font-1 line, two font-3 lines and 12 pixels of padding; the icon square
        // is 14 smaller.
        int panelH = UiHelper.getFontHeight(1) + 2 * lineHeight + 12;
        int iconSize = panelH - 14;
        int textW = Math.max(UiHelper.measureText(name, 1), UiHelper.measureText(infoText, 3));
        // Width is the wider of the name and info line, or the description capped at 220, plus 22
        // padding and the icon, limited to the screen width minus 20.
        int panelW = Math.min(Game.screenWidth - 20, Math.max(textW, Math.min(220, UiHelper.measureText(description, 3))) + 22 + iconSize);
        // Centred on wheel button 1 and kept 4 pixels inside the screen. It is placed above wheel
        // button 2's top with a 6-pixel gap, but never above y 4.
        int panelX = Math.max(4, Math.min(Game.screenWidth - panelW - 4, slotCenterX(1) - panelW / 2));
        int panelY = Math.max(4, slotCenterY(2) - 16 - panelH - 6);
        UiHelper.drawPanel(g, panelX, panelY, panelW, panelH, 7);
        UiDrawing.fillRoundRect(g, panelX + 1, panelY + 1, 4, panelH - 2, 2, ColorResolver.resolveColor(element));
        ColorResolver.drawSkillIcon(g, panelX + 10, panelY + 7, iconSize, iconSize, classId, index, false);
        int textX = panelX + 14 + 2 + iconSize;
        UiHelper.drawText(g, name, textX, panelY + 5, 1, 2372159, 0);
        int textY = panelY + 5 + UiHelper.getFontHeight(1);
        UiHelper.drawText(g, infoText, textX, textY, 3, 6846599, 0);
        // The description is cut to the text column, the panel width less the padding and icon.
        UiHelper.drawText(g, UiHelper.truncateText(description, 3, panelW - 22 - iconSize), textX, textY + lineHeight, 3, 6846599, 0);
      }
    }
  }

  /** Item ids usable by the HP and PP buttons, searched from last to first. */
  static final int[] skillIdsPrimary = {1, 2, 3, 21, 22, 93, 94};

  /**
   * Same search list for the PP button, used when hp is false.
   */
  static final int[] skillIdsSecondary = {4, 5, 6, 23, 24, 95, 96};

  // -- Slot timestamp buffer (small LRU over object identity) ----------

  private static final Object[] timerKeys = new Object[3];

  /**
   * Times paired by index with timerKeys. Unused entries hold 0, so they are the first chosen for
   * eviction.
   */
  private static final long[] timerValues = new long[3];

  /**
   * Searches from the end, so later ids win. A player holding items 2 and 22 gets 22. Ids beyond
   * itemCounts are skipped, and a null counts array or no owned item gives -1.
   */
  static int findSkillIndex(Player2 player, boolean hp) {
    int[] ids = hp ? skillIdsPrimary : skillIdsSecondary;
    if (player.itemCounts == null) {
      return -1;
    } else {
      for (int i = ids.length - 1; i >= 0; --i) {
        if (ids[i] < player.itemCounts.length && player.itemCounts[ids[i]] > 0) {
          return ids[i];
        }
      }

      return -1;
    }
  }

  /**
   * With no usable item it draws a muted button with an icon and the HP or PP text. Otherwise it
   * draws the item icon, a coloured ring, a corner tag, a cooldown arc from slotTimers and a count
   * badge.
   */
  static void drawPetGauge(Graphics g, Player2 player, boolean hp, long now) {
    int x = statusX();
    int y = potionY(hp);
    int radius = 12 - (isPointInCircle(x, y, 12) ? 1 : 0);
    int itemId = findSkillIndex(player, hp);
    int color = itemId < 0 ? 12173775 : (hp ? 15221036 : 3903464);
    if (itemId < 0) {
      drawButton(g, x, y, radius, color, false);
      int size = radius + 2;
      VectorIcons.drawIcon(g, 14, x - size / 2 - 3, y - size / 2, size, 16777215, color);
      UiHelper.drawTextCentered(g, hp ? "HP" : "PP", x + radius / 2 + 1, y - 5, 10, 5, 16777215, 2);
    } else {
      drawRingButton(g, x, y, radius, 16777215, UiDrawing.lerpColor(color, 16777215, 5, 6), false);
      g.setColor(color);
      g.drawArc(x - radius + 1, y - radius + 1, 2 * radius - 2, 2 * radius - 2, 0, 360);
      ItemBagScreen.drawItemIcon(g, itemId, x, y, 2 * radius);
      UiDrawing.fillRoundRect(g, x - radius - 2, y - radius - 2, 14, 9, 4, color);
      UiHelper.drawTextCentered(g, hp ? "HP" : "PP", x - radius + 5, y - radius - 2, 9, 3, 16777215, 2);

      try {
        // Lookup errors, such as a missing skillInfos entry, skip the cooldown arc and count
        // badge.
        long elapsed = now - player.slotTimers[itemId];
        long cooldown = Player2.skillInfos[itemId].cooldown;
        if (elapsed < cooldown && cooldown > 0L) {
          g.setColor(16762916);
          g.drawArc(x - radius, y - radius, 2 * radius, 2 * radius, 90, (int)(360L * (cooldown - elapsed) / cooldown));
        }

        ColorResolver.drawCountBadge(g, x + radius + 2, y + radius, ColorResolver.formatCount((long) player.itemCounts[itemId]));
      } catch (Throwable e) {
      }
    }

  }

  /**
   * Picks the skill slot whose cooldown started most recently within the last 1300 ms and shows
   * its name in a pill above the bottom button. The strict > keeps the earlier slot on a tie.
   */
  static void drawTargetLabel(Graphics g, GameWorld world, QuickSlot[] slots, long now) {
    if (slots == null) {
      return;
    }
    int latest = -1;
    long latestTime = 0L;

    for(int i = 0; i < slots.length; ++i) {
      QuickSlot slot = slots[i];
      if (slot != null && slot.type == 1) {
        long started = world.player.cooldownStart[slot.index];
        if (started > latestTime && now - started < 1300L) {
          latestTime = started;
          latest = i;
        }
      }
    }
    if (latest < 0) return;

    QuickSlot slot = slots[latest];
    byte classId = world.player.classId;
    String name = SkillData.skillName(classId, slot.index);
    if (name == null) return;

    // Width is the name plus 22, capped at 118; a longer name is truncated to fit.
    int width = Math.min(118, UiHelper.measureText(name, 1) + 22);
    int left = Game.centerX - width / 2;
    int top = targetLabelY();
    int color = ColorResolver.resolveColor(SkillData.getElement(classId, slot.index));

    UiDrawing.fillRoundRect(g, left, top + 1, width, 16, 8, 659244);
    UiDrawing.fillRoundRect(g, left, top, width, 16, 8, 16777215);
    UiDrawing.fillRoundRect(g, left + 5, top + 5, 6, 6, 3, color);
    UiHelper.drawTextCentered(g, UiHelper.truncateText(name, 1, width - 20), left + 14, top, 16, 1, 2372159, 0);
  }

  /**
   * Returns the time first stored for this exact object. A new key replaces the entry with the
   * smallest time (ties go to the lower index) and stores now. Chat bubbles therefore age from
   * when they were first drawn, and an evicted key that comes back starts a fresh age.
   */
  static long rememberTime(Object key, long time) {
    for(int i = 0; i < timerKeys.length; ++i) {
      if (timerKeys[i] == key) {
        return timerValues[i];
      }
    }

    int oldest = 0;

    for(int i = 1; i < timerKeys.length; ++i) {
      if (timerValues[i] < timerValues[oldest]) {
        oldest = i;
      }
    }

    timerKeys[oldest] = key;
    timerValues[oldest] = time;
    return time;
  }

  /**
   * Draws the chat button and up to the three newest ItemRecord messages, stacked upward from the
   * bottom. Each hides 9000 ms after it was first drawn and changes fill after 6000 ms.
   */
  static void drawChatBubbles(Graphics g, GameWorld world) {
    int x = chatX();
    int y = chatY();
    int radius = 12 - (isPointInCircle(x, y, 12) ? 1 : 0);
    drawRingButton(g, x, y, radius, 16777215, 15660022, false);
    int size = radius * 6 / 5;
    VectorIcons.drawIcon(g, 13, x - size / 2, y - size / 2, size, 2985942, 16777215);
    Vector messages = world.chatMessages;
    int total = messages == null ? 0 : messages.size();
    if (total != 0) {
      long now = System.currentTimeMillis();
      int shown = total < 3 ? total : 3;
      int left = x + 12 + 6;
      int bottom = Game.screenHeight - 4;
      Fonts font = Fonts.title;

      for(int i = 0; i < shown; ++i) {
        // i = 0 is the newest, drawn lowest. With height 240 the rows sit at y 223, 210 and 197
        // (bottom 236 minus 13 per row).
        Object entry = messages.elementAt(total - 1 - i);
        if (entry instanceof ItemRecord) {
          long age = now - rememberTime(entry, now);
          if (age <= 9000L) {
            ItemRecord message = (ItemRecord)entry;
            // An empty or null name shows only the key; otherwise the text is "name: key".
            String text = (message.name == null || message.name.length() == 0) ? message.key : (new StringBuffer(message.name)).append(": ").append(message.key).toString();
            text = UiDrawing.truncateText(font, text, 202);
            int top = bottom - (i + 1) * 13;
            ColorResolver.fillBubble(g, left, top, font.stringWidth(text) + 8, 12, age < 6000L ? -2146428888 : 1074796584);
            font.drawText(g, text, left + 4, top, 0);
          }
        }
      }

    }
  }

  /** Draws the pulsing selection ring under a unit. */
  public static void drawUnitMarker(Graphics g, Sprite3 unit) {
    // Units of types 10, 11, 12 and 100 get no marker.
    if (unit != null && unit.type != 10 && unit.type != 11 && unit.type != 12 && unit.type != 100) {
      short size = unit.size;
      if (size < 20) {
        size = 20;
      }

      if (size > 48) {
        size = 48;
      }

      // The phase steps every 2 ticks through 0 to 3 and adds 0, 1, 2 or 1 pixels to rx. For size
      // 30, rx pulses between 18 and 20, and ry is half of rx.
      int phase = Game.animTick >> 1 & 3;
      int rx = 2 + size / 2 + 1 + (phase == 3 ? 1 : phase);
      int ry = rx / 2;
      // Friendly units get one colour. Hidden units and type 2 get another. Other units are split
      // by isAggressive.
      int color = unit.isFriendly() ? 15216939 : (!unit.isHidden() && unit.type != 2 ? (unit.isAggressive() ? 16762916 : 3132862) : 7915600);
      g.setColor(2503228);
      g.drawArc(unit.x - rx - 1, unit.y - ry - 1, 2 * rx + 2, 2 * ry + 2, 0, 360);
      g.setColor(color);
      g.drawArc(unit.x - rx, unit.y - ry, 2 * rx, 2 * ry, 0, 360);
      g.drawArc(unit.x - rx + 1, unit.y - ry, 2 * rx - 2, 2 * ry, 0, 360);
    }
  }

  /**
   * Paints a fixed-size minimap at origin through a scrolled translation, with a map-name pill at
   * the top right, then markers. One map pixel covers 16 world units, so positions are shifted
   * right by 4.
   */
  static void drawMinimapPanel(Graphics g, GameWorld world, Coord origin) {
    Game.restoreClip(g);
    if (origin != null && world.mode != 2) {
      int left = origin.x;
      int top = origin.y;
      int width = GameWorld.minimapWidth;
      int height = GameWorld.minimapHeight;
      String mapName = GameWorld.mapName;
      if (mapName != null && mapName.length() > 0) {
        String title = UiDrawing.truncateText(Fonts.body, mapName, width + 20);
        int titleW = Fonts.body.stringWidth(title) + 12;
        UiDrawing.fillRoundRect(g, Game.screenWidth - 4 - titleW, 29, titleW, 15, 7, 659244);
        UiDrawing.fillRoundRect(g, Game.screenWidth - 4 - titleW, 29, titleW, 15, 7, 16777215);
        UiHelper.drawTextCentered(g, title, Game.screenWidth - 4 - titleW / 2, 29, 15, 5, 2372159, 2);
      }

      UiDrawing.fillRoundRect(g, left - 3, top - 2, width + 6, height + 6, 5, 659244);
      UiDrawing.fillRoundRect(g, left - 3, top - 3, width + 6, height + 6, 5, 16777215);
      // After the clip, the translate puts map pixel (scrollX, scrollY) at the panel's top-left
      // corner, so the background fillRect starts at the scroll position.
      g.setClip(left, top, width, height);
      g.translate(left - GameWorld.scrollX, top - GameWorld.scrollY);
      g.setColor(924208);
      g.fillRect(GameWorld.scrollX, GameWorld.scrollY, width, height);
      if (TileMap.mapImage != null) {
        g.drawImage(TileMap.mapImage, 0, 0, 0);
      }

      try {
        // Errors from painting the world are swallowed, so the markers still draw.
        world.paintWorld(g);
      } catch (Throwable e) {
      }

      FishingEffects.drawSpotMarkers(g);
      int count = world.entities.size();

      for(int i = 0; i < count; ++i) {
        Sprite3 unit = (Sprite3)world.entities.elementAt(i);
        if (unit != world.player) {
          int ux = unit.x >> 4;
          int uy = unit.y >> 4;
          // Type 2 and hidden units get the largest marker, type 0 gets a 2x2 dot, and friendly
          // units with hp above 0 get one pixel.
          if (unit.type != 2 && !unit.isHidden()) {
            if (unit.type == 0) {
              g.setColor(4771928);
              g.fillRect(ux, uy, 2, 2);
            } else if (unit.isFriendly() && ((Actor)unit).hp > 0) {
              g.setColor(15216939);
              g.fillRect(ux, uy, 1, 1);
            }
          } else {
            g.setColor(16762916);
            g.fillRect(ux - 1, uy - 1, 3, 3);
          }
        }
      }

      g.setColor(16317005);
      int labelCount = TileMap.labelList.size();

      for(int i = 0; i < labelCount; ++i) {
        SpeechBubble label = (SpeechBubble)TileMap.labelList.elementAt(i);
        g.fillRect((label.x >> 4) - 1, (label.y >> 4) - 1, 3, 3);
      }

      int px = world.player.x >> 4;
      int py = world.player.y >> 4;
      g.setColor(16777215);
      g.fillRect(px - 2, py - 2, 5, 5);
      g.setColor(2117887);
      g.fillRect(px - 1, py - 1, 3, 3);
      Game.restoreClip(g);
    }
  }

  /** Cached scaled minimap and the map, scale and source image it was built from. */
  private static Image minimapCache;

  /**
   * Map id, scale and source image that minimapCache was built from; all three must match for
   * reuse.
   */
  private static int minimapRevision;

  private static int minimapScale;

  private static Image minimapSource;

  /** Bottom edge of the minimap panel. */
  static int minimapBottom(GameWorld world) {
    // Adds 45 for the top and 6 below to the minimap height; world is not read.
    return 45 + GameWorld.minimapHeight + 6;
  }

  static int getMinimapScale() {
    Image source = TileMap.mapImage;
    if (source == null) {
      return 1;
    } else {
      // Takes the largest whole scale that fits the map within margins of 60 and 70, clamped to 1
      // to 6. A 480x272 screen with a 100x60 map gives min(4, 3) = 3; max(1, ...) avoids division
      // by zero.
      int scaleX = (Game.screenWidth - 60) / Math.max(1, source.getWidth());
      int scaleY = (Game.screenHeight - 70) / Math.max(1, source.getHeight());
      int scale = Math.min(scaleX, scaleY);
      return scale < 1 ? 1 : (scale > 6 ? 6 : scale);
    }
  }

  static Image getScaledMinimap() {
    Image source = TileMap.mapImage;
    if (source == null) {
      return null;
    } else {
      int scale = getMinimapScale();
      // A new image is built only when the map id, scale or source object changes.
      if (minimapCache != null && minimapRevision == TileMap.mapId && minimapScale == scale && minimapSource == source) {
        return minimapCache;
      } else {
        try {
          int width = source.getWidth();
          int height = source.getHeight();
          int[] pixels = new int[width * height];
          source.getRGB(pixels, 0, width, 0, 0, width, height);
          int scaledW = width * scale;
          int scaledH = height * scale;
          int[] scaled = new int[scaledW * scaledH];

          // Nearest-neighbour upscale: each source pixel repeats scale times across and down.
          // 255<<24 forces it opaque.
          for(int row = 0; row < scaledH; ++row) {
            int sourceRow = row / scale * width;

            for(int col = 0; col < scaledW; ++col) {
              int pixel = pixels[sourceRow + col / scale];
              scaled[row * scaledW + col] = 255 << 24 | pixel;
            }
          }

          minimapCache = Image.createRGBImage(scaled, scaledW, scaledH, false);
          minimapRevision = TileMap.mapId;
          minimapScale = scale;
          minimapSource = source;
          return minimapCache;
        } catch (Throwable e) {
          minimapCache = null;
          return minimapCache;
        }
      }
    }
  }

  /** Returns x, y, scaled width, scaled height and scale factor of the minimap sheet. */
  static int[] getMinimapLayout() {
    Image source = TileMap.mapImage;
    int scale = getMinimapScale();
    // Without a map image, a 100x60 sheet is assumed, so hitTestHud still gets a layout.
    int width = (source == null ? 100 : source.getWidth()) * scale;
    int height = (source == null ? 60 : source.getHeight()) * scale;
    int left = (Game.screenWidth - width) / 2;
    // Centred on screen and shifted 8 down to leave room for the title strip drawn 26 above.
    int top = (Game.screenHeight - height) / 2 + 8;
    return new int[] {left, top, width, height, scale};
  }

  /** Draws the touch minimap sheet opened from the map button. */
  static void drawMinimapPopup(Graphics g, GameWorld world) {
    Image image = getScaledMinimap();
    if (image == null) {
      // With no image to show, the popup closes itself.
      radialMenuOpen = false;
    } else {
      int[] layout = getMinimapLayout();
      int left = layout[0];
      int top = layout[1];
      int width = layout[2];
      int height = layout[3];
      int scale = layout[4];
      UiDrawing.drawAltPanel(g, left - 8, top - 26, width + 16, height + 34);
      String mapName = GameWorld.mapName == null ? "" : GameWorld.mapName;
      Fonts.body.drawText(g, mapName, Game.centerX, top - 22, 2);
      // hitTestHud tests the same close centre with radius 11, against the drawn radius of 8.
      int closeX = left + width - 4;
      int closeY = top - 16;
      drawRingButton(g, closeX, closeY, 8, 16738893, 10360096, false);
      g.setColor(16777215);
      g.drawLine(closeX - 3, closeY - 3, closeX + 3, closeY + 3);
      g.drawLine(closeX - 3, closeY + 3, closeX + 3, closeY - 3);
      g.drawImage(image, left, top, 0);
      g.setClip(left, top, width, height);

      int ux;
      int uy;
      for(int i = 0; i < world.entities.size(); ++i) {
        Sprite3 unit = (Sprite3)world.entities.elementAt(i);
        if (unit != world.player) {
          // World to popup: x*scale>>4. For x 800 at scale 3, 2400>>4 = 150 pixels from the left.
          ux = left + (unit.x * scale >> 4);
          uy = top + (unit.y * scale >> 4);
          if (unit.type == 2 || unit.isHidden()) {
            g.setColor(2503228);
            g.fillRect(ux - 3, uy - 3, 7, 7);
            g.setColor(16762916);
            g.fillRect(ux - 2, uy - 2, 5, 5);
          } else if (unit.type == 0) {
            g.setColor(4771928);
            g.fillRect(ux - 1, uy - 1, 3, 3);
          } else if (unit.isFriendly() && ((Actor)unit).hp > 0) {
            g.setColor(15216939);
            g.fillRect(ux - 1, uy - 1, 2, 2);
          }
        }
      }

      for(int i = 0; i < TileMap.labelList.size(); ++i) {
        SpeechBubble label = (SpeechBubble)TileMap.labelList.elementAt(i);
        int lx = left + (label.x * scale >> 4);
        int ly = top + (label.y * scale >> 4);
        g.setColor(2503228);
        g.fillRect(lx - 3, ly - 3, 7, 7);
        g.setColor(16317005);
        g.fillRect(lx - 2, ly - 2, 5, 5);
      }

      ux = left + (world.player.x * scale >> 4);
      uy = top + (world.player.y * scale >> 4);
      g.setColor(16777215);
      g.fillArc(ux - 4, uy - 4, 9, 9, 0, 360);
      g.setColor(2117887);
      g.fillArc(ux - 3, uy - 3, 7, 7, 0, 360);
      Game.restoreClip(g);
    }
  }

  // -- helpers ----------------------------------------------------------

  static boolean isInCircleAt(int px, int py, int cx, int cy, int radius) {
    int dx = px - cx;
    int dy = py - cy;
    return dx * dx + dy * dy <= radius * radius;
  }

  static boolean isInRect(int px, int py, int x, int y, int w, int h) {
    return px >= x && px < x + w && py >= y && py < y + h;
  }

  // -- hit testing --------------------------------------------------------

  static int[] circleBounds(int x, int y, int radius) {
    // Seven ints: the bounding box x, y, w, h, then the centre and the radius.
    return new int[] {x - radius, y - radius, 2 * radius, 2 * radius, x, y, radius};
  }

  /** Scratch item lists for drawing and for hit testing. */
  private static final TouchItemList drawItems = new TouchItemList();

  /**
   * Used only inside synchronized(hitItems) in hitTestHud.
   */
  private static final TouchItemList hitItems = new TouchItemList();

  /**
   * While the popup is open, a tap on the close circle or anywhere outside the map gives 41 and a
   * tap inside gives 40. Otherwise the items are rebuilt and the first hit id is returned, or -1.
   */
  static int hitTestHud(GameWorld world, int x, int y) {
    if (radialMenuOpen) {
      int[] layout = getMinimapLayout();
      if (isInCircleAt(x, y, layout[0] + layout[2] - 4, layout[1] - 16, 11)) {
        return 41;
      } else if (isInRect(x, y, layout[0], layout[1], layout[2], layout[3])) {
        return 40;
      } else {
        return 41;
      }
    } else {
      TouchItemList items = hitItems;
      synchronized(items) {
        buildTouchItems(world, items);

        for(int i = 0; i < items.count; ++i) {
          // Rectangles grow by their padding on every side; AUTO, with padding 2, becomes 50x22.
          if (((items.hitRadii[i] > 0) ? isInCircleAt(x, y, items.xs[i], items.ys[i], items.hitRadii[i])
              : isInRect(x, y, items.xs[i] - items.paddings[i], items.ys[i] - items.paddings[i], items.widths[i] + 2 * items.paddings[i], items.heights[i] + 2 * items.paddings[i]))) {
            return items.ids[i];
          }
        }

        return -1;
      }
    }
  }

  static boolean handleTouch(GameWorld world) {
    // Before a release, only the popup's state is reported.
    if (!Game.pointerReleased) {
      return radialMenuOpen;
    } else {
      int action = hitTestHud(world, Game.pointerX, Game.pointerY);
      if (action < 0) {
        infoShown = false;
        return false;
      } else {
        // A release after the skill tooltip was shown only closes the tooltip.
        if (infoShown && action >= 20 && action <= 24) {
          infoShown = false;
          // Clearing both pointer flags consumes this release, so it is not handled again.
          Game.pointerReleased = false;
          Game.pointerPending = false;
          return true;
        } else {
          infoShown = false;
          Game.pointerReleased = false;
          Game.pointerPending = false;
          handleHudAction(world, action, Game.pointerX, Game.pointerY);
          return true;
        }
      }
    }
  }

  /**
   * Dispatches action ids from hitTestHud. Ids that match no case do nothing.
   */
  static void handleHudAction(GameWorld world, int action, int x, int y) {
    switch(action) {
      case 0:
        ItemBagScreen.openBag();
        break;
      case 1:
        QuestScreen.show3();
        break;
      case 2:
        // The map button opens the popup only if a scaled image can be built; otherwise it opens
        // the map screen.
        radialMenuOpen = getScaledMinimap() != null;
        if (!radialMenuOpen) {
          TargetAssist.openMapScreen();
        }
        break;
      case 3:
        TargetAssist.triggerPrimaryAction();
        break;
      case 10:
        TargetAssist.activateFirstSkill();
        break;
      case 11:
        radialMenuOpen = getScaledMinimap() != null;
        break;
      case 20:
      case 21:
      case 22:
      case 23:
        // Wheel ids 20 to 23 trigger slotItems indices 1, 3, 7 and 9.
        triggerSlot(world, slotItemIndex[action - 20]);
        break;
      case 24:
        // In auto state 1, runAutoAttack is tried first. In any other state, or if it returns
        // false, the attack skill in slot 5 fires.
        if (TargetAssist.getAutoState() != 1 || !TargetAssist.runAutoAttack()) {
          triggerSlot(world, 5);
        }
        break;
      case 25:
        GameWorld.resetView();
        break;
      case 26:
      case 27:
        // 26 uses the HP list and 27 the PP list; nothing happens when no item is owned.
        int itemId = findSkillIndex(world.player, action == 26);
        if (itemId >= 0) {
          world.applySkill(itemId);
        }
        break;
      case 28:
        TargetAssist.tryFishing();
        break;
      case 29:
        // A press held for 450 ms or more, the time the progress arc takes to fill, opens the auto
        // settings; a shorter tap toggles auto. The timer is cleared either way.
        if (holdStartTime > 0L && System.currentTimeMillis() - holdStartTime >= 450L) {
          AutoFightPanel.start();
        } else {
          AutoBattle.toggle();
        }

        holdStartTime = 0L;
        break;
      case 30:
        // Switches to chat mode and closes the world view, with the options menu reset to its
        // first entry and flagged to repaint.
        GameWorld.activeMode = GameWorld.chatMode;
        world.closed = true;
        world.optionsMenu.setSelection(0);
        world.optionsMenu.repaint = true;
        break;
      case 31:
        AutoFightPanel.start();
        break;
      case 40:
        int[] layout = getMinimapLayout();
        // One popup map pixel, divided by the scale, is one 16-unit tile. A tap 45 pixels right of
        // the map at scale 3 gives tile 15, which walkToTile turns into world x 248.
        int tileX = (x - layout[0]) / layout[4];
        int tileY = (y - layout[1]) / layout[4];
        radialMenuOpen = false;
        walkToTile(world, tileX, tileY);
        break;
      case 41:
        radialMenuOpen = false;
    }

  }

  /**
   * When banks are loaded, trySetSlot is tried first. If it declines or banks are missing, a
   * target is chosen if there is none and the slot's press flag is set.
   */
  static void triggerSlot(GameWorld world, int slot) {
    if (Player2.slotBanks == null || !SkillSlotScreen.trySetSlot(world.slotItems[slot], false)) {
      if (world.target == null) {
        TargetAssist.selectFallbackTarget(world);
      }

      Game.slotPressed[slot] = true;
    }

  }

  /**
   * Only in-range tiles are used, and tiles whose centre has flag 2 are ignored. Scroll is zeroed
   * during the move and marker calls and restored in finally, so an exception cannot leave it at
   * zero.
   */
  static void walkToTile(GameWorld world, int tileX, int tileY) {
    if (tileX >= 0 && tileY >= 0 && tileX < TileMap.mapWidth && tileY < TileMap.mapHeight) {
      int px = tileX * 16 + 8;
      int py = tileY * 16 + 8;
      if (!TileMap.hasFlag(px, py, 2)) {
        int savedScrollX = GameWorld.scrollX;
        int savedScrollY = GameWorld.scrollY;
        GameWorld.scrollX = 0;
        GameWorld.scrollY = 0;

        try {
          TargetAssist.clearTargets();
          world.moveTo(px, py);
          TargetAssist.setMarker(px, py);
        } finally {
          GameWorld.scrollX = savedScrollX;
          GameWorld.scrollY = savedScrollY;
        }

      }
    }
  }

  /** Returns one {@code {name, rect}} pair per HUD element. */
  public static Object[][] buildLayoutTable(GameWorld world) {
    // Each entry is a name with either an {x, y, w, h} rect or a seven-int circleBounds array.
    // Some radii here differ from the hit radii, for example 19 here against 18 for the wheel
    // buttons.
    Vector entries = new Vector();
    entries.addElement(new Object[] {"the", new int[] {0, 0, topBarWidth(), topBarHeight()}});
    entries.addElement(new Object[] {"muc_tieu", new int[] {(Game.screenWidth - 140) / 2, 0, 140, 34}});
    // The top-row rect starts 1 pixel left of button 0's edge and runs to the right edge of the
    // screen.
    int topLeft = slotX(0) - 12 - 1;
    entries.addElement(new Object[] {"nut_tren", new int[] {topLeft, 2, Game.screenWidth - topLeft, 27}});
    entries.addElement(new Object[] {"menu", circleBounds(slotX(3), slotY(3), 19)});
    Coord bounds = world == null ? null : world.getMinimapBounds();
    // A size of 0 or less falls back to 132x82, the chatBoxBounds maximum.
    int mapW = GameWorld.minimapWidth > 0 ? GameWorld.minimapWidth : 132;
    int mapH = GameWorld.minimapHeight > 0 ? GameWorld.minimapHeight : 82;
    int mapX = bounds != null ? bounds.x : Game.screenWidth - mapW - 4;
    // Spans from y 29 down to 45 + mapH + 14; mapH 82 gives a height of 112.
    entries.addElement(new Object[] {"ban_do_nho", new int[] {mapX - 2, 29, mapW + 4, 45 + mapH + 14 - 29}});

    int i;
    for(i = 0; i < 4; ++i) {
      entries.addElement(new Object[] {"chieu" + i, circleBounds(slotCenterX(i), slotCenterY(i), 19)});
    }

    entries.addElement(new Object[] {"danh", circleBounds(centerX(), centerY(), 30)});
    entries.addElement(new Object[] {"doi_bo", circleBounds(doiBoX(), doiBoY(), 10)});
    entries.addElement(new Object[] {"thuoc_hp", circleBounds(statusX(), potionY(true), 13)});
    entries.addElement(new Object[] {"thuoc_pp", circleBounds(statusX(), potionY(false), 13)});
    entries.addElement(new Object[] {"ngu_canh", circleBounds(meditateX(), meditateY(), 15)});
    entries.addElement(new Object[] {"tu_dong", new int[] {autoX(), autoY(), 46, 18}});
    entries.addElement(new Object[] {"tu_dong_cai_dat", circleBounds(autoSettingsX(), autoSettingsY(), 10)});
    entries.addElement(new Object[] {"chat", circleBounds(chatX(), chatY(), 13)});
    // Three chat rows of 13 pixels give a height of 39 above the 4-pixel bottom margin.
    entries.addElement(new Object[] {"dong_chat", new int[] {chatX() + 12 + 6, Game.screenHeight - 4 - 39, 210, 39}});
    entries.addElement(new Object[] {"ten_chieu", new int[] {Game.centerX - 60, targetLabelY(), 120, 16}});
    Object[][] table = new Object[entries.size()][];

    for(i = 0; i < table.length; ++i) {
      table[i] = (Object[])entries.elementAt(i);
    }

    return table;
  }
}
