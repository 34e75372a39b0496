package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Decoder for phukien.bin -- the accessory part library: palettes, colour and
 * effect tables, and part cells whose pixels stay packed as palette codes until
 * an image is built from them.
 */
public final class AccessoryData {

	/** {hue angle in degrees, saturation, brightness, tint, blend} per effect. */
	static int[][] effectParams;
	static String[] effectNames;
	/** Fixed colours for colour codes below 10. */
	static int[] colorValues;
	static String[] colorNames;
	static String[] tagNames;
	/** Five colours per palette; pixel codes 1..5 pick from it. */
	static int[][] itemStats;
	/** Colours for pixel codes 6 and above. */
	static int[] extraColors;

	private static boolean loaded;
	private static boolean loadAttempted;

	/** flat index ((type*16+slot)*3+variant)*2 + alt */
	private static final PartCell[] cells = new PartCell[7 * 16 * 3 * 2];
	/** code -> value, read from version 2 files */
	private static final Hashtable extraValues = new Hashtable();
	/** key -> Image */
	private static final Hashtable imageCache = new Hashtable();
	/** replaces pixel code 4 on the last palette */
	private static final int[] edgeColors = {0xfff8c8, 0xffd0f0, 0xd0f0ff, 0xd8ffd0};
	/** cycled by colour codes 10 and above */
	private static final int[] tintColors = {0xff5050, 0xffa030, 0xffe840, 0x58e070, 0x50b8ff, 0xc070ff};

	/** bumped whenever the caches are cleared, so per-cell image arrays go stale */
	private static int generation;
	/** images currently held in per-cell arrays */
	private static int cacheCount;
	private static int cosCache = 256, sinCache;
	private static int lastEffect = -1;

	public static boolean load() {
		// Only the first call reads the file; a failed load is never retried.
		if (loadAttempted) return loaded;
		loadAttempted = true;

		try {
			byte[] data = SpriteCache.readResource("/pk/phukien.bin");
			if (data == null) return loaded = false;

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Header: the byte 'K', then a version of 1 or 2.
			if (in.readUnsignedByte() != 'K') return loaded = false;
			int version = in.readUnsignedByte(); // version 2 adds the alt flag and the extra value table
			if (version != 1 && version != 2) return loaded = false;

			int n = in.readUnsignedByte();
			itemStats = new int[n][5];
			for (int i = 0; i < n; i++)
				for (int k = 0; k < 5; k++) itemStats[i][k] = readTriple(in);

			n = in.readUnsignedByte();
			extraColors = new int[n];
			for (int i = 0; i < n; i++) extraColors[i] = readTriple(in);

			n = in.readUnsignedByte();
			colorValues = new int[n];
			colorNames = new String[n];
			for (int i = 0; i < n; i++) {
				colorValues[i] = readTriple(in);
				colorNames[i] = in.readUTF();
			}

			n = in.readUnsignedByte();
			tagNames = new String[n];
			for (int i = 0; i < n; i++) tagNames[i] = in.readUTF();

			n = in.readUnsignedByte();
			effectParams = new int[n][5];
			effectNames = new String[n];
			for (int i = 0; i < n; i++) {
				effectParams[i][0] = in.readShort();
				effectParams[i][1] = in.readUnsignedByte();
				effectParams[i][2] = in.readUnsignedByte();
				effectParams[i][3] = readTriple(in);
				effectParams[i][4] = in.readUnsignedByte();
				effectNames[i] = in.readUTF();
			}

			int total = in.readUnsignedShort();
			for (int t = 0; t < total; t++) {
				PartCell cell = new PartCell();
				cell.category = in.readUnsignedByte();
				cell.slot = in.readUnsignedByte();
				cell.variant = in.readUnsignedByte();
				cell.layer = in.readUnsignedByte();
				cell.kind = in.readUnsignedByte();
				cell.offsetX = in.readByte();
				cell.offsetY = in.readByte();
				cell.width = in.readUnsignedByte();
				cell.height = in.readUnsignedByte();
				cell.anchorX = in.readByte();
				cell.anchorY = in.readByte();
				// Version 1 cells have no flag and all land in the alt-0 slot.
				cell.alt = version >= 2 ? (in.readUnsignedByte() & 1) : 0;

				int count = cell.width * cell.height;
				cell.pixels = new byte[count];

				// two 4-bit pixel codes per byte, high nibble first
				for (int i = 0; i < count; i += 2) {
					int b = in.readUnsignedByte();
					cell.pixels[i] = (byte) (b >> 4);
					// With an odd count the last byte's low nibble is dropped; a 3x3 cell reads 5
					// bytes.
					if (i + 1 < count) cell.pixels[i + 1] = (byte) (b & 0xF);
				}

				// Out-of-range cells are still read through but not stored; a later cell with the
				// same index replaces an earlier one.
				if (cell.category < 7 && cell.slot < 16 && cell.variant < 3)
					cells[(((cell.category * 16 + cell.slot) * 3 + cell.variant) * 2) + cell.alt] = cell;
			}

			if (version >= 2) {
				int count = in.readUnsignedShort();
				for (int i = 0; i < count; i++) {
					int code = in.readUnsignedShort();
					extraValues.put(new Integer(code), new Integer(in.readUnsignedByte()));
				}
			}

			loaded = true;
		} catch (Throwable t) {
			loaded = false;
		}

		return loaded;
	}

