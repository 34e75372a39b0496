package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/* Decoder for a sprite sheet record. Body layout:

   uint8   version   must be 1
   uint8   count
   repeated count times, in order:
     uint8    kind
     uint8    index
     utf      name
     uint16   cellWidth
     uint16   cellHeight
     uint8    frameCount
     uint8    layout          >= 4: one row per facing, frames along the row
     uint8    columns         cells per row for other layouts
     uint8    code
     uint8    scale           basis for phase-to-frame mapping
     int16    offsetX
     int16    offsetY */
public final class SpriteSheet2 {

	public int kind;
	public int index;
	public String name;
	public int cellWidth;
	public int cellHeight;
	public int frameCount;
	public int layout;
	public int columns;
	public char code;
	public int scale;
	public int offsetX;
	public int offsetY;

	/** Length of one animation cycle in phase steps, at least 1. */
	public int pageCount() {
		// Rounds half up. For example, 4 frames at scale 3 give (12+1)/2 = 6 steps.
		int n = (frameCount * scale + 1) / 2;
		return n < 1 ? 1 : n;
	}

	/** The pixel position { x, y } of a frame's cell. On a layout >= 4 sheet the row
	    (0..3, else 0) picks the line; otherwise frames wrap after `columns` cells. */
	public int[] cellPosition(int frame, int row) {
		// The frame is clamped to 0..frameCount-1. parse guarantees that frameCount and columns
		// are at least 1, so the clamp and the division below never see zero.
		if (frame < 0) {
			frame = 0;
		}
		if (frame >= frameCount) {
			frame = frameCount - 1;
		}
		if (layout >= 4) {
			if (row < 0 || row > 3) {
				row = 0;
			}
			return new int[] { frame * cellWidth, row * cellHeight };
		}
		// Frames fill rows left to right. With 4 columns, frame 6 sits at column 2, row 1.
		return new int[] { frame % columns * cellWidth, frame / columns * cellHeight };
	}

	/** The frame shown at a phase: wraps around when `wrap` is set, otherwise clamps
	    to the valid frame range. */
	public int frameAt(int phase, boolean wrap) {
		// This reverses pageCount's scaling, so at scale 3, phase 6 gives frame 4. Under wrap, %
		// keeps the sign of a negative phase, so phase must be >= 0.
		int frame = (phase * 2) / scale;
		if (wrap) {
			return frame % frameCount;
		}
		return frame >= frameCount ? frameCount - 1 : (frame < 0 ? 0 : frame);
	}

	/** The parsed sheet, or null on any malformed input (truncation included). */
	public static SpriteSheet2[] parse(byte[] body) {
		// A short or wrong-version body is rejected before any stream is opened.
		if (body == null || body.length < 2 || body[0] != 1) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			in.readUnsignedByte(); /* version */
			// The count is unsigned (0..255). A count of zero yields an empty array, not null.
			int count = in.readUnsignedByte();
			SpriteSheet2[] result = new SpriteSheet2[count];
			for (int i = 0; i < count; i++) {
				SpriteSheet2 entry = new SpriteSheet2();
				entry.kind = in.readUnsignedByte();
				entry.index = in.readUnsignedByte();
				// A truncated body throws EOFException here or further down, and the catch turns
				// it into null.
				entry.name = in.readUTF();
				entry.cellWidth = in.readUnsignedShort();
				entry.cellHeight = in.readUnsignedShort();
				entry.frameCount = in.readUnsignedByte();
				entry.layout = in.readUnsignedByte();
				entry.columns = in.readUnsignedByte();
				entry.code = (char) in.readUnsignedByte();
				entry.scale = in.readUnsignedByte();
				// The offsets are signed, unlike the other fields.
				entry.offsetX = in.readShort();
				entry.offsetY = in.readShort();
				/* non-positive sizes are treated as malformed input */
				if (entry.cellWidth <= 0 || entry.cellHeight <= 0
								|| entry.frameCount <= 0 || entry.columns <= 0
								|| entry.scale <= 0) {
					return null;
				}
				result[i] = entry;
			}
			return result;
		} catch (Throwable ignored) {
			return null;
		}
	}
}
