/*
 * Collects text labels anchored at world positions during a frame, then lays them out and draws
 * them over the map. addLabel and addTitledLabel fill parallel fixed arrays of 48 slots. render
 * converts anchors to screen coordinates with a 10-bit fixed-point scale, orders visible entries
 * by priority, moves up, dims or hides overlapping lower-priority entries, and paints them back to
 * front. Entries are cleared after each render and also when the frame tally changes. Labels are
 * only collected while a TextBackend instance exists; the text helpers fall back to UiHelper
 * without one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLabels {
   /**
    * Index i across all these parallel arrays describes one entry; only the first entryCount slots
    * are valid.
    */
   private static final Object[] entryOwners = new Object[48];
   private static final String[] mainTexts = new String[48];
   private static final String[] subTexts = new String[48];
   private static final String[] prefixTexts = new String[48];
   private static final int[] prefixColors = new int[48];
   private static final int[] mainWidths = new int[48];
   private static final int[] prefixHeights = new int[48];
   private static final int[] kinds = new int[48];
   private static final int[] anchorXs = new int[48];
   private static final int[] anchorYs = new int[48];
   private static final int[] anchorBottoms = new int[48];
   private static final int[] badgeValues = new int[48];
   private static final boolean[] largeFlags = new boolean[48];
   private static final boolean[] highlights = new boolean[48];
   private static int entryCount;
   /**
    * Frame tally at which the current entries began collecting; a different tally clears them.
    */
   private static int lastScaleKey = -1;
   private static final int[] boxLefts = new int[48];
   private static final int[] boxTops = new int[48];
   private static final int[] boxWidths = new int[48];
   private static final int[] boxHeights = new int[48];
   private static final int[] subTextWidths = new int[48];
   /**
    * 0 means off screen or hidden, 1 means drawn normally, 2 means drawn dimmed because the
    * overlap could not be resolved.
    */
   private static final int[] visibleFlags = new int[48];
   /**
    * Visible entry indices sorted by priority; -1 marks an entry hidden during the overlap pass.
    */
   private static final int[] drawOrder = new int[48];
   /**
    * Cache of "Lv" strings for levels 0 to 127.
    */
   private static final String[] levelNames = new String[128];
   private static int lastLevelX = -1;
   private static int lastLevelY = -1;
   private static String coordText = "";
   private static int scaleX = 1024;
   private static int scaleY = 1024;
   /**
    * Cached pill image, valid only for the height stored in pillSize.
    */
   private static Image pillImage;
   private static int pillSize = -1;

   public static boolean isActive() {
      return TextBackend.instance != null;
   }

   /**
    * Returns false only when there is no backend or the text is null. It returns true even when
    * the entry is dropped because overlays are hidden, the owner already has an entry this frame,
    * or all 48 slots are full. The first add for an owner wins.
    */
   private static boolean addEntry(Object owner, int kind, String subText, String mainText, int anchorX, int anchorY, int anchorBottom, int badgeValue, boolean large, boolean highlight) {
      if (TextBackend.instance == null || mainText == null) {
         return false;
      } else if (GameWorld.hideOverlays) {
         return true;
      } else {
         // entries are collected per frame; a new frame discards the previous set
         if (lastScaleKey != FrameTimer.frameTally) {
            clearEntries();
            lastScaleKey = FrameTimer.frameTally;
         }

         for(int index = 0; index < entryCount; ++index) {
            if (entryOwners[index] == owner) {
               return true;
            }
         }

         if (entryCount >= 48) {
            return true;
         } else {
            int slot = entryCount++;
            entryOwners[slot] = owner;
            kinds[slot] = kind;
            subTexts[slot] = subText;
            mainTexts[slot] = mainText;
            anchorXs[slot] = anchorX;
            anchorYs[slot] = anchorY;
            anchorBottoms[slot] = anchorBottom;
            badgeValues[slot] = badgeValue;
            largeFlags[slot] = large;
            highlights[slot] = highlight;
            prefixTexts[slot] = null;
            // Only non-zero kinds whose owner is a Friend with non-empty prefix text get a prefix
            // line and its colour.
            if (kind != 0 && owner instanceof Friend) {
               Friend friend = (Friend)owner;
               if (friend.prefixText != null && friend.prefixText.length() > 0) {
                  prefixTexts[slot] = friend.prefixText;
                  prefixColors[slot] = friend.prefixColor;
               }
            }

            return true;
         }
      }
   }

   /**
    * Nulls the object references so the owners and strings are not kept alive; the int arrays are
    * simply overwritten by later adds.
    */
   private static void clearEntries() {
      for(int index = 0; index < entryCount; ++index) {
         entryOwners[index] = null;
         mainTexts[index] = null;
         subTexts[index] = null;
         prefixTexts[index] = null;
      }

      entryCount = 0;
   }

   /**
    * Passing -1 as the badge value means no progress bar is drawn.
    */
   public static boolean addLabel(Object owner, String text, int anchorX, int anchorY, int anchorBottom, int kind, boolean large) {
      return addEntry(owner, kind, null, text, anchorX, anchorY, anchorBottom, -1, large, false);
   }

   /**
    * Always kind 0; a badgeValue of 0 or more adds a progress bar under the text.
    */
   public static boolean addTitledLabel(Object owner, String subText, String text, int anchorX, int anchorY, int anchorBottom, int badgeValue, boolean large, boolean highlight) {
      return addEntry(owner, 0, subText, text, anchorX, anchorY, anchorBottom, badgeValue, large, highlight);
   }

   /**
    * Strings for levels in range are built once and cached; any other level builds a new string on
    * every call.
    */
   public static String levelName(int level) {
      if (level >= 0 && level < levelNames.length) {
         String name = levelNames[level];
         if (name == null) {
            name = new StringBuffer("Lv").append(level).toString();
            levelNames[level] = name;
         }

         return name;
      } else {
         return new StringBuffer("Lv").append(level).toString();
      }
   }

   /**
    * Reuses the last string while the coordinates are unchanged. The empty check forces a build on
    * the first call even when the coordinates equal the initial -1/-1.
    */
   public static String coordText(int x, int y) {
      if (x != lastLevelX || y != lastLevelY || coordText.length() == 0) {
         lastLevelX = x;
         lastLevelY = y;
         coordText = new StringBuffer().append(x).append('/').append(y).toString();
      }

      return coordText;
   }

   static void updateScale() {
      // 10-bit fixed-point ratio of screen size to logical size
      scaleX = GameWorld.logicalWidth > 0 ? (Game.screenWidth << 10) / GameWorld.logicalWidth : 1024;
      scaleY = GameWorld.logicalHeight > 0 ? (Game.screenHeight << 10) / GameWorld.logicalHeight : 1024;
      // A ratio below 1x or above 8x resets scaleX to 1024; a bad scaleY copies scaleX. Example: a
      // 480 screen over a 240 logical width gives 2048, which is 2x.
      if (scaleX < 1024 || scaleX > 8192) {
         scaleX = 1024;
      }

      if (scaleY < 1024 || scaleY > 8192) {
         scaleY = scaleX;
      }
   }

   static int scaleX(int worldX) {
      // Example: a world x 100 right of the camera at scale 2048 maps to 200 px.
      return (worldX - GameWorld.cameraX) * scaleX >> 10;
   }

   static int scaleY(int worldY) {
      return (worldY - GameWorld.cameraY) * scaleY >> 10;
   }

   /**
    * With a backend, four copies are drawn in outlineColor, shifted one pixel in each direction,
    * with the text on top. Without one, the text is drawn once in UiHelper font 3 with no outline.
    */
   public static void drawOutlinedText(Graphics g, String text, int x, int y, float size, int style, int color, int outlineColor, int anchor) {
      TextBackend backend = TextBackend.instance;
      if (backend == null) {
         UiHelper.drawText(g, text, x, y, 3, color, anchor);
      } else {
         backend.drawText(g, text, x - 1, y, size, style, outlineColor, anchor);
         backend.drawText(g, text, x + 1, y, size, style, outlineColor, anchor);
         backend.drawText(g, text, x, y - 1, size, style, outlineColor, anchor);
         backend.drawText(g, text, x, y + 1, size, style, outlineColor, anchor);
         backend.drawText(g, text, x, y, size, style, color, anchor);
      }
   }

   public static int textWidth(String text, float size, int style) {
      TextBackend backend = TextBackend.instance;
      return backend == null ? UiHelper.measureText(text, 3) : backend.measureWidth(text, size, style);
   }

   public static int lineHeight(float size) {
      TextBackend backend = TextBackend.instance;
      return backend == null ? UiHelper.getFontHeight(3) : backend.getHeightForSize(size);
   }

   static float smallFontSize() {
      return UiHelper.isLargeScreen() ? 7.0F : 6.2F;
   }

   static float labelFontSize() {
      return UiHelper.isLargeScreen() ? 6.2F : 5.6F;
   }

   public static void drawCenteredLabel(Graphics g, String text, int color, int centerX, int bottomY) {
      int width = UiHelper.measureText(text, 1) + 14;
      TitleScreen.drawBadge(g, centerX - width / 2, bottomY - 2 - TitleScreen.getRowHeight(), text, color, null, width + 20);
   }

   static float bigFontSize() {
      return UiHelper.isLargeScreen() ? 7.6F : 6.8F;
   }

   /**
    * Errors while drawing are swallowed so clearEntries and the floating text still run. Entries
    * are always cleared, so callers must add them again each frame.
    */
   public static void render(Graphics g) {
      try {
         Game.resetGraphics(g);
         updateScale();
         if (entryCount > 0) {
            drawAll(g);
         }
      } catch (Throwable ignored) {
      }

      clearEntries();

      try {
         Game.resetGraphics(g);
         FloatTextManager.render(g);
      } catch (Throwable ignored) {
      }

      Game.resetGraphics(g);
   }

   /**
    * Priorities run from 0 (large) and 1 (kind 2), through 2 (other non-zero kinds) and 3
    * (highlighted kind 0), to 4 (plain kind 0). Lower numbers are resolved first and painted last.
    */
   private static int priority(int index) {
      if (largeFlags[index]) {
         return 0;
      } else {
         int kind = kinds[index];
         if (kind == 2) {
            return 1;
         } else {
            return kind != 0 ? 2 : (highlights[index] ? 3 : 4);
         }
      }
   }

   /**
    * Runs three passes: measuring and placing boxes, resolving overlaps in priority order, and
    * drawing.
    */
   private static void drawAll(Graphics g) {
      float smallSize = smallFontSize();
      float bigSize = bigFontSize();
      int smallHeight = lineHeight(smallSize);
      int bigHeight = lineHeight(bigSize);
      // area around the kind-2 entry that plain labels should avoid
      int avoidLeft = 0;
      int avoidTop = 0;
      int avoidRight = -1;
      int avoidBottom = -1;

      int index;
      int subWidth;
      float size;
      int style;
      int width;
      int height;
      int baseY;
      int centerX;
      for(index = 0; index < entryCount; ++index) {
         size = largeFlags[index] ? bigSize : smallSize;
         style = largeFlags[index] ? 2 : 1;
         // The box width is the main text plus any subtext and its 3 px gap, with 4 px added when
         // the box is sized.
         width = textWidth(mainTexts[index], size, style);
         subWidth = 0;
         if (subTexts[index] != null) {
            subWidth = textWidth(subTexts[index], size, 2) + 3;
            width += subWidth;
         }

         subTextWidths[index] = subWidth;
         mainWidths[index] = width;
         height = largeFlags[index] ? bigHeight : smallHeight;
         baseY = scaleY(anchorYs[index]);
         // Raises the text 5 px to leave room for the progress bar below it.
         if (badgeValues[index] >= 0) {
            baseY -= 5;
         }

         centerX = scaleX(anchorXs[index]);
         prefixHeights[index] = 0;
         boxWidths[index] = width + 4;
         boxHeights[index] = height + (badgeValues[index] >= 0 ? 5 : 0);
         boxLefts[index] = centerX - boxWidths[index] / 2;
         boxTops[index] = baseY - height;
         // The prefix adds a line above the box and may widen it, keeping the box centred on the
         // anchor.
         if (prefixTexts[index] != null) {
            float prefixSize = labelFontSize();
            prefixHeights[index] = lineHeight(prefixSize) + 1;
            int prefixWidth = textWidth(prefixTexts[index], prefixSize, 2) + 4;
            if (prefixWidth > boxWidths[index]) {
               boxLefts[index] = centerX - prefixWidth / 2;
               boxWidths[index] = prefixWidth;
            }

            boxHeights[index] += prefixHeights[index];
            boxTops[index] -= prefixHeights[index];
         }

         // An entry is visible if any part of its box touches the screen.
         visibleFlags[index] = boxLefts[index] + boxWidths[index] >= 0 && boxLefts[index] <= Game.screenWidth && boxTops[index] + boxHeights[index] >= 0 && boxTops[index] <= Game.screenHeight ? 1 : 0;
         // Builds the avoid area from the kind-2 entry, 9 world units either side and from the
         // text baseline down to its scaled bottom anchor. If several kind-2 entries exist, the
         // last one wins.
         if (kinds[index] == 2) {
            int halfWidth = 9 * scaleX >> 10;
            avoidLeft = centerX - halfWidth;
            avoidRight = centerX + halfWidth;
            avoidTop = baseY;
            avoidBottom = scaleY(anchorBottoms[index]);
         }
      }

      int count = 0;

      int level;
      // Bucket sort by priority 0 to 4; entries of equal priority keep their insertion order.
      for(level = 0; level <= 4; ++level) {
         for(int entry = 0; entry < entryCount; ++entry) {
            if (visibleFlags[entry] != 0 && priority(entry) == level) {
               drawOrder[count++] = entry;
            }
         }
      }

      // lower priority entries move up or get hidden when they overlap earlier ones
      for(int order = 0; order < count; ++order) {
         int entry = drawOrder[order];
         int entryPriority = priority(entry);
         // Priorities 0 and 1 never move. Others first try moving up by their own height plus 1.
         // If they still overlap, they go back to their old spot and are then hidden (plain
         // priority 4) or dimmed.
         if (entryPriority > 1) {
            boolean plainKind = kinds[entry] == 0;
            // Only kind-0 entries also avoid the kind-2 area.
            if (overlaps(entry, order, plainKind, avoidLeft, avoidTop, avoidRight, avoidBottom)) {
               int savedTop = boxTops[entry];
               boxTops[entry] = savedTop - boxHeights[entry] - 1;
               if (overlaps(entry, order, plainKind, avoidLeft, avoidTop, avoidRight, avoidBottom)) {
                  boxTops[entry] = savedTop;
                  if (plainKind && entryPriority == 4) {
                     visibleFlags[entry] = 0;
                     drawOrder[order] = -1;
                  } else {
                     visibleFlags[entry] = 2;
                  }
               }
            }
         }
      }

      // Paints in reverse order so higher-priority entries land on top.
      for(int order = count - 1; order >= 0; --order) {
         int entry = drawOrder[order];
         if (entry >= 0 && visibleFlags[entry] != 0) {
            drawEntry(g, entry, largeFlags[entry] ? bigSize : smallSize);
         }
      }

   }

   /**
    * Tests the avoid rectangle (when requested and non-empty) and every still-visible entry placed
    * earlier in drawOrder, using edges that exclude right and bottom.
    */
   private static boolean overlaps(int index, int orderLimit, boolean checkAvoid, int avoidLeft, int avoidTop, int avoidRight, int avoidBottom) {
      int left = boxLefts[index];
      int top = boxTops[index];
      int width = boxWidths[index];
      int height = boxHeights[index];
      if (checkAvoid && avoidRight > avoidLeft && left < avoidRight && avoidLeft < left + width && top < avoidBottom && avoidTop < top + height) {
         return true;
      } else {
         for(int order = 0; order < orderLimit; ++order) {
            int other = drawOrder[order];
            if (other >= 0 && visibleFlags[other] != 0 && left < boxLefts[other] + boxWidths[other] && boxLefts[other] < left + width && top < boxTops[other] + boxHeights[other] && boxTops[other] < top + height) {
               return true;
            }
         }

         return false;
      }
   }

   private static void drawEntry(Graphics g, int index, float size) {
      boolean large = largeFlags[index];
      boolean dimmed = visibleFlags[index] == 2;
      int kind = kinds[index];
      // Dimmed entries use fixed colours; otherwise the colour follows the kind and the large or
      // highlight flags.
      int textX = boxLefts[index] + 2;
      int textY = boxTops[index];
      int lineH = lineHeight(size);
      if (prefixTexts[index] != null) {
         drawOutlinedText(g, prefixTexts[index], boxLefts[index] + boxWidths[index] / 2, textY, labelFontSize(), 2, dimmed ? 11450052 : UiHelper.getColorLight(prefixColors[index]), 1185832, 2);
         textY += prefixHeights[index];
         // Under a prefix, the main line is re-centred inside the possibly wider box.
         textX = boxLefts[index] + (boxWidths[index] - mainWidths[index]) / 2 + 2;
      }

      int style;
      if (large) {
         // The pill extends 4 px past the text on each side.
         drawPill(g, textX - 4, textY, mainWidths[index] + 8, lineH);
      }

      style = large ? 2 : 1;
      int color;
      if (dimmed) {
         color = 11450052;
      } else if (kind == 2) {
         color = 16773560;
      } else if (kind == 3) {
         color = 16757370;
      } else if (kind == 4) {
         color = 16754840;
      } else if (kind == 0) {
         color = large || highlights[index] ? 16777215 : 15133426;
      } else {
         color = large ? 16777215 : 15660031;
      }

      if (subTexts[index] != null) {
         drawOutlinedText(g, subTexts[index], textX, textY, size, 2, dimmed ? 12103824 : 16766282, 1185832, 0);
         textX += subTextWidths[index];
      }

      drawOutlinedText(g, mainTexts[index], textX, textY, size, style, color, 1185832, 0);
      if (badgeValues[index] >= 0) {
         // The bar is at least 28 px wide and centred, drawn over a dark strip 2 px wider and 5 px
         // tall, with the value out of 1000.
         int barWidth = boxWidths[index] - 4 < 28 ? 28 : boxWidths[index] - 4;
         int barX = boxLefts[index] + boxWidths[index] / 2 - barWidth / 2;
         g.setColor(1185832);
         g.fillRect(barX - 1, textY + lineH, barWidth + 2, 5);
         UiDrawing.drawProgressBar(g, barX, textY + lineH + 1, barWidth, 3, badgeValues[index], 1000L, 0);
      }

   }

   static void drawPill(Graphics g, int x, int y, int width, int height) {
      // Needs a height of at least 4 and a width of at least the height; the image is rebuilt
      // whenever the height changes.
      if (height >= 4 && width >= height) {
         if (pillImage == null || pillSize != height) {
            pillImage = createPillImage(64, height, -1475077332);
            pillSize = height;
         }

         Image image = pillImage;
         if (image != null) {
            // left cap, stretched middle in 64px-wide pieces, right cap
            int capWidth = height / 2;
            g.drawRegion(image, 0, 0, capWidth, height, 0, x, y, 20);
            int middleWidth = 64 - 2 * capWidth;
            int drawX = x + capWidth;

            int pieceWidth;
            for(int endX = x + width - capWidth; drawX < endX; drawX += middleWidth) {
               pieceWidth = x + width - capWidth - drawX;
               if (pieceWidth > middleWidth) {
                  pieceWidth = middleWidth;
               }

               g.drawRegion(image, capWidth, 0, pieceWidth, height, 0, drawX, y, 20);
            }

            g.drawRegion(image, 64 - capWidth, 0, capWidth, height, 0, x + width - capWidth, y, 20);
         }

      }
   }

   /**
    * Returns null on any failure, and drawPill then draws nothing. Columns within half a height of
    * either end are inside a rounded cap.
    */
   private static Image createPillImage(int width, int height, int argb) {
      try {
         int[] pixels = new int[width * height];
         int alpha = argb >>> 24;
         int rgb = argb & 16777215;
         int outerRadiusSq = height * height;
         int innerRadiusSq = (height - 2) * (height - 2);

         for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
               int pixelAlpha = alpha;
               int dx = 0;
               // Coordinates are doubled so pixel centres stay integers. The squared distances are
               // compared with height² (radius height/2) and (height-2)², which leaves a 1 px
               // half-alpha ring.
               if (2 * col + 1 < height) {
                  dx = 2 * col + 1 - height;
               } else if (2 * col + 1 > 2 * width - height) {
                  dx = 2 * col + 1 - (2 * width - height);
               }

               int dy;
               if (dx != 0) {
                  // rounded ends: transparent outside, half alpha on the edge ring
                  dy = 2 * row + 1 - height;
                  int distSq = dx * dx + dy * dy;
                  if (distSq > outerRadiusSq) {
                     pixelAlpha = 0;
                  } else if (distSq > innerRadiusSq) {
                     pixelAlpha = alpha / 2;
                  }
               }

               pixels[row * width + col] = pixelAlpha << 24 | rgb;
            }
         }

         Image image = Image.createRGBImage(pixels, width, height, true);
         return image;
      } catch (Throwable ignored) {
         return null;
      }
   }
}
