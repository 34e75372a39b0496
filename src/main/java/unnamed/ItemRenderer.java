/*
 * Draws a character's accessory decorations: a glow or badge at the icon, an optional outline,
 * accessory part images split across two draw layers, rising sparkles, and a name tag. Part
 * drawing goes through drawItemParts. It either hands off to CostumeAtlas or fetches per-frame
 * anchor data into the shared layoutSlots array. It then lets drawPart place at most two parts:
 * the best visible slot from 1..4, then slot 0. drawItemLayers draws layer 0 and drawItemSparkles
 * draws layer 1. Because layoutSlots is static, each drawPart call depends on the frame data
 * fetched just before it in the same drawItemParts call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemRenderer {
   public static boolean showOthers = true;
   /**
    * Filled by SpriteCache.getFrameBox in drawItemParts and read by drawPart for that same frame.
    * Indices 0..6 are anchor coordinates and index 7 holds flags.
    */
   private static final int[] layoutSlots = new int[8];
   private static final int[] waveTable = new int[]{0, 24, 45, 59, 64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45, -24};
   /**
    * Candidate slots for pickVisibleSlot, checked in this order; on an equal score the earlier
    * slot wins because the comparison is strict.
    */
   private static final int[] slotOrder = new int[]{1, 3, 2, 4};
   /**
    * Screen position (translation included), species and SpriteCache.drawCounter from the last
    * drawItemIcon call with stats.
    */
   public static final int[] clipBounds = new int[4];

   /**
    * Returns 1 for small packs (width under 46 and anchor height under 64 at 100%), else 2;
    * drawItemParts passes this to drawPart, where it is the pixel scale multiplier.
    */
   static int chooseSide(int species, boolean variant) {
      return SpriteCache.getPackWidth(species, variant) < 46 && SpriteCache.getScaledAnchorY(species, variant, 100) < 64 ? 1 : 2;
   }

   /**
    * Two fifths of the pack width, clamped to 8..30: width 50 gives 20, width 10 gives 4 which
    * becomes 8, and width 100 gives 40 which becomes 30.
    */
   static int computeScale(int species, boolean variant) {
      int scale;
      return (scale = SpriteCache.getPackWidth(species, variant) * 2 / 5) < 8 ? 8 : (scale > 30 ? 30 : scale);
   }

   /**
    * Each slot maps to one bit of the species' extra value: slot 0 bit 2, slots 1 and 2 share bit
    * 1, slot 3 bit 4, slot 4 bit 8; any other slot counts as hidden.
    */
   static boolean isSlotHidden(int species, int slot) {
      int flags = AccessoryData.getExtraValue(species);
      switch(slot) {
      case 0:
         return (flags & 2) != 0;
      case 1:
      case 2:
         return (flags & 1) != 0;
      case 3:
         return (flags & 4) != 0;
      case 4:
         return (flags & 8) != 0;
      default:
         return true;
      }
   }

   /**
    * Returns the equipped, not hidden slot among 1..4 with the highest score slotHigh*16 +
    * slotLow, or -1 when none qualifies; high 2, low 3 scores 35 and beats high 1, low 15 at 31.
    */
   static int pickVisibleSlot(CharacterStats stats, int species) {
      int bestSlot = -1;
      int bestScore = -1;

      for(int i = 0; i < slotOrder.length; ++i) {
         int slot = slotOrder[i];
         if (stats.slotIds[slot] > 0 && !isSlotHidden(species, slot)) {
            int score = stats.slotHigh[slot] * 16 + stats.slotLow[slot];
            if (score > bestScore) {
               bestScore = score;
               bestSlot = slot;
            }
         }
      }

      return bestSlot;
   }

   public static void drawItemIcon(Graphics g, CharacterStats stats, int species, boolean variant, int x, int y, int tick) {
      if (stats != null) {
         // The position, species and draw counter are recorded before any drawing, even when the
         // badge or glow is then skipped.
         clipBounds[0] = x + g.getTranslateX();
         clipBounds[1] = y + g.getTranslateY();
         clipBounds[2] = species;
         clipBounds[3] = SpriteCache.drawCounter;
         // The glow is only drawn when CostumeAtlas drew no badge and a color slot of at least 1
         // is selected.
         if (!CostumeAtlas.drawBadge(g, stats, species, variant, x, y, tick) && stats.selectedSlot >= 1) {
            int scale = computeScale(species, variant);
            int glowHeight = scale / 3 + 1;
            int color = stats.selectedSlot >= 10 ? 16767072 : AccessoryData.getColor(stats.selectedSlot, tick);
            // Alpha grows with slot and defense: slot 5 with defense 8 gives 40 + 20 + 12 = 72,
            // and any result above 120 is capped.
            int alpha = 40 + stats.selectedSlot * 4 + (stats.baseDefense >= 11 ? 30 : (stats.baseDefense >= 7 ? 12 : 0));
            Image glow = AccessoryData.getGlowImage(scale, glowHeight, color, alpha > 120 ? 120 : alpha);
            if (glow != null) {
               // Anchor 20 is TOP | LEFT, so the glow's top-left corner sits scale pixels left of
               // x and glowHeight pixels above y.
               g.drawImage(glow, x - scale, y - glowHeight, 20);
            }

         }
      }
   }

   public static int getScaledRadius(int species, boolean variant) {
      // 55 percent of the anchor height at 100 percent scale; 80 gives 44.
      return SpriteCache.getScaledAnchorY(species, variant, 100) * 55 / 100;
   }

   public static void drawItemLayers(Graphics g, CharacterStats stats, int species, boolean variant, int x, int y, int direction, int pose, int tick) {
      if (stats != null) {
         // The outline is drawn before the layer 0 parts so they cover it; from slot 10 its tint
         // argument steps every 12 ticks instead of using the slot color.
         if (stats.baseAttack >= 15) {
            SpriteCache.drawOutline(g, species, variant, x, y, direction, pose, tick, stats.selectedSlot >= 10 ? AccessoryData.tintFor(tick / 12) : AccessoryData.getColor(stats.selectedSlot, tick));
         }

         drawItemParts(g, stats, species, variant, x, y, direction, pose, tick, 0);
      }
   }

   public static void drawItemSparkles(Graphics g, CharacterStats stats, int species, boolean variant, int x, int y, int direction, int pose, int tick) {
      if (stats != null) {
         drawItemParts(g, stats, species, variant, x, y, direction, pose, tick, 1);
         // Sparkles start at attack 13, with a second one at 15 running 23 ticks ahead.
         if (stats.baseAttack >= 13) {
            int scale = computeScale(species, variant);
            int height = SpriteCache.getScaledAnchorY(species, variant, 100);
            int sparkleCount = stats.baseAttack >= 15 ? 2 : 1;
            int color = stats.selectedSlot >= 1 ? AccessoryData.getColor(stats.selectedSlot, tick) : 16773800;

            for(int i = 0; i < sparkleCount; ++i) {
               int phase = tick + i * 23;
               int step = phase % 40;
               // each sparkle rises for 28 of every 40 ticks and alternates sides
               if (step < 28) {
                  // Side flips each 40-tick cycle and differs per sparkle: at tick 50, i = 0 gives
                  // step 10 and cycle 1, so it sits scale + 2 right of x and 4 + 10*height/40
                  // above y; i = 1 gives step 33 and is not drawn.
                  int sparkleX = x + ((phase / 40 + i & 1) == 0 ? -1 : 1) * (scale + 2);
                  int sparkleY = y - 4 - step * height / 40;
                  // White for the first 18 steps, then the slot color or the fixed default when no
                  // slot is selected.
                  g.setColor(step < 18 ? 16777215 : color);
                  g.drawLine(sparkleX - 1, sparkleY, sparkleX + 1, sparkleY);
                  g.drawLine(sparkleX, sparkleY - 1, sparkleX, sparkleY + 1);
               }
            }

         }
      }
   }

   static void drawItemParts(Graphics g, CharacterStats stats, int species, boolean variant, int x, int y, int direction, int pose, int tick, int layer) {
      // Costumed characters skip the accessory path entirely.
      if (CostumeAtlas.hasCostume(stats)) {
         CostumeAtlas.drawCostume(g, stats, species, variant, x, y, direction, pose, tick, layer);
      } else {
         // Nothing is drawn unless the accessory data loads and the frame data fills layoutSlots,
         // which drawPart reads.
         if (AccessoryData.load() && SpriteCache.getFrameData(species, variant, direction, pose, tick, 100, layoutSlots)) {
            int side = chooseSide(species, variant);
            int frameWidth = SpriteCache.getPackWidth(species, variant);
            int slot = pickVisibleSlot(stats, species);
            if (slot >= 0) {
               drawPart(g, stats, slot, x, y, direction, side, frameWidth, tick, layer);
            }

            // Slot 0 is drawn after the chosen slot, so it lands on top within the same layer.
            if (stats.slotIds[0] <= 0) {
               return;
            }

            if (isSlotHidden(species, 0)) {
               return;
            }

            drawPart(g, stats, 0, x, y, direction, side, frameWidth, tick, layer);
         }
      }
   }

   static void drawPart(Graphics g, CharacterStats stats, int slot, int x, int y, int direction, int scale, int frameWidth, int tick, int layer) {
      int itemId = stats.slotIds[slot];
      // Directions 0 and 1 keep their own cells; 2, 3 and any other value use cell 2, and
      // direction 3 draws that cell mirrored.
      int facing = direction == 0 ? 0 : (direction == 1 ? 1 : 2);
      boolean mirrored = direction == 3;
      boolean handSlot = slot == 1 || slot == 2;
      // With frame width 50 the limit is 18 for hand slots and 27 otherwise; a cell of height 12
      // at scale 2 measures 20, so a hand part falls back to the compact cell.
      int maxHeight = handSlot ? frameWidth * 36 / 100 : frameWidth * 55 / 100;
      // fall back to the compact frame when the full one is too tall
      PartCell frame = AccessoryData.getCell(slot, itemId, facing, false);
      if (frame != null && (frame.height - 2) * scale > maxHeight) {
         frame = AccessoryData.getCell(slot, itemId, facing, true);
         // If even the compact cell is too tall, hand parts are dropped while other slots keep the
         // compact cell.
         if (frame != null && (frame.height - 2) * scale > maxHeight && handSlot) {
            frame = null;
         }
      }

      if (frame != null) {
         int frameLayer = frame.layer;
         // Slot 3 moves to layer 0 when bit 2 of the frame flags is set.
         if (slot == 3 && (layoutSlots[7] & 2) != 0) {
            frameLayer = 0;
         }

         if (frameLayer == layer) {
            int anchorX;
            int anchorY;
            // kind picks which anchor pair from layoutSlots the part hangs on; any kind without a
            // case gets a derived point.
            switch(frame.kind) {
            case 0:
               anchorX = layoutSlots[0];
               anchorY = layoutSlots[2];
               break;
            case 1:
               anchorX = layoutSlots[0];
               anchorY = layoutSlots[1];
               break;
            case 3:
               anchorX = layoutSlots[3];
               anchorY = layoutSlots[4];
               break;
            case 4:
               anchorX = layoutSlots[5];
               anchorY = layoutSlots[6];
               break;
            default:
               // Midway between anchors 0 and 5 horizontally; vertically an average clamped
               // between anchor 2 + 4*scale and anchor 6 + 2*scale, the upper clamp winning when
               // they conflict.
               anchorX = layoutSlots[0] + (layoutSlots[5] - layoutSlots[0]) / 2;
               anchorY = (layoutSlots[1] + scale + layoutSlots[2] / 2) / 2;
               if (anchorY < layoutSlots[2] + 4 * scale) {
                  anchorY = layoutSlots[2] + 4 * scale;
               }

               if (anchorY > layoutSlots[6] + 2 * scale) {
                  anchorY = layoutSlots[6] + 2 * scale;
               }

               // Hand parts on a derived anchor are skipped when the point is greater than
               // -3*scale.
               if (handSlot && anchorY > -3 * scale) {
                  return;
               }
               break;
            }

            int offsetX = frame.offsetX * scale;
            int offsetY = frame.offsetY * scale;
            if (mirrored) {
               offsetX = -offsetX;
            }

            // When mirrored, the pivot is measured from the right edge: width 10 with anchor 3
            // becomes 6, so the part flips around the same point.
            int pivotX = mirrored ? frame.width - 1 - frame.anchorX : frame.anchorX;

            Image image;
            // tick / 8 & 3 steps through four animation frames, one per 8 ticks.
            if ((image = AccessoryData.getCellImage(frame, stats.slotHigh[slot], mirrored, scale, tick / 8 & 3)) != null) {
               g.drawImage(image, x + anchorX + offsetX - pivotX * scale, y + anchorY + offsetY - frame.anchorY * scale, 20);
            }

         }
      }
   }

   public static int getDefaultOffset(int value) {
      // Returns 0 for any input.
      return 0;
   }

   public static void drawNameTag(Graphics g, CharacterStats stats, int centerX, int y) {
      if (stats != null) {
         Fonts font;
         if ((font = Fonts.light) != null) {
            // The title is the color name plus " +attack" when attack is positive; with no
            // selected slot a fixed string is used.
            String title = stats.selectedSlot >= 0 ? AccessoryData.getColorName(stats.selectedSlot) + (stats.baseAttack > 0 ? " +" + stats.baseAttack : "") : "Ch\u01b0a m\u1eb7c";
            String detail = stats.baseDefense >= 4 ? "B\u1ed9 " + stats.baseDefense + "/11" : "";
            if (stats.baseSpeed > 0) {
               detail = detail.length() > 0 ? detail + " \u00b7 " + AccessoryData.getTagName(stats.baseSpeed) : AccessoryData.getTagName(stats.baseSpeed);
            }

            // Panel width is the larger of title + 14 and detail + 8, leaving room for the swatch
            // at the left.
            int width = font.measure(title) + 14;
            int detailWidth = detail.length() > 0 ? font.measure(detail) + 8 : 0;
            if (detailWidth > width) {
               width = detailWidth;
            }

            // Two lines need 20 pixels, one needs 11.
            int height = detail.length() > 0 ? 20 : 11;
            PanelRenderer.fillRoundRect(g, centerX - width / 2, y, width, height, 3, 725538);
            g.setColor(stats.selectedSlot >= 0 ? AccessoryData.getColor(stats.selectedSlot, Game.tick) : 7372960);
            g.fillRect(centerX - width / 2 + 3, y + 3, 5, 5);
            // The title is offset 4 pixels right of the center the detail line uses, clearing the
            // 5-pixel swatch.
            font.draw(g, title, centerX + 4, y, 2);
            if (detail.length() > 0) {
               font.draw(g, detail, centerX, y + 9, 2);
            }

         }
      }
   }
}