	private static int readTriple(DataInputStream in) throws IOException {
		return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
	}

	/** type 0..6, slot 1..15, variant 0..2; the alt cell when asked for and present */
	public static PartCell getCell(int type, int slot, int variant, boolean alt) {
		// Slot 0 is never returned, even if the file stores it.
		if (!load() || type < 0 || type >= 7 || slot <= 0 || slot >= 16 || variant < 0 || variant > 2) return null;
		int base = ((type * 16 + slot) * 3 + variant) * 2;
		// Falls back to the plain cell when no alt cell exists.
		return (alt && cells[base + 1] != null) ? cells[base + 1] : cells[base];
	}

	/** value stored for {@code code}, or 0 */
	public static int getExtraValue(int code) {
		if (!load()) return 0;
		Object value = extraValues.get(new Integer(code));
		return value == null ? 0 : ((Integer) value).intValue();
	}

	/**
	 * An ellipse with radii {@code w} and {@code h} whose alpha fades from
	 * {@code alpha} at the centre to nothing at the rim; cached per shape.
	 */
	public static Image getGlowImage(int w, int h, int color, int alpha) {
		String key = new StringBuffer().append("e").append(w).append(',').append(h).append(',').append(color).append(',').append(alpha).toString();
		Object cached = imageCache.get(key);
		if (cached instanceof Image) return (Image) cached;

		int width = w * 2 + 1, height = h * 2 + 1;
		int[] pixels = new int[width * height];
		int rx = w * w, ry = h * h;
		for (int y = 0; y < height; y++) {
			int dy = y - h;
			for (int x = 0; x < width; x++) {
				int dx = x - w;
				// reach is (dx/w)^2 + (dy/h)^2 in 65536ths; points on or outside the rim stay
				// transparent.
				long reach = (long) dx * dx * 65536L / rx + (long) dy * dy * 65536L / ry;
				if (reach >= 65536L) continue;
				// 256 minus the integer square root of the scaled distance
				int f = 256;
				// reach is below 65536, so its root is 0..255 and f runs 256..1; halfway out,
				// reach 16384 gives f 128, half the alpha.
				for (int i = 1; (long) i * i <= reach; i++) f--;
				pixels[y * width + x] = ((alpha * f / 256) << 24) | (color & 0xffffff);
			}
		}

		Image glow;
		try {
			glow = Image.createRGBImage(pixels, width, height, true);
		} catch (Throwable t) {
			return null;
		}

		// Past 400 entries the whole shared cache is dropped rather than trimmed.
		if (imageCache.size() > 400) imageCache.clear();
		imageCache.put(key, glow);
		return glow;
	}

