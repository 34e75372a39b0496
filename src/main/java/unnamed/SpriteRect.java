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
}
