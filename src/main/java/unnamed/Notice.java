/*
 * One notice's split text, display timing, merge count and cached wrapped lines, shared by the
 * queueing and painting code.
 */
package unnamed;

final class Notice {
	String text;
	String title;
	String detail;
	int kind;
	int iconType;
	int iconId;
	long shownAt;
	int durationMs;
	int holdMs;
	int count = 1;
	int category = -1;
	String[] lines;
	int linesWidth;

	Notice(String text, int kind, int iconType, int iconId) {
		this.text = text;
		int newline = text.indexOf('\n');
		// The title is the first line and the detail is the rest joined by spaces, so "A\nB\nC"
		// gives "A" and "B C"; a blank detail becomes null.
		title = newline < 0 ? text : text.substring(0, newline).trim();
		detail = newline < 0 ? null : text.substring(newline + 1).trim().replace('\n', ' ');
		if (detail != null && detail.length() == 0) {
			detail = null;
		}

		this.kind = kind;
		this.iconType = iconType;
		this.iconId = iconId;
		durationMs = NoticeClassifier.computeDelay(kind, text);
		holdMs = NoticeClassifier.computeCappedDelay(kind, text);
	}

	/**
	 * Goes negative once expired; e.g. durationMs 4000 shown 1500 ms ago gives 2500.
	 */
	int remainingMs(long now) {
		return (int) ((long) durationMs - (now - shownAt));
	}
}