	/** Colour for code {@code index}; codes 10 and up cycle through the tints by {@code level / 3}. */
	public static int getColor(int index, int level) {
		// Tint codes need no loaded data; level 7 gives tint 7/3 = 2.
		if (index >= 10) return tintFor(level / 3);
		if (!load() || index < 0 || index >= colorValues.length) return 0xffffff;
		return colorValues[index];
	}

	/** one of the six tints, wrapping so any index is valid */
	public static int tintFor(int i) {
		// The second modulo folds negatives: -1 gives 5.
		return tintColors[((i % 6) + 6) % 6];
	}

	/** colour name, or "" */
	public static String getColorName(int index) {
		return load() && index >= 0 && index < colorNames.length ? colorNames[index] : "";
	}

	/** effect name for code 1..n, or "" */
	public static String getTagName(int code) {
		return load() && code >= 1 && code <= effectNames.length ? effectNames[code - 1] : "";
	}

	/**
	 * One part cell as an image. {@code scale} magnifies each pixel to a
	 * scale x scale block, {@code flip} mirrors it left-right, {@code palette}
	 * picks the colours and {@code edge} replaces code 4 on the last palette.
	 * Scales 1..4 are cached on the cell, others in the shared cache by key.
	 */
	public static Image getCellImage(PartCell cell, int palette, boolean flip, int scale, int edge) {
		// itemStats must already be loaded; this method does not call load().
		if (palette < 0 || palette >= itemStats.length) {
			palette = 0;
		}
		// Edge only affects the last palette; zeroing it elsewhere avoids duplicate cache entries.
		if (palette != itemStats.length - 1) {
			edge = 0;
		}
		int slotIndex = -1;
		if (scale >= 1 && scale <= 4) {
			// Layout is palette*32 + flip*16 + (scale-1)*4 + edge: palette 1, flipped, scale 2,
			// edge 3 gives 55, within the length*32 array.
			slotIndex = ((palette * 2 + (flip ? 1 : 0)) * 4 + (scale - 1)) * 4 + (edge & 3);
			// A different generation means the caches were cleared since this array was made.
			if (cell.images == null || cell.generation != generation) {
				cell.images = new Image[itemStats.length * 32];
				cell.generation = generation;
			}
			if (cell.images[slotIndex] != null) {
				return cell.images[slotIndex];
			}
		}
		String key = null;
		if (slotIndex < 0) {
			key = new StringBuffer(16).append(cell.category).append(',').append(cell.slot).append(',').append(cell.variant).append(',')
					.append(cell.alt).append(',').append(palette).append(flip ? 'l' : 'n').append(scale).append(',').append(edge)
					.toString();
			Object cached = imageCache.get(key);
			if (cached instanceof Image) {
				return (Image) cached;
			}
		}
		// Shared and per-cell images share one budget of 400. Bumping generation discards every
		// other cell's array on its next use; this cell's array was already checked, so it is
		// replaced now.
		if (imageCache.size() + cacheCount > 400) {
			imageCache.clear();
			cacheCount = 0;
			generation++;
			if (slotIndex >= 0) {
				cell.images = new Image[itemStats.length * 32];
				cell.generation = generation;
			}
		}
		int width = cell.width * scale;
		int height = cell.height * scale;
		int[] pixels = new int[width * height];
		int[] colors = itemStats[palette];
		for (int y = 0; y < cell.height; y++) {
			for (int x = 0; x < cell.width; x++) {
				// Flipping reads the source row from the right.
				byte code = cell.pixels[y * cell.width + (flip ? cell.width - 1 - x : x)];
				if (code != 0) {
					int rgb;
					if (code <= 5) {
						rgb = code == 4 && palette == itemStats.length - 1 ? edgeColors[edge & 3] : colors[code - 1];
					} else {
						// Nibble codes reach 15; codes past the end of extraColors use its first
						// colour.
						rgb = extraColors[code - 6 < extraColors.length ? code - 6 : 0];
					}
					// Code 0 pixels stay 0, fully transparent; painted ones are opaque.
					int argb = rgb | 0xff000000;
					for (int dy = 0; dy < scale; dy++) {
						for (int dx = 0; dx < scale; dx++) {
							pixels[(y * scale + dy) * width + x * scale + dx] = argb;
						}
					}
				}
			}
		}
		Image image;
		try {
			image = Image.createRGBImage(pixels, width, height, true);
		} catch (Throwable t) {
			return null;
		}
		if (slotIndex >= 0) {
			cell.images[slotIndex] = image;
			cacheCount++;
		} else {
			imageCache.put(key, image);
		}
		return image;
	}

