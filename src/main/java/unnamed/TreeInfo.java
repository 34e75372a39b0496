/*
 * Decodes one tree image, its draw offsets and its clip box from a length-prefixed byte blob. When
 * the image is missing and has gone unused for three minutes, it asks the game client to send the
 * image again. Callers read the size through the getters, which give 0 while no image is held, and
 * draw through getImage so that each use is timestamped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TreeInfo {

    public int offsetX;
    public int offsetY;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;

    public int width;
    public int height;
    public Image image;
    public short imageId;
    /**
     * Time of the last getImage call; it starts at 0, so the first call made while the image is
     * missing always sends a request.
     */
    long lastAccess;

    /**
     * Blob layout: a signed short length and that many bytes of encoded image, then a second
     * length-prefixed block holding signed x and y offsets and an unsigned clip x, y, width and
     * height. On any error the image is left null.
     */
    public void load(byte[] imgData, int imgId) {

        try {

            DataInputStream imgDis = new DataInputStream(
                    new ByteArrayInputStream(imgData));

            int size = imgDis.readShort();
            byte[] imgArr = new byte[size];
            imgDis.read(imgArr, 0, imgArr.length);
            this.image = Image.createImage(imgArr, 0, imgArr.length);
            size = imgDis.readShort();
            imgArr = new byte[size];
            imgDis.read(imgArr, 0, imgArr.length);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                    imgArr));
            this.offsetX = dis.readByte();
            this.offsetY = dis.readByte();
            this.clipX = dis.readUnsignedByte();
            this.clipY = dis.readUnsignedByte();
            this.clipWidth = dis.readUnsignedByte();
            this.clipHeight = dis.readUnsignedByte();

            this.width = this.image.getWidth();
            this.height = this.image.getHeight();

            imgDis.close();
            dis.close();
        } catch (Exception e3) {
            Log.print("ERROR TREE INFO");
            System.out.println(new StringBuffer("LOI LOAD CAY TRONG TREEINFO ")
                    .append(imgId).toString());
            image = null;
            e3.printStackTrace();
        }
    }

    /**
     * Requests the image only when it is null and more than 180000 ms, three minutes, have passed
     * since the previous call. Every call refreshes lastAccess, so a missing image drawn each
     * frame is requested on the first call and not again while the calls keep coming.
     */
    public Image getImage() {
        if ((System.currentTimeMillis() - this.lastAccess) > 180000
                && this.image == null) {
            GameClient.getInstance().requestImage(this.imageId, 0, 0);
        }
        this.lastAccess = System.currentTimeMillis();
        return image;
    }

    public int getImageHeight() {
        if (this.image != null) {
            return this.image.getHeight();
        }
        return 0;
    }

    public int getImageWidth() {
        if (this.image != null) {
            return this.image.getWidth();
        }
        return 0;
    }

    /**
     * Goes through getImage so that drawing keeps lastAccess current and can trigger the request.
     */
    public void draw(Graphics g, int x, int y) {
        Image img = this.getImage();
        if (img != null) {
            g.drawImage(this.image, x, y, 0);
        }
    }

}
