/*
 * Draws a star ring under sprites and a level-and-name label with an hp bar above them.
 * drawOverhead decides per sprite: the ring comes from getStarLevel, and the label appears only
 * when the sprite is focused, was hit within 75 ticks, or shows a bar while the touch HUD is on.
 * The label goes to MapLabels when its renderer is ready; otherwise it is drawn here. Labels here
 * that are neither focused nor recently hit are skipped when they overlap one reserved earlier in
 * the same frame. The reserved rectangles live in static arrays that reset whenever Game.frameTick
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OverheadRenderer {
   public static int drawCount;
   /**
    * Up to 32 label rectangles reserved during frame rectFrame; further ones are not recorded.
    */
   private static final int[] rectX = new int[32];
   private static final int[] rectY = new int[32];
   private static final int[] rectW = new int[32];
   private static final int[] rectH = new int[32];
   private static int rectCount;
   private static int rectFrame = -1;

   public static int getStarLevel(BaseSprite sprite) {
      // 0 for sprites without a species, with a status, or with max hp of 10000000 or more;
      // otherwise starValue clamped to 1..5, so below 1 gives 1 and 7 gives 5.
      if (sprite != null && sprite.speciesId > 0 && sprite.statusKind == -1 && sprite.maxHp < 10000000) {
         if (sprite.starValue < 1) {
            return 1;
         } else {
            return sprite.starValue > 5 ? 5 : (int)sprite.starValue;
         }
      } else {
         return 0;
      }
   }

   static void drawRing(Graphics g, BaseSprite sprite, int level) {
      // Radius is half the size above 20, else 10; the ellipse is a third as tall as it is wide,
      // so size 30 gives a 30 by 10 ring.
      int radius = sprite.size > 20 ? sprite.size / 2 : 10;
      int groundY = sprite.posY + sprite.hoverY + sprite.jumpY;
      int color = ItemTable.colorOf(level);
      int tick = Game.frameTick;
      g.setColor(color);
      g.drawArc(sprite.posX - radius, groundY - radius / 3, 2 * radius, 2 * radius / 3, 0, 360);
      // Level 3 and up gets a second ring one pixel larger on each side.
      if (level >= 3) {
         g.drawArc(sprite.posX - radius - 1, groundY - radius / 3 - 1, 2 * radius + 2, 2 * radius / 3 + 2, 0, 360);
      }

      // a small glint orbits the ring during part of each cycle
      if (tick % (level >= 3 ? 16 : 40) < 8) {
         // The glint shows for 8 of every 16 ticks at level 3 and up, else 8 of every 40, and goes
         // once round the ellipse every 64 ticks.
         double angle = (double)(tick % 64) * 3.141592653589793D * 2.0D / 64.0D;
         int glintX = sprite.posX + (int)(Math.cos(angle) * (double)radius);
         int glintY = groundY + (int)(Math.sin(angle) * (double)radius / 3.0D);
         g.setColor(16777215);
         g.fillRect(glintX - 1, glintY, 3, 1);
         g.fillRect(glintX, glintY - 1, 1, 3);
      }

      ++drawCount;
   }

   public static void drawOverhead(Graphics g, BaseSprite sprite) {
      if (sprite.curHp > 0 && sprite.mode != 8 && sprite.mode != 1 && sprite.mode != 5 && sprite.isInView() && Game.battle != null && Game.battle.state != 2) {
         int starLevel;
         if ((starLevel = getStarLevel(sprite)) > 0) {
            drawRing(g, sprite, starLevel);
         }

         short animFrame = sprite.animFrame;
         boolean showsBar = sprite.showsBar();
         boolean focused = Game.battle.focusTarget == sprite;
         // A sprite never hit counts as 9999 ticks; a negative difference has 10001 added before
         // the 75-tick check.
         int sinceHit = sprite.lastHitTick < 0 ? 9999 : Game.frameTick - sprite.lastHitTick;
         if (sinceHit < 0) {
            sinceHit += 10001;
         }

         boolean recentlyHit = sinceHit < 75;
         boolean touchHud = GameHud.isTouchHudEnabled();
         if (focused || recentlyHit || touchHud && showsBar) {
            int labelHeight = 0;
            if (showsBar) {
               // Label height comes from the pack's frame offset scaled by the sprite's percent,
               // falling back to labelHeight with a floor of 16.
               labelHeight = SpritePack.getFrameOffsetY(sprite.getSpeciesId(), sprite.isVariant()) * sprite.getScalePct() / 100;
            }

            if (labelHeight <= 0) {
               labelHeight = sprite.labelHeight < 16 ? 16 : (int)sprite.labelHeight;
            }

            int top = sprite.posY + sprite.hoverY + sprite.jumpY - labelHeight;
            if (MapLabels.isRendererReady()) {
               // Hp in thousandths, only for focused or recently hit sprites; negative hp counts
               // as 0 and -1 means no bar, so 30 of 120 hp gives 250.
               int hpPermille = !focused && !recentlyHit || sprite.maxHp <= 0 ? -1 : (int)((long)(sprite.curHp < 0 ? 0 : sprite.curHp) * 1000L / (long)sprite.maxHp);
               String name = sprite.getName();
               MapLabels.addLabel(sprite, sprite.levelShown > 0 ? MapLabels.getLevelLabel(sprite.levelShown) : null, name == null ? "" : name, sprite.posX, top - 1, sprite.posY + sprite.hoverY + sprite.jumpY, hpPermille, focused, recentlyHit);
            } else {
               int lineBottom = top - 3;
               // The bar sits just above the name line and pushes the text 4 pixels up.
               if ((focused || recentlyHit) && sprite.maxHp > 0) {
                  int barWidth = 26;
                  PanelRenderer.drawProgressBar(g, sprite.posX - barWidth / 2, lineBottom - 4, barWidth, 4, (long)sprite.curHp, (long)sprite.maxHp, 0);
                  lineBottom -= 4;
               }

               String text;
               if ((text = buildNameLine(sprite)).length() > 0) {
                  FontInfo font = FontInfo.defaultFont;
                  int textWidth = font.measure(text);
                  int lineHeight = font.lineHeight();
                  int textX = sprite.posX - textWidth / 2;
                  int textY = lineBottom - lineHeight;
                  if (starLevel > 0) {
                     BadgePainter.paint(g, 0, textX - lineHeight - 1, textY, lineHeight, 14695472, 16777215);
                  }

                  // unimportant labels are skipped when they would overlap one already drawn this frame
                  if (!focused && !recentlyHit && overlapsLabel(textX, textY, textWidth, lineHeight)) {
                     return;
                  }

                  // Drawn labels reserve their box so later unimportant ones can avoid it.
                  reserveLabelRect(textX, textY, textWidth, lineHeight);
                  font.draw(g, text, sprite.posX, textY, 2);
               }

            }
         }
      }
   }

   private static boolean overlapsLabel(int x, int y, int width, int height) {
      // A list from an earlier frame counts as empty, so the first label of each frame never
      // collides.
      if (rectFrame != Game.frameTick) {
         return false;
      } else {
         for(int i = 0; i < rectCount; ++i) {
            // Strict comparisons mean boxes that only touch at an edge do not overlap.
            if (x < rectX[i] + rectW[i] && rectX[i] < x + width && y < rectY[i] + rectH[i] && rectY[i] < y + height) {
               return true;
            }
         }

         return false;
      }
   }

   private static void reserveLabelRect(int x, int y, int width, int height) {
      // The first reservation in a new frame clears the list.
      if (rectFrame != Game.frameTick) {
         rectFrame = Game.frameTick;
         rectCount = 0;
      }

      if (rectCount < 32) {
         rectX[rectCount] = x;
         rectY[rectCount] = y;
         rectW[rectCount] = width;
         rectH[rectCount] = height;
         ++rectCount;
      }

   }

   static String buildNameLine(BaseSprite sprite) {
      String name = sprite.getName();
      if (name == null) {
         name = "";
      }

      // The name is compared by reference, so a new but equal string still rebuilds; level 12 with
      // name Foo gives "Lv12 Foo", and level 0 gives the bare name.
      if (name != sprite.cachedName || sprite.cachedLevel != sprite.levelShown || sprite.cachedLabel == null) {
         sprite.cachedName = name;
         sprite.cachedLevel = sprite.levelShown;
         sprite.cachedLabel = sprite.levelShown > 0 ? new StringBuffer(name.length() + 6).append("Lv").append(sprite.levelShown).append(' ').append(name).toString() : name;
      }

      return sprite.cachedLabel;
   }
}