	/**
	 * Recolours {@code pixels} in place with effect {@code index} (1-based): an
	 * optional hue rotation, then saturation, brightness and a tint blend.
	 * Fully transparent pixels are left alone.
	 */
	public static void applyEffect(int[] pixels, int index) {
		if (!load() || index < 1 || index > effectParams.length) return;
		int[] e = effectParams[index - 1];

		// Cosine and sine, in 256ths, are recomputed only when the effect changes.
		if (lastEffect != index) {
			double hue = e[0] * 3.141592653589793 / 180.0;
			cosCache = (int) (Math.cos(hue) * 256.0);
			sinCache = (int) (Math.sin(hue) * 256.0);
			lastEffect = index;
		}
		int sat = e[1], bri = e[2], tint = e[3], blend = e[4];

		int an = e[0];
		int cosine = cosCache, sine = sinCache;
		// hue rotation matrix in 256ths
		int m00 = (0x4D00 + cosine * 0xB3 - sine * 0x4D) / 256;
		int m01 = (0x9600 - cosine * 0x96 - sine * 0x96) / 256;
		int m02 = (0x1D00 - cosine * 0x1D + sine * 0xE3) / 256;
		int m10 = (0x4D00 - cosine * 0x4D + sine * 0x24) / 256;
		int m11 = (0x9600 + cosine * 0x6A + sine * 0x24) / 256;
		int m12 = (0x1D00 - cosine * 0x1D - sine * 0x48) / 256;
		int m20 = (0x4D00 - cosine * 0x4D - sine * 0xB3) / 256;
		int m21 = (0x9600 - cosine * 0x96 + sine * 0x96) / 256;
		int m22 = (0x1D00 + cosine * 0xE3 + sine * 0x1D) / 256;
		for (int i = 0; i < pixels.length; i++) {
			int color = pixels[i];
			// Partly transparent pixels are recoloured too; their alpha is kept.
			if ((color >>> 24) == 0) continue;

			int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;

			// An angle of 0 skips the rotation entirely.
			if (an != 0) {
				int nr = (m00 * r + m01 * g + m02 * b) >> 8;
				int ng = (m10 * r + m11 * g + m12 * b) >> 8;
				int nb = (m20 * r + m21 * g + m22 * b) >> 8;
				r = nr;
				g = ng;
				b = nb;
			}

			// Saturation
			int gray = (77 * r + 150 * g + 29 * b) >> 8;
			// sat 100 keeps the colour, 0 gives grey, and above 100 overshoots until the final
			// clamp.
			r = gray + (r - gray) * sat / 100;
			g = gray + (g - gray) * sat / 100;
			b = gray + (b - gray) * sat / 100;
			// Brightness
			r = r * bri / 100;
			g = g * bri / 100;
			b = b * bri / 100;
			// Colouring
			int weight = blend * (64 + gray) / 320;
			// The tint is scaled by grey so dark pixels stay dark.
			r = r + (((tint >> 16) & 0xFF) * gray / 255 - r) * weight / 100;
			g = g + (((tint >> 8) & 0xFF) * gray / 255 - g) * weight / 100;
			b = b + ((tint & 0xFF) * gray / 255 - b) * weight / 100;

			// Channels are clamped to 0..255 since each step can overshoot or go negative.
			pixels[i] = (color & 0xFF000000) | ((r < 0 ? 0 : r > 255 ? 255 : r) << 16) | ((g < 0 ? 0 : g > 255 ? 255 : g) << 8) | (b < 0 ? 0 : b > 255 ? 255 : b);
		}
	}
}
