/*
 * Base for dialog-style menu screens: subclasses give the title and content painting and may add
 * item tabs, a header, a footer and a default selection. Each update first advances the game world
 * with pointer flags cleared, then handles left and right item cycling and up and down scrolling,
 * but only while this screen is current and no dialog is open. Painting draws the world background
 * and frame, builds one select action per item, lays out the dialog and lets the subclass paint
 * inside the box it returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen extends BaseScreen {
   protected int selectedIndex;
   protected final Scroller scroller = new Scroller();

   protected abstract String getTitle();

   protected String[] getMenuItems() {
      return null;
   }

   protected abstract void paintContent(Graphics graphics, int x, int y, int width, int height);

   protected int getHeaderHeight() {
      return 0;
   }

   protected int getFooterOffset(int availableHeight) {
      return 0;
   }

   protected int getDefaultSelection() {
      return -1;
   }

   protected void setSelectedIndex(int index) {
      this.selectedIndex = index;
      // Switching item restarts the content scroll from the top.
      this.scroller.setPos(0);
   }

   protected void onBack() {
      this.close();
   }

   public void close() {
      EnvironmentController.fireFx(1);
      Game.world.show();
   }

   /**
    * Command order: clear commands, hide popup and dialog, reset scroll, show this screen, then the
    * open sound.
    */
   protected void resetState() {
      this.leftCommand = null;
      this.centerCommand = null;
      this.rightCommand = null;
      Game.menu.visible = false;
      Game.closeDialog();
      this.scroller.setPos(0);
      this.show();
      EnvironmentController.fireFx(3);
   }

   public void update() {
      boolean savedPointerInput = Game.pointerPressed;
      boolean savedKeyInput = Game.pointerReleased;
      // The scene is updated with input switched off so that only this menu reacts to keys.
      Game.pointerPressed = false;
      Game.pointerReleased = false;

      // Any error from the world update is swallowed so the menu keeps running.
      try {
         Game.world.update();
      } catch (Throwable ignored) {
         ;
      }

      // Pointer flags are restored before this screen's own handling.
      Game.pointerPressed = savedPointerInput;
      Game.pointerReleased = savedKeyInput;
      // Skips menu input when the world update changed screens or opened a dialog.
      if(Game.currentScreen != this || Game.dialog != null) {
         return;
      }

      String[] items = this.getMenuItems();
      if(items != null && items.length > 1) {
         // Key 4 steps back with wrap-around; adding items.length keeps it non-negative, e.g. 3
         // items at index 0 gives (0 + 3 - 1) % 3 = 2.
         if(Game.isKeyPressed(4)) {
            this.setSelectedIndex((this.selectedIndex + items.length - 1) % items.length);
         } else if(Game.isKeyPressed(6)) {
            this.setSelectedIndex((this.selectedIndex + 1) % items.length);
         }
      }

      if(Game.isKeyPressed(2)) {
         // Each press scrolls by one small button plus spacing.
         this.scroller.scrollBy(-(UiWidgets.smallButtonSize() + UiWidgets.spacing()));
      } else if(Game.isKeyPressed(8)) {
         this.scroller.scrollBy(UiWidgets.smallButtonSize() + UiWidgets.spacing());
      }
   }

   public void onTick() {}

   public boolean handleKey(int keyCode) {
      // While a dialog or the game menu is up, keys are left to them.
      if(Game.dialog != null || Game.menu.visible) {
         return false;
      }
      if(keyCode == -7 || keyCode == 27) {
         this.onBack();
         return true;
      }
      return false;
   }

   public void paint(Graphics graphics) {
      try {
         GameWorld.paintBackground(graphics);
      } catch (Throwable ignored) {
         ;
      }

      UiWidgets.drawFrame(graphics);
      String[] items = this.getMenuItems();
      Object[] actions = null;
      if(items != null) {
         actions = new Object[items.length];
         for(int i = 0; i < items.length; ++i) {
            actions[i] = new MenuItemSelectAction(this, i);
         }
      }

      // Only the width, element 2 of the computed box, is used here.
      int contentWidth = UiWidgets.computeLayoutBox(this.getHeaderHeight(), 0)[2];
      int footer = this.getFooterOffset(contentWidth - 16);
      UiWidgets.selectedIndex = this.getDefaultSelection();
      // Extra height is requested only when the subclass reports a positive footer; otherwise 0 is
      // passed.
      int[] box = UiWidgets.layoutDialogAt(graphics, contentWidth, footer > 0 ? UiWidgets.computeSectionHeight(items != null && items.length > 0) + footer : 0, this.getTitle(), items, this.selectedIndex, actions, new MenuBackAction(this));
      // The subclass paints inside the returned box as x, y, width and height.
      this.paintContent(graphics, box[0], box[1], box[2], box[3]);
      UiWidgets.drawFadeOverlay(graphics);
      Game.resetGraphics(graphics);
   }
}
