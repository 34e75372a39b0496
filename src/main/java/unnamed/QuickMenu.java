/*
 * Runs an in-game quick menu: a floating touch button that opens a centered grid of toggle and
 * action cells. All state is static and shared by paintMenu, handleTouch, handleKey and open.
 * menuOpen and selectedIndex say what is shown, and needsRedraw marks keyboard-driven use, when
 * the selection highlight and select soft key are drawn. paintMenu and handleTouch both check
 * first that the world screen is current and free of a dialog, pause or busy state. While
 * AutoFightPanel.autoFighting is set they hand painting, pointer and key input to AutoFightPanel
 * instead of the menu. The layout helpers are recomputed from the screen size on every call, so
 * drawing and hit tests always use the same geometry.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Quick menu: a floating button that opens a panel of toggles and actions.
 */
final class QuickMenu {
   /** {@code true} while the quick menu panel is open. */
   static boolean menuOpen;
   /**
    * Index into itemIds, not an item id. paintMenu clamps it to the item count.
    */
   private static int selectedIndex;

   /**
    * Persisted toggle. When on, isRecentlyActive can hide the floating button.
    */
   private static boolean autoAttack;
   private static boolean configLoaded;
   private static long lastActiveTime;
   /**
    * Set by open and by key handling, and cleared by any touch in the open menu. While true, the
    * selection highlight and select label are drawn on touch devices too.
    */
   private static boolean needsRedraw;

   /**
    * Indexed by item id. Ids 2 to 7 are empty and never listed. The label for id 11 is built in
    * itemLabel.
    */
   private static final String[] labels = {
         "T\u1ef1 \u0111\u1ed9ng \u0111\u00e1nh",
         "Pok\u00e9dex", "", "", "", "", "", "",
         "T\u1ef1 \u1ea9n n\u00fat", "Nh\u1ea1c n\u1ec1n", "\u00c2m thanh", "\u00c2m l\u01b0\u1ee3ng", "Nh\u1eadp giftcode"
   };
   /**
    * The cells are shown in this order; performItem and itemState take these ids, not the cell
    * index.
    */
   private static final int[] itemIds = { 0, 1, 8, 9, 10, 11, 12 };

   /**
    * For id 11 the label is rebuilt on each call, so it always shows the current volume.
    */
   private static String itemLabel(int id) {
      if (id == 11) return "Loa " + MusicPlayer.instance.volume + '%';
      return labels[id];
   }

   /**
    * Runs its body only once. Any storage failure leaves autoAttack false; only a stored byte
    * equal to 1 turns it on.
    */
   private static void loadConfig() {
      if (configLoaded) return;
      configLoaded = true;
      try { autoAttack = SaveStorage.readFirstByte("htbbAnNut") == 1; }
      catch (Throwable t) { /* leave defaults */ }
   }

   private static int[] getItemIds() {
            return itemIds;
   }

   /**
    * Returns 1 for an on toggle and 0 for an off one. Returns -1 for pure actions (ids 1, 11, 12),
    * which paintMenu draws centered without an indicator dot. The sound states are loaded before
    * they are read.
    */
   private static int itemState(int id) {
      switch (id) {
         case 0:  return AutoBattle.running ? 1 : 0;
         case 8:  return autoAttack ? 1 : 0;
         case 9:  MusicPlayer.instance.load(); return MusicPlayer.instance.musicOn ? 1 : 0;
         case 10: MusicPlayer.instance.load(); return MusicPlayer.instance.sfxOn ? 1 : 0;
         default: return -1;
      }
   }

