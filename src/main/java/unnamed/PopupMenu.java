/*
 * Shows a list of MenuItem labels as a scrollable popup panel that slides up into place and
 * responds to keys and touch. show sizes and places the panel from the list and resets selection
 * and scroll. update handles the up/down keys, touch drags and taps each frame. paint moves the
 * scroll animation one step and draws the rows and a scrollbar. All three share targetScroll
 * (where scrolling should stop), scrollOffset (where rows are drawn now) and baseY (the animated
 * top of the list), so show has to run before update or paint, which use items without a null
 * check.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PopupMenu extends BaseScreen {
   /**
    * Set by show; nothing in this class clears it.
    */
   public boolean visible;
   /** Items waiting to be shown by the touch command menu (CommandMenu.showPending). */
   public boolean pending;
   /**
    * The MenuItem list handed to show. It is kept by reference, so the labels it holds are what
    * gets painted.
    */
   public Vector items;
   /**
    * Index of the highlighted row. It is -1 while a touch drag is scrolling, and paint then draws
    * no highlight.
    */
   public int selected;
   /**
    * left, top, width and height are the panel bounds in screen pixels. Both the touch hit test
    * and the clip use them.
    */
   public int left;
   public int top;
   public int width;
   public int height;
   /**
    * The current y of the list origin. show sets it to near the bottom of the screen and
    * slideIntoPlace moves it up to top.
    */
   public int baseY;
   /**
    * Cleared on every successful show.
    */
   public static Image cachedImage = null;
   /**
    * True from the first pressed frame inside the panel until the pointer is released. It makes
    * savedScroll get captured only once per drag.
    */
   boolean dragging;
   /**
    * springForce and springVelocity drive the eased movement of scrollOffset toward targetScroll
    * in paint.
    */
   int springForce;
   int springVelocity;
   int targetScroll;
   /**
    * targetScroll as it was when the current drag began; drag distances are added to it.
    */
   int savedScroll = 0;
   boolean enabled = false;
   int scrollOffset = 0;
   int maxScroll = 0;
   private boolean hasIcons;

   /**
    * The center command shares the left command's action, so tapping a row with no drag runs the
    * same handler as the left soft key.
    */
   public PopupMenu() {
      this.leftCommand = new MenuItem("Ch\u1ecdn", new PopupSelect(this));
      this.centerCommand = new MenuItem("", this.leftCommand.action);
      this.rightCommand = new MenuItem("\u0110\u00f3ng", new PopupClose(this));
   }

   /**
    * Picks a random row and scrolls so it sits two rows below the top, clamped to 0..maxScroll.
    * This follows the same rule as moveSelection.
    */
   public void selectRandom() {
      if (this.items != null) {
         this.selected = Game.random.nextInt(this.items.size());
         this.targetScroll = this.selected * GameScreen.rowHeight - GameScreen.rowHeight * 2;
         if (this.targetScroll < 0) {
            this.targetScroll = 0;
         }

         if (this.targetScroll > this.maxScroll) {
            this.targetScroll = this.maxScroll;
         }
      }
   }

   /**
    * An empty list is ignored and leaves the previous state as it was. Width is the widest label
    * plus 20, plus 16 when any label contains icon codes, kept within 100..screenWidth-14. Height
    * is one rowHeight per item, capped at four rows, plus 4. For example, with rowHeight 20 and 6
    * items, height is min(120, 80) + 4 = 84 and maxScroll is (6 - 4) * 20 = 40.
    */
   public void show(Vector list, int position) {
      if (list.size() > 0) {
         cachedImage = null;
         this.items = list;
         this.width = 0;
         this.height = 0;

         for (int index = 0; index < list.size(); index++) {
            MenuItem item = (MenuItem) list.elementAt(index);
            int textWidth = Fonts.fonts[0].stringWidth(item.label);
            if (textWidth > this.width) {
               this.width = textWidth;
            }

            this.height += GameScreen.rowHeight;
         }

         this.width += 20;
         this.hasIcons = false;

         for (int index = 0; index < list.size(); index++) {
            if (UiDrawing.findIconCodes(((MenuItem) list.elementAt(index)).label) != null) {
               this.hasIcons = true;
               break;
            }
         }

         if (this.hasIcons) {
            this.width += 16;
         }

         if (this.width < 100) {
            this.width = 100;
         }

         if (this.width > Game.screenWidth - 14) {
            this.width = Game.screenWidth - 14;
         }

         if (this.height > GameScreen.rowHeight * 4) {
            this.height = GameScreen.rowHeight * 4;
         }

         this.height += 4;
         // By default the panel sits 27 px above the bottom edge. Position 0 aligns it left, 1
         // aligns it right, 2 centers it on both axes, and any other value centers it
         // horizontally.
         this.top = Game.screenHeight - 27 - this.height;
         if (position == 0) {
            this.left = 7;
         } else if (position == 1) {
            this.left = Game.screenWidth - this.width - 7;
         } else if (position == 2) {
            this.left = (Game.screenWidth >> 1) - (this.width >> 1);
            this.top = Game.screenHeight - this.height >> 1;
         } else {
            this.left = (Game.screenWidth >> 1) - (this.width >> 1);
         }

         if (Game.screenHeight < 200) {
            this.top += 10;
         }

         // Starting baseY near the bottom makes the list rise into place over the next frames
         // through slideIntoPlace.
         this.baseY = Game.screenHeight - GameScreen.rowHeight;
         this.visible = true;
         EnvironmentController.fireFx(3);
         this.selected = 0;
         this.maxScroll = (this.items.size() - 4) * GameScreen.rowHeight;
         if (this.maxScroll < 0) {
            this.maxScroll = 0;
         }

         this.selected = 0;
         this.scrollOffset = 0;
         this.targetScroll = 0;
         if (Game.touchEnabled) {
            Game.resetInput();
         }
      }

   }

   /**
    * Wraps at both ends: stepping -1 from row 0 goes to the last row. The target keeps the
    * selected row two rows below the top. For example, with row 5, rowHeight 20 and maxScroll 40:
    * 100 - 40 = 60, which is clamped to 40.
    */
   void moveSelection(int step) {
      this.selected += step;
      if (this.selected < 0) {
         this.selected = this.items.size() - 1;
      }

      if (this.selected > this.items.size() - 1) {
         this.selected = 0;
      }

      this.targetScroll = this.selected * GameScreen.rowHeight - GameScreen.rowHeight * 2;
      if (this.targetScroll < 0) {
         this.targetScroll = 0;
      }

      if (this.targetScroll > this.maxScroll) {
         this.targetScroll = this.maxScroll;
      }

   }

   public void update() {
      this.slideIntoPlace();
      if (Game.isKeyPressed(2)) {
         this.moveSelection(-1);
      } else if (Game.isKeyPressed(8)) {
         this.moveSelection(1);
      }

      // On the first pressed frame, the drag remembers the scroll and snaps scrollOffset to
      // targetScroll so the drag starts from a settled position. The row under the pointer is
      // (targetScroll + pointerY - listTop) / rowHeight, clamped to a valid index.
      if (Game.pointerPressed && Game.isPointerInRect(this.left, this.top, this.width, this.height)) {
         if (!this.dragging) {
            this.savedScroll = this.scrollOffset;
            this.dragging = true;
            this.scrollOffset = this.targetScroll;
         }

         int listTop = this.baseY + 2;
         int row = (this.targetScroll + Game.pointerY - listTop) / GameScreen.rowHeight;
         if (row < 0) {
            row = 0;
         }

         if (row > this.items.size() - 1) {
            row = this.items.size() - 1;
         }

         this.selected = row;
         // Once the pointer has moved from where the press started, the list scrolls by that
         // distance instead, and the highlight is hidden with -1.
         if (Math.abs(Game.pressY - Game.pointerY) != 0) {
            this.targetScroll = this.savedScroll + (Game.pressY - Game.pointerY);
            if (this.targetScroll < 0) {
               this.targetScroll = 0;
            }

            if (this.targetScroll > this.maxScroll) {
               this.targetScroll = this.maxScroll;
            }

            this.selected = -1;
         }
      }

      // The release is consumed only when it lands inside the panel. A tap counts only when the
      // pointer moved at most 10 px and the scroll animation has settled. Then the row under the
      // pointer is selected and the center command runs.
      if (Game.pointerReleased) {
         this.dragging = false;
         if (Game.isPointerInRect(this.left, this.top, this.width, this.height)) {
            Game.pointerReleased = false;
            int listTop = this.baseY + 2;
            int row = (this.targetScroll + Game.pointerY - listTop) / GameScreen.rowHeight;
            if (row < 0) {
               row = 0;
            }

            if (row > this.items.size() - 1) {
               row = this.items.size() - 1;
            }

            if (Math.abs(Game.pressY - Game.pointerY) <= 10 && this.scrollOffset == this.targetScroll) {
               this.selected = row;
               if (this.selected != -1 && this.centerCommand != null) {
                  this.centerCommand.action.run();
               }
            }
         }
      }

      super.updateSoftKeys();
   }

   public void paint(Graphics g) {
      Game.resetGraphics(g);
      this.slideIntoPlace();
      // Each frame the force is four times the remaining distance and is added to the velocity.
      // The offset moves by velocity/16, and only the low four bits of velocity (0..15) carry into
      // the next frame. For example, from 0 toward 40: velocity 160 moves the offset by 10 and
      // leaves 0; then force 120 moves it to 17 and leaves 8.
      if (this.scrollOffset != this.targetScroll) {
         this.springForce = this.targetScroll - this.scrollOffset << 2;
         this.springVelocity += this.springForce;
         this.scrollOffset += this.springVelocity >> 4;
         this.springVelocity &= 15;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      UiDrawing.drawPanel(g, this.left - 4, this.top - 4, this.width + 8, this.height + 8);
      g.setClip(this.left, this.top, this.width, this.height);
      // Row coordinates below are relative to this origin, so moving baseY slides every row at
      // once, and the clip hides rows scrolled out of the panel.
      g.translate(this.left + 5, this.baseY + 2);

      for (int index = 0; index < this.items.size(); index++) {
         int rowY = index * GameScreen.rowHeight - this.scrollOffset;
         // The selected row gets an inset panel and a pointer. Every other row after the first
         // gets a 1 px divider line along its top.
         if (this.selected != -1 && index == this.selected) {
            UiDrawing.drawSmallInsetPanel(g, -3, rowY, this.width - 4, GameScreen.rowHeight);
            UiDrawing.fillPointer(g, 0, rowY + (GameScreen.rowHeight >> 1) - 3, 6, 2503228);
         } else if (index > 0) {
            g.setColor(14283246);
            g.fillRect(0, rowY, this.width - 10, 1);
         }

         String label = ((MenuItem) this.items.elementAt(index)).label;
         // On touch devices, labels are centered and drawn without icons. Otherwise an icon is
         // drawn when any label has one, text starts at x 23 instead of 7, and it is truncated to
         // fit the rest of the width.
         if (Game.touchEnabled) {
            Fonts.regular.drawString(g, label, (this.width - 10) >> 1, 3 + rowY, 2);
         } else {
            int textX = 7;
            if (this.hasIcons) {
               UiDrawing.drawKeywordIcon(g, 6, rowY + (GameScreen.rowHeight - 13) / 2, label);
               textX = 23;
            }

            Fonts.regular.drawString(g,
                  UiDrawing.truncateText(Fonts.regular, label, this.width - textX - 8), textX,
                  3 + rowY, 0);
         }
      }

      if (this.maxScroll > 0) {
         Game.resetGraphics(g);
         // The thumb is as long as the visible four rows' share of the track, but at least 8 px,
         // and its position follows scrollOffset / maxScroll. For example, with height 84 and 6
         // items: track 78, thumb 52, and at offset 20 of 40 the thumb starts 13 px down the
         // track.
         int trackHeight = this.height - 6;
         int thumbHeight = trackHeight * 4 / this.items.size();
         if (thumbHeight < 8) {
            thumbHeight = 8;
         }

         int thumbY = this.top + 3 + (trackHeight - thumbHeight) * this.scrollOffset / this.maxScroll;
         g.setColor(14283246);
         g.fillRect(this.left + this.width - 4, this.top + 3, 3, trackHeight);
         g.setColor(2078120);
         g.fillRect(this.left + this.width - 4, thumbY, 3, thumbHeight);
      }

      super.paintSoftKeys(g);
   }

   /**
    * Halves the gap between baseY and top, moving at least 1 px each call. It is called from both
    * update and paint, so the slide advances twice per frame.
    */
   public void slideIntoPlace() {
      if (this.baseY > this.top) {
         int step = this.baseY - this.top >> 1;
         if (step < 1) {
            step = 1;
         }

         this.baseY -= step;
      }

      // On return baseY is never less than top.
      if (this.baseY < this.top) {
         this.baseY = this.top;
      }
   }
}
