package unnamed;

import java.util.Vector;

/** A whisper conversation, keyed by peer name. */
public final class ChatConversation {

	public String name;
	public boolean muted;
	/**
	 * Set when the peer was in the last server conversation list.
	 */
	public boolean listed;
	public int level;
	public int unreadCount;
	public Vector messages = new Vector();
	public long lastMessageTime;
}