   /** Runs the action of the item with the given id. */
   private static void performItem(int id) {
      EnvironmentController.fireFx(1);
      switch (id) {
         case 0:
            AutoFightPanel.start();
            break;
         case 1:
            menuOpen = false;
            PokedexScreen.refresh();
            break;
         case 8: {
            // The toggle changes in memory even when writing to storage fails.
            autoAttack = !autoAttack;
            try { SaveStorage.writeByte("htbbAnNut", autoAttack ? 1 : 0); }
            catch (Throwable t) { /* ignore storage errors */ }
            break;
         }
         case 9: {
            MusicPlayer.instance.setMusicOn(!MusicPlayer.instance.musicOn);
            break;
         }
         case 10: {
            MusicPlayer.instance.setSfxOn(!MusicPlayer.instance.sfxOn);
            EnvironmentController.fireFx(0);
            break;
         }
         case 11: {
            // Rounds up to the next multiple of 25 and wraps from 100 back to 25. For example, 30
            // becomes 50, 75 becomes 100 and 100 becomes 25.
            int v = MusicPlayer.instance.volume;
            MusicPlayer.instance.setVolume(v >= 100 ? 25 : ((v / 25 + 1) * 25));
            EnvironmentController.fireFx(0);
            break;
         }
         case 12: {
            menuOpen = false;
            AutoTarget.openGiftcodeInput();
            break;
         }
      }
   }

   /**
    * Reports AutoBattle.running, which makes the floating button blink a dot.
    */
   private static boolean isAutoAttackOn() {
            return AutoBattle.running;
   }

   private static boolean isGameRunning() {
            return Game.currentScreen == Game.world && Game.world != null;
   }

   /**
    * getMenuX and getMenuY give the center of the floating button: size + 3 px from the left edge
    * and 9/20 of the way down the screen.
    */
   private static int getButtonSize() {
            return Game.screenWidth >= 300 ? 11 : 9;
   }

   private static int getMenuX() {
            return getButtonSize() + 3;
   }

   private static int getMenuY() {
            return Game.screenHeight * 9 / 20;
   }

   /**
    * Only works while autoAttack is on. It stamps the time whenever the hero's state is 2 and
    * reports true for 3000 ms after the last stamp. Both paint and touch then treat the floating
    * button as absent.
    */
   private static boolean isRecentlyActive() {
            if (autoAttack && Game.world != null) {
         Friend auto = Game.world.hero;
         long now = System.currentTimeMillis();
         if (auto != null && auto.state == 2) {
            lastActiveTime = now;
         }

         return now - lastActiveTime < 3000L;
      } else {
         return false;
      }
   }

   private static int getColumnCount() {
            return Game.screenWidth >= 150 ? 2 : 1;
   }

   /**
    * Fits the columns into the screen width minus a 20 px margin and 4 px gaps, capped at 96. For
    * example, on a 240 px screen with 2 columns: (240 - 20 - 4) / 2 = 108, which becomes 96, so
    * the menu width is 2 * 96 + 4 + 12 = 208.
    */
   private static int getCellWidth() {
         int fit = (Game.screenWidth - 20 - (getColumnCount() - 1) * 4) / getColumnCount();
            return fit > 96 ? 96 : fit;
   }

   private static int getCellHeight() {
            return Fonts.small.getHeight() + 5;
   }

   private static int getMenuWidth() {
            return getColumnCount() * getCellWidth() + (getColumnCount() - 1) * 4 + 12;
   }

   /**
    * Rows round up, so 7 items in 2 columns need 4 rows. The height is 26 px for the title area,
    * plus each row's cell height and a 3 px gap, plus 4.
    */
   private static int getMenuHeight(int count) {
         int rows = (count + getColumnCount() - 1) / getColumnCount();
            return 26 + rows * (getCellHeight() + 3) + 4;
   }

   private static int getMenuLeft() {
            return (Game.screenWidth - getMenuWidth()) / 2;
   }

   /**
    * Centers the panel in the screen height minus the soft-key bar, never closer than 2 px to the
    * top.
    */
   private static int getMenuTop(int count) {
         int menuY = (Game.screenHeight - GameScreen.defaultHeight - getMenuHeight(count)) / 2;
            return menuY < 2 ? 2 : menuY;
   }

