/*
 * A sprite set loaded from a message: an image sheet, rectangles on it tagged by a type id, frames
 * built from those rectangles, and an index that orders frames into an animation. readFrom fills
 * it and paintFrame draws one step of the index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
  public Image sheet;
  public SpriteRect[] parts;
  public Frame2[] frames;
  public byte[] index;
  public short id;

  /**
   * Stream layout: a short image length and the image bytes; a part count byte, then type, x, y,
   * width and height bytes per part; a frame count byte, each frame with a length byte and that
   * many dx, dy, part id triples; an index count byte and the index bytes. Any exception is
   * printed and leaves whatever was read so far.
   */
  public void readFrom(CacheEntry2 msg) {
    try {
      short size = msg.getInput().readShort();
      byte[] data = new byte[size];
      msg.getInput().read(data);
      this.sheet = Assets.createImage(data);
      byte count = msg.getInput().readByte();
      this.parts = new SpriteRect[count];

      for (int i = 0; i < count; ++i) {
        this.parts[i] = new SpriteRect();
        this.parts[i].type = msg.getInput().readByte();
        this.parts[i].x = msg.getInput().readByte();
        this.parts[i].y = msg.getInput().readByte();
        this.parts[i].width = msg.getInput().readByte();
        this.parts[i].height = msg.getInput().readByte();
      }

      count = msg.getInput().readByte();
      this.frames = new Frame2[count];

      int n;
      for (n = 0; n < count; ++n) {
        this.frames[n] = new Frame2();
        byte len = msg.getInput().readByte();
        this.frames[n].dx = new byte[len];
        this.frames[n].dy = new byte[len];
        this.frames[n].partIds = new byte[len];

        for (int j = 0; j < len; ++j) {
          this.frames[n].dx[j] = msg.getInput().readByte();
          this.frames[n].dy[j] = msg.getInput().readByte();
          this.frames[n].partIds[j] = msg.getInput().readByte();
        }
      }

      count = msg.getInput().readByte();
      this.index = new byte[count];

      for (n = 0; n < count; ++n) {
        this.index[n] = msg.getInput().readByte();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Matches by the part's type field, not its array position, and returns the first hit or null.
   */
  public SpriteRect findPart(byte id) {
    for (int i = 0; i < this.parts.length; ++i) {
      if (this.parts[i].type == id) {
        return this.parts[i];
      }
    }

    return null;
  }

  public void paintFrame(Graphics g, int x, int y, int frameIndex) {
    // frameIndex selects an index entry, which names the frame; each piece is drawn at its dx,dy
    // offset, with anchor 0 meaning top-left.
    Frame2 frm = this.frames[this.index[frameIndex]];

    for (int i = 0; i < frm.dx.length; ++i) {
      SpriteRect entry = this.findPart(frm.partIds[i]);
      g.drawRegion(this.sheet, entry.x, entry.y, entry.width, entry.height, 0, x + frm.dx[i], y + frm.dy[i], 0);
    }
  }
}
