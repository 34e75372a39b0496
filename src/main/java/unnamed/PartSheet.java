/*
 * Loads a sprite sheet for one part type and draws its pieces. Each source holds a short-prefixed
 * image, then a short-prefixed table block: six numbers for a whole-frame rectangle and its
 * offset, one-byte source rectangles per frame row and column, and six x, y offset pairs per row.
 * The constructor sizes the rectangle tables by type and picks the loader; drawPart and
 * drawFlipped look up a part's rectangle through FRAME_MAP and clamp it to the image, while
 * drawFrame draws the whole-frame rectangle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PartSheet
{

    public int type;
    public int partId;
    public int srcX[][];
    public int srcY[][];
    public Image image;
    // offset applied when drawing the whole frame
    int offsetX, offsetY;

	/**
	 * Types at or above NUM_SMALL_TYPES read three rows of rectangles then four rows of offsets;
	 * the others interleave them row by row, matching the loader the constructor picks.
	 */
	public void loadFromBytes(byte[] bytes, int id, int dx)
	{
		ByteArrayInputStream bais = null;
		DataInputStream in = null;
		ByteArrayInputStream bais2 = null;
		DataInputStream in2 = null;
		try
		{
			bais = new ByteArrayInputStream(bytes);
			in = new DataInputStream(bais);
			// Block lengths are signed shorts, so each block must be under 32768 bytes; a longer
			// one reads as negative, the allocation throws, and the outer catch silently abandons
			// the load.
			int imgSize = in.readShort();
			byte[] imgBytes = new byte[imgSize];
			in.read(imgBytes, 0, imgBytes.length);
			image = Image.createImage(imgBytes, 0, imgBytes.length);
			int byteLen = in.readShort();
			byte[] raw = new byte[byteLen];
			in.read(raw, 0, raw.length);
			bais2 = new ByteArrayInputStream(raw);
			in2 = new DataInputStream(bais2);
			// Header: the whole-frame rectangle, then the offset drawFrame adds to its anchor.
			frameX = Assets.readNumber(in2);
			frameY = Assets.readNumber(in2);
			frameW = Assets.readNumber(in2);
			frameH = Assets.readNumber(in2);
			offsetX = Assets.readNumber(in2);
			offsetY = Assets.readNumber(in2);
			// Table errors are swallowed here, so the image and frame rectangle stay usable and
			// unread entries keep their previous values, zero on a new sheet.
			try
			{
				if (id >= NUM_SMALL_TYPES)
				{
					int row = 0;
					while (row < 3)
					{
						int col = 0;
						while (col < srcX[row].length)
						{
							// Each rectangle field is one unsigned byte, 0 to 255; at end of data
							// read returns -1 instead.
							srcX[row][col] = in2.read();
							srcY[row][col] = in2.read();
							regionW[row][col] = in2.read();
							regionH[row][col] = in2.read();
							col++;
						}
						row++;
					}
					row = 0;
					while (row < 4)
					{
						int col = 0;
						while (col < 6)
						{
							frameOffsetX[row][col] = Assets.readNumber(in2);
							frameOffsetY[row][col] = Assets.readNumber(in2);
							col++;
						}
						row++;
					}
				}
				else
				{
					int row = 0;
					while (row < 4)
					{
						int col = 0;
						while (col < srcX[row].length)
						{
							srcX[row][col] = in2.read();
							srcY[row][col] = in2.read();
							regionW[row][col] = in2.read();
							regionH[row][col] = in2.read();
							col++;
						}
						int col2 = 0;
						while (col2 < 6)
						{
							frameOffsetX[row][col2] = Assets.readNumber(in2);
							frameOffsetY[row][col2] = Assets.readNumber(in2);
							col2++;
						}
						row++;
					}
				}
			}
			catch (Exception e)
			{
			}
			// Each close has its own catch so a failure or a null stream does not skip the rest;
			// the finally block repeats them.
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
	}

	/**
	 * Reads the resource named by ImageLoader.resourcePaths[id] followed by the number passed as
	 * dx; any failure, including a missing resource, leaves only what was read before it.
	 */
	public void loadFromResource(int id, int dx)
	{
		ByteArrayInputStream bais = null;
		DataInputStream in = null;
		ByteArrayInputStream bais2 = null;
		DataInputStream in2 = null;
		try
		{
			in = new DataInputStream(("".getClass()).getResourceAsStream(ImageLoader.resourcePaths[id] + dx));
			int imgSize = in.readShort();
			byte[] imgBytes = new byte[imgSize];
			in.readFully(imgBytes, 0, imgBytes.length);
			image = Image.createImage(imgBytes, 0, imgBytes.length);
			int byteLen = in.readShort();
			byte[] data = new byte[byteLen];
			in.readFully(data, 0, data.length);
			bais2 = new ByteArrayInputStream(data);
			in2 = new DataInputStream(bais2);
			frameX = Assets.readNumber(in2);
			frameY = Assets.readNumber(in2);
			frameW = Assets.readNumber(in2);
			frameH = Assets.readNumber(in2);
			offsetX = Assets.readNumber(in2);
			offsetY = Assets.readNumber(in2);
			int row = 0;
			// Rows 0 to 2 only; row 3 of the rectangle tables stays zero in this layout.
			while (row < 3)
			{
				int col = 0;
				while (col < srcX[row].length)
				{
					srcX[row][col] = in2.read();
					srcY[row][col] = in2.read();
					regionW[row][col] = in2.read();
					regionH[row][col] = in2.read();
					col++;
				}
				row++;
			}
			row = 0;
			while (row < 4)
			{
				int col = 0;
				while (col < 6)
				{
					frameOffsetX[row][col] = Assets.readNumber(in2);
					frameOffsetY[row][col] = Assets.readNumber(in2);
					col++;
				}
				row++;
			}
			in2.close();
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
	}

	/**
	 * Interleaved layout: each of four rows carries its rectangles followed by its six offset
	 * pairs.
	 */
	public void loadFromResourceLenient(int id, int dx)
	{
		ByteArrayInputStream bais = null;
		DataInputStream in = null;
		ByteArrayInputStream bais2 = null;
		DataInputStream in2 = null;
		try
		{
			in = new DataInputStream(("".getClass()).getResourceAsStream(ImageLoader.resourcePaths[id] + dx));
			int imgSize = in.readShort();
			byte[] imgBytes = new byte[imgSize];
			in.readFully(imgBytes, 0, imgBytes.length);
			image = Image.createImage(imgBytes, 0, imgBytes.length);
			int byteLen = in.readShort();
			byte[] data = new byte[byteLen];
			in.readFully(data, 0, data.length);
			bais2 = new ByteArrayInputStream(data);
			in2 = new DataInputStream(bais2);
			frameX = Assets.readNumber(in2);
			frameY = Assets.readNumber(in2);
			frameW = Assets.readNumber(in2);
			frameH = Assets.readNumber(in2);
			offsetX = Assets.readNumber(in2);
			offsetY = Assets.readNumber(in2);
			int row = 0;
			while (row < 4)
			{
				int col = 0;
				while (col < srcX[row].length)
				{
					try
					{
						srcX[row][col] = in2.read();
						srcY[row][col] = in2.read();
						regionW[row][col] = in2.read();
						regionH[row][col] = in2.read();
					}
					catch (Exception e)
					{
					}
					col++;
				}
				col = 0;
				while (col < 6)
				{
					frameOffsetX[row][col] = Assets.readNumber(in2);
					frameOffsetY[row][col] = Assets.readNumber(in2);
					col++;
				}
				row++;
			}
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				bais.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				bais2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in2.close();
			}
			catch (Exception e0)
			{
			}
			try
			{
				in.close();
			}
			catch (Exception e0)
			{
			}
		}
	}
    /**
     * Maps type (row) and part index (column) to a rectangle column: types 0 and 1 share column 0
     * for parts 0 and 1 across five columns, types 2 and 3 use their one column, and type 4
     * alternates between two.
     */
    public final static byte FRAME_MAP[][] =
    {
        {0, 0, 1, 2, 3, 4},
        {0, 0, 1, 2, 3, 4},
        {
            0, 0, 0, 0, 0, 0
        },
        {
            0, 0, 0, 0, 0, 0
        },
        {
            0, 1, 0, 1, 0, 1
        },
    };
    public int mode;
    public int regionW[][];

    public int regionH[][];

    public int frameW; // whole-frame region in the image
    public int frameH;
    long lastDrawTime;

    /**
     * Sizes the rectangle tables to fit FRAME_MAP: five columns for types 0 and 1, one for types 2
     * and 3, two otherwise.
     */
    public PartSheet(int id, int cid)
    {
        mode = 0;
        int dx = 2;
        switch (type = id)
        {
            case 0:
            case 1:
                dx = 5;
                break;

            case 2:
            case 3:
                dx = 1;
                break;
        }
        srcX = new int[4][dx];
        srcY = new int[4][dx];
        regionW = new int[4][dx];
        regionH = new int[4][dx];
        partId = cid;
		if (id < NUM_SMALL_TYPES)
			loadFromResourceLenient(id, cid);
		else
			loadFromResource(id, cid);
    }
    static int rowOrder[] = {
        0, 2, 1
    };
    int startOffsets[][] = {
        {1, 1, 0},
        {1, 1, 0}
    };
    int spanCounts[][] = {
        {3, 2, 2}, {3, 2, 2}
    };
    int step = 1;
    int anchor = 17;

    /**
     * Draws one part at an anchor with the per-frame offset applied;
     * frames above 2 are drawn mirrored.
     */
    public void drawPart(Graphics g, int dx, int dy, int frame, int partIndex)
    {

        if (type < 0)
        {
            return;
        }
        int trans = PartSheet.TRANS_NONE;
        int f = frame;
        // Frames 0 to 2 select rows directly; any frame above 2 reuses row 2 mirrored, so row 3 is
        // never drawn here.
        if (frame > 2)
        {
            trans = TRANS_MIRROR;
            f = 2;
        }
		if (image != null)
		{
			int fox = frameOffsetX[f][partIndex];
			int foy = frameOffsetY[f][partIndex];
			int fw = regionW[f][FRAME_MAP[type][partIndex]];
			int fh = regionH[f][FRAME_MAP[type][partIndex]];
			int fsx = srcX[f][FRAME_MAP[type][partIndex]];
			int fsy = srcY[f][FRAME_MAP[type][partIndex]];
			// Clamps the source into the image: a start past the edge resets to 0 and the size is
			// trimmed; e.g. width 64, fsx 50, fw 20 gives fw 14.
			if (fsx > image.getWidth())
			{
				fsx = 0;
			}
			if (fsy > image.getHeight())
			{
				fsy = 0;
			}
			if (fsx + fw > image.getWidth())
			{
				fw = image.getWidth() - fsx;
			}
			if (fsy + fh > image.getHeight())
			{
				fh = image.getHeight() - fsy;
			}
			// Flips the part around the anchor x: offset 3 and width 10 span -13..-3 instead of
			// 3..13.
			if (frame > 2)
			{
				fox = -frameOffsetX[f][partIndex] - fw;
				foy = frameOffsetY[f][partIndex];
			}
			g.drawRegion(image, fsx, fsy, fw, fh, trans, dx + fox, dy + foy, 0);
		}
		else
		{
			// lastDrawTime is recorded even when the fallback draws the part.
			Assets.drawFallbackPart(g, dx, dy, frame, partIndex, type);
		}
		lastDrawTime = System.currentTimeMillis();
	}

    /** Draws one part centred on the anchor. */
    public void drawFlipped(Graphics g, short anchorX, short anchorY, int frame, int partIndex)
    {
        // Uses frame directly as the row, with no mirroring or per-part offset, centring the
        // region on the anchor; an exception only prints the part id.
        try
        {
			if (image != null)
			{
				int fw = regionW[frame][FRAME_MAP[type][partIndex]];
				int fh = regionH[frame][FRAME_MAP[type][partIndex]];
				int fsx = srcX[frame][FRAME_MAP[type][partIndex]];
				int fsy = srcY[frame][FRAME_MAP[type][partIndex]];
				if (fsx > image.getWidth())
				{
					fsx = 0;
				}
				if (fsy > image.getHeight())
				{
					fsy = 0;
				}
				if (fsx + fw > image.getWidth())
				{
					fw = image.getWidth() - fsx;
				}
				if (fsy + fh > image.getHeight())
				{
					fh = image.getHeight() - fsy;
				}
				g.drawRegion(image, fsx, fsy, fw, fh, TRANS_NONE, anchorX, anchorY, HCENTER | VCENTER);
			}
		}
		catch (Exception e)
		{
			System.out.println("LOI PART " + partId);
		}
	}

    /**
     * Draws the whole frame region at the anchor plus the stored offset.
     */
    public void drawFrame(Graphics g, short ax, short ay, int frame)
    {
        try
        {
			if (image != null)
			{
				// Anchor 0 is top-left; errors are swallowed.
				g.drawRegion(image, frameX, frameY, frameW, frameH, TRANS_NONE, ax + offsetX, ay + offsetY, 0/*TOP | LEFT*/);
			}
		}
		catch (Exception e)
		{
		}
	}

    public static final int NUM_SMALL_TYPES = 4;
    /**
     * Values match the MIDP Sprite transform and Graphics anchor constants.
     */
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_NONE = 0;
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    /**
     * Per row (0 to 3) and part (0 to 5), the offset from the anchor to the part's top-left.
     */
    public int[][] frameOffsetY = new int[4][6];
    public int[][] frameOffsetX = new int[4][6];
    public int frameX;
    public int frameY;
    public int count;
}