   /**
    * Cells fill left to right and then down: column is index % columns, row is index / columns.
    */
   private static int getCellX(int index) {
            return getMenuLeft() + 6 + (index % getColumnCount()) * (getCellWidth() + 4);
   }

   private static int getCellY(int index, int count) {
            return getMenuTop(count) + 26 + (index / getColumnCount()) * (getCellHeight() + 3);
   }

   /**
    * Half-open bounds: the right and bottom edges fall outside.
    */
   private static boolean isWithin(int px, int py, int x, int y, int w, int h) {
            return px >= x && px < x + w && py >= y && py < y + h;
   }

   /**
    * Hit area is a square reaching size + 5 px each way from the button center, so it is larger
    * than the drawn button.
    */
   static boolean isInsideMenuButton(int px, int py) {
         int r = getButtonSize() + 5;
            return isWithin(px, py, getMenuX() - r, getMenuY() - r, 2 * r, 2 * r);
   }

   /**
    * Always returns true. Leaving the world screen also closes the menu and stops auto-fight. A
    * dialog, pause or busy world skips drawing without changing state.
    */
   static boolean paintMenu(Graphics g) {
            loadConfig();
            if (!isGameRunning()) {
         menuOpen = false;
         AutoFightPanel.autoFighting = false;
         return true;
      } else if (Game.dialog != null || GameWorld.paused || Game.world.busy) {
         return true;
      } else {
         Game.resetGraphics(g);
         if (AutoFightPanel.autoFighting) {
            AutoFightPanel.paint(g);
            return true;
         } else if (menuOpen) {
            int[] ids = getItemIds();
            int count = ids.length;
            if (selectedIndex >= count) {
               selectedIndex = count - 1;
            }

         int mx = getMenuLeft();
         int my = getMenuTop(count);
         int mw = getMenuWidth();
            UiDrawing.drawAltPanel(g, mx, my, mw, getMenuHeight(count));
            UiDrawing.drawTitleBar(g, mx + 4, my + 4, mw - 8, 17, "Menu nhanh");
         // The close button sits 20 px from the panel's right edge. handleTouch closes the menu on
         // a tap in the 24x24 corner that holds it.
         int cx = mx + mw - 20;
            UiDrawing.fillRoundRect(g, cx, my + 6, 13, 13, 6, 2503228);
            UiDrawing.fillRoundRect(g, cx + 1, my + 7, 11, 11, 5, 16777215);
            g.setColor(15216939);
            g.drawLine(cx + 4, my + 10, cx + 8, my + 14);
            g.drawLine(cx + 8, my + 10, cx + 4, my + 14);
            g.drawLine(cx + 5, my + 10, cx + 9, my + 14);
            g.drawLine(cx + 9, my + 10, cx + 5, my + 14);
         int cw = getCellWidth();
         int ch = getCellHeight();

            for (int i = 0; i < count; ++i) {
         int item = ids[i];
         int state = itemState(item);
         int bx = getCellX(i);
         int by = getCellY(i, count);
               // The keyboard highlight is drawn only in key mode, meaning no touch support or
               // needsRedraw set.
               if (i == selectedIndex && (needsRedraw || !Game.touchEnabled)) {
                  UiDrawing.fillRoundRect(g, bx - 2, by - 2, cw + 4, ch + 4, ch / 2 + 2, 16762916);
               }

         // Border and fill colors depend on the state from itemState. Toggles also get an
         // indicator dot, colored by state, and their text moves right to make room for it.
         int borderColor = state == 1
               ? 4098608
               : (state == 0 ? 14212840 : (state == -2 ? 15216939 : 2078120));
         int fillTop = state == 1
               ? 7915600
               : (state == 0 ? 16777215 : (state == -2 ? 16738893 : 3132862));
               UiDrawing.fillRoundRect(g, bx, by, cw, ch, ch / 2, 2503228);
               UiDrawing.fillGradientRoundRect(g, bx + 1, by + 1, cw - 2, ch - 2, ch / 2 - 1, fillTop, borderColor);
                  int textX = bx + 8;
               if (state >= 0) {
                  g.setColor(2503228);
                  g.fillArc(bx + 4, by + ch / 2 - 4, 8, 8, 0, 360);
                  g.setColor(state == 1 ? 10289036 : 9082022);
                  g.fillArc(bx + 5, by + ch / 2 - 3, 6, 6, 0, 360);
                  textX = bx + 15;
               }

            // switched-off rows use regularFont; all other rows use smallFont
         Fonts f = state == 0 ? Fonts.small : Fonts.light;
         int ty = by + (ch - f.getHeight()) / 2 + 1;
               if (state < 0) {
                  f.drawString(g, itemLabel(item), bx + cw / 2, ty, 2);
               } else {
                  f.drawString(g, itemLabel(item), textX, ty, 0);
               }
            }

            Game.resetGraphics(g);
            g.drawImage(Assets.softKeyBar, 0, Game.screenHeight + 3, Graphics.LEFT | Graphics.BOTTOM);
            // The left select label appears only in key mode; the right close label is always
            // drawn.
            if (needsRedraw || !Game.touchEnabled) {
                  Fonts.light.drawString(g, "Ch\u1ecdn", 5, Game.screenHeight - GameScreen.defaultHeight, 0);
            }

            Fonts.light.drawString(g, "\u0110\u00f3ng", Game.screenWidth - 5, Game.screenHeight - GameScreen.defaultHeight,
                     1);
            return true;
         } else {
            // The floating button is drawn only on touch devices, when the touch HUD is off and
            // isRecentlyActive is false. During auto battle its dot shows on 12 of every 16 ticks.
            if (Game.touchEnabled) {
               if (!isRecentlyActive() && !GameHud.isTouchHudEnabled()) {
            int r = getButtonSize();
                  UiDrawing.drawCompass(g, getMenuX(), getMenuY(), r, 0);
                  if (isAutoAttackOn() && Game.tick % 16 < 12) {
                     g.setColor(2503228);
                     g.fillArc(getMenuX() + r - 6, getMenuY() - r - 1, 8, 8, 0, 360);
                     g.setColor(8191084);
                     g.fillArc(getMenuX() + r - 5, getMenuY() - r, 6, 6, 0, 360);
                  }
               }
            }

            return true;
         }
      }
   }

