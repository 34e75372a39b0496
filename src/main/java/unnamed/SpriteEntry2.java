/*
 * Holds one sprite's layout and loaded graphics, plus static per-slot tables of 256 values, flags
 * and max counts that isEnabled() checks. requestLoad() asks GameClient for the sprite once, and
 * loadResources() turns the returned bytes into an image or a SpriteSheet and clears the request
 * flag. Raw frame records come from data given to setData() or from the "/boss/<resourceId>"
 * resource, and loadFrames() or setData() parse them. Those records are shared between entries
 * through the static cache keyed by resourceId.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteEntry2 {
   /**
    * Keyed by the resourceId as a decimal string; every entry with the same resourceId receives
    * the same Vector of byte[] records.
    */
   public static Hashtable cache;
   public int slot;
   public Image image;
   byte variant;
   byte scale;
   byte pad;
   public byte width;
   public byte height;
   public byte anchorX;
   public byte anchorY;
   public byte cropX;
   public byte cropY;
   public byte mode;
   public String label;
   public byte extra;
   public byte type;
   public byte resourceId;
   public int timeOffset;
   public boolean requested;
   /** Frames of an animated sprite (types 70-88, 90-92, mode 1, and 39/40 from the open archive). */
   public SpriteSheet animation;
   /** Raw frame records (byte[]) of the "/boss/<resourceId>" resource, shared per resourceId. */
   public Vector frames;
   public long lastUsedTime;
   byte[] data;
   /**
    * Indexed by slot (0 to 255); setEntry() fills them and resetEntries() restores 0, false and
    * 100.
    */
   public static short[] values;
   public static boolean[] flags;
   public static short[] maxCounts;

   public SpriteEntry2() {
      this.slot = -1;
      this.scale = 1;
      this.mode = 0;
      this.requested = false;
      this.frames = new Vector();
      this.data = null;
   }

   /**
    * Out-of-range indexes are ignored, and a maxCount of zero or less is stored as 100.
    */
   public static void setEntry(int index, int value, boolean flag, int maxCount) {
      if(index >= 0 && index < values.length) {
         values[index] = (short)value;
         flags[index] = flag;
         maxCounts[index] = (short)(maxCount <= 0?100:maxCount);
      }
   }

   public static void resetEntries() {
      for(int i = 0; i < values.length; ++i) {
         values[i] = 0;
         flags[i] = false;
         maxCounts[i] = 100;
      }

   }

   public static int getValue(int index) {
      return index >= 0 && index < values.length?values[index]:0;
   }

   /**
    * A slot is enabled only with a positive value and when SpriteCache.hasPack() accepts that
    * value with the slot's flag. An out-of-range index yields 0 from getValue(), so flags is never
    * read for it.
    */
   public static boolean isEnabled(int index) {
      int value = getValue(index);
      return value <= 0?false:SpriteCache.hasPack(value, flags[index]);
   }

   public void configure(int slot, String label, String name, byte variant, byte scale, byte pad, byte width, byte height, byte anchorX, byte anchorY, byte cropX, byte cropY) {
      this.slot = slot;
      this.label = label;
      this.variant = variant;
      this.scale = scale;
      this.pad = pad;
      this.width = width;
      this.height = height;
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.cropX = cropX;
      this.cropY = cropY;
   }

   /**
    * Frames are stacked vertically in the image, so frame n starts at row n * height. For example,
    * height 24 and frame 3 give row 72. Drawing errors are ignored, and lastUsedTime is updated
    * even without an image.
    */
   public void drawFrame(Graphics g, int x, int y, int transform, int anchor, int frameIndex) {
      if(this.image != null) {
         try {
            g.drawRegion(this.image, 0, frameIndex * this.height, this.width, this.height, transform, x - this.anchorX, y - this.anchorY, anchor);
         } catch (Exception e) {
         }
      }

      this.lastUsedTime = System.currentTimeMillis();
   }

   /**
    * The record format is one signed count byte, then for each record a short length followed by
    * that many bytes; a count above 127 reads as negative and no records are read. Records are
    * appended to this.frames before the vector is cached, and a negative slot skips loading and
    * returns the current vector.
    */
   public Vector loadFrames() {
      try {
         if(this.slot > -1) {
            Vector cached = (Vector)cache.get("" + this.resourceId);
            if(cached != null) {
               this.frames = cached;
            } else {
               DataInputStream stream;
               if(this.data != null) {
                  stream = new DataInputStream(new ByteArrayInputStream(this.data));
               } else {
                  // Without data from setData(), the records come from the "/boss/<resourceId>"
                  // resource.
                  InputStream resourceStream = "".getClass().getResourceAsStream("/boss/" + this.resourceId);
                  stream = new DataInputStream(resourceStream);
               }

               if(stream != null) {
                  byte count = stream.readByte();

                  for(int i = 0; i < count; ++i) {
                     byte[] bytes = new byte[stream.readShort()];
                     stream.readFully(bytes, 0, bytes.length);
                     this.frames.addElement(bytes);
                  }

                  cache.put("" + this.resourceId, this.frames);
                  stream.close();
               }
            }
         }

         this.lastUsedTime = System.currentTimeMillis();
      } catch (Exception e) {
      }

      return this.frames;
   }

   public void requestLoad() {
      // A request is sent only when the slot is neither enabled nor held by SpriteRenderer, and
      // only once until loadResources() clears requested.
      if(!isEnabled(this.slot) && !SpriteRenderer.hasSprite(this.slot)) {
         if(!this.requested && this.slot > -1) {
            GameClient.getInstance().requestSprite(this.type, (short) this.slot);
            this.requested = true;
         }

      }
   }

   public void loadResources(boolean ready, byte[] bytes) {
      try {
         // Types 70 to 88, 90 to 92, and mode 1 treat the bytes as a SpriteSheet directly. Other
         // types open them through ImageLoader and read entries by name, and the finally block
         // closes it even on failure.
         if(this.type >= 70 && this.type <= 88 || this.type == 90 || this.type == 91 || this.type == 92 || this.mode == 1) {
            this.animation = new SpriteSheet(bytes);
         } else {
            ImageLoader.open(bytes);
            try {
               if(this.type != 39 && this.type != 40) {
                  this.image = Assets.createImage(ImageLoader.loadBytes(this.resourceId + "_h"), ImageLoader.loadBytes("data"));
               } else {
                  this.animation = new SpriteSheet(this.type, this.resourceId);
               }
            } finally {
               ImageLoader.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Cleared even after a failed load, so a later requestLoad() can ask again.
      this.requested = false;
   }

   public Image getFrameImage(int index) {
      return this.animation == null?null:this.animation.getImage(index);
   }

   /**
    * Keeps the bytes for later loadFrames() calls. If the cache already holds this resourceId, it
    * reuses those records instead of parsing the bytes.
    */
   public void setData(byte[] data) {
      try {
         this.data = data;
         Vector cached = (Vector)cache.get("" + this.resourceId);
         if(cached != null) {
            this.frames = cached;
            return;
         }

         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         byte count = stream.readByte();

         for(int i = 0; i < count; ++i) {
            byte[] bytes = new byte[stream.readShort()];
            stream.read(bytes, 0, bytes.length);
            this.frames.addElement(bytes);
         }

         cache.put("" + this.resourceId, this.frames);
         stream.close();
      } catch (Exception e) {
      }

   }

   static {
      // Sized 256, which bounds the slot indexes accepted by setEntry() and getValue().
      cache = new Hashtable();
      values = new short[256];
      flags = new boolean[256];
      maxCounts = new short[256];
   }
}
