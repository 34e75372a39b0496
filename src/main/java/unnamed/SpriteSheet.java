/*
 * Holds sprite frames cut from one or more images. One constructor loads an image plus a frame
 * table of source rectangles and draw offsets, another builds a list of images from a packed byte
 * array, and drawFrame paints one frame from the first image. Load errors are printed and leave
 * the fields filled only as far as loading got, so arrays may stay null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    private Image[] images;
    public byte[] ids;
    public byte[] srcX;
    public byte[] srcY;
    public byte[] frameWidths;
    public byte[] frameHeights;
    public short[] offsetX;
    public short[] offsetY;

    public SpriteSheet() {
        super();
        this.images = new Image[1];
    }

    public void drawFrame(final Graphics g, final int x, final int y, final int frame, final int transform, final int dirX, final int dirY) {
        // Frame offsets are multiplied by dirX and dirY, so passing -1 mirrors them; anchor 3
        // (HCENTER|VCENTER) centres the region on the offset point. Table entries are signed
        // bytes, so values above 127 read as negative.
        g.drawRegion(this.images[0], this.srcX[frame], this.srcY[frame], this.frameWidths[frame], this.frameHeights[frame], transform, x + this.offsetX[frame] * dirX, y + this.offsetY[frame] * dirY, 3);
    }

    public SpriteSheet(final int id, final int height) {
        super();
        this.images = new Image[1];
        try {
            final byte[] imageData = ImageLoader.loadBytes(height + "_h");
            final byte[] data = ImageLoader.loadBytes("data");
            this.images[0] = Assets.createImage(imageData, data);
            // Bảng vị trí các khung hình
            final byte[] pos = ImageLoader.loadBytes("pos");
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(pos);
            final DataInputStream inputStream2 = new DataInputStream(inputStream);
            // The table is a count byte followed by 7 bytes per frame: id, source x, source y,
            // width, height, offset x, offset y. A count of 3 needs 22 bytes.
            final byte count = inputStream2.readByte();
            this.ids = new byte[count];
            this.srcX = new byte[count];
            this.srcY = new byte[count];
            this.frameWidths = new byte[count];
            this.frameHeights = new byte[count];
            this.offsetX = new short[count];
            this.offsetY  = new short[count];
            for (int i = 0; i < count; ++i) {
                this.ids[i] = inputStream2.readByte();
                this.srcX[i] = inputStream2.readByte();
                this.srcY[i] = inputStream2.readByte();
                this.frameWidths[i] = inputStream2.readByte();
                this.frameHeights[i] = inputStream2.readByte();
                this.offsetX[i] = inputStream2.readByte();
                this.offsetY[i] = inputStream2.readByte();
            }
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public SpriteSheet(final byte[] data) {
        super();
        this.images = new Image[1];
        try {
            final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // Layout: an image count byte, then for each image a 2-byte length and that many
            // encoded image bytes.
            this.images = new Image[input.readByte()];
            for (int i = 0; i < this.images.length; ++i) {
                final short size = input.readShort();
                final byte[] array = new byte[size];
                input.read(array);
                this.images[i] = Image.createImage(array, 0, size);
            }
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public Image getImage(final int index) {
        // Returns null only when there is no image array; an index outside the array throws.
        if (this.images == null) {
            return null;
        }
        return this.images[index];
    }
}
