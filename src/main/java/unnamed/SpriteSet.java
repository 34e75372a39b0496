package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet {
  public Image sheet;
  public FrameRegion[] parts;
  public Frame2[] frames;
  public byte[] index;
  public short id;

  public void readFrom(Packet msg) {
    try {
      short size = msg.getInput().readShort();
      byte[] data = new byte[size];
      msg.getInput().read(data);
      this.sheet = Assets.createImage(data);
      byte count = msg.getInput().readByte();
      this.parts = new FrameRegion[count];

      for (int i = 0; i < count; ++i) {
        this.parts[i] = new FrameRegion();
        this.parts[i].id = msg.getInput().readByte();
        this.parts[i].srcX = msg.getInput().readByte();
        this.parts[i].srcY = msg.getInput().readByte();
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

  public FrameRegion findPart(byte id) {
    for (int i = 0; i < this.parts.length; ++i) {
      if (this.parts[i].id == id) {
        return this.parts[i];
      }
    }

    return null;
  }

  public void paintFrame(Graphics g, int x, int y, int frameIndex) {
    Frame2 frm = this.frames[this.index[frameIndex]];

    for (int i = 0; i < frm.dx.length; ++i) {
      FrameRegion entry = this.findPart(frm.partIds[i]);
      g.drawRegion(this.sheet, entry.srcX, entry.srcY, entry.width, entry.height, 0, x + frm.dx[i], y + frm.dy[i], 0);
    }
  }
}