   /**
    * Works like paintMenu's guards and always returns true. It consumes pointer flags it acts on
    * so the world underneath does not also see them.
    */
   static boolean handleTouch() {
            loadConfig();
            if (!isGameRunning()) {
         menuOpen = false;
         AutoFightPanel.autoFighting = false;
         return true;
      } else if (Game.dialog != null || GameWorld.paused || Game.world.busy) {
         return true;
      } else {
         if (AutoFightPanel.autoFighting) {
            AutoFightPanel.handlePointer();
            return true;
         } else if (menuOpen) {
            // Any touch ends key mode. Both flags are cleared so the world gets no touches while
            // the menu is open, and only a release acts.
            boolean released = Game.pointerReleased;
            if (released || Game.pointerPressed) {
               needsRedraw = false;
            }

            Game.pointerPressed = false;
            Game.pointerReleased = false;
            if (!released) {
               return true;
            } else {
               int[] ids = getItemIds();
               int count = ids.length;
            int mx = getMenuLeft();
            int my = getMenuTop(count);
            int mw = getMenuWidth();
               // A release outside the panel or on the close corner closes the menu. A cell fires
               // only if the release is inside it and the press began within 4 px of it, so a drag
               // that started elsewhere does nothing.
               if (!isWithin(Game.pointerX, Game.pointerY, mx, my, mw, getMenuHeight(count))) {
                  menuOpen = false;
                  return true;
               } else if (isWithin(Game.pointerX, Game.pointerY, mx + mw - 24, my, 24, 24)) {
                  menuOpen = false;
                  return true;
               } else {
                  for (int i = 0; i < count; ++i) {
                  int bx = getCellX(i);
                  int by = getCellY(i, count);
                     if (isWithin(Game.pointerX, Game.pointerY, bx, by, getCellWidth(), getCellHeight())
                           && isWithin(Game.pressX, Game.pressY, bx - 4, by - 4, getCellWidth() + 8, getCellHeight() + 8)) {
                        selectedIndex = i;
                        performItem(ids[i]);
            return true;
         }
      }

                  return true;
               }
            }
         } else if (Game.touchEnabled) {
            if (!isRecentlyActive() && !GameHud.isTouchHudEnabled()) {
               // A press on the button is swallowed. The menu opens only when both press and
               // release fall on the button.
               if (Game.pointerPressed && isInsideMenuButton(Game.pressX, Game.pressY)) {
                  Game.pointerPressed = false;
               }

               if (Game.pointerReleased && isInsideMenuButton(Game.pointerX, Game.pointerY) && isInsideMenuButton(Game.pressX, Game.pressY)) {
                  Game.pointerReleased = false;
                  Game.pointerPressed = false;
                  menuOpen = true;
                  selectedIndex = 0;
                  EnvironmentController.fireFx(3);
               }
            }
         }

         return true;
      }
   }

