/*
 * A single shared scrolling text window. open wraps the text to the panel width, sets the scroll
 * range and shows the panel. update moves a line cursor while keys are held and eases scrollPos
 * toward the matching target, and paint clips to the text area and draws only the lines in view.
 * The scroll state is static, so every instance shares it and each open call resets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class InfoPanel extends BaseScreen2 {
   private static InfoPanel instance;
   private String[] lines;
   private String title;
   private int x = 50;
   private int y = 20;
   private int width = Game.screenWidth - 100;
   private int height = Game.screenHeight - 40 - GameScreen.defaultHeight;
   public static int targetScroll;
   public static int scrollPos;
   public static int scrollVel;
   public static int scrollDelta;
   public static int maxScroll;
   public static int topLine = 0;
   public static int visibleLines = 0;

   public static InfoPanel getInstance() {
      if (instance != null) {
         return instance;
      } else {
         InfoPanel pane = new InfoPanel();
         instance = pane;
         return pane;
      }
   }

   public InfoPanel() {
      this.rightCommand = new MenuItem("Đóng", new CloseAction4(this));
      // Half the number of 14-pixel lines that fit in the text area; it is the cursor's lowest
      // value.
      visibleLines = (this.height - 30) / 2 / 14;
   }

   public void open(String text, String title) {
      this.lines = Fonts.regular.wrapText(text, this.width - 15);
      this.title = title;
      // Content height past the visible area plus a 15-pixel margin; a short text clamps to 0 and
      // never scrolls.
      maxScroll = this.lines.length * 14 - (this.height - 25) + 15;
      if (maxScroll < 0) {
         maxScroll = 0;
      }

      targetScroll = 0;
      scrollPos = 0;
      topLine = visibleLines;
      this.open();
   }

   public void paint(Graphics graphics) {
      Game.resetGraphics(graphics);
      PanelRenderer.drawWindowFrame(graphics, this.x, this.y, this.width, this.height);
      Fonts.light.draw(graphics, UiDrawing.normalizeCase(this.title), this.x + this.width / 2 + 6, this.y + 6, 2);
      graphics.translate(this.x, this.y + 25);
      graphics.setClip(0, 0, this.width, this.height - 30);
      graphics.translate(0, -scrollPos);
      int startLine = scrollPos / 14;
      // Draws one panel height of lines plus one, starting at the line under scrollPos and clamped
      // to the line count.
      int endLine = startLine + this.height / 14 + 1;
      if (endLine >= this.lines.length) {
         endLine = this.lines.length;
      }

      for (int i = startLine; i < endLine; i++) {
         Fonts.regular.draw(graphics, this.lines[i], 7, 5 + i * 14, 0);
      }

      Game.resetGraphics(graphics);
      super.paint(graphics);
   }

   public void update() {
      boolean scrolled = false;
      // Key 2 moves the cursor up but not below visibleLines; key 8 moves it down only while
      // scrolling can go on, and never past lines.length - visibleLines + 1.
      if (Game.keyHeld[2]) {
         --topLine;
         if (topLine < visibleLines) {
            topLine = visibleLines;
         }

         scrolled = true;
      } else if (Game.keyHeld[8]) {
         scrolled = true;
         if (scrollPos < maxScroll) {
            ++topLine;
         }

         if (topLine > this.lines.length - visibleLines + 1) {
            topLine = this.lines.length - visibleLines + 1;
         }
      }

      if (scrolled) {
         // Puts the cursor line near the middle of the panel, clamped to the scroll range.
         targetScroll = topLine * 14 - (this.height - 25) / 2;
         if (targetScroll < 0) {
            targetScroll = 0;
         }

         if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
         }
      }

      // ease the scroll position toward the target in 1/16 steps
      if (scrollPos != targetScroll) {
         // Each update covers a quarter of the remaining distance, and the low four bits of
         // scrollVel carry the fraction: going from 0 toward 100, delta is 400, scrollPos gains 25
         // and scrollVel keeps 400 & 15 = 0.
         scrollDelta = targetScroll - scrollPos << 2;
         scrollVel += scrollDelta;
         scrollPos += scrollVel >> 4;
         scrollVel &= 15;
      }

      super.update();
   }
}
