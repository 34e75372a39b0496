/*
 * Shows a scrollable grid of MenuItem cells over the previous screen, with a key-driven selection.
 * init must run before setItems, since columns and cellSize feed the scroll limit; show records
 * the screen underneath. updateScreen moves the selection and sets a scroll target, onUpdate eases
 * the static, shared scroll position toward it, and paintScreen draws only the rows near the
 * viewport.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemGrid extends GameScreen {
   private static ItemGrid instance;
   public static int targetScroll;
   public static int scrollPos;
   public static int scrollVel;
   public static int scrollDelta;
   public static int maxScroll;
   private int x;
   private int y;
   private int padX;
   private int padY;
   private int width;
   private int height;
   private int columns;
   private int cellSize;
   public int selected;
   private BaseScreen previous;
   public Vector items;
   private String title;

   public void updateScreen() {
      boolean changed = false;
      if (Game.isKeyPressed(2)) {
         changed = true;
         // Key 2 moves up one row unless the selection is already in the top row; keys 4 and 6
         // step by one, clamped to the ends of the list.
         if (this.selected / this.columns > 0) {
            this.selected -= this.columns;
         }
      } else if (Game.isKeyPressed(4)) {
         changed = true;
         --this.selected;
         if (this.selected < 0) {
            this.selected = 0;
         }
      } else if (Game.isKeyPressed(6)) {
         changed = true;
         ++this.selected;
         if (this.selected >= this.items.size()) {
            this.selected = this.items.size() - 1;
         }
      } else if (Game.isKeyPressed(8)) {
         changed = true;
         // Moves down only if the lower row has a cell in this column: with 4 columns and 10
         // items, 5 becomes 9 but 6 stays.
         if (this.selected / this.columns < this.items.size() / this.columns && this.selected + this.columns < this.items.size()) {
            this.selected += this.columns;
         }
      }

      if (changed) {
         // Centers the selected row: with cellSize 40 and height 151, row 3 gives 120 - 60 = 60
         // before clamping to 0..maxScroll.
         targetScroll = this.selected / this.columns * this.cellSize - (this.height - 31) / 2;
         if (targetScroll < 0) {
            targetScroll = 0;
         }

         if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
         }
      }

      super.updateScreen();
   }

   public static ItemGrid getInstance() {
      if (instance != null) {
         return instance;
      } else {
         ItemGrid b = new ItemGrid();
         instance = b;
         return b;
      }
   }

   public void show() {
      this.previous = Game.currentScreen;
      super.show();
   }

   public ItemGrid() {
      this.rightCommand = new MenuItem("Đóng", new ResetListener(this));
      this.leftCommand = new MenuItem("Chọn", new SelectListener(this));
   }

   public void init(int x, int y, int width, int height, int columns) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.columns = columns;
      // Width 101 with 3 columns gives cellSize 31 and 2 spare pixels, so padX and padY are 1.
      this.cellSize = (this.width - 6) / columns;
      this.padX = this.padY = ((this.width - 6) - this.cellSize * columns) / 2;
   }

   public void setItems(Vector d, String title) {
      this.title = title;
      this.items = d;
      // Rows round up: 10 items in 4 columns with cellSize 40 and height 100 give 3*40 - 68 = 52.
      maxScroll = (this.items.size() / this.columns + (this.items.size() % this.columns != 0 ? 1 : 0)) * this.cellSize - (this.height - 32);
      if (maxScroll < 0) {
         maxScroll = 0;
      }

   }

   public void onUpdate() {
      // eases the scroll position toward the target in 1/16 steps
      if (scrollPos != targetScroll) {
         // The low four bits of scrollVel carry sub-pixel progress: a gap of 60 moves 15 pixels at
         // once, while a gap of 3 moves nothing on the first frame and 1 pixel on the next.
         scrollDelta = targetScroll - scrollPos << 2;
         scrollVel += scrollDelta;
         scrollPos += scrollVel >> 4;
         scrollVel &= 0xf;
      }

   }

   public void paintScreen(Graphics g) {
      this.previous.paintScreen(g);
      Game.resetGraphics(g);
      PanelRenderer.drawWindowFrame(g, this.x, this.y, this.width, this.height);
      Fonts.light.drawString(g, UiDrawing.normalizeCase(this.title), this.x + this.width / 2 + 6, this.y + 6, 2);
      // Shifts to the cell area under the title, then up by scrollPos so that cells are drawn at
      // unscrolled grid coordinates.
      g.translate(this.x + 3 + this.padX, this.y + 26 + this.padY);
      g.setClip(0, 0, this.width - this.padX * 2, this.height - 30 - this.padY);
      g.translate(0, -scrollPos);

      UiDrawing.drawSmallInsetPanel(g, this.selected % this.columns * this.cellSize, this.selected / this.columns * this.cellSize, this.cellSize, this.cellSize);
      int start = scrollPos / this.cellSize * this.columns;
      if (start <= 0) {
         start = 0;
      }

      // Two extra rows cover partly visible rows; height 151 with cellSize 40 draws 5 rows.
      int end = start + ((this.height - 31) / this.cellSize + 2) * this.columns;
      if (end > this.items.size()) {
         end = this.items.size();
      }

      for(int i = start; i < end; ++i) {
         MenuItem option = (MenuItem)this.items.elementAt(i);
         if (option != null) {
            g.setColor(14283246);
            g.drawRect(i % this.columns * this.cellSize, i / this.columns * this.cellSize, this.cellSize, this.cellSize);
            Fonts.small.drawString(g, option.label, i % this.columns * this.cellSize + this.cellSize / 2, i / this.columns * this.cellSize + (this.cellSize - Fonts.small.getHeight()) / 2, 2);
         }
      }

      super.paintScreen(g);
   }

   static BaseScreen getPrevious(ItemGrid g) {
      return g.previous;
   }

   static String setTitle(ItemGrid g, String s) {
      g.title = s;
      return s;
   }

   static BaseScreen setPrevious(ItemGrid g, BaseScreen p) {
      g.previous = p;
      return p;
   }
}