   /**
    * Opening from code enters key mode, so the highlight shows right away.
    */
   static void open() {
            loadConfig();
            menuOpen = true;
            selectedIndex = 0;
            needsRedraw = true;
            EnvironmentController.fireFx(3);
   }

   /** Key handling while the quick menu or the auto-fight panel is open.
    *  Returns {@code true} when the key was consumed. */
   static boolean handleKey(int key) {
            // Auto-fight gets the keys first. If the game can no longer accept input, auto-fight
            // is stopped and the key is passed on.
            if (AutoFightPanel.autoFighting) {
         if (isGameRunning() && Game.dialog == null && !GameWorld.paused) {
            return AutoFightPanel.handleKey(key);
         } else {
            AutoFightPanel.autoFighting = false;
            return false;
         }
      } else if (!menuOpen) {
         return false;
      } else if (isGameRunning() && Game.dialog == null && !GameWorld.paused) {
            int[] ids = getItemIds();
            int count = ids.length;
            int cols = getColumnCount();
            needsRedraw = true;
            // Keys -7, -22, 35 and 42 close the menu. Keys -5, 53, 10, -6 and -21 run the selected
            // item. Any other key is consumed even when it does nothing.
            if (key == -7 || key == -22 || key == 35 || key == 42) {
         // these keys close the menu
         menuOpen = false;
         return true;
      } else if (key != -5 && key != 53 && key != 10 && key != -6 && key != -21) {
         int action = 0;
         // Keys that are not mapped to a game action leave action at 0, so only the numeric key
         // codes then apply.
         try { action = Game.canvas.getGameAction(key); }
         catch (Throwable t) { /* fall back to the raw key codes */ }
         if (key != 50 && action != Canvas.UP) {
            if (key == 56 || action == Canvas.DOWN) {
               // Up and down move a whole row with wraparound. For example, with 7 cells in 2
               // columns, down from index 6 gives (6 + 2) % 7 = 1. Left and right step one cell
               // and also wrap.
               selectedIndex = (selectedIndex + cols) % count;
            } else if (key == 52 || action == Canvas.LEFT) {
               selectedIndex = (selectedIndex - 1 + count) % count;
            } else if (key == 54 || action == Canvas.RIGHT) {
               selectedIndex = (selectedIndex + 1) % count;
            } else if (action == Canvas.FIRE) {
               performItem(ids[selectedIndex]);
            }
         } else {
            selectedIndex = (selectedIndex - cols + count) % count;
         }

                  return true;
      } else {
         performItem(ids[selectedIndex]);
                  return true;
      }
   } else {
         // If the world screen stops being current, or a dialog or pause appears, the menu closes
         // and the key is passed on.
         menuOpen = false;
         return false;
      }
   }
}
