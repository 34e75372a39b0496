package unnamed;

/**
 * Sprite rectangle: a type code and four short values.
 */
public class SpriteRect {
	/**
	 * Plain data holder; nothing here validates the values.
	 */
	public byte type;

	public short x;

	public short y;

	public short width;

	public short height;

	public SpriteRect() {
	}

	public SpriteRect(int type, int x, int y, int width, int height) {
		this.type = (byte) type;
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
