/*
 * Per-frame sprite geometry: parallel 4 by 8 tables of draw offsets, sizes and source positions
 * within one sheet image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class FrameTable {
   public int[][] xOffsets = new int[4][8];
   public int[][] yOffsets = new int[4][8];
   public int[][] widths = new int[4][8];
   public int[][] heights = new int[4][8];
   public int[][] sourceX = new int[4][8];
   public int[][] sourceY = new int[4][8];
   public Image sheet;
}
