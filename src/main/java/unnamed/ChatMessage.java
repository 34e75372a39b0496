package unnamed;

/** One entry in the chat model. */
public final class ChatMessage {

	public int channel;
	/**
	 * Value 1 marks an own message; value 4 suppresses unread counting and popups.
	 */
	public int flags;
	public long timestamp;
	public short severity;
	public String sender;

	/** Whisper recipient. */
	public String target;

	public String text;

	/** Optional parenthesised prefix taken from an incoming map chat line. */
	public String tag;
	/** Cached "HH:MM" label, computed on intake. */
	public String timeLabel;

	public boolean isLocal() {
		return (flags & 1) != 0;
	}
}
