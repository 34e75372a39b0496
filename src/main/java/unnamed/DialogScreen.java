/*
 * Shows one shared modal window over whichever screen was active before it. Callers run init for
 * geometry, title and left command, then show or enter, which record that underlying screen; the
 * center command shows it again. Each frame the underlying screen is updated and painted first,
 * then the frame, centered title and optional panel, and keys go only to the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DialogScreen extends GameScreen {
   public static DialogScreen instance;
   public Widget panel;
   private BaseScreen previous;
   private int x;
   private int y;
   private int width;
   private int height;
   public int cursor;
   private String title;

   public static DialogScreen getInstance() {
      if (instance != null) {
         return instance;
      } else {
         DialogScreen d = new DialogScreen();
         instance = d;
         return d;
      }
   }

   public void show() {
      if (Game.currentScreen != this) {
         // Showing it again while it is current keeps the recorded screen instead of pointing at
         // itself.
         this.previous = Game.currentScreen;
      }

      super.show();
   }

   public void init(int x, int y, int width, int height, String title, MenuItem menu) {
      this.cursor = 0;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.title = title;
      this.leftCommand = menu;
      this.centerCommand = new MenuItem("Đóng", new CloseListener2(this));
   }

   public void onUpdate() {
      // The world stays painted underneath but is not updated from here.
      if (this.previous != Game.world) {
         this.previous.onUpdate();
      }

      if (this.panel != null) {
         this.panel.update();
      }

   }

   public void paintScreen(Graphics g) {
      this.previous.paintScreen(g);
      Game.resetGraphics(g);
      g.translate(this.x, this.y);
      PanelRenderer.drawWindowFrame(g, 0, 0, this.width, this.height);
      if (this.title != null) {
         Fonts.light.drawString(g, UiDrawing.normalizeCase(this.title), this.width / 2 + 6, 6, 2);
      }

      if (this.panel != null) {
         this.panel.draw(g, 0, 35);
      }

      super.paintScreen(g);
   }

   public void enter(GameScreen g) {
      this.previous = g;
      super.enter(g);
   }

   public boolean handleKey(int key) {
      this.panel.onKey(key);
      return false;
   }

   static BaseScreen getPrevious(DialogScreen d) {
      return d.previous;
   }
}
